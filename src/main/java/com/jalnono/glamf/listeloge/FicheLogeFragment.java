/*
 * Shows one lodge's detail sheet and lets the user set their attendance at its next meeting
 * (tenue) and meal (agape). onCreate and onResume read the auth token and start a download of the
 * sheet by the idLoge argument. loadHelperFicheLoge's onFinalResult then adds region and rite from
 * the arguments, shows mail buttons for the officers present, and sets both spinners from the
 * stored flags. It disables them when there is no meeting date, then binds the record to the
 * layout. Each mail button opens a MailFragment for one officer. Each spinner change sends both
 * attendance flags through its own ApiManager.
 */
package com.jalnono.glamf.listeloge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnono.activeandroid.ActiveAndroid;
import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.FicheLoge;
import com.jalnono.glamf.Model.Tenue;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.bind.FicheBinder;
import com.jalnono.gofast.bind.SimpleViewBinder;
import com.jalnono.gofast.frag.FicheDataFragment;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

public class FicheLogeFragment extends FicheDataFragment {
	
	/**
	 * Label list shared by both spinner adapters; setSpinnerContent clears and refills it, so a
	 * view created again does not list each label twice.
	 */
	private ArrayList<String> spinner_item = new ArrayList<String>();
	
	/**
	 * Argument keys read in onCreate and onResume: the lodge id goes to the sheet request, while
	 * region and rite are copied into the downloaded record.
	 */
	public final static String ID_LOGE = "idLoge";
	public final static String REGION_LOGE = "regionLoge";
	public final static String RITE_LOGE = "riteLoge";
	
	private FicheLoge ficheLoge;
	private ImageButton mailHospitalier;
	private ImageButton mailSecretaire;
	private ImageButton mailVenerableMaitre;
	private ImageButton mailTresorier;
	private Spinner agapeSpinner;
	private Spinner tenueSpinner;
	private TextView prochaineTenue;
	private ApiManager api;
	private ApiManager apiAgape;
	private ApiManager apiTenue;
	private SharedPreferences auth;
	private String auth_token;
	/**
	 * Last label each spinner loaded or sent. A selection equal to it sends nothing, which stops
	 * setSelection in onFinalResult from sending the loaded value back.
	 */
	private String previousStatusAgape;
	private String previousStatusTenue;
	private String region;
	private String rite;
	
	/**
	 * Request parameter names for the two attendance flags, each sent as 1 or 0.
	 */
	private final static String PRESENCE = "presence";
	private final static String AGAPE 	 = "agape";
	/**
	 * Spinner labels at positions 0 and 1. The listeners compare against the label text, so
	 * position 1 is the only choice that sends a flag of 1.
	 */
	private final static String NON_PRESENT = "Non présent";
	private final static String CONFIRME = "Confirmé";
	
	public FicheLogeFragment() {
		super(R.layout.fiche_loge);
	}

