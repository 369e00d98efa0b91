/*
 * Lists the Frere members of one lodge using the auth token from the "account" preferences and the
 * idLoge value read straight from the fragment arguments. Lifecycle order follows the base
 * fragment: onCreate reads the multi flag and token, onCreateView inflates the layout and finds
 * the message and spinner, onActivityCreated builds the ApiManager and caches the MembreAdapter
 * before the base installs its scroll listener, and onResume downloads when online and the list is
 * empty. The download callback fills the adapter at most once per shown list and updates the
 * message and spinner.
 */
package com.jalnono.glamf.Loge;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.Frere;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.androidquery.callback.AjaxStatus;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * @class Affiche la liste des membres d'une loge en fonction de son
 *        identifiant
 **/
public class ListeMembresFragment extends
        ListDataFragmentMembre<Frere> {

    public static final String MULTI = "false";
    public static final String ID_LOGE = "idLoge";

    private String auth_token;
    private ApiManager api;
    private SharedPreferences auth;
    private TextView noResults;
    private ProgressBar loading;
    private MembreAdapter<Frere> objectAdapter;
    private boolean multi = false;
    /**
     * Becomes true once a non-empty member list is added; stops a second callback from appending
     * duplicates until an offline resume resets it.
     */
    private boolean listShown = false;

    public ListeMembresFragment() {
        super(R.layout.liste_freres, Frere.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments must be non-null; MaLogeFragment supplies this flag and the lodge id when
        // it adds the tab.
        multi = getArguments().getBoolean(MULTI);
        auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        auth_token = auth.getString("auth_token", null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        api = new ApiManager(getActivity(), Account.API_URL);
        // Cached before super so the adapter is ready for onResume; the base creates it in
        // onCreate, which has already run.
        objectAdapter = getObjectAdapter();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager frgManager = getActivity().getSupportFragmentManager();
                frgManager.popBackStack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Multi mode locks the drawer closed and hides its indicator so the home button pops back
        // instead.
        if (multi) {
            MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
        // Set before the base onActivityCreated reads it, so setListShown is skipped and
        // visibility is handled through the noResults and loading views.
        boolSetListShown = false;
        View view = inflater.inflate(R.layout.fragment_layout_liste_nofilter, container, false);
        noResults = (TextView) view.findViewById(R.id.noResults);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onResume() {

        if (isNetworkAvailable()) {
            asynchGetListData(1);
        } else {
            noResults.setText("Pas de connexion internet");
            noResults.setVisibility(View.VISIBLE);
            // Clearing the list while offline forces a new download on the next resume with a
            // connection, and that answer is shown.
            objectAdapter.clearListData();
            listShown = false;
        }
        super.onResume();
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Retourne la chaine Json permettant de recuperer la liste des membres
     */
    private JsonDownLoadHelper loadHelperConvocs = new JsonDownLoadHelper(Frere.FRERE_LIST,
            Frere[].class) {
        @Override
        public void onFinalResult(String parsingResponse, AjaxStatus status, Object object) {

            if (!listShown) {

                List<Frere> ListeFrere = Arrays.asList((Frere[]) object);

                // An empty array adds nothing, leaving listShown false and the no-results message
                // shown.
                objectAdapter.addAll(ListeFrere);
                if (objectAdapter.isEmpty()) {
                    noResults.setText("Aucun résultats trouvés");
                    noResults.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                } else {
                    listShown = true;
                    noResults.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                }
            }
        }
    };

    public void asynchGetListData(int currentPage) {
        // Skipping the request when rows exist keeps the list across resumes; only the spinner is
        // hidden.
        if (objectAdapter.isEmpty()) {
            // The id parameter is read from the arguments on each call as the raw stored value,
            // the lodge id string that MaLogeFragment put there.
            api.downLoad((AbstractDownLoadHelper) loadHelperConvocs
                    .addGet("auth_token", auth_token).addGet(
                            "id",
                            getArguments().get("idLoge")));
        } else {
            loading.setVisibility(View.GONE);
        }
    }
}
