/*
 * Wraps an AlertDialog built once in the constructor from resource ids for the title, message and
 * both button labels. The positive button forwards to the abstract onClickPositiveButton, and the
 * negative button forwards to onClickNegativeButton. show and getAlertDialog both use that single
 * dialog.
 */
package com.jalnono.androidlib.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

abstract public class ATDialogYesNO {
	private AlertDialog alertDialog;

	
	public ATDialogYesNO(Context ctx, int title, int message, int textIdPositiveButton, int textIDNegativeButton){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
			.setMessage(message)
			.setPositiveButton(textIdPositiveButton,new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog,int id) {
					onClickPositiveButton(dialog, id);
				}
			  })
			.setNegativeButton(textIDNegativeButton,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					onClickNegativeButton(dialog, id);
				}
			});
		alertDialog = alertDialogBuilder.create();
	}
	
	protected abstract void onClickPositiveButton(DialogInterface dialog,int id);

	/**
	 * Default just cancels the dialog; override it to act on the negative choice.
	 */
	protected void onClickNegativeButton(DialogInterface dialog,int id) {
		dialog.cancel();
	}
	
	public AlertDialog getAlertDialog(){
		return alertDialog;
	}
	
	public void show(){
		alertDialog.show();
	}
}