	/**
	 * Parses the sheet response into a FicheLoge. onFinalResult uses the views found in
	 * onCreateView and the region and rite fields.
	 */
	private JsonDownLoadHelper loadHelperFicheLoge = new JsonDownLoadHelper( FicheLoge.OPT_Fiche, FicheLoge.class ) {

		@Override
		public String onBeforeParsing(String response, AjaxStatus status) {
			return null;
		}

		@Override
		public void onFinalResult(String reponse, AjaxStatus status,
				Object obj) {
			
			ficheLoge = (FicheLoge) obj;
			
			// Region and rite come from the arguments, not from the response.
			ficheLoge.setRegion(region);
			ficheLoge.setRite(rite);
			// setId_ten() runs before any spinner request, because both listeners send getId_ten()
			// as id_tenue.
			ficheLoge.setId_ten();
			ficheLoge.setDelegues();
			ficheLoge.formatDate();
			
			// A button is shown only when its officer is non-null. Its click listener dereferences
			// that officer without a check.
			if (ficheLoge.IsFrereH() != null) {
				mailHospitalier.setVisibility(View.VISIBLE);
			}
			
			if (ficheLoge.IsFrereT() != null) {
				mailTresorier.setVisibility(View.VISIBLE);
			}
			
			if (ficheLoge.IsFrereS() != null) {
				mailSecretaire.setVisibility(View.VISIBLE);
			}
			
			if (ficheLoge.IsFrereVM() != null) {
				mailVenerableMaitre.setVisibility(View.VISIBLE);
			}
			
			// Any presence value other than 1 maps to position 0 ("Non présent").
			if (ficheLoge.getPresenceAgape() == 1) {
				agapeSpinner.setSelection(1);
			} else {
				agapeSpinner.setSelection(0);
			}
			
			if (ficheLoge.getPresenceTenue() == 1) {
				tenueSpinner.setSelection(1);
			} else {
				tenueSpinner.setSelection(0);
			}
			
			// Storing the labels just selected marks them as unchanged. Example:
			// getPresenceTenue() == 1 selects "Confirmé" and stores it, so the selection callback
			// finds no change and sends no request.
			previousStatusAgape = agapeSpinner.getSelectedItem().toString();
			previousStatusTenue = tenueSpinner.getSelectedItem().toString();
			
			// No upcoming meeting: attendance cannot be changed
			if ("".equals(ficheLoge.getTenueDate())) {
				agapeSpinner.setEnabled(false);
				agapeSpinner.setClickable(false);
				tenueSpinner.setClickable(false);
				tenueSpinner.setEnabled(false);
				prochaineTenue.setText("Prochaine Tenue : Info indisponible");
			}
			
			// Binds the finished record through updateFicheView; the view and id passed are not
			// used there.
			updateFicheView(getView(), getId(), getBinder());
			
		}
		
	};
	
	/**
	 * Gives each spinner its own adapter over the same label list and resets both previous
	 * statuses to "Non présent", the label at the default position 0.
	 */
	private void setSpinnerContent(View view) {
		
		spinner_item.clear();
		
		agapeSpinner = (Spinner) view.findViewById(R.id.spinnerAgape);
		tenueSpinner = (Spinner) view.findViewById(R.id.spinnerTenue);
		
		spinner_item.add(NON_PRESENT);
		spinner_item.add(CONFIRME);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterTwo = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, spinner_item);
		adapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		agapeSpinner.setAdapter(adapter);
		tenueSpinner.setAdapter(adapterTwo);
		
		previousStatusAgape = NON_PRESENT;
		previousStatusTenue = NON_PRESENT;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow pops this fragment off the back stack instead of opening the drawer.
			FragmentManager frgManager = getActivity().getSupportFragmentManager();
			frgManager.popBackStack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			
		View view = inflater.inflate(R.layout.fiche_loge, container, false);
		
		// Locks the drawer closed and hides its indicator so the home button acts as the up arrow
		// handled in onOptionsItemSelected.
		MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	    MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
	    
	    // Must run before the listeners below are attached, since it assigns agapeSpinner and
	    // tenueSpinner.
	    setSpinnerContent(view);
	    
	    mailHospitalier = (ImageButton)view.findViewById(R.id.mailHospitalier);
	    mailSecretaire  = (ImageButton)view.findViewById(R.id.mailSecretaire);
	    mailVenerableMaitre = (ImageButton)view.findViewById(R.id.mailMaitre);
	    mailTresorier   = (ImageButton)view.findViewById(R.id.mailTresorier);
	    prochaineTenue  = (TextView)view.findViewById(R.id.prochaine_tenue_label);
	    
		mailHospitalier.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  Fragment fragment = new MailFragment();
				  Bundle args = new Bundle();
				    
				  // MailFragment receives "prenom nom" as identite, the matricule as a string, and
				  // the lodge name. The other three buttons differ only in which officer they
				  // read.
				  args.putString("identite", ficheLoge.IsFrereH().getPrenom() + " "+ficheLoge.IsFrereH().getNom());
				  args.putString("idPersonne", String.valueOf(ficheLoge.IsFrereH().getMatricule()));
				  args.putString("loge", ficheLoge.getNom());
			            
