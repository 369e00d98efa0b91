/*
 * Abstract broadcast receiver that sorts incoming Google Cloud Messaging intents. Send errors,
 * deleted messages, registration results and everything else each go to a subclass hook, and every
 * handled intent ends with RESULT_OK. A registration intent's id is written to shared preferences
 * before its hook runs. The static register methods read a stored id from preferences and, when
 * none is read, start a background registration and return null. Both paths share one static
 * preferences handle, opened by whichever runs first in the process.
 */
package com.jalnono.androidlib.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public abstract class ATGcmBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive, so the hooks called from it can use it.
	 */
	protected Context ctx;
	public static final String PROPERTY_REG_ID = "registration_id";

	public static final String TAG = "GCMYBC";

	public static final int NOTIFICATION_ID = 1;
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Static; set by register, or by saveRegistrationId when a registration arrives before
	 * register ran in this process.
	 */
	private static SharedPreferences prefs;

	protected NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		ctx = context;

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			this.sendNotificationSendError(intent);

		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
				.equals(messageType)) {
			this.sendNotificationDeleted(intent);

		} else if (intent.getAction().equals(
				"com.google.android.c2dm.intent.REGISTRATION")) {
			// on sauvegarde le compte enregistré
			String registrationId = intent.getStringExtra("registration_id");
			// Stored before onDeviceRegistration is called.
			saveRegistrationId(ctx, registrationId);

			onDeviceRegistration(context, registrationId);

		} else {
			sendNotificationMessage(intent);
		}
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * commit writes synchronously; the file is named TAG only if register has not opened one
	 * first.
	 */
	private static void saveRegistrationId(Context ctx, String id) {
		if (prefs == null) {
			prefs = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, id);
		editor.commit();
	}

	public static String register(Activity ac, final String GCM_SENDER_ID) {
		return register(ac, GCM_SENDER_ID, false);
	}

	public static String register(Activity ac, final String GCM_SENDER_ID,
			boolean ignoreBackUpRegId) {
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ac);
		// Named after the calling activity's simple class name, and kept for the process because
		// prefs is static.
		if (prefs == null) {
			prefs = ac.getSharedPreferences(ac.getClass().getSimpleName(),
					Context.MODE_PRIVATE);
		}
		String regid = null;
		// With ignoreBackUpRegId true the stored id is skipped, regid stays null and a new
		// registration starts.
		if (!ignoreBackUpRegId) {
			regid = prefs.getString(PROPERTY_REG_ID, null);
		}

		if (regid == null) {
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected String doInBackground(Object... params) {
					// The task's result string carries either the new id or the IOException text.
					String msg = "";
					try {
						String id = gcm.register(GCM_SENDER_ID);
						msg = "Device registered, registration id=" + id;
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
					return msg;
				}
			}.execute();
		}
		return regid;
	}

	public abstract void sendNotificationSendError(Intent intent);

	public abstract void sendNotificationDeleted(Intent intent);

	public abstract void sendNotificationMessage(Intent intent);

	public abstract void onDeviceRegistration(Context context,
			String registrationId);
}
