/*
 * A bar with two buttons that check or uncheck every checkbox-type FilterItem in a list handed to
 * setListener. The button texts come from the filterTextAll and filterTextNone XML attributes, and
 * the buttons do nothing until setListener has been called.
 */
package com.jalnono.glamf.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalnono.glamf.R;

import java.util.ArrayList;

public class CustomFilterSelect extends RelativeLayout {

	
	
	private String labelStr;
	private Button labelAll;
	private Button labelNone;
	
	
    /**
     * Inflation must come first, since retrieveLabelString looks up both buttons inside the
     * inflated layout.
     */
    public CustomFilterSelect(Context context, AttributeSet attr) {
        super(context, attr);
        
        initializeLayoutBasics(context);
        retrieveLabelString(context, attr);
    }
    

    
    
    /************************** Listener general  **************************/
    
    
    public void setListener(final ArrayList<FilterItem> listCheckBox) {
    	
    	// Both handlers keep a reference to the same list object, so items added to it later are
    	// affected by the buttons as well.
    	labelAll.setOnClickListener(new OnClickListener() { 

			@Override
			public void onClick(View v) {
				selectAll(listCheckBox);
			}
        });
    	
    	
    	labelNone.setOnClickListener(new OnClickListener() { 

			@Override
			public void onClick(View v) {
				deselectAll(listCheckBox);
			}
			
		});
	    
	  }
    
    

    /**************************** Methodes semi-genériques ************************/
    

    
    
    private void initializeLayoutBasics(Context context) {
    	LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get the super layout
    	inflate.inflate(R.layout.custom_component_filter_select, this);

    }
    
    
    private void retrieveLabelString(Context context, AttributeSet attr) {
    
    	// Pull out the arguments in the xml file.
    	TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.customFilter);
	    
    	// labelStr ends up holding the "none" label.
    	labelStr = typedArray.getString(R.styleable.customFilter_filterTextAll);
	    labelAll = (Button) findViewById(R.id.labelAll);
        labelAll.setText(labelStr);
	    
        labelNone = (Button) findViewById(R.id.labelNone);
	    labelStr = typedArray.getString(R.styleable.customFilter_filterTextNone);
	    labelNone.setText(labelStr);
	        
	    typedArray.recycle();
    }
    
    
    /**
     * Only items whose type is "checkbox" change, and every item needs a non-null type for the
     * equals check. Each setChecked also stores the new state in that item's preferences, so one
     * click writes once per checkbox item.
     */
    public void selectAll(ArrayList<FilterItem> list) {
    	
    	for(int i = 0; i < list.size(); i++) {
    		if(list.get(i).getType().equals("checkbox")) {
    			list.get(i).setChecked(true);
    		}
    	} 

    }
    
    /**
     * Same walk as selectAll, storing false for every checkbox item.
     */
    public void deselectAll(ArrayList<FilterItem> list) {
    	
    	for(int i = 0; i < list.size(); i++) {
    		if(list.get(i).getType().equals("checkbox")) {
    			list.get(i).setChecked(false);
    		}
    	} 

    }
    
    
 
}
