/*
 * Lists the Tenue convocations of one lodge, whose id and multi flag come from the fragment
 * arguments, using the auth token stored in the "account" preferences. Call order matters:
 * onCreate reads arguments and token, onCreateView inflates the view and finds the message text
 * and progress bar, onActivityCreated builds the ApiManager and caches the adapter, and onResume
 * downloads only when online and the adapter is empty. The download callback fills the adapter
 * once and switches the message and spinner. onValidate, called from MaLogeFragment, rewrites the
 * selected row's presence text and its presence and agape flags.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.Tenue;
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
 * @class Affiche la liste des Convocations d'une loge en fonction de son
 *        identifiant
 **/
public class ListeConvocationsFragment extends
        ListDataFragmentConvocation<Tenue> {

    /**
     * Bundle key for the multi flag; MaLogeFragment writes the flag under this key.
     */
    public static final String MULTI = "false";
    public static final String ID_LOGE = "idLoge";

    private String auth_token;
    private String id_loge;
    private ApiManager api;
    private SharedPreferences auth;
    private TextView noResults;
    private ProgressBar loading;
    private ConvocationAdapter<Tenue> objectAdapter;
    /**
     * Set once a non-empty result has been added, so later callbacks do not append the same rows
     * again; reset when the list is cleared offline or in onValidate.
     */
    private boolean listShown = false;
    private boolean multi = false;

    public ListeConvocationsFragment() {
        super(R.layout.listes_tenues, Tenue.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments must be present; a missing key reads as false or null.
        multi = getArguments().getBoolean(MULTI);
        id_loge = getArguments().getString(ID_LOGE);
        auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        // Null when no token was saved; it is still sent as the auth_token parameter.
        auth_token = auth.getString("auth_token", null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Both fields must be set before onResume, which uses them to download or clear the list.
        api = new ApiManager(getActivity(), Account.API_URL);
        objectAdapter = getObjectAdapter();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // The home button pops the back stack, returning to the previous fragment.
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

        // In multi mode the drawer is locked closed and its indicator hidden, so the up button
        // handled in onOptionsItemSelected acts as back.
        if (multi) {
            MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
        // Cleared before onActivityCreated runs; the spinner and noResults text are driven by this
        // class instead.
        boolSetListShown = false;
        View view = inflater.inflate(R.layout.fragment_layout_liste_nofilter, container, false);
        noResults = (TextView) view.findViewById(R.id.noResults);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onResume() {

        if (isNetworkAvailable()) {
            asynchGetListData();

        } else {
            noResults.setText("Pas de connexion internet");
            noResults.setVisibility(View.VISIBLE);
            // Clearing the list while offline means the next resume with a connection downloads
            // again, and shows that answer.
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
     * Retourne la chaine Json permettant de recuperer la liste des convocations
     */
    private JsonDownLoadHelper loadHelperConvocs = new JsonDownLoadHelper(Tenue.List_Mes_Tenues,
            Tenue[].class) {
        @Override
        public void onFinalResult(String parsingResponse, AjaxStatus status, Object object) {

            if (!listShown) {

                // Arrays.asList wraps the parsed array, so the setter calls change the same Tenue
                // objects that go into the adapter.
                List<Tenue> ListeTenues = Arrays.asList((Tenue[]) object);

                for (int i = 0; i < ListeTenues.size(); i++) {
                    // Each item's date is copied into its prochaine_tenue field before display.
                    ListeTenues.get(i).setProchaine_tenue(ListeTenues.get(i).getDate());
                }
                objectAdapter.addAll(ListeTenues);
                // An empty response leaves listShown false, so a later download may still fill the
                // list.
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

    public void asynchGetListData() {

        // Only an empty adapter triggers a request; otherwise the existing rows stay and the
        // spinner is hidden.
        if (objectAdapter.isEmpty()) {
            // The same helper field is reused for every request, with auth_token and the lodge id
            // added as GET parameters.
            api.downLoad((AbstractDownLoadHelper) loadHelperConvocs.addGet("auth_token", auth_token).addGet(
                    "id",
                    id_loge));
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Only the in-memory item and its visible row are updated; no request is sent. The loge
     * argument replaces id_loge and listShown is reset.
     */
    public void onValidate(int loge, String tenue, String agape) {
        id_loge = String.valueOf(loge);
        listShown = false;

        if (isNetworkAvailable()) {
            ListView list = getListView();
            // getChildAt takes an index among the visible rows, so the adapter position is offset
            // by the first visible one: selected 7 with first visible 5 gives child 2.
            View view = list.getChildAt(objectAdapter.getSelectedItem() - list.getFirstVisiblePosition());

            // Comparing on the constant makes null arguments fall through to the later branches;
            // the flags are 1 for confirmed and 0 otherwise.
            if ("Confirmé".equals(tenue) && "Confirmé".equals(agape)) {
                ((TextView) view.findViewById(R.id.presence_convoc)).setText("Présence / Agape confirmée");
                ((Tenue) objectAdapter.getItem(objectAdapter.getSelectedItem())).setAgape(1);
                ((Tenue) objectAdapter.getItem(objectAdapter.getSelectedItem())).setPresence(1);
            } else if ("Confirmé".equals(tenue)) {
                ((TextView) view.findViewById(R.id.presence_convoc)).setText("Présence confirmée");
                ((Tenue) objectAdapter.getItem(objectAdapter.getSelectedItem())).setPresence(1);
                ((Tenue) objectAdapter.getItem(objectAdapter.getSelectedItem())).setAgape(0);

            } else if ("Confirmé".equals(agape)) {
                ((TextView) view.findViewById(R.id.presence_convoc)).setText("Agape confirmée");
                ((Tenue) objectAdapter.getItem(objectAdapter.getSelectedItem())).setAgape(1);
                ((Tenue) objectAdapter.getItem(objectAdapter.getSelectedItem())).setPresence(0);

            } else {
                ((TextView) view.findViewById(R.id.presence_convoc)).setText("Non présent");
                ((Tenue) objectAdapter.getItem(objectAdapter.getSelectedItem())).setAgape(0);
                ((Tenue) objectAdapter.getItem(objectAdapter.getSelectedItem())).setPresence(0);
            }
        } else {
            noResults.setText("Pas de connexion internet");
            noResults.setVisibility(View.VISIBLE);
            objectAdapter.clearListData();
        }
    }
}
