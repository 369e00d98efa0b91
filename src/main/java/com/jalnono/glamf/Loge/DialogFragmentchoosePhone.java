/*
 * Shows a two-row list dialog, mobile first and home second, and starts a phone call to the number
 * in the tapped row.
 */
package com.jalnono.glamf.Loge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Choix du numero a appeler quand le membre a un mobile et un fixe (arguments numMob et numDom).
 */
public class DialogFragmentchoosePhone extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A missing argument shows as "null" in its label and in the tel: URI.
		final String[] numeros = { getArguments().getString("numMob"), getArguments().getString("numDom") };
		String[] libelles = { "Mobile : " + numeros[0], "Domicile : " + numeros[1] };
		return new AlertDialog.Builder(getActivity())
				.setTitle("Choisir le numéro")
				.setItems(libelles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						// which is the tapped row, 0 or 1, and it indexes numeros because both
						// arrays keep the same order. ACTION_CALL dials without a confirmation
						// screen.
						callIntent.setData(Uri.parse("tel:" + numeros[which]));
						startActivity(callIntent);
					}
				})
				.create();
	}
}
