/*
 * Support fragment that creates its one dialog helper, wrapping itself, on first request and
 * dismisses that dialog whenever it stops.
 */
package com.jalnono.gofast.frag;

import android.support.v4.app.Fragment;

public class FastFragment extends Fragment {

	private FastDialogFragment dialogFragment;

	@Override
	public void onStop() {
		if (dialogFragment != null)
			dialogFragment.dismiss();
		super.onStop();
	}

	public FastDialogFragment getDialogFragment() {
		if (dialogFragment == null)
			dialogFragment = new FastDialogFragment(this);
		return dialogFragment;
	}

}
