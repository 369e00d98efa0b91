/*
 * Concrete filter row that reads the user's rite and region from the "account" preferences and,
 * for "lieu" rows, fills the region spinner from a JSON list kept in a second preferences file.
 * setPrefsName wires everything in order: it sets the shared file name, attaches the button and
 * checkbox listeners, fills the spinner and then restores saved state. Spinner selections are
 * written under the "region" key of the shared file.
 */
package com.jalnono.glamf.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalnono.glamf.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterItem extends CustomFilterItem {
	
	
	
	/* begin declaration region generales*/
	
	private SharedPreferences settings;
	/**
	 * Preferences file named by prefRegion, read for the JSON region list stored under
	 * "listeRegions".
	 */
	private SharedPreferences settingsRegion;
	private String prefRegion;
	
	
	
    public FilterItem(Context context) {
        super(context);
        
        // Missing account entries fall back to fixed default rite and region strings.
        SharedPreferences account = getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        
        riteUser = account.getString("rite_user", "RER");
        regionUser = account.getString("region_user", "Alsace");
    }
    
    public FilterItem(Context context, AttributeSet attr) {
        super(context, attr);
        
        SharedPreferences account = getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        riteUser = account.getString("rite_user", "RER");
        regionUser = account.getString("region_user", "Alsace");
    }
    
    public void setCheckedDefault(boolean checked) {
    	super.setCheckedDefault(checked);
    }
    
    /**
     * Before this runs, type and the child views must be set by setLabelAndType or the XML
     * attributes, and setPrefSettingsRegion must have named the region file. chargePreference
     * comes last, so a stored region replaces the account region preselected while the spinner was
     * filled.
     */
    public void setPrefsName(String pref_name) {
    	CustomFilterItem.PREFS_NAME = pref_name;
    	super.listeners();
    	setContentSpinnerRegion();	
    	super.chargePreference();
    }
    
    public void setPrefSettingsRegion(String prefRegion) {
    	this.prefRegion = prefRegion;
    }
    
    
    
    /********************** Specificité region ***********************/
    
    public void setContentSpinnerRegion() {
    	
    	// For "lieu" rows the stored string must exist and hold JSON with a "data" array of
    	// objects; each object's nom becomes one spinner entry, and an object without nom adds an
    	// empty string.
    	settingsRegion = getContext().getSharedPreferences(prefRegion, Context.MODE_PRIVATE);
		try {
	    	if(type.equals("lieu")) {
	    		
	    		StringBuilder properString = new StringBuilder(""); 
		        char[] utf8 = settingsRegion.getString("listeRegions", null).toCharArray(); 
		        for (int i = 0; i < utf8.length; i++) {
		            // Characters at or above 0xFDE8 are dropped; all others are copied in order
		            // before parsing.
		            if (utf8[i] < 0xFDE8) {
		            	properString.append(utf8[i]);
		            }
		        }
		        
		        String newString = properString.toString();
		        
				// Extract JSON array from the response
				JSONArray jsonMainNode = new JSONObject(newString).optJSONArray("data");
				
		        
				// Get the number of elements
		    	int lengthJsonArr = jsonMainNode.length();
				
				for(int i=0; i < lengthJsonArr;i++)
				{                         
			    	String nom = jsonMainNode.getJSONObject(i).optString("nom");
				    list.add(nom);
				}
				
				// The adapter wraps list itself, so setLieu and chargePreference index the same
				// entries the spinner shows.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list);
	    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    // The drop down vieww
	    		spinRegion.setAdapter(adapter);
	    		
	    		addListenerOnSpinnerItemSelectionRegion();
	    	}
	    		

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Preselects the account region when list contains it, then stores each later selection under
     * "region" in the shared file; a cleared selection stores nothing.
     */
    public void addListenerOnSpinnerItemSelectionRegion() {
		settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		spinRegion = (Spinner) findViewById(R.id.selectRegion);
		
		int indexRegion = list.indexOf(regionUser);
		if (indexRegion != -1) {
			spinRegion.setSelection(indexRegion);
		}
		
		spinRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("region", parentView.getItemAtPosition(position).toString());
				
				editor.commit();
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
	}

}
