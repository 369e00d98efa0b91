/*
 * Shows a paged list of lodges fetched from the API, five per request, filtered and sorted by
 * choices stored in the "PrefsListeLoges" preferences. Every request goes through
 * asynchGetListData, which has applyFilters add region, rite and sort parameters to the shared
 * loadHelper before downloading. loadHelper's result callback updates the pager, fills the adapter
 * and switches the empty and loading views. Page 1 is requested on resume, after onValidate and
 * after the reset button. Scrolling to the bottom requests the next page the pager reports. The
 * "filterLoges" flag in the "filter" preferences only decides which filter icon is shown.
 */
package com.jalnono.glamf.listeloge;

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
import com.jalnono.glamf.Model.ListeLoges;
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

public class ListLogesFragment extends ListDataFragment<ListeLoges> implements DialogClickListener {

	/**
	 * Reads the current page and page count from the "current_page" and "nb_pages" fields of each
	 * response's pager object; it is cleared together with the adapter before the reset button and
	 * onValidate reload page 1.
	 */
	private PagerHelper pager = new PagerHelper("current_page", "nb_pages");

    /**
     * Preference file holding the filter and sort choices; the reset button clears it entirely, so
     * every read in applyFilters then falls back to its default.
     */
    private static final String PREFS_NAME = "PrefsListeLoges";
    /**
     * Stored sort direction values; only DECROISSANT is compared, so any other stored value sorts
     * ascending.
     */
    private static final String CROISSANT = "croissant";
    private static final String DECROISSANT = "decroissant";
    /**
     * Values sent as the ORD parameter, while TRI names the sort column.
     */
    private static final String ASC ="asc";
    private static final String DESC = "desc";
    private static final String ORD = "ord";
    private static final String TRI = "tri";

    /**
     * filterPref holds the "filterLoges" icon flag, auth the account token and settings the
     * PREFS_NAME choices; settings is reassigned before each use.
     */
    private SharedPreferences filterPref, auth, settings;

    private ObjectAdapter<ListeLoges> objectAdapter ;
    private ApiManager api;
    /**
     * Read once in onCreate and sent with every list request.
     */
    private String auth_token;
    private TextView noResults;
    private ProgressBar loading;


