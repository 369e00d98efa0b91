/*
 * Robolectric tests for library helpers. ATNetwork is exercised against LocalServer, an in-process
 * HTTP server that answers set paths and exposes the method, body and content type of the last
 * request it received. Other tests cover ATApiJSONResponse, ATDate, ATScreen, the JsonToClassModel
 * code generator, and how the GCM broadcast receivers sort intents and store the registration id.
 */
package com.jalnono.androidlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.jalnono.LocalServer;
import com.jalnono.androidlib.app.ATGcmBroadcastReceiver;
import com.jalnono.androidlib.helpers.JsonToClassModel;
import com.jalnono.androidlib.modele.ATApiJSONResponse;
import com.jalnono.glamf.Portal;
import com.jalnono.gofast.notif.DevGcmBroadcastReceiver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void networkGetPostAuthBitmapAndUpload() throws Exception {
        // A 12×7 image encoded as PNG, so the decoded bitmap can be checked by its width.
        BufferedImage image = new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Basic-auth credentials for jean:secret, handed to the server as what the /prive path
        // expects.
        String auth = Base64.getEncoder().encodeToString("jean:secret".getBytes());
        LocalServer server = new LocalServer().answer("/texte", "text/plain", "ligne 1\r\nligne 2")
                .answer("/image.png", "image/png", png.toByteArray(), null)
                .answer("/prive", "text/plain", "ok".getBytes(), auth);
        try {
            // The body is returned line by line, each line ending in "\n": "ligne 1\r\nligne 2"
            // comes back as "ligne 1\nligne 2\n".
            assertEquals("ligne 1\nligne 2\n", ATNetwork.executeHttpGet(server.url() + "/texte").toString());

            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("nom", "Dupont"));
            form.add(new BasicNameValuePair("ville", "Saint-Étienne"));
            ATNetwork.executeHttpPost(server.url() + "/texte", form);
            assertEquals("POST", server.method);
            // The form is URL-encoded in UTF-8, so É, bytes C3 89, is sent as %C3%89.
            assertEquals("nom=Dupont&ville=Saint-%C3%89tienne", server.body);

            // Sets the credentials used by the later GET, which is why /prive then answers "ok".
            ATNetwork.doHttpAuth(new PasswordAuthentication("jean", "secret".toCharArray()));
            assertEquals("ok\n", ATNetwork.executeHttpGet(server.url() + "/prive").toString());

            Bitmap bitmap = ATNetwork.downloadBitmapFromHttpGet(server.url() + "/image.png");
            assertEquals(12, bitmap.getWidth());

            File file = File.createTempFile("photo", ".txt");
            Files.write(file.toPath(), "contenu du fichier".getBytes());
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("album", "vacances"));
            // Expected to send a multipart body that holds each parameter as its own part and the
            // file under the field name "userfile".
            ATNetwork.uploadImageToServer(server.url() + "/texte", file, params);
            assertTrue(server.contentType, server.contentType.startsWith("multipart/form-data"));
            assertTrue(server.body.contains("name=\"album\"") && server.body.contains("vacances"));
            assertTrue(server.body.contains("name=\"userfile\"") && server.body.contains("contenu du fichier"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void apiResponseDataHeaderAndPager() throws Exception {
        ATApiJSONResponse response = new ATApiJSONResponse();
        // A fresh response holds no data array.
        assertNull(response.getDataArray());
        response.setData(new JSONArray("[{\"id\":1},{\"id\":2}]"));
        assertEquals(2, response.getDataArray().length());
        assertNull(response.getJSONArrayData("absent"));
        response.setHeader(200, "s", null, null);
        assertTrue(response.getHeader().isOK());
        // A null client label reads back as an empty string.
        assertEquals("", response.getHeader().getLabelClient());
        // With these arguments the next page is 3. After setCurrentPageToEnd it becomes the
        // NO_NEXTPAGE marker.
        response.setPager(2, 3);
        assertEquals(3, response.getPager().getNextPage());
        response.getPager().setCurrentPageToEnd();
        assertEquals(ATApiJSONResponse.Pager.NO_NEXTPAGE, response.getPager().getNextPage());
    }

    @Test
    public void datesScreenAndJsonModel() {
        assertEquals("10/01/2030", ATDate.changeDateFormat("2030/01/10", "yyyy/MM/dd", "dd/MM/yyyy"));
        assertTrue(ATDate.hasSameDay("2030/01/10 08:00", "2030/01/10 23:59", "yyyy/MM/dd HH:mm"));
        // The four-argument form parses each date with its own pattern: 31 Dec 2030 and 1 Jan 2031
        // fall on different days.
        assertFalse(ATDate.hasSameDay("2030/12/31", "yyyy/MM/dd", "01/01/2031", "dd/MM/yyyy"));
        // Text that does not match the pattern gives null, not an exception.
        assertNull(ATDate.convertStringDateToDate("hier", "yyyy/MM/dd"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Point size = ATScreen.getScreenSize(activity);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.x);

        // Output goes into the static builders classStringModel and classStringKeys. A nested
        // object becomes an inner class plus a field named "obj" followed by the key, while whole
        // and decimal numbers become int and double.
        JsonToClassModel.recursiveGenerate("{\"nom\":\"x\",\"loge\":{\"num\":2,\"note\":1.5}}");
        String model = JsonToClassModel.classStringModel.toString();
        assertTrue(model, model.contains("private String nom;"));
        assertTrue(model, model.contains("private loge objloge;private class loge{"));
        assertTrue(model, model.contains("private int num;") && model.contains("private double note;"));
        assertTrue(JsonToClassModel.classStringKeys.toString().contains("public final static String num=\"num\";"));

        // an empty array, or one of plain values, still gives a closed class
        JsonToClassModel.recursiveGenerate("{\"vide\":[],\"mots\":[\"a\"],\"fin\":1}");
        model = JsonToClassModel.classStringModel.toString();
        assertTrue(model, model.contains("private class vide{}") && model.contains("private class mots{}"));
        assertTrue(model, model.contains("private int fin;"));
    }

    /**
     * Records which hook each broadcast reached, in order of delivery.
     */
    public static class Receiver extends ATGcmBroadcastReceiver {
        static final List<String> calls = new ArrayList<>();

        public void sendNotificationSendError(Intent intent) {
            calls.add("error");
        }

        public void sendNotificationDeleted(Intent intent) {
            calls.add("deleted");
        }

        public void sendNotificationMessage(Intent intent) {
            calls.add("message " + intent.getStringExtra("message"));
        }

        public void onDeviceRegistration(Context context, String registrationId) {
            calls.add("registered " + registrationId);
        }
    }

    static final String ACTION_RECEIVE = "com.jalnono.test.RECEIVE";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * Clears the receiver class's static prefs field by reflection, so state left by earlier tests
     * in the same JVM does not carry over.
     */
    static void forgetRegistration(Class<?> receiver) throws Exception {
        Field prefs = receiver.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void gcmReceiverSortsIntentsAndSavesRegistrationBeforeRegister() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Portal.start(); // the app's own receiver hears the registration too
        forgetRegistration(ATGcmBroadcastReceiver.class);
        Receiver.calls.clear();
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
        filter.addAction(ACTION_REGISTRATION);
        // One receiver hears both actions. The broadcasts below are queued and delivered in send
        // order when the main looper is idled.
        app.registerReceiver(new Receiver(), filter);
        app.sendBroadcast(new Intent(ACTION_REGISTRATION).putExtra("registration_id", "r1"));
        app.sendBroadcast(new Intent(ACTION_RECEIVE).putExtra("message_type", "send_error"));
        app.sendBroadcast(new Intent(ACTION_RECEIVE).putExtra("message_type", "deleted_messages"));
        app.sendBroadcast(new Intent(ACTION_RECEIVE).putExtra("message", "Bonjour"));
        shadowOf(Looper.getMainLooper()).idle();
        // message_type "send_error" leads to the error hook and "deleted_messages" to the deleted
        // hook. An intent with no type counts as a message.
        assertEquals(List.of("registered r1", "error", "deleted", "message Bonjour"), Receiver.calls);
        // The registration id is stored in the preferences file named by TAG, under
        // PROPERTY_REG_ID.
        assertEquals("r1", app.getSharedPreferences(ATGcmBroadcastReceiver.TAG, 0).getString(ATGcmBroadcastReceiver.PROPERTY_REG_ID, null));

        forgetRegistration(DevGcmBroadcastReceiver.class);
        // DevGcmBroadcastReceiver stores its id under its own TAG, checked below.
        app.registerReceiver(new DevGcmBroadcastReceiver() {
        }, new IntentFilter(ACTION_REGISTRATION));
        app.sendBroadcast(new Intent(ACTION_REGISTRATION).putExtra("registration_id", "r2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("r2", app.getSharedPreferences(DevGcmBroadcastReceiver.TAG, 0).getString(DevGcmBroadcastReceiver.PROPERTY_REG_ID, null));
    }
}
