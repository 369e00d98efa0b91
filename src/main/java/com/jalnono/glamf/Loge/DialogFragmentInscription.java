/*
 * Dialog that sets presence and agape for one item using two spinners offering "Non présent" and
 * "Confirmé". Its arguments carry the current values as "0"/"1" strings and the item id. onCreate
 * reads them, loads the token from the "account" preferences, and takes the fragment in
 * R.id.content_frame as its ConvocationClickListener. Each spinner change sends both values as 0
 * or 1, with the token and the id, through ApiManager and ignores the reply. The validate button
 * passes the two selected labels to the listener, then closes the dialog.
 */
package com.jalnono.glamf.Loge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.Tenue;
import com.jalnono.glamf.R;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

public class DialogFragmentInscription extends DialogFragment {
	/**
	 * Argument keys; their values are the strings written by ConvocationAdapter.
	 */
	public static final String PRESENCE_AGAPE = "presenceAgape";
	public static final String PRESENCE_TENUE = "presenceTenue";
	public static final String LOGE_ID = "logeId";
	private static final String PRESENCE = "presence";
	private static final String AGAPE = "agape";
	/**
	 * Label at spinner index 1. A selection matching it is sent as 1, anything else as 0.
	 */
	private static final String CONFIRME = "Confirmé";
	private SharedPreferences auth;
	private String auth_token;
	private Button valider;
	private String logeId;
	private String agape;
	private String tenue;
	private ConvocationClickListener callback;
	private Spinner agapeSpinner;
	private Spinner tenueSpinner;
	private ApiManager apiAgape;
	private ApiManager apiTenue;
	private ArrayList<String> spinner_item = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the dialog is created, as ConvocationAdapter does; these
		// three strings are read once here.
		agape = getArguments().getString(DialogFragmentInscription.PRESENCE_AGAPE);	
		tenue = getArguments().getString(DialogFragmentInscription.PRESENCE_TENUE);
		logeId = getArguments().getString(DialogFragmentInscription.LOGE_ID);
		auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        auth_token = auth.getString("auth_token", null);
        apiAgape = new ApiManager(getActivity(), Account.API_URL);
        apiTenue = new ApiManager(getActivity(), Account.API_URL);
		try {
			// The callback is whatever fragment currently sits in R.id.content_frame, made the
			// target fragment. It must implement ConvocationClickListener, otherwise the cast
			// fails.
			Fragment contentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
			setTargetFragment(contentFragment, 0);
			callback = (ConvocationClickListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling fragment must implement DialogClickListener interface");	
		}		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.dialogfragment_inscription,container);
        setSpinnerContent(view);
        // Hides the dialog's title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        valider = (Button) view.findViewById(R.id.validerInscription);
    	valider.setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Passes labels, not 0/1: the tenue spinner's text goes first as presence, then
    			// the agape spinner's text.
    			callback.onValidate(tenueSpinner.getSelectedItem().toString(),agapeSpinner.getSelectedItem().toString());
    			dismiss();
    		}
    	});
    	
    	agapeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
    		
    		// Each spinner has its own helper and ApiManager. The empty onFinalResult means the
    		// server reply is ignored.
    		private JsonDownLoadHelper loadHelperAgape = new JsonDownLoadHelper(Tenue.OPT_Tenue, Tenue.class) {

				@Override
    			public void onFinalResult(String reponse, AjaxStatus status, Object state) {
    			}
    		};

			// Android usually also delivers a selection when the spinner is first laid out, so
			// opening the dialog can already send the current values.
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// Both values always travel together; the other value is read from the other
				// spinner's current selection.
				if (agapeSpinner.getItemAtPosition(position).toString().contentEquals(CONFIRME)) {
					loadHelperAgape.addGet(AGAPE,1);
				}
				else {
					loadHelperAgape.addGet(AGAPE,0);
				}
				if (tenueSpinner.getSelectedItem().toString().contentEquals(CONFIRME)) {
					loadHelperAgape.addGet(PRESENCE,1);
				} 
				else {
					loadHelperAgape.addGet(PRESENCE,0);
				}

				// id_tenue carries the id received under LOGE_ID.
				apiAgape.downLoad((AbstractDownLoadHelper) loadHelperAgape.addGet("auth_token", auth_token)
						.addGet("id_tenue",logeId));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		
    });
    	
    	tenueSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
    		
    		private JsonDownLoadHelper loadHelperTenue = new JsonDownLoadHelper(Tenue.OPT_Tenue, Tenue.class) {

				@Override
    			public void onFinalResult(String reponse, AjaxStatus status, Object state) {
    			}
    		};

			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				if (tenueSpinner.getItemAtPosition(position).toString().contentEquals(CONFIRME)) {
					loadHelperTenue.addGet(PRESENCE,1);
				}
				else {
					loadHelperTenue.addGet(PRESENCE,0);
				}
				if (agapeSpinner.getSelectedItem().toString().contentEquals(CONFIRME)) {
					loadHelperTenue.addGet(AGAPE,1);
				} 
				else {
					loadHelperTenue.addGet(AGAPE,0);
				}

				apiTenue.downLoad((AbstractDownLoadHelper) loadHelperTenue.addGet("auth_token", auth_token)
						.addGet("id_tenue",logeId));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		
    });

        return view;
    }
    
private void setSpinnerContent(View view) {
        // Cleared so that a recreated view does not add the two labels twice.
        spinner_item.clear();
    	agapeSpinner = (Spinner) view.findViewById(R.id.spinnerAgape);
    	tenueSpinner = (Spinner) view.findViewById(R.id.spinnerTenue);
    	
    	spinner_item.add("Non présent");
    	spinner_item.add(CONFIRME);
    	// Both adapters share one list, so in each spinner index 0 is "Non présent" and index 1 is
    	// CONFIRME.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	ArrayAdapter<String> adapterTwo = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinner_item);
    	adapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	agapeSpinner.setAdapter(adapter);
    	tenueSpinner.setAdapter(adapterTwo);
    	
    	// Only "1" preselects CONFIRME. The arguments must be non-null here, or contentEquals
    	// throws.
    	if (agape.contentEquals("1")) {
    		agapeSpinner.setSelection(1);
    	}
    	if (tenue.contentEquals("1")) {
    		tenueSpinner.setSelection(1);
    	}
    }
	
}
