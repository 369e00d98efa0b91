/*
 * Abstract fragment that inflates a given layout and loads one record, a fiche, by int id on a
 * background thread through the subclass's getFiche. The result, or null, goes to
 * onPostExecuteUpdateFiche, with onPreExecuteUpdateFiche called first. On each resume, an id in
 * the arguments wins. Otherwise the last requested id, kept across rotation through
 * onSaveInstanceState, is loaded again.
 */
package com.jalnono.androidlib.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class ATFicheFragment extends ATFragment {

	public final static String ARG_ID = "idfiche";

	private UpdateFicheAsyncTask updateFicheAsyncTask;
	/**
	 * -1 means nothing requested yet; with no arguments, onResume then loads nothing.
	 */
	private int mCurrentIdFiche = -1;
	private int layoutFicheID;

	public ATFicheFragment(int layoutFicheID) {
		super();
		this.layoutFicheID = layoutFicheID;
	}

	public static Bundle putIdInBundle(int idFiche) {
		Bundle args = new Bundle();
		args.putInt(ARG_ID, idFiche);
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// restaure en cas de rotation
		if (savedInstanceState != null) {
			// The saved bundle always holds ARG_ID, set to -1 if no fiche was requested.
			mCurrentIdFiche = savedInstanceState.getInt(ARG_ID);
		}
		return inflater.inflate(layoutFicheID, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle args = getArguments();
		if (args != null) {
			// affiche la fiche envoyé en parametre
			updateFicheFragmentView(args.getInt(ARG_ID));

		} else if (mCurrentIdFiche != -1) {
			// affiche la derniere fiche trouvée
			updateFicheFragmentView(mCurrentIdFiche);
		}
	}

	public void updateFicheFragmentView(int idFiche) {
		// A request made while a task runs is dropped, and mCurrentIdFiche keeps the running
		// task's id.
		if (updateFicheAsyncTask == null
				|| updateFicheAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			updateFicheAsyncTask = new UpdateFicheAsyncTask();
			updateFicheAsyncTask.execute(idFiche);
			mCurrentIdFiche = idFiche;
		}
	}

	/**
	 * charge la fiche en fonction de l'idFiche
	 */
	public abstract Object getFiche(int idFiche);
	
	private class UpdateFicheAsyncTask extends AsyncTask<Integer, Void, Object> {

		@Override
		protected void onPreExecute() {
			onPreExecuteUpdateFiche();
		}

		@Override
		protected Object doInBackground(Integer... params) {
			Object fiche = null;
			int idFiche = params[0];
			try {
				fiche = getFiche(idFiche);
			} catch (Exception e) {
				// A cancelled task goes to onCancelled, which hands on no fiche (null).
				this.cancel(true);
				Log.d("erreur", "UpdateFicheAsyncTask - doInBackground : "
						+ e.getMessage());
			}
			// Null both when getFiche returns null and after an exception; after an exception
			// onCancelled runs instead of onPostExecute.
			return fiche;
		}

		@Override
		protected void onCancelled() {
			// Clearing the field lets the next updateFicheFragmentView start a task without
			// checking this task's status.
			updateFicheAsyncTask = null;
			onPostExecuteUpdateFiche(null);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPostExecuteUpdateFiche(result);
		}
	}

	public abstract void onPreExecuteUpdateFiche();

	public abstract void onPostExecuteUpdateFiche(Object fiche);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// sauvegarde de l'ecran en cas de rotation
		outState.putInt(ARG_ID, mCurrentIdFiche);
	}
}
