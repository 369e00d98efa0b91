/*
 * Support list fragment that lazily creates one ATDialogFragment around itself and dismisses its
 * dialog in onStop before the superclass stops.
 */
package com.jalnono.androidlib.app;

import android.support.v4.app.ListFragment;

public class ATListFragment extends ListFragment {
	private ATDialogFragment dialogFragment;

	@Override
	public void onStop() {
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}

		super.onStop();
	}

	public ATDialogFragment getDialogFragment() {
		if (dialogFragment == null) {
			dialogFragment = new ATDialogFragment(this);
		}
		return dialogFragment;
	}
}
