/*
 * A header view that inflates its layout and shows the filterLabel XML attribute as its title; it
 * keeps no state beyond construction.
 */
package com.jalnono.glamf.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnono.glamf.R;

public class CustomFilterTitle extends RelativeLayout {

	
	
	private String labelStr;
	private TextView labelTitleFiltre;
	
	
    /**
     * The layout is inflated before the label is read so that the title TextView exists when it is
     * looked up.
     */
    public CustomFilterTitle(Context context, AttributeSet attr) {
        super(context, attr);
        
        initializeLayoutBasics(context);
        retrieveLabelString(context, attr);
    }
    
    
    
    private void initializeLayoutBasics(Context context) {
    	LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get the super layout
    	inflate.inflate(R.layout.custom_component_filter_category, this);

    }
    
    
    /**
     * A missing filterLabel attribute gives null from getString, which TextView.setText shows as
     * empty text.
     */
    private void retrieveLabelString(Context context, AttributeSet attr) {
    
    	// Pull out the arguments in the xml file.
    	TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.customFilter);
	    
	    
        labelStr = typedArray.getString(R.styleable.customFilter_filterLabel);
        labelTitleFiltre = (TextView) findViewById(R.id.title_filtre);
        labelTitleFiltre.setText(labelStr);
	        
	    typedArray.recycle();
    }
    
}
