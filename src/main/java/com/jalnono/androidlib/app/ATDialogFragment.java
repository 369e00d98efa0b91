package com.jalnono.androidlib.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnono.R;

/**
 * Shows a fragment inside a dialog. A style, theme, layout or frame id of 0 selects the default.
 */
public class ATDialogFragment {
	private int styleID = 0;
	private int themeID = 0;

	private int dialogLayoutID = 0;
	private int dialogFrameID = 0;
	private Fragment fragment;
	private DialogFragment dialog;

	public ATDialogFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setDialogStyle(int styleID, int themeID) {
		this.styleID = styleID;
		this.themeID = themeID;
	}

	public void setDialogLayout(int dialogLayoutID, int dialogFrameID) {
		this.dialogLayoutID = dialogLayoutID;
		this.dialogFrameID = dialogFrameID;
	}

	/**
	 * A new dialog is built on each show; dismiss only reaches the latest one.
	 */
	public void show(FragmentManager manager, String tag) {
		Host host = new Host();
		host.fragment = fragment;
		// kept in the arguments, which the framework hands on when it builds the dialog again
		Bundle args = new Bundle();
		args.putIntArray(Host.IDS, new int[] { styleID, themeID, dialogLayoutID, dialogFrameID });
		host.setArguments(args);
		dialog = host;
		dialog.show(manager, tag);
	}

	/**
	 * The dialog: a public static class, as the support library requires of every fragment.
	 */
	public static class Host extends DialogFragment {

		static final String IDS = "ids"; // style, theme, layout, frame

		// null when the framework built the dialog again: the child manager restores the fragment
		private Fragment fragment;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			int[] ids = getArguments().getIntArray(IDS);
			// selection du Theme (par defaut Theme_Fragment_Dialog)
			int style = DialogFragment.STYLE_NO_FRAME;
			if (ids[0] != 0)
				style = ids[0];
			int theme = R.style.Theme_Fragment_Dialog;
			if (ids[1] != 0)
				theme = ids[1];
			// setStyle has to run before the dialog is created, hence before super.onCreate.
			setStyle(style, theme);
			super.onCreate(savedInstanceState);
		}

		/**
		 * Permet d'inflater le layout du fragment et de gerer les evenements
		 * lies ( Ici le click )
		 */
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			int layout = R.layout.dialog_fragment_container;
			if (getArguments().getIntArray(IDS)[2] != 0)
				layout = getArguments().getIntArray(IDS)[2];
			View retour = inflater.inflate(layout, container, false);
			// Any click that reaches the root view closes the dialog.
			retour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();// Fermeture
				}
			});
			return retour;
		}

		/**
		 * Remplit la View
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			int frameId = R.id.dialog_fragment;
			if (getArguments().getIntArray(IDS)[3] != 0)
				frameId = getArguments().getIntArray(IDS)[3];
			// On cree une transaction et on remplace //
			FragmentTransaction tr = this.getChildFragmentManager()
					.beginTransaction();
			// The same fragment instance is placed into the frame on every show.
			if (fragment != null)
				tr.replace(frameId, fragment).commit();
			super.onViewCreated(view, savedInstanceState);
		}
	}

	/**
	 * Allows state loss: it is called from onStop, after the state is saved.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
	}
}
