/*
 * Runs a password reset as a chain of alert dialogs. show() opens the reset confirmation, whose
 * positive button calls doConfirmReset and then opens either the receive-email dialog on success
 * or the failure dialog. The receive-email positive button leads to the manual-unlock
 * confirmation, whose positive button calls doManualUnlock and then shows the support info. The
 * constructor creates all five builders on the same context and installs default button labels and
 * handlers; titles and messages are left to callers through the getters.
 */
package com.jalnono.androidlib.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnono.R;

public abstract class ATPassWordReset{
	Context ctx;
	AlertDialog.Builder confirmResetAlertDialog;
	AlertDialog.Builder confirmManualUnlockAlertDialog;
	AlertDialog.Builder resetFailedAlertDialog;
	AlertDialog.Builder supportInfoAlertDialog;
	AlertDialog.Builder receiveEmailAlertDialog;
	
	/**
	 * The setters are public and may be overridden, and they run here before any subclass
	 * constructor body.
	 */
	public ATPassWordReset(Context ctx){
		this.ctx = ctx;
		confirmResetAlertDialog = new AlertDialog.Builder(ctx);
		confirmManualUnlockAlertDialog = new AlertDialog.Builder(ctx);
		resetFailedAlertDialog = new AlertDialog.Builder(ctx);
		supportInfoAlertDialog = new AlertDialog.Builder(ctx);
		receiveEmailAlertDialog = new AlertDialog.Builder(ctx);
		
		setPositiveButtonConfirmReset(R.string.dialog_box_YES);
		setPositiveButtonConfirmManualUnlock(R.string.dialog_box_YES);
		setPositiveButtonReceiveEmail(R.string.dialog_box_manual_unlock);
		setPositiveButtonSupportInfo(R.string.dialog_box_OK);
		setPositiveButtonResetFailed(R.string.dialog_box_OK);
		
		setNegativeButtonConfirmManualUnlock(R.string.dialog_box_NO);
		setNegativeButtonConfirmReset(R.string.dialog_box_NO);
		setNegativeButtonReceiveEmail(R.string.dialog_box_OK);
	}
	
	public AlertDialog.Builder getConfirmResetAlertDialog(){
		return confirmResetAlertDialog;
	}
	
	public AlertDialog.Builder getResetFailedAlertDialog(){
		return resetFailedAlertDialog;
	}
	
	public AlertDialog.Builder getReceiveEmailAlertDialog(){
		return receiveEmailAlertDialog;
	}
	
	public AlertDialog.Builder getConfirmManualUnlockAlertDialog(){
		return confirmManualUnlockAlertDialog;
	}
	
	public AlertDialog.Builder getSupportInfoAlertDialog(){
		return supportInfoAlertDialog;
	}
	
	/**
	 * Each setter sets both the label and the handler, so changing a label keeps the chain intact.
	 */
	public void setPositiveButtonConfirmReset(int newTextID){
		confirmResetAlertDialog.setPositiveButton(newTextID, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    			// Runs on the UI thread inside the click handler, and its result picks the next
    			// dialog.
    			if (doConfirmReset()){
    				// Every step creates a new dialog from the stored builder, so the whole flow
    				// can be repeated.
    				AlertDialog alert = receiveEmailAlertDialog.create();
    				alert.show();
    			}
    			else{
    				AlertDialog alert = resetFailedAlertDialog.create();
    				alert.show();
    			}
    		}
    	});
	}
	
	public void setNegativeButtonConfirmReset(int newTextID){
		confirmResetAlertDialog.setNegativeButton(newTextID, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}
    	});		
	}
	
	/**
	 * The positive button, labelled for manual unlock by default, moves on to the confirmation;
	 * the negative button, labelled OK, only closes.
	 */
	public void setPositiveButtonReceiveEmail(int newTextID){
		receiveEmailAlertDialog.setPositiveButton(newTextID, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    			AlertDialog alert = confirmManualUnlockAlertDialog.create();
				alert.show();
    		}
    	});
	}
	
	public void setNegativeButtonConfirmManualUnlock(int newTextID){
		confirmManualUnlockAlertDialog.setNegativeButton(newTextID, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}
    	});		
	}

	public void setPositiveButtonConfirmManualUnlock(int newTextID){
		confirmManualUnlockAlertDialog.setPositiveButton(newTextID, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// The result is ignored; the support info appears whether or not the unlock
    			// succeeds.
    			doManualUnlock();
    			dialog.dismiss();
    			AlertDialog alert = supportInfoAlertDialog.create();
    			alert.show();
    		}
    	});
	}
	
	public void setNegativeButtonReceiveEmail(int newTextID){
		receiveEmailAlertDialog.setNegativeButton(newTextID, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}
    	});		
	}
	
	public void setPositiveButtonResetFailed(int newTextID){
		resetFailedAlertDialog.setPositiveButton(newTextID, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}
    	});		
	}
	
	public void setPositiveButtonSupportInfo(int newTextID){
		supportInfoAlertDialog.setPositiveButton(newTextID, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}
    	});		
	}
	
	/**
	 * Entry point of the chain; builders changed through the getters before this call affect the
	 * dialogs shown.
	 */
	public void show(){
		AlertDialog alert = confirmResetAlertDialog.create();
		alert.show();		
	}
	
	public abstract boolean doConfirmReset();
	public abstract boolean doManualUnlock();

}
