package com.jalnono.glamf;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.jalnono.glamf.login.LoginActivity;
import com.jalnono.glamf.navigation.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.jalnono.glamf.Model.Account;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * Test helper: one stand-in portal for the run, Account.API_URL pointed at it, and a wait that
 * runs the main looper until a request's effect is there.
 */
public final class Portal {

    private static PortalServer server;

    public static synchronized PortalServer start() {
        if (server == null) {
            try {
                server = PortalServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Account.API_URL = server.url();
        return server;
    }

    /** Signs in through the sign-in form and returns the intent it starts MainActivity with. */
    public static Intent signIn(String login, String password) {
        start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_edittext)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The main screen as the app opens it after signing in. */
    public static ActivityController<MainActivity> main(String login, String password) {
        return Robolectric.buildActivity(MainActivity.class, signIn(login, password)).setup();
    }

    /** Lets pending requests and posted work finish when there is nothing to wait for. */
    public static void settle() {
        waitFor(500, () -> false);
    }

    public static boolean waitFor(BooleanSupplier done) {
        return waitFor(10_000, done);
    }

    private static boolean waitFor(long millis, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** A PDF viewer installed on the device, as another app. */
    public static void installPdfViewer(Activity activity) {
        ComponentName viewer = new ComponentName("org.exemple.pdf", "org.exemple.pdf.Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Waits for the PDF handed to the viewer and returns its file. */
    public static File viewedPdf(Activity activity) throws Exception {
        assertTrue(Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        return pdf;
    }
}
