package com.jalnono.glamf.login;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.jalnono.glamf.R;

/**
 * Activite de base : le retour et les items de la barre d'action sont d'abord proposes au fragment
 * affiche dans content_frame s'il implemente FragCallBackActivity.
 */
public class GLAMFFragmentActivity extends ActionBarActivity {

	/**
	 * Chaque methode retourne true quand le fragment a traite l'evenement.
	 */
	public interface FragCallBackActivity {
		public boolean onActionBarItemSelected(MenuItem item);

		public boolean onBackPressed();
	}

	private FragCallBackActivity getFragCallBackActivity() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return fragment instanceof FragCallBackActivity ? (FragCallBackActivity) fragment : null;
	}

	@Override
	public void onBackPressed() {
		FragCallBackActivity callBack = getFragCallBackActivity();
		if (callBack == null || !callBack.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragCallBackActivity callBack = getFragCallBackActivity();
		if (callBack != null && callBack.onActionBarItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
