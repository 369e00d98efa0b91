package com.jalnono.gofast.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnono.gofast.bind.FicheBinder;
import com.jalnono.gofast.bind.SimpleViewBinder;

public abstract class FicheDataFragment extends FastFragment implements SimpleViewBinder.ImageDownloader {


    private int layoutFicheID;
    /**
     * Id last drawn; starting both at -1 means nothing is drawn until setId is called.
     */
    private int mLastIdFiche = -1;
    private int mCurrentIdFiche = -1;

    private FicheBinder binder;

    /**
     * A custom tool for load and manage a fiche.
     *
     * @param layoutFicheID fiche layout
     */
    public FicheDataFragment(int layoutFicheID) {
        this.layoutFicheID = layoutFicheID;
    }

    /**
     * May run before the view exists; the update is then retried in onStart.
     */
    public FicheDataFragment setId(int idFiche) {
        mCurrentIdFiche = idFiche;
        updateFicheView();
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutFicheID, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        binder = new FicheBinder(view);
        binder.setImageDownloader(this);
        // a new view shows nothing yet: the current fiche is drawn into it again
        mLastIdFiche = -1;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateFicheView();
    }

    public void updateFicheView() {
        View v = getView();
        // Redraws only when a view exists and the id changed since it was drawn in that view, so
        // repeated onStart calls don't reload the same fiche.
        if (v != null && mCurrentIdFiche != mLastIdFiche) {
            updateFicheView(v, mCurrentIdFiche, binder);
            mLastIdFiche = mCurrentIdFiche;
        }
    }

    public FicheBinder getBinder() {
        return binder;
    }


    public abstract void updateFicheView(View ficheContainer, int idFiche, FicheBinder binder);

}
