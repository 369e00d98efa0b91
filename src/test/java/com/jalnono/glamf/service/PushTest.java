/*
 * Exercises push messaging in three steps. First, the device registers with Portal after sign-in.
 * Second, a registration broadcast reaches a receiver whose static state was cleared. Third, a
 * received message becomes a notification, and tapping it leads through LoginActivity to the
 * matching screen. Broadcasts carry the app's package, so only this app's receivers get them. The
 * notification's action string, such as "Actualite 8", travels from the tap intent through sign-in
 * into MainActivity, which picks its content fragment from it.
 */
package com.jalnono.glamf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalnono.glamf.Actualite.FicheActualite;
import com.jalnono.glamf.Loge.MaListeLogesFragment;
import com.jalnono.glamf.Loge.MaLogeFragment;
import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.login.LoginActivity;
import com.jalnono.glamf.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * Builds an intent for one of the GCM actions above, restricted to the test application's
     * package.
     */
    static Intent push(String action) {
        Context app = RuntimeEnvironment.getApplication();
        return new Intent(action).setPackage(app.getPackageName());
    }

    @Test
    public void signedInDeviceRegistersWithPortal() throws Exception {
        MainActivity main = Portal.main("jdupont", "secret").get();
        assertTrue(Portal.waitFor(() -> Portal.start().devices.get("jdupont") != null));
        // The registered id is expected to begin with the sender id from resources followed by a
        // colon.
        assertTrue(Portal.start().devices.get("jdupont").startsWith(main.getString(R.string.gcm_sender_id) + ":"));

        // a registration that reaches a new process, where register has not run yet
        java.lang.reflect.Field prefs = com.jalnono.gofast.notif.DevGcmBroadcastReceiver.class.getDeclaredField("prefs");
        // The prefs field is private, so reflection opens it. Setting it with a null target works
        // only because the field is static.
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The stored token is swapped for one the registration is expected to be refused with,
        // which should surface the valid-account toast.
        main.getSharedPreferences("account", 0).edit().putString("auth_token", "perime").commit();
        main.sendBroadcast(push(REGISTRATION).putExtra("registration_id", "autre"));
        assertTrue(Portal.waitFor(() -> "Un compte GL-AMF valide est nécessaire pour les notifications".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void messageNotificationOpensNewsItemAfterSignIn() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(RECEIVE).putExtra("message", "Nouvelle actualité").putExtra("header", "1").putExtra("data", "id=8"));
        // settle lets the receiver and the notification posting finish before the notification
        // manager is read.
        Portal.settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("GL-AMF", shadowOf(notification).getContentTitle().toString());
        assertEquals("Nouvelle actualité", shadowOf(notification).getContentText().toString());
        // Tapping the notification targets LoginActivity rather than MainActivity, and the news
        // item is named in the intent's action.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Actualite 8", tap.getAction());

        // This class has no @Before, so Portal is started here, before the sign-in that relies on
        // its answers.
        Portal.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        ((EditText) login.findViewById(R.id.login_edittext)).setText("jdupont");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("secret");
        login.findViewById(R.id.sign_in_button).performClick();
        assertTrue(Portal.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        // LoginActivity passes the action it was launched with on to the activity it starts after
        // sign-in.
        assertEquals("Actualite 8", next.getAction());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FicheActualite);
        // The news id from the action ends up as the id parameter at the end of the URL loaded
        // into the WebView.
        assertTrue(Portal.waitFor(() -> String.valueOf(shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl()).endsWith("&id=8")));

        // The same intent with a "Convocation" action is expected to open one of the two lodge
        // fragments instead of a news item.
        MainActivity convocation = Robolectric.buildActivity(MainActivity.class, new Intent(next).setAction("Convocation 11")).setup().get();
        Portal.settle();
        Object content = convocation.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(content instanceof MaListeLogesFragment || content instanceof MaLogeFragment);
    }
}
