package com.jalnono.androidlib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Class statique pour retourner des informations à propos de l'écran:
 * - taille
 * 
 *
 */
public class ATScreen {
	/**
	 * Permet de recupérer la taille de l'écran par rapport à l'activité passé en paramètre.
	 * @param ac
	 * @return Point
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(Activity ac) {
		WindowManager w = ac.getWindowManager();
		Point retour;
		// getSize (API 13) fills the given Point. Older releases read getWidth and getHeight
		// instead. Both give the default display size in pixels.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){	
			retour = new Point();
			w.getDefaultDisplay().getSize(retour);
		}else{
			Display d = w.getDefaultDisplay(); 
			retour = new Point(d.getWidth(), d.getHeight());
		}

		return retour;
	}

}
