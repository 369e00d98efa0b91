/*
 * Shows one lodge as two tabs, Convocations and Membres, each a list fragment given the lodge id
 * as a string and the multi flag. onCreate reads the id and flag from the arguments and turns on
 * the action bar up button; onAddTabs then builds the tabs and keeps the tab host for onValidate,
 * which forwards a presence and agape confirmation to the fragment of the current tab.
 */
package com.jalnono.glamf.Loge;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.jalnono.glamf.R;
import com.jalnono.gofast.frag.FastFragmentTabHost;

/**
 * 
 * @class Affiche les onglets convocations et membres d'une loge
 **/
public class MaLogeFragment extends FastFragmentTabHost implements ConvocationClickListener {

    /**
     * Read back as an Integer in onCreate, then passed to the tabs as a String under the same key.
     */
    public static final String ID_LOGE = "idLoge";
    public static final String MULTI_LOGE = "multi";

    public static final String TAG = "tag";
    private FragmentTabHost tabHost;
    private boolean multi;
    private int id_loge;

    public MaLogeFragment() {
        super(R.id.content_frame, false);
    }

    @Override
    public void onAddTabs(FragmentTabHost tabHost) {

        Bundle argsConvoc = new Bundle();
        argsConvoc.putString(ID_LOGE, String.valueOf(id_loge));
        argsConvoc.putBoolean(ListeConvocationsFragment.MULTI, multi);
        // The tab tag also serves as the child fragment's tag; onValidate looks the fragment up by
        // it.
        TabHost.TabSpec convocSpec = tabHost.newTabSpec("Convoc")
                .setIndicator("Convocations");
        tabHost.addTab(convocSpec, ListeConvocationsFragment.class, argsConvoc);

        Bundle argsMembres = new Bundle();
        argsMembres.putString(ID_LOGE, String.valueOf(id_loge));
        argsMembres.putBoolean(ListeMembresFragment.MULTI, multi);
        TabHost.TabSpec membresSpec = tabHost.newTabSpec("Liste Membres")
                .setIndicator("Membres");
        tabHost.addTab(membresSpec, ListeMembresFragment.class, argsMembres);
        this.tabHost = tabHost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getChildFragmentManager();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onValidate(String tenue, String agape) {
        // Expects the Convocations tab to be current, since the fragment found by its tag is cast
        // to ListeConvocationsFragment, and onAddTabs must have run so tabHost is set.
        String tag = tabHost.getCurrentTabTag();
        ListeConvocationsFragment convocations = (ListeConvocationsFragment) getChildFragmentManager().findFragmentByTag(tag);
        convocations.onValidate(id_loge, tenue, agape);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both arguments must be present: the casts unbox, so a missing value throws a
        // NullPointerException.
        id_loge = (Integer) getArguments().get(ID_LOGE);
        multi = (Boolean) getArguments().get(MULTI_LOGE);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
