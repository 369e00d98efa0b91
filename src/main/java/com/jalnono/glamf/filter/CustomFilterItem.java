/*
 * A filter row view that inflates one layout and shows one of three controls chosen by its type: a
 * sort button for "tri", a checkbox for "checkbox" or a region spinner for "lieu". Each control's
 * state lives in a SharedPreferences file named by the static PREFS_NAME and keyed by the row's
 * tag: the sort order as "croissant" or "decroissant" plus a tag + "_show" flag, the checkbox as a
 * boolean, and the region under the fixed key "region". Label and type come from XML attributes in
 * the two-argument constructor or from setLabelAndType, and must be set before listeners and
 * chargePreference run, since these use the child views and chargePreference reads type.
 * chargePreference restores the controls and records the loaded value in firstStatus; subclasses
 * fill the spinner and attach its selection handling.
 */
package com.jalnono.glamf.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnono.glamf.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomFilterItem extends RelativeLayout {

	
	private String labelStr;
	/**
	 * Key under which this row's state is stored; getTag returns it in place of the View tag
	 * object.
	 */
	private String tagFilter;
	/**
	 * Value loaded by the last chargePreference call: the sort order, "true" or "false", or the
	 * region name.
	 */
	private String firstStatus;
	
	
	private TextView labelTitleFiltre = (TextView) findViewById(R.id.filtre_label);
	
		/* begin declaration des conposants checkBox */
		
		private CheckBox checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
		
		
		/* begin declaration des composants de tri */
		
		private ImageButton imgButton;
		/**
		 * Visibility of the sort button as last set by showImg or hideImg; both constructors start
		 * it at true.
		 */
		private boolean isImgshown;
		
		/* begin declaration des composants region */
		protected String regionUser;
		protected String riteUser;

		/**
		 * Assigned by setTri, showImg, hideImg, setLieu, onButtonClick and chargePreference;
		 * checkBoxClicked uses whatever was last assigned, so one of those must have run before a
		 * checkbox click is stored.
		 */
		protected SharedPreferences settings;
		
		
		protected Spinner spinRegion = (Spinner) findViewById(R.id.selectRegion);
	
		
	    protected String type;
		/**
		 * Region names in spinner order; setLieu and chargePreference turn a name into a spinner
		 * position with indexOf, so it must be filled before either is used.
		 */
		protected List<String> list = new ArrayList<String>();
		
		/* declaration des composants generaux */
		
		protected boolean checkedDefault = false;
		/**
		 * Static, so every filter row shares one preferences file name; setting it through any row
		 * changes it for all of them.
		 */
		protected static String PREFS_NAME;
		
		
	    /**
	     * Builds a row in code; type and label stay unset until setLabelAndType, which also looks
	     * the child views up again in the inflated layout.
	     */
	    public CustomFilterItem(Context context) {
	        super(context);
	        
	        imgButton = (ImageButton) findViewById(R.id.image_filtre);
			checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
			spinRegion = (Spinner) findViewById(R.id.selectRegion);
	        isImgshown = true;
	        
	        initializeLayoutBasics(context);  
	        
	        
	    }
	    
	    /**
	     * Inflation comes before retrieveLabelString because that method looks up the child views
	     * inside the inflated layout; setTag only needs the attribute set.
	     */
	    public CustomFilterItem(Context context, AttributeSet attr) {
	        super(context, attr);
	        
	        isImgshown = true;
	        initializeLayoutBasics(context);
	        
	        setTag(attr);
            retrieveLabelString(context, attr);
	    }
	    
	    
	    public void setIdComponent(String tag) {
	    	this.tagFilter = tag;
	    }
	    
	    /**
	     * Only the control matching type is made visible; any other type value leaves all three
	     * controls as the layout defines them and just sets the label text.
	     */
	    public void setLabelAndType(String label, String type_item) {
	    	labelTitleFiltre = (TextView) findViewById(R.id.filtre_label);
	    	imgButton = (ImageButton) findViewById(R.id.image_filtre);
			checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
			spinRegion = (Spinner) findViewById(R.id.selectRegion);
			
	    	this.labelStr = label;
	    	this.type = type_item;
	    	
	    	if(this.type.contentEquals("tri")) {
	    		imgButton.setVisibility(View.VISIBLE);
	    	}else if(this.type.contentEquals("checkbox")) {
	    		checkBoxFiltre.setVisibility(View.VISIBLE);
	    	}else if(this.type.contentEquals("lieu")) {
	    		spinRegion.setVisibility(View.VISIBLE);
	    	}
	    	labelTitleFiltre.setText(this.labelStr);
	    	
	    }
	    
	    protected void setTag(AttributeSet attr) {
	    	// Reads the attribute in the android namespace, so the XML must set android:tag; when
	    	// it is absent the preference key is null.
	    	tagFilter = attr.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
	    }
	    
	    /**
	     * Writes the shared static name only; FilterItem overrides this to also attach listeners,
	     * fill the spinner and load the stored state.
	     */
	    public void setPrefsName(String pref_name) {
	    	PREFS_NAME = pref_name;
	    }
	    
	    
	    
	    
	    /************************** Listener generale  **************************/
	    
	    protected void listeners() {
	    	
	    	
	    	/************ génération du listerner du imgButton ************/
			
	    	imgButton.setOnClickListener(new OnClickListener() { 

				@Override
				public void onClick(View v) {
					onButtonClick();
				}
			});
	    	
	    	
	    	/************ génération du listerner du checkBox ************/
	    	
	    	checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
			// The checkbox stores its state on click only; state changed from code goes through
			// setChecked instead.
			checkBoxFiltre.setOnClickListener(new OnClickListener() { 

				@Override
				public void onClick(View v) {
					checkBoxClicked();	
				}
			});
			
		}
	    
	    
	    
	    /****************** Getters and setters *******************/
	    
	    public String getType() {
	    	return this.type;
	    }
	    
	    public void setCheckedDefault(boolean checked) {
	    	this.checkedDefault = checked;
	    }
	    
	    public String getFirstStatus() {
	    	return this.firstStatus;
	    }
	    
	    @Override
	    public String getTag() {
	    	return this.tagFilter;
	    }
	    
	    
	    /**
	     * CheckBox.setChecked does not fire the click listener, so the new state is stored here by
	     * calling checkBoxClicked directly.
	     */
	    public void setChecked(boolean checked) {
	    	checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
	    	checkBoxFiltre.setChecked(checked);
	    	checkBoxClicked();
	    }
	    
	    public boolean getChecked() {
	    	checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
	    	return checkBoxFiltre.isChecked();
	    }
	    
	    
	    /**
	     * Writes the current check state under tagFilter and commits synchronously; both branches
	     * together simply store isChecked.
	     */
	    private void checkBoxClicked() {
	    	
	    	SharedPreferences.Editor editor = settings.edit();
	    	
	    	checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
	    	if (checkBoxFiltre.isChecked())
	    	editor.putBoolean(tagFilter, true);
        	else
        	editor.putBoolean(tagFilter, false);
        	
        	editor.commit();
	    }

	    
	    
	    /************************** Methodes spécifiques custom filter sort **************************/
	    
	    
	    public void setTri(String ordre) {
	    	
	    	// Only "croissant" and "decroissant" are handled; any other value changes neither the
	    	// icon nor the stored order, and the commit writes nothing.
	    	settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	
	    	SharedPreferences.Editor editor = settings.edit();

	    	if(ordre.equals("croissant")) {
	    		imgButton.setImageResource(R.drawable.ic_ascending);
	    		editor.putString(tagFilter, "croissant");
	    	}else if(ordre.equals("decroissant")) {
	    		imgButton.setImageResource(R.drawable.ic_descending);
	    		editor.putString(tagFilter, "decroissant");
	    	}
	    	editor.commit();
	    }
	    
	    /**
	     * Shown state is stored under tagFilter + "_show". With no stored order, the ascending
	     * icon is shown and that order is stored, so the first click of the button reverses it.
	     */
	    public void showImg() {
	    	
	    	settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	
	    	imgButton.setVisibility(View.VISIBLE);
	    	
	    	isImgshown = true;
	    	
	    	String sens = settings.getString(tagFilter, "croissant");
			if(sens.equals("decroissant")) {
				imgButton.setImageResource(R.drawable.ic_descending);
			}else {
				imgButton.setImageResource(R.drawable.ic_ascending);
			}
			editor.putString(tagFilter, sens);
			editor.putBoolean(tagFilter+"_show", true);
			editor.commit();
	    }
	    
	    /**
	     * Hides the button, resets the order to "croissant" through setTri, then stores the hidden
	     * flag. setTri commits its own editor first, so the reset order is saved even though this
	     * editor only adds the _show flag.
	     */
	    public void hideImg() {
	    	
	    	settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	
	    	imgButton.setVisibility(View.INVISIBLE);
	    	
	    	isImgshown = false;
	    	
	    	setTri("croissant");
	    	editor.putBoolean(tagFilter+"_show", false);
			editor.commit();
	    	
	    }
	    
	    public boolean getImgShown() {
	    	return this.isImgshown;
	    }
	    
	    
	    /************************** Methodes spécifiques custom filter region **************************/
	    
	    public void setLieu(String itemSelected) {
	    	
	    	// The name is stored under the shared "region" key even when list does not contain it;
	    	// the spinner moves only when indexOf finds the name.
	    	settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	spinRegion = (Spinner) findViewById(R.id.selectRegion);
	    	
	    	int indexRegion = list.indexOf(itemSelected);
			if (indexRegion != -1) {
				spinRegion.setSelection(indexRegion);
			}
			
	    	editor.putString("region", itemSelected);
			editor.commit();
	    }
	    
	    
	    
	    /**************************** Methodes semi-genériques ************************/
	    
	    private void onButtonClick() {
	    	
	    	// Toggles order and icon: a stored "decroissant" becomes "croissant" with the
	    	// ascending icon, anything else becomes "decroissant" with the descending one. With
	    	// nothing stored the default is "decroissant", so a first click stores "croissant".
	    	settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String currentState = settings.getString(tagFilter, "decroissant");
            SharedPreferences.Editor editor = settings.edit();
            
            if (currentState.equals("decroissant")) {
            	imgButton.setImageResource(R.drawable.ic_ascending);
                editor.putString(tagFilter, "croissant");
            } else {
            	imgButton.setImageResource(R.drawable.ic_descending);
                editor.putString(tagFilter, "decroissant");
            } 
            editor.commit();
            
	    }
	   
	    
	    /**
	     * Restores the control for this row's type and records the loaded value in firstStatus; a
	     * type other than the three known ones does nothing. type must be non-null, and for
	     * "checkbox" so must tagFilter and riteUser.
	     */
	    public void chargePreference() {
	    	
	    	settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	if(type.equals("tri")) {
	    		// With no stored order the button shows descending, and it stays visible unless
	    		// tag + "_show" was stored as false.
	    		String currentState = settings.getString(tagFilter, "decroissant");
	    		if (currentState.equals("decroissant")) {
	    			imgButton.setImageResource(R.drawable.ic_descending);
	    		} else {
	    			imgButton.setImageResource(R.drawable.ic_ascending);
	    		}
	    		
	    		boolean isShow = settings.getBoolean(tagFilter+"_show", true);
	    		if(!isShow){
	    			imgButton.setVisibility(View.INVISIBLE);
	    		}else{
	    			imgButton.setVisibility(View.VISIBLE);
	    		}
	    		firstStatus = currentState;
	    	}else if(type.equals("checkbox")) {
	    		checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
	    		boolean isChecked;
	    		
	    		// The default is checked when the tag equals the user's rite or checkedDefault is
	    		// set: a row tagged with the same string as riteUser and nothing stored loads
	    		// checked, while another tag with checkedDefault false loads unchecked. A stored
	    		// value wins in both cases.
	    		if((tagFilter.contentEquals(riteUser)) || checkedDefault) {
	    			isChecked = settings.getBoolean(tagFilter, true);
	    		}else {
	    			isChecked = settings.getBoolean(tagFilter, false);
	    		}
	    		
	    		if(isChecked)
		    	checkBoxFiltre.setChecked(true);
	    		else
	    		checkBoxFiltre.setChecked(false);

	    		firstStatus = String.valueOf(isChecked);
	    	}else if(type.equals("lieu")) {
	    		spinRegion=(Spinner) findViewById(R.id.selectRegion);
	    		
	    		// Falls back to the account region when nothing is stored under "region";
	    		// firstStatus receives that name even when the spinner has no matching entry.
	    		String regionName = settings.getString("region", regionUser);
	    		
	    		int indexRegion = list.indexOf(regionName);
	    		if (indexRegion != -1) {
	    			spinRegion.setSelection(indexRegion);
	    		}
	    		firstStatus = regionName;
	    	}
	    }
	    
	    
	    
	    /**
	     * Implemented by subclasses: one fills list and the spinner adapter, the other attaches
	     * the spinner's selection handling.
	     */
	    public abstract void addListenerOnSpinnerItemSelectionRegion();
		
		public abstract void setContentSpinnerRegion();
		
		
	    
	    /**
	     * Attaches the inflated children to this view; findViewById only finds the filter controls
	     * once this has run.
	     */
	    protected void initializeLayoutBasics(Context context) {
	    	LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        // Get the super layout
	    	inflate.inflate(R.layout.custom_component_filter_item, this);

	    }
	    
	    
	    /**
	     * Besides reading label and type, it applies the same visibility choice as
	     * setLabelAndType. The TypedArray is recycled at the end, so every attribute read has to
	     * come before that call.
	     */
	    protected void retrieveLabelString(Context context, AttributeSet attr) {
	    	
	    	labelTitleFiltre = (TextView) findViewById(R.id.filtre_label);
	    	imgButton = (ImageButton) findViewById(R.id.image_filtre);
			checkBoxFiltre = (CheckBox) findViewById(R.id.checkbox_filtre);
			spinRegion = (Spinner) findViewById(R.id.selectRegion);
	    	// Pull out the arguments in the xml file.
	    	TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.customFilter);
		    
	        // The type attribute must be present, since contentEquals is called on it.
	        labelStr = typedArray.getString(R.styleable.customFilter_filterLabel);
	        type = typedArray.getString(R.styleable.customFilter_filterType);
	        
	    	if(type.contentEquals("tri")) {
	    		imgButton.setVisibility(View.VISIBLE);
	    	}else if(type.contentEquals("checkbox")) {
	    		checkBoxFiltre.setVisibility(View.VISIBLE);
	    	}else if(type.contentEquals("lieu")) {
	    		spinRegion.setVisibility(View.VISIBLE);
	    	}
	    	
	    	
	        labelTitleFiltre.setText(labelStr);
	        
	        typedArray.recycle();
	    }
}
