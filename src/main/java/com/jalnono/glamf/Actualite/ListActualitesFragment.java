/*
 * Shows a paged list of news items downloaded as JSON, filtered by region, rite, category and date
 * order kept in SharedPreferences. onResume, the clean button and onValidate all call
 * asynchGetListData, which appends filters via applyFilters and then page and auth_token to the
 * shared loadHelper before downloading. loadHelper's onFinalResult updates the pager, adds the
 * items to the adapter and turns category codes into labels. Reaching the list bottom requests the
 * next page. Tapping an item, or passing an idNotif argument, replaces the content frame with a
 * FicheActualite detail fragment.
 */
package com.jalnono.glamf.Actualite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnono.glamf.Loge.DialogClickListener;
import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.Actualite;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.api.helper.PagerHelper;
import com.jalnono.gofast.api.util.ApiUtil;
import com.jalnono.gofast.bind.ObjectAdapter;
import com.jalnono.gofast.frag.ListDataFragment;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ListActualitesFragment extends ListDataFragment<Actualite> implements DialogClickListener{
	/**
	 * Argument key; when set, onCreate jumps straight to that item's detail screen.
	 */
	public static final String ID_NOTIF = "idNotif";
	/**
	 * Filter choices: region, one boolean per rite name, tri_date_actu, glamf_actu and
	 * solidarite_actu; the clean button wipes this file.
	 */
	private static final String PREFS_NAME = "PrefsListeActu";
	private SharedPreferences filterPref;
	private SharedPreferences settings;
	/**
	 * Reads "current_page" and "nb_pages" from the response's pager object.
	 */
	private PagerHelper pager = new PagerHelper("current_page","nb_pages");
	private ObjectAdapter<Actualite> objectAdapter;
	private SharedPreferences auth;
	private ApiManager api;
	/**
	 * Read once in onCreate and may be null when the account store has none; it is sent with every
	 * request.
	 */
	private String auth_token;
	private TextView noResults;
	private ProgressBar loading;

	public ListActualitesFragment() {
		super(R.layout.liste_actualites, Actualite.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		auth = getActivity().getSharedPreferences("account", Activity.MODE_PRIVATE);
		auth_token = auth.getString("auth_token",null);

		// getArguments() must not be null here; the idNotif value must parse as an integer when
		// openActu runs.
		if(getArguments().get(ID_NOTIF)!= null){
			openActu(getArguments().getString(ID_NOTIF));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both are used by asynchGetListData, which onResume reaches later in the lifecycle.
		api = new ApiManager(getActivity(),Account.API_URL);
		objectAdapter = getObjectAdapter();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses static fields of MainActivity, so that activity must have set them up before this
		// view is built.
		MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
		boolSetListShown = false;
		View view = inflater.inflate(R.layout.fragment_layout_liste, container, false);
		loading = (ProgressBar)view.findViewById(R.id.loading);
		noResults = (TextView)view.findViewById(R.id.noResults);

		ImageButton filter = (ImageButton) view.findViewById(R.id.launchButton);
		filterPref = getActivity().getSharedPreferences("filter", Activity.MODE_PRIVATE);
		// The filter icon shows the active state when a filter was validated earlier.
		if(filterPref.getBoolean("filterActu", false) == true){
			filter.setImageResource(R.drawable.ic_filteractif);
		}
		filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
		
		ImageButton cleanse = (ImageButton)view.findViewById(R.id.cleanButton);
		cleanse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageButton filter = (ImageButton) getView().findViewById(R.id.launchButton);
				settings = v.getContext().getSharedPreferences(PREFS_NAME,
						 Activity.MODE_PRIVATE);
				// With every filter removed, applyFilters falls back to its defaults: account
				// region, only the user's rite, descending order, both categories.
				settings.edit().clear().commit();
				objectAdapter.clearListData();
				// The adapter is now empty, so the guard in asynchGetListData lets page 1 load
				// again.
				pager.cleanPager();
				loading.setVisibility(View.VISIBLE);
				
				filter.setImageResource(R.drawable.ic_filter);
				filterPref = getActivity().getSharedPreferences("filter", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = filterPref.edit();
				// Read by onCreateView to pick the filter icon next time.
				editor.putBoolean("filterActu", false);
				editor.commit();
				asynchGetListData(1);
			}
		});
		
		return view;
	}

	public void showPopup(View anchorView) {
		FragmentManager fm =getFragmentManager();
		DialogFragmentFilterActu filterFragment = new DialogFragmentFilterActu();
		// Makes this fragment the dialog's target; onValidate is the DialogClickListener callback
		// that reloads with new filters.
		filterFragment.setTargetFragment(this, 0);
		filterFragment.show(fm, "filter fragment loges");
	}

	@Override
	public void onResume() {
		// Every resume asks for page 1, but the guard skips it when items are already loaded.
		if(isNetworkAvailable()){
			asynchGetListData(1);
		}else{
			noResults.setText("Pas de connexion internet");
			noResults.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			// Offline, the list is emptied and only the message shows.
			objectAdapter.clearListData();
		}
		super.onResume();
	}

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	         = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo gives null when no network is active.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void asynchGetListData(int page) {
		// Skips the download when items exist and that page is already marked ready; for example,
		// returning to the screen with page 1 loaded does no request.
		if (!objectAdapter.isEmpty() &&  pager.isReady(page)){
			loading.setVisibility(View.GONE);
			return;
		}
		// Filter parameters go onto the same loadHelper before page and auth_token.
		applyFilters(api);
		api.downLoad((AbstractDownLoadHelper) loadHelper
				.addGet("page", page)
				.addGet("auth_token", auth_token)
				);
	}

	public void applyFilters(ApiManager api){
		boolean aucunRite = true;
		settings = getActivity().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences account = getActivity().getSharedPreferences("account", Activity.MODE_PRIVATE);

		// Region comes from the filter, else the account's actu_region_user, else "Aquitaine"; its
		// name is mapped to an id.
		String region = settings.getString("region", account.getString("actu_region_user", "Aquitaine"));
		String rite = account.getString("rite_user", "RE");

		int idRegion = MainActivity.ListeRegionActu.get(region);
		loadHelper.addGet("reg[]",idRegion);

		// The user's own rite defaults to selected and every other rite to unselected; with rite
		// "RE" and no saved choices, only RE's id is sent.
		for (Map.Entry<String, Integer> entry : MainActivity.ListeRitesActu.entrySet()) {
			boolean isTrue;
			if(entry.getKey().contentEquals(rite)){
				isTrue = settings.getBoolean(entry.getKey(), true);
			}else{
				isTrue = settings.getBoolean(entry.getKey(), false);
			}
			if(isTrue == true){
				int id_rite = entry.getValue();
				loadHelper.addGet("rit[]",id_rite);
				aucunRite = false;
			}
		}
		// When no rite is selected, rit[]=0 is sent instead of no rite parameter.
		if(aucunRite){
			loadHelper.addGet("rit[]",0);
		}
		if(settings.getString("tri_date_actu","decroissant").contentEquals("decroissant")){
			loadHelper.addGet("tri","desc");
		}else{
			loadHelper.addGet("tri","asc");
		}
		// Both categories are requested unless explicitly turned off.
		if(settings.getBoolean("glamf_actu",true)){
			loadHelper.addGet("cat[]","nf");
		}
		if(settings.getBoolean("solidarite_actu",true)){
			loadHelper.addGet("cat[]","O1");
		}


	}

	/**
	 * One helper serves every request and parses the response into Actualite[] using OPT_LIST.
	 */
	private JsonDownLoadHelper loadHelper = new JsonDownLoadHelper(Actualite.OPT_LIST, Actualite[].class){

		@Override
		public String onBeforeParsing(String reponse,AjaxStatus status) {
			return null;
		}

		@Override
		public void onFinalResult(String reponse, AjaxStatus status,
				Object result) {
			JsonObject jsonForClass = ApiUtil.getJsonObjectFromPath(reponse, "pager"); // jsonForClass will respond with the "pager" info
			pager.updatePager(jsonForClass); // here we make use of our pager helper
			pager.ready();  // tell the pager helper that its job is ready

			objectAdapter.addAll(Arrays.asList((Actualite[])result));
			// Checked after adding, so the message shows only when no page has brought any item.
			if(objectAdapter.isEmpty()){
				noResults.setText("Aucun résultats trouvés");
				noResults.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
			}else{
				noResults.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
			}
			// Arrays.asList wraps the same array, so the label changes below apply to the same
			// Actualite objects passed to the adapter.
			List<Actualite> ListesActu = Arrays.asList((Actualite[])result);
			for(int i = 0; i < ListesActu.size(); i ++){
				// "NF" becomes "GL-AMF" and "O9" "Solidarités"; other codes containing O or P drop
				// their first character and look up the number, so "O3" gives rite 3 and "P12"
				// region 12; "O9" must be tested before the general O case.
				if(ListesActu.get(i).getCategorie().contentEquals("NF")){
					ListesActu.get(i).setCategorie("GL-AMF");
				}else if(ListesActu.get(i).getCategorie().contentEquals("O9")){
					ListesActu.get(i).setCategorie("Solidarités");
				}else if(ListesActu.get(i).getCategorie().contains("O")){
					String rite = ListesActu.get(i).getCategorie().substring(1);
					ListesActu.get(i).setCategorie(Integer.valueOf(rite),MainActivity.ListeRitesLoges);
				}else if(ListesActu.get(i).getCategorie().contains("P")){
					String region = ListesActu.get(i).getCategorie().substring(1);
					ListesActu.get(i).setCategorie(Integer.valueOf(region),MainActivity.ListeRegionLogesId);
				}
			}

		}

	};

	@Override
	public void onListViewBottom(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// No page is asked past the last one; the guard in asynchGetListData skips a ready page.
		if (pager.getNextPage() != PagerHelper.NO_NEXTPAGE)
			asynchGetListData(pager.getNextPage());
	}

	@Override
	public void onValidate() {
		// Cleared before the network check, so offline the list stays empty.
		objectAdapter.clearListData();
		if(isNetworkAvailable()){
			ImageButton filter = (ImageButton) getView().findViewById(R.id.launchButton);
			filter.setImageResource(R.drawable.ic_filteractif);
			// Resets paging so the new filters start again from page 1.
			pager.cleanPager();
			asynchGetListData(1);
			loading.setVisibility(View.VISIBLE);
			noResults.setVisibility(View.GONE);
		}else{
			noResults.setText("Pas de connexion internet");
			noResults.setVisibility(View.VISIBLE);
		}

	}

	public void openActu(String id){

		Bundle args = new Bundle();
		 Fragment fragment = new FicheActualite();
		 int newId = Integer.valueOf(id);
		 args.putInt("idActu", newId);

		 fragment.setArguments(args);

		 FragmentManager frgManager = getActivity().getSupportFragmentManager();
		 // Added to the back stack under this fragment's tag so Back returns to the list.
		 frgManager.beginTransaction().replace(R.id.content_frame, fragment)
		 .addToBackStack(getTag())
		 .commit();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Bundle args = new Bundle();
		 Fragment fragment = new FicheActualite();
		 
		 // The detail screen gets the id of the item at the tapped position.
		 args.putInt("idActu", ((Actualite) getObjectAdapter().getItem(position)).getId());
		 
		 fragment.setArguments(args);
		
		 FragmentManager frgManager = getActivity().getSupportFragmentManager();
		 frgManager.beginTransaction().replace(R.id.content_frame, fragment)
		 .addToBackStack(getTag())
		 .commit();
		super.onListItemClick(l, v, position, id);
	}

}
