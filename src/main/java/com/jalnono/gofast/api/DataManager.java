/*
 * Saves and restores objects as JSON strings, keyed by the full name of their class. The storage
 * can be a Bundle, a SharedPreferences file, or a Fragment's arguments. The Context and Fragment
 * overloads resolve their storage and then delegate to the Bundle or SharedPreferences versions.
 * Each store holds one slot per class, so saving a second object of the same class replaces the
 * first.
 */
package com.jalnono.gofast.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

public class DataManager {

    /**
     * Also serves as the name of the private preferences file used by the Context overloads.
     */
    private static String DATAMANAGERNAME = DataManager.class.getName();

    private static Gson parser = new Gson();

    public static <T> void save(final Bundle data, final T myObject) {
        if (data != null) {
            // The key is taken from the runtime class. An instance of a subclass is therefore
            // stored under the subclass name and cannot be loaded by asking for its parent class.
            final String key = myObject.getClass().getName();
            data.putString(key, parser.toJson(myObject));
        }
    }

    public static <T> T load(final Bundle data, final Class<T> classe) {
        T myObject = null;
        if (data != null) {
            final String key = classe.getName();
            final String jsonMyObject = data.getString(key);
            // A missing key gives a null string, which Gson turns into a null result.
            myObject = parser.fromJson(jsonMyObject, classe);
        }
        return myObject;
    }

    public static <T> void save(final SharedPreferences prefs,
                                final T myObject) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            final String key = myObject.getClass().getName();
            editor.putString(key, parser.toJson(myObject));
            // commit writes to disk synchronously before returning.
            editor.commit();
        }
    }

    public static <T> T load(final SharedPreferences prefs,
                             final Class<T> classe) {
        T myObject = null;
        if (prefs != null) {
            final String key = classe.getName();
            // The "{}" default means a missing entry comes back as a new object with default field
            // values, not as null.
            final String jsonMyObject = prefs.getString(key, "{}");
            myObject = parser.fromJson(jsonMyObject, classe);
        }
        return myObject;
    }

    public static <T> void save(final Context ctx, final T myObject) {
        final SharedPreferences prefs = getDataManagerSharedPreferences(ctx);
        save(prefs, myObject);
    }

    public static <T> T load(final Context ctx, final Class<T> classe) {
        final SharedPreferences prefs = getDataManagerSharedPreferences(ctx);
        return load(prefs, classe);
    }

    public static <T> void save(final Fragment fg, final T myObject) {
        Bundle data = fg.getArguments();
        // A fragment without arguments gets a new Bundle attached, so that the save has a place to
        // go.
        if (data == null) {
            data = new Bundle();
            fg.setArguments(data);
        }

        save(data, myObject);

    }

    public static <T> T load(final Fragment fg, final Class<T> classe) {
        final Bundle data = fg.getArguments();
        return load(data, classe);
    }

    public static SharedPreferences getDataManagerSharedPreferences(
            final Context ctx) {
        return ctx.getSharedPreferences(DATAMANAGERNAME, Context.MODE_PRIVATE);
    }
}