			      FragmentManager frgManager = getActivity().getSupportFragmentManager();
			      fragment.setArguments(args);
			      // Adding to the back stack under this fragment's tag makes Back return to this
			      // sheet.
			      frgManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(getTag()).commit();
		      }
		});
	    
		mailSecretaire.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  Fragment fragment = new MailFragment();
			      Bundle args = new Bundle();
			      
			      args.putString("identite", ficheLoge.IsFrereS().getPrenom() + " "+ficheLoge.IsFrereS().getNom());
			      args.putString("idPersonne", String.valueOf(ficheLoge.IsFrereS().getMatricule()));
			      args.putString("loge", ficheLoge.getNom());
			      
			      FragmentManager frgManager = getActivity().getSupportFragmentManager();
			      fragment.setArguments(args);
			      frgManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(getTag()).commit();
			  }
		});
		
		mailVenerableMaitre.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  Fragment fragment = new MailFragment();
			      Bundle args = new Bundle();
			      
			      args.putString("identite", ficheLoge.IsFrereVM().getPrenom() + " "+ficheLoge.IsFrereVM().getNom());
			      args.putString("idPersonne", String.valueOf(ficheLoge.IsFrereVM().getMatricule()));
			      args.putString("loge", ficheLoge.getNom());
			      
			      FragmentManager frgManager = getActivity().getSupportFragmentManager();
			      fragment.setArguments(args);
			      frgManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(getTag()).commit();
			  }
		});
		
        mailTresorier.setOnClickListener(new View.OnClickListener() {
        	
			  @Override
			  public void onClick(View v) {
				  Fragment fragment = new MailFragment();
			      Bundle args = new Bundle();
			      
			      args.putString("identite", ficheLoge.IsFrereT().getPrenom() + " "+ficheLoge.IsFrereT().getNom());
			      args.putString("idPersonne", String.valueOf(ficheLoge.IsFrereT().getMatricule()));
			      args.putString("loge", ficheLoge.getNom());
			      
			      FragmentManager frgManager = getActivity().getSupportFragmentManager();
			      fragment.setArguments(args);
			      frgManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(getTag()).commit();
			  }
		});
        
        agapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	
				// The reply is ignored, so the spinner keeps the user's choice whatever the server
				// answers.
				private JsonDownLoadHelper loadHelperAgape = new JsonDownLoadHelper( Tenue.OPT_Tenue, Tenue.class ) {

					@Override
					public void onFinalResult(String reponse, AjaxStatus status, Object obj) {
						
					}
					
				};
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Only a real change of a loaded record triggers a call (onFinalResult then sets
					// the record's choice). Each call carries both flags: the agape choice and the
					// tenue spinner's current choice.
					if (ficheLoge != null && !agapeSpinner.getItemAtPosition(position).toString().contentEquals(previousStatusAgape)) {
						// Sends the new agape choice together with the tenue spinner's current
						// value, because the server receives both flags on each update.
						if (agapeSpinner.getItemAtPosition(position).toString().contentEquals(CONFIRME)) {
							loadHelperAgape.addGet(AGAPE, 1);
						} else {
							loadHelperAgape.addGet(AGAPE, 0);
						}
						if (tenueSpinner.getSelectedItem().toString().contentEquals(CONFIRME)) {
							loadHelperAgape.addGet(PRESENCE, 1);
						} else {
							loadHelperAgape.addGet(PRESENCE, 0);
						}
						
						// Updated before the request starts and whatever its outcome, so picking
						// the same label again sends nothing.
						previousStatusAgape = agapeSpinner.getItemAtPosition(position).toString();
						// The record's getId_ten() names the meeting being updated, and the auth
						// token is the one read in onCreate or onResume.
						apiAgape.downLoad( (AbstractDownLoadHelper) loadHelperAgape.addGet("auth_token", auth_token).addGet("id_tenue", ficheLoge.getId_ten()));
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		});
        
        tenueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					private JsonDownLoadHelper loadHelperTenue = new JsonDownLoadHelper( Tenue.OPT_Tenue, Tenue.class ) {

						@Override
						public void onFinalResult(String reponse, AjaxStatus status, Object obj) {
							
						}
						
					};
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		
						// Mirror of the agape listener. Example: with tenue switched from
						// "Confirmé" to "Non présent" while agape shows "Confirmé", it sends
						// presence=0 and agape=1.
						if (ficheLoge != null && !tenueSpinner.getItemAtPosition(position).toString().contentEquals(previousStatusTenue)) {
						
							if (tenueSpinner.getItemAtPosition(position).toString().contentEquals(CONFIRME)) {
								loadHelperTenue.addGet(PRESENCE, 1);
							} else {
								loadHelperTenue.addGet(PRESENCE, 0);
							}
							if (agapeSpinner.getSelectedItem().toString().contentEquals(CONFIRME)) {
								loadHelperTenue.addGet(AGAPE, 1);
							} else {
								loadHelperTenue.addGet(AGAPE, 0);
							}
							
							// Recorded before the request is sent, as in the agape listener.
							previousStatusTenue = tenueSpinner.getItemAtPosition(position).toString();
							apiTenue.downLoad( (AbstractDownLoadHelper) loadHelperTenue.addGet("auth_token", auth_token).addGet("id_tenue", ficheLoge.getId_ten()));
		
						}
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
		});
	     
		return view;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// auth_token is null when the "account" preferences hold no token, and it is then sent as
		// is.
		auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
		auth_token = auth.getString("auth_token", null);
		
		// Separate managers for the sheet and for each spinner's updates.
		api       = new ApiManager(getActivity(), Account.API_URL);
		apiAgape = new ApiManager(getActivity(), Account.API_URL);
		apiTenue = new ApiManager(getActivity(), Account.API_URL);
		
		// getArguments() must contain idLoge. The value is passed with whatever type it was stored
		// under.
		api.downLoad( (AbstractDownLoadHelper) loadHelperFicheLoge.addGet("auth_token", auth_token).addGet("id", getArguments().get(ID_LOGE)));
		
		region = getArguments().getString(REGION_LOGE);
		rite   = getArguments().getString(RITE_LOGE);
		
	    ActionBar actionBar = ( (ActionBarActivity) getActivity() ).getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle("Loges");
	}

	
	@Override
	public void onResume() {
		
		// Repeats onCreate's setup, so the sheet is downloaded again and the spinners reset on
		// each resume. On first display, onCreate and onResume each start a download.
		auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
		auth_token = auth.getString("auth_token", null);
		
		api       = new ApiManager(getActivity(), Account.API_URL);
		apiAgape = new ApiManager(getActivity(), Account.API_URL);
		apiTenue = new ApiManager(getActivity(), Account.API_URL);
		
		api.downLoad( (AbstractDownLoadHelper) loadHelperFicheLoge.addGet("auth_token", auth_token).addGet("id", getArguments().get(ID_LOGE)));
		
		region = getArguments().getString(REGION_LOGE);
		rite   = getArguments().getString(RITE_LOGE);
		
	    ActionBar actionBar = ( (ActionBarActivity) getActivity() ).getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle("Loges");
		
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		// Initializes ActiveAndroid with the hosting activity before the binder is configured.
		ActiveAndroid.initialize( getActivity() );
		
		getBinder().setViewBinder(new SimpleViewBinder.ViewBinder() {
		
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				return false;
			}
		});
		
	}

	@Override
	public void downloadImage(String url, ImageView imageView) {
	}

	@Override
	public void updateFicheView(View v, int idFiche, FicheBinder binder) {
		// Binds only the downloaded FicheLoge, so it needs onFinalResult to have set ficheLoge
		// first.
		binder.bindView( new Object[]{ ficheLoge } );
	}
}
