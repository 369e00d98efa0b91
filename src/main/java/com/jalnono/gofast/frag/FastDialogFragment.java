package com.jalnono.gofast.frag;

import android.annotation.SuppressLint;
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

	@SuppressLint("ValidFragment")
	public void show(FragmentManager manager, String tag) {
		// A new anonymous DialogFragment is built on each show and hosts the wrapped fragment; any
		// id left at 0 falls back to the library default.
		dialog = new DialogFragment() {

			@Override
			public void onCreate(Bundle savedInstanceState) {
				// The style is set before super.onCreate so the dialog is created with it.
				int style = styleID == 0? DialogFragment.STYLE_NO_FRAME: styleID;
				setStyle(style, themeID == 0? R.style.Theme_Fragment_Dialog: themeID);
				super.onCreate(savedInstanceState);
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View retour = inflater.inflate(dialogLayoutID == 0? R.layout.dialog_fragment_container: dialogLayoutID, container, false);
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

				int frameId = dialogFrameID == 0 ? R.id.dialog_fragment: dialogFrameID;
				FragmentTransaction tr = getChildFragmentManager().beginTransaction(); 

				// The wrapped fragment is placed in the dialog's frame through the child fragment
				// manager.
				tr.replace(frameId, fragment).commit();

				super.onViewCreated(view, savedInstanceState);
			}
		};
		dialog.show(manager, tag);
	}

	/**
	 * Does nothing until show has been called.
	 */
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
}
