/*
 * Lists the lodges of the signed-in user from one authenticated download, or jumps straight to
 * that lodge when there is only one. The token comes from the "account" preferences in onCreate;
 * the ApiManager and adapter are set up in onActivityCreated, and onResume downloads when online
 * and the adapter is empty. The result callback either replaces this fragment with a
 * MaLogeFragment, or converts each lodge's rite and region codes through the lists held by
 * MainActivity and fills the adapter. Tapping a row opens MaLogeFragment for that lodge in multi
 * mode on the back stack.
 */
package com.jalnono.glamf.Loge;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.ListeLoges;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.api.helper.PagerHelper;
import com.jalnono.gofast.bind.ObjectAdapter;
import com.jalnono.gofast.frag.ListDataFragment;
import com.androidquery.callback.AjaxStatus;

import java.util.Arrays;
import java.util.List;

public class MaListeLogesFragment extends ListDataFragment<ListeLoges> {

    private String auth_token;
    private ApiManager api;
    private SharedPreferences auth;
    private TextView noResults;
    private ProgressBar loading;
    /**
     * Reads paging from the current_page and nb_pages fields; it is reset at the start of each
     * result.
     */
    private PagerHelper pager = new PagerHelper("current_page", "nb_pages");
    private ObjectAdapter<ListeLoges> objectAdapter;

    public MaListeLogesFragment() {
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

        api = new ApiManager(getActivity(), Account.API_URL);
        objectAdapter = getObjectAdapter();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // This screen always leaves the drawer usable, unlike the per-lodge lists, which can lock
        // it.
        MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Set before onActivityCreated so the base fragment leaves list visibility to this class.
        boolSetListShown = false;
        View view = inflater.inflate(R.layout.fragment_layout_liste, container, false);
        view.findViewById(R.id.footer).setVisibility(View.GONE);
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
            objectAdapter.clearListData();
        }
        super.onResume();
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private JsonDownLoadHelper loadHelper = new JsonDownLoadHelper(
            ListeLoges.MA_LOGE_LIST, ListeLoges[].class) {

        @Override
        public void onFinalResult(String reponse, AjaxStatus status, Object object) {

            pager.cleanPager();

            List<ListeLoges> MaListesLoges = Arrays.asList((ListeLoges[]) object);
            // With exactly one lodge the list is skipped: MaLogeFragment replaces this fragment
            // with multi set to false, and since the transaction is not added to the back stack,
            // Back does not return to this list.
            if (MaListesLoges.size() == 1) {
                Fragment fragment = new MaLogeFragment();
                Bundle args = new Bundle();
                FragmentManager frgManager = getActivity().getSupportFragmentManager();
                args.putInt(MaLogeFragment.ID_LOGE, MaListesLoges.get(0).getId());
                args.putBoolean(MaLogeFragment.MULTI_LOGE, false);
                fragment.setArguments(args);
                frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            } else {
                // Zero or several lodges go through here; with zero, nothing is added and the
                // no-results message shows.
                for (int i = 0; i < MaListesLoges.size(); i++) {
                    // Rite and region arrive as numeric strings; Integer.valueOf parses them,
                    // throwing NumberFormatException on any other text, and the parsed code is
                    // passed with the matching MainActivity list to the setter.
                    MaListesLoges.get(i).setRite(Integer.valueOf(MaListesLoges.get(i).getRite()), MainActivity.ListeRitesLoges);
                    MaListesLoges.get(i).setRegion(Integer.valueOf(MaListesLoges.get(i).getRegion()), MainActivity.ListeRegionLogesId);
                    MaListesLoges.get(i).setProchaine_tenue(MaListesLoges.get(i).getProchaine_tenue());
                }
                objectAdapter.addAll(MaListesLoges);
                if (objectAdapter.isEmpty()) {
                    noResults.setText("Aucun résultats trouvés");
                    noResults.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                } else {
                    noResults.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                }
            }
        }
    };

    public void asynchGetListData(int currentPage) {

        // No listShown flag here: the empty check is the only guard, so rows already loaded are
        // kept and the spinner is hidden.
        if (objectAdapter.isEmpty()) {
            api.downLoad((AbstractDownLoadHelper) loadHelper
                    .addGet("auth_token", auth_token));
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Fragment fragment = new MaLogeFragment();
        Bundle args = new Bundle();
        FragmentManager frgManager = getActivity().getSupportFragmentManager();
        args.putInt(MaLogeFragment.ID_LOGE, ((ListeLoges) getObjectAdapter().getItem(position)).getId());
        // multi is true here, so the lodge lists lock the drawer and use the up button to come
        // back.
        args.putBoolean(MaLogeFragment.MULTI_LOGE, true);
        fragment.setArguments(args);
        // Added to the back stack so popping it, as the lodge tabs do on home, returns to this
        // list.
        frgManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("MaListeLogeFragment").commit();
        super.onListItemClick(l, v, position, id);
    }
}
