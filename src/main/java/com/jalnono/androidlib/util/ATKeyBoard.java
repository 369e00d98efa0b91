package com.jalnono.androidlib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Fonctions statiques liees au clavier virtuel.
 */
public class ATKeyBoard {

	/**
	 * Cache le clavier ouvert pour la vue qui a le focus dans l'activite.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