    public ListLogesFragment() {
        super(R.layout.liste_loges, ListeLoges.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        auth_token = auth.getString("auth_token", null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Both are assigned before delegating to the superclass; onResume, which runs later in the
        // lifecycle, dereferences them.
        api = new ApiManager(getActivity(), Account.API_URL);
        objectAdapter = getObjectAdapter();
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Unlocks the drawer and shows its toggle again, undoing what MailFragment does when it
	    // opens.
	    MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	    MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
        boolSetListShown = false;
	    View view = inflater.inflate(R.layout.fragment_layout_liste, container, false);

		this.noResults= (TextView) view.findViewById(R.id.noResults);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        ImageButton filter = (ImageButton) view.findViewById(R.id.launchButton);
        filterPref = getActivity().getSharedPreferences("filter",Context.MODE_PRIVATE);
        // A filter applied earlier keeps the active icon when the view is recreated.
        if (filterPref.getBoolean("filterLoges", false)){
            filter.setImageResource(R.drawable.ic_filteractif);
        }
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);

            }
        });
        ImageButton cleanse = (ImageButton) view.findViewById(R.id.cleanButton);
        // Reset wipes all saved filters, empties the list and pager, restores the plain icon and
        // clears the "filterLoges" flag, then reloads page 1 with default filters. Because the
        // adapter is now empty, asynchGetListData always downloads instead of returning early.
        cleanse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageButton filter = (ImageButton) ListLogesFragment.this.getView().findViewById(R.id.launchButton);
                settings = v.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // commit writes synchronously, so applyFilters, reached through asynchGetListData
                // below, reads the cleared file.
                settings.edit().clear().commit();
                objectAdapter.clearListData();
                pager.cleanPager();

                filter.setImageResource(R.drawable.ic_filter);

                filterPref = getActivity().getSharedPreferences("filter",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = filterPref.edit();
                editor.putBoolean("filterLoges", false);
                editor.commit();
            loading.setVisibility(View.VISIBLE);
                asynchGetListData(1);


            }
        });

        return view;
    }



    public void showPopup(View anchorView) {

        FragmentManager fm = getFragmentManager();
        DialogFragmentFilterLoges filterFragment = new DialogFragmentFilterLoges();
        // Setting this fragment as target lets the dialog obtain it through getTargetFragment.
        filterFragment.setTargetFragment(this, 0);
        filterFragment.show(fm, "filter fragment loges");

    }

    @Override
    public void onResume() {

        // Every resume requests page 1; without a connection the message is shown and the adapter
        // emptied, so no stale rows stay visible.
        if(isNetworkAvailable()){
           asynchGetListData(1);
        }
        else{
            noResults.setText("Pas de connexion internet");
            noResults.setVisibility(View.VISIBLE);
            objectAdapter.clearListData();
        }

        super.onResume();

    }

    /**
     * False when no network is active, since getActiveNetworkInfo then returns null, or when the
     * active one is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

	/**
	 * One helper instance serves all list requests; applyFilters and asynchGetListData add their
	 * query parameters to it.
	 */
	private JsonDownLoadHelper loadHelper = new JsonDownLoadHelper(ListeLoges.OPT_LIST, ListeLoges[].class) {
		@Override
		public String onBeforeParsing(String reponse, AjaxStatus status) {
			return null;
		}
		
		@Override
		public void onFinalResult(String reponse, AjaxStatus status,
				Object obj) {
			
			// The pager object is parsed and marked ready before the items are added, so
			// asynchGetListData and onListViewBottom consult updated pager state.
			JsonObject jsonForClass = ApiUtil.getJsonObjectFromPath(reponse, "pager");
			pager.updatePager(jsonForClass);
			pager.ready();

            // Arrays.asList wraps the parsed array without copying, so the items changed in this
            // loop are the same objects added to the adapter below. Rite and region must be
            // numeric strings, as Integer.valueOf throws NumberFormatException on any other text.
            List<ListeLoges> ListesLoges = Arrays.asList((ListeLoges[]) obj);
            for (int i=0; i < ListesLoges.size(); i++){
               // Each numeric id is passed with its lookup map; for example a rite "3" goes in as
               // 3 together with MainActivity.ListeRitesLoges.
               ListesLoges.get(i).setRite(Integer.valueOf(ListesLoges.get(i).getRite()),  MainActivity.ListeRitesLoges);
                ListesLoges.get(i).setRegion(Integer.valueOf(ListesLoges.get(i).getRegion()),  MainActivity.ListeRegionLogesId);
                ListesLoges.get(i).setProchaine_tenue(ListesLoges.get(i).getProchaine_tenue());

            }

            objectAdapter.addAll(Arrays.asList((ListeLoges[]) obj));

            // The check covers the whole adapter after adding, so an empty later page keeps
            // earlier rows shown; the loading bar is hidden either way.
            if(objectAdapter.isEmpty()){
                noResults.setText("Aucun résultats trouvés");
                noResults.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
            else{
                noResults.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
            }

		}
	};

    /**
     * Skips the request, only hiding the loading bar, when the adapter already holds items and the
     * pager reports the page ready; otherwise builds the filter parameters and downloads that
     * page. After a reset the adapter is empty, so the request is always sent.
     */
    public void asynchGetListData(int page){

        if(!objectAdapter.isEmpty() && pager.isReady(page)){
            loading.setVisibility(View.GONE);
        }
        else{
            applyFilters(api);
            api.downLoad((AbstractDownLoadHelper) loadHelper
                    .addGet("page", page)
                    .addGet("nb",5)
                    .addGet("auth_token", auth_token));
        }

    }
    /**
     * Adds one reg[] region id, one rit[] per selected rite and a TRI column with an ORD direction
     * to loadHelper. The saved region wins over the account's region_user, which falls back to
     * "Alsace"; the name must be a key of MainActivity.ListeRegionLoges because its Integer value
     * is unboxed to int.
     */
    public void applyFilters(ApiManager api){
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int id_rite;
        boolean aucunRite=true;
        SharedPreferences account = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        String region = settings.getString("region",account.getString("region_user", "Alsace"));
        String rite = account.getString("rite_user","aucun");

        int idRegion = MainActivity.ListeRegionLoges.get(region);
        loadHelper.addGet("reg[]", idRegion);
        // the user's own rite is selected by default
        for ( Map.Entry<String, Integer> entry : MainActivity.ListeRitesFilterLoges.entrySet() ) {
            boolean isTrue;
            // Example: with rite_user "X" and nothing saved, only X's id is sent; a saved false
            // under X overrides its true default.
            if (entry.getKey().contentEquals(rite)) {
                isTrue = settings.getBoolean(entry.getKey(), true);
            }
            else{
                isTrue = settings.getBoolean(entry.getKey(), false);
            }
            if(isTrue){
                id_rite=entry.getValue();
                loadHelper.addGet("rit[]",id_rite);
                aucunRite=false;
            }
        }
        // With no rite selected, rit[]=0 is sent in place of an empty rite list.
        if(aucunRite){
            loadHelper.addGet("rit[]",0);
        }
        // Only the first sort whose show flag is true counts, checked in the order vil, nom, ten,
        // num; vil defaults to ascending, the others to descending. Example: tri_nom_show true
        // with no tri_nom saved gives tri=nom and ord=desc.
        if(settings.getBoolean("tri_ville_show",false)){
            String tri_ville = settings.getString("tri_ville",CROISSANT);
            loadHelper.addGet(TRI,"vil");
            if(tri_ville.contentEquals(DECROISSANT)){
                loadHelper.addGet(ORD,DESC);
            }
            else{
                loadHelper.addGet(ORD,ASC);
            }
        }
        else if(settings.getBoolean("tri_nom_show",false)){
            String tri_nom = settings.getString("tri_nom",DECROISSANT);
            loadHelper.addGet(TRI,"nom");
            if(tri_nom.contentEquals(DECROISSANT)){
                loadHelper.addGet(ORD,DESC);
            }
            else{
                loadHelper.addGet(ORD,ASC);
            }
        }
        else if(settings.getBoolean("tri_tenue_show",false)){
            String tri_tenue = settings.getString("tri_tenue",DECROISSANT);
            loadHelper.addGet(TRI,"ten");
            if(tri_tenue.contentEquals(DECROISSANT)){
                loadHelper.addGet(ORD,DESC);
            }
            else{
                loadHelper.addGet(ORD,ASC);
            }
        }
        else if(settings.getBoolean("tri_num_show",false)) {
            String tri_num = settings.getString("tri_num", DECROISSANT);
            loadHelper.addGet(TRI, "num");
            if(tri_num.contentEquals(DECROISSANT)){
                loadHelper.addGet(ORD,DESC);
            }
            else{
                loadHelper.addGet(ORD,ASC);
            }
        }
       else{
            // Without any show flag, the list is sorted by vil ascending.
            loadHelper.addGet(TRI,"vil");
            loadHelper.addGet(ORD,ASC);
        }
    }

	@Override
	public void onListViewBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Requests the next page only when the pager has one; PagerHelper.NO_NEXTPAGE marks that
		// the last page is loaded.
		if (pager.getNextPage() != PagerHelper.NO_NEXTPAGE)
			asynchGetListData(pager.getNextPage());
	}

    @Override
    public void onValidate() {
        // The list is cleared in both cases, so without a connection the old results give way to
        // the message; with one, the pager is reset, the active icon set and page 1 requested with
        // the newly saved filters.
        objectAdapter.clearListData();
        if(isNetworkAvailable()){
            pager.cleanPager();
            final ImageButton filter = (ImageButton) ListLogesFragment.this.getView().findViewById(R.id.launchButton);
            filter.setImageResource(R.drawable.ic_filteractif);
            asynchGetListData(1);
            loading.setVisibility(View.VISIBLE);
        }
        else{
            noResults.setText("Pas de connexion internet");
            noResults.setVisibility(View.VISIBLE);
        }

    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {

           // Opens the detail screen with the clicked item's id and the region and rite its
           // getters return; the transaction joins the back stack under this fragment's tag, so
           // Back returns to the list.
           Fragment fragment = new FicheLogeFragment();
           Bundle args = new Bundle();
           FragmentManager frgManager = getActivity().getSupportFragmentManager();
             args.putInt("idLoge", ((ListeLoges) getObjectAdapter().getItem(position)).getId());
            args.putString("regionLoge", ((ListeLoges) getObjectAdapter().getItem(position)).getRegion());
            args.putString("riteLoge", ((ListeLoges) getObjectAdapter().getItem(position)).getRite());

            fragment.setArguments(args);
            frgManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(this.getTag())
                    .commit();


		super.onListItemClick(l, v, position, id);
	}
}
