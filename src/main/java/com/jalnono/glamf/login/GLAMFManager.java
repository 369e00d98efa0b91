package com.jalnono.glamf.login;

import android.app.Activity;

/**
 * Session de l'utilisateur connecte : une seule a la fois, remplacee a chaque connexion.
 */
public class GLAMFManager {

	private static GLAMFManager instance;

	private Activity activity;
	private UserProfile user;

	private GLAMFManager(Activity activity, UserProfile user) {
		this.activity = activity;
		this.user = user;
	}

	public static GLAMFManager newInstance(Activity activity, UserProfile user) {
		instance = new GLAMFManager(activity, user);
		return instance;
	}
}
