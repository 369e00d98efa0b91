package com.jalnono.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Point d'entree de la base locale de l'application : initialize l'ouvre (ou la cree) une seule
 * fois par processus.
 */
public final class ActiveAndroid {

	public static final String DATABASE_NAME = "Application.db";

	private static SQLiteDatabase sDatabase;

	public static synchronized void initialize(Context context) {
		if (sDatabase == null || !sDatabase.isOpen()) {
			sDatabase = context.getApplicationContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
	}
}
