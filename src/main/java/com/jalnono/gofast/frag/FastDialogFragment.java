package com.jalnono.gofast.frag;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnono.R;

public class FastDialogFragment {

	private Fragment fragment;
	private DialogFragment dialog;

	private int styleID = 0;
	private int themeID = 0;
	private int dialogLayoutID = 0;
	private int dialogFrameID = 0;

	public FastDialogFragment(Fragment fragment) {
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

	public void show(FragmentManager manager, String tag) {
		// A new DialogFragment is built on each show and hosts the wrapped fragment; any id left
		// at 0 falls back to the library default.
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
			// The style is set before super.onCreate so the dialog is created with it.
			int style = ids[0] == 0? DialogFragment.STYLE_NO_FRAME: ids[0];
			setStyle(style, ids[1] == 0? R.style.Theme_Fragment_Dialog: ids[1]);
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int layout = getArguments().getIntArray(IDS)[2];
			View retour = inflater.inflate(layout == 0? R.layout.dialog_fragment_container: layout, container, false);
			// Tapping the inflated root closes the dialog.
			retour.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return retour;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {

			int frameId = getArguments().getIntArray(IDS)[3];
			if (frameId == 0)
				frameId = R.id.dialog_fragment;
			FragmentTransaction tr = getChildFragmentManager().beginTransaction(); 

			// The wrapped fragment is placed in the dialog's frame through the child fragment
			// manager.
			if (fragment != null)
				tr.replace(frameId, fragment).commit();

			super.onViewCreated(view, savedInstanceState);
		}
	}

	/**
	 * Does nothing until show has been called. Allows state loss: it is called from onStop,
	 * after the state is saved.
	 */
	public void dismiss() {
		if (dialog != null)
			dialog.dismissAllowingStateLoss();
	}
}
