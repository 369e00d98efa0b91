package com.jalnono.gofast.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment dont la vue est un FragmentTabHost : chaque onglet est un fragment enfant, place dans
 * le conteneur containerId et retrouve par le tag de son onglet.
 */
public abstract class FastFragmentTabHost extends Fragment {

    private int containerId;
    private boolean retainInstance;

    public FastFragmentTabHost(int containerId, boolean retainInstance) {
        this.containerId = containerId;
        this.retainInstance = retainInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(retainInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTabHost tabHost = new FragmentTabHost(getActivity());
        tabHost.setup(getActivity(), getChildFragmentManager(), containerId);
        onAddTabs(tabHost);
        return tabHost;
    }

    public abstract void onAddTabs(FragmentTabHost tabHost);
}
