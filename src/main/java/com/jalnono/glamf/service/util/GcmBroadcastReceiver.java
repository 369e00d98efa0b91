/*
 * Handles push-service events for the app: device registration and incoming messages. On
 * registration it reads the saved auth token from the "account" preferences and sends the device
 * id to the server through ApiManager, using the shared helper field. That helper's result
 * callback parses the response header and shows a toast through the static myContext when the code
 * is 405. onReceive turns a "message" extra into a notification that opens LoginActivity, with the
 * notification kind and an element number packed into the intent action. It then always passes the
 * intent on to the superclass.
 */
package com.jalnono.glamf.service.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.ApiHeader;
import com.jalnono.glamf.R;
import com.jalnono.glamf.login.LoginActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.api.util.ApiUtil;
import com.jalnono.gofast.notif.DevGcmBroadcastReceiver;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;

public class GcmBroadcastReceiver extends DevGcmBroadcastReceiver {

    private SharedPreferences auth;
    private String auth_token; // for download
    private ApiManager api;
    private ApiHeader header;
    /**
     * Static so the download callback can still reach a context after onDeviceRegistration has
     * returned.
     */
    private static Context myContext;


    @Override
    public void onDeviceRegistration(Context context, String id) {
        auth = context.getApplicationContext().getSharedPreferences(
                "account", Context.MODE_PRIVATE);
        // Null when no token has been saved yet; that null is passed on as the GET value.
        auth_token = auth.getString("auth_token", null);
        api = new ApiManager(context.getApplicationContext(),Account.API_URL);
        // Reuses the single helper field: the token goes in as a GET parameter, and type "0" plus
        // the device id go in as POST parameters. The result is cast so it can be passed to
        // downLoad.
        AbstractDownLoadHelper downLoadHelper = (AbstractDownLoadHelper) loadHelperDeviceToken
                .addGet("auth_token", auth_token)
                .addPost("type","0")
                .addPost("token",id);
        api.downLoad(downLoadHelper);
        myContext = context;

    }

    @Override
    public void sendNotificationSendError(Intent intent) {
        intent.toString();
    }

    @Override
    public void sendNotificationDeleted(Intent intent) {
        intent.toString();
    }

    @Override
    public void sendNotificationMessage(Intent intent) {
        intent.toString();
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);

        // Stores the context in the inherited ctx field before super.onReceive runs.
        ctx = c;
        String message;
        String notifCat;
        String data;

        message = intent.getExtras().getString("message");

        // With no message there is no notification, but the intent still reaches the superclass
        // below.
        if (!TextUtils.isEmpty(message)) {
            // Any header containing "1" anywhere counts as news, so both "1" and "10" give
            // "Actualite". Any other non-empty header gives "Convocation", and a missing or empty
            // one gives "blank".
            if (!TextUtils.isEmpty(intent.getExtras().getString("header")))
                if (intent.getExtras().getString("header").contains("1"))
                    notifCat = "Actualite";
                else
                    notifCat = "Convocation";
            else
                notifCat = "blank";
            if (!TextUtils.isEmpty(intent.getExtras().getString("data")))
                data = intent.getExtras().getString("data");
            else
                data = "blank";
            // we want the ID of the element, with the pattern
            data = data.replaceFirst(".*?(\\d+).*", "$1");
            // Example: data "{id:42}" with header "1" gives the action "Actualite 42". Data with
            // no digits is left unchanged, so a missing data extra gives "Convocation blank" or
            // "blank blank".
            notifCat = notifCat+" "+data;
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(c)
                            .setSmallIcon(R.drawable.ic_stat_glamf)
                            .setContentTitle("GL-AMF")
                            .setContentText(message)
                            .setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS)
                            .setAutoCancel(true);
// Creates an explicit intent for an Activity in your app
            int mNotificationId = 001;
            Intent resultIntent = new Intent(c, LoginActivity.class);
            // The category and number travel in the intent action, for LoginActivity to read.
            resultIntent.setAction(notifCat);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
// Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(LoginActivity.class);
// Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // Uses request code 0 with FLAG_UPDATE_CURRENT. An existing pending intent that
            // matches this one, including the same action, is reused with its extras replaced.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            c,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder.setContentIntent(resultPendingIntent);
            // The notification id is the fixed literal 001, which is 1. A new message therefore
            // replaces whatever notification from this receiver is still showing.
            NotificationManager mNotifyMgr =
                    (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
// Builds the notification and issues it.
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
        // Runs for every intent, including those without a message, so the base class always gets
        // to process it.
        super.onReceive(c, intent);
    }

    /**
     * Built once per receiver instance. It targets Account.DEVICE_TOKEN and has Account as its
     * result class.
     */
    private JsonDownLoadHelper loadHelperDeviceToken = new JsonDownLoadHelper(
            Account.DEVICE_TOKEN, Account.class) {

        @Override
        public void onFinalResult(String reponse, AjaxStatus status, Object object) {
            // Only the "header" object of the response is read; the rest is not used here.
            JsonObject header = ApiUtil.getJsonObjectFromPath(reponse, "header");
            GcmBroadcastReceiver.this.header = parser.fromJson(header,ApiHeader.class);
            // Code 405 from the registration call means the user has no valid account. A French
            // toast tells the user that push notifications need one.
            if(GcmBroadcastReceiver.this.header.getCode()==405){
                Toast.makeText(myContext.getApplicationContext(),"Un compte GL-AMF valide est n\u00e9cessaire pour les notifications", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public String onBeforeParsing(final String reponse,
                                      final AjaxStatus status) {
            return null;
        }

    };
}
