package com.jalnono.gofast.notif;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public abstract class DevGcmBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "GCMYBC";
    /**
     * Filled by the background registration in register; null until that finishes, and not written
     * to preferences.
     */
    public static String REGISTRATION_ID;

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";

    public static final int NOTIFICATION_ID = 1;
    /**
     * Shared by all instances; assigned by register, or by saveRegistrationId when a registration
     * arrives before register ran in this process.
     */
    private static SharedPreferences prefs;
    protected NotificationManager mNotificationManager;

    protected Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        ctx = context;

        String messageType = gcm.getMessageType(intent);

        // Set before dispatch so subclass handlers can post notifications.
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            sendNotificationSendError(intent);
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            sendNotificationDeleted(intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            String registrationId = intent.getStringExtra("registration_id");

            saveRegistrationId(ctx, registrationId);
            onDeviceRegistration(context, registrationId);
        } else {
            sendNotificationMessage(intent);
        }
        // Reports success to the broadcast sender whichever branch ran.
        setResultCode(Activity.RESULT_OK);
    }

    private static void saveRegistrationId(Context ctx, String id) {
        if (prefs == null)
            prefs = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, id);
        editor.commit();
    }

    /**
     * Register for GCM. Returns the REGISTRATION ID saved in shared preferences if there is one.
     * Otherwise an asynchronous task retrieves the registration from the server
     * and stores the result in 'REGISTRATION_ID'.
     *
     * @param ac            The {@link Activity} where register
     * @param GCM_SENDER_ID The google cloud message sender id
     * @return the saved registration id, or null if none was saved
     */
    public static String register(Activity ac, final String GCM_SENDER_ID) {
        return register(ac, GCM_SENDER_ID, false);
    }

    /**
     * Register for GCM. Returns the REGISTRATION ID saved in shared preferences if there is one.
     * Otherwise an asynchronous task retrieves the registration from the server
     * and stores the result in 'REGISTRATION_ID'.
     *
     * @param ac                The {@link Activity} where register
     * @param GCM_SENDER_ID     The google cloud message sender id
     * @param ignoreBackUpRegId Ignore the registration backup
     * @return the saved registration id, or null if none was saved or it is ignored
     */
    public static String register(Activity ac, final String GCM_SENDER_ID, boolean ignoreBackUpRegId) {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ac);

        if (prefs == null)
            prefs = ac.getSharedPreferences(ac.getClass().getSimpleName(), Context.MODE_PRIVATE);

        // Passing true forces a fresh server registration and makes this call return null.
        String regid = ignoreBackUpRegId ? null: prefs.getString(PROPERTY_REG_ID, null);

        if (regid == null) {
            // Registration runs off the main thread; the method returns before it completes, and
            // the result lands only in REGISTRATION_ID.
            new AsyncTask<Object, Object, Object>() {

                @Override
                protected String doInBackground(Object... params) {
                    String msg;
                    try {
                        REGISTRATION_ID = gcm.register(GCM_SENDER_ID);

                        msg = "Device registered";

                    } catch (IOException ex) {
                        // Failures are only printed and leave REGISTRATION_ID unchanged.
                        msg = "Error :" + ex.getMessage();
                    }
                    System.out.println(msg);
                    return msg;
                }
            }.execute();
        }
        return regid;
    }

    /**
     * Handle device registration
     *
     * @param context        Application context
     * @param registrationId The registration ID we received ID from google server.
     */
    public void onDeviceRegistration(Context context, String registrationId) {

    }

    /**
     * This method is called when a notification message is received.
     *
     * @param intent {@link Intent} received
     */
    public void sendNotificationMessage(Intent intent) {

    }

    /**
     * This method is called when a notification deleted message is received.
     *
     * @param intent {@link Intent} received
     * @see GoogleCloudMessaging#MESSAGE_TYPE_DELETED
     */
    public void sendNotificationDeleted(Intent intent) {
    }

    /**
     * This method is called when a notification send error message is received.
     *
     * @param intent {@link Intent} received
     * @see GoogleCloudMessaging#MESSAGE_TYPE_SEND_ERROR
     */
    public void sendNotificationSendError(Intent intent) {

    }
}
