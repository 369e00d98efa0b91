/*
 * Drives LoginActivity from the form to the outcome. Each test types a login and password, clicks
 * sign in, and then waits for an asynchronous result: a started activity, a toast or a field
 * error. Portal.start() runs before every test. The expected answers are the ones these tests
 * assume Portal gives: jdupont/secret is accepted, a wrong password is refused, and there are
 * three password-reset cases. Each signIn call builds a fresh activity, so a field error from one
 * call does not carry into the next.
 */
package com.jalnono.glamf.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.content.SharedPreferences;

import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        Portal.start();
    }

    /**
     * Builds a new, fully set-up LoginActivity, fills both fields and clicks sign in. It returns
     * at once, so callers must poll with Portal.waitFor for anything the click starts
     * asynchronously.
     */
    private LoginActivity signIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_edittext)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void signInStoresAccountAndListsThenOpensMain() {
        LoginActivity activity = signIn("jdupont", "secret");

        // peek leaves the intent queued so that getNextStartedActivity can take it next. The
        // waitFor result is asserted, so a condition that never holds fails the test instead of
        // falling through.
        assertTrue(Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences account = activity.getSharedPreferences("account", 0);
        assertNotNull(account.getString("auth_token", null));
        assertEquals(1, account.getInt("id_rite", 0));
        // The result of this wait is not asserted. The checks below fail on their own if the lists
        // never arrive, because their default "" contains neither value.
        Portal.waitFor(() -> activity.getSharedPreferences("ListeRegionsActu", 0).getString("listeRegions", null) != null);
        assertTrue(activity.getSharedPreferences("ListeRiteLoge", 0).getString("ListeRiteLoge", "").contains("REAA"));
        assertTrue(activity.getSharedPreferences("ListeRegionsLoge", 0).getString("listeRegions", "").contains("Aquitaine"));

        // the login is offered again, the password is neither kept nor shown
        assertNull(activity.getSharedPreferences("login", 0).getString("password", null));
        // A fresh activity stands for the next launch. It must prefill the login from storage
        // while its password field starts blank.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("jdupont", ((EditText) again.findViewById(R.id.login_edittext)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.password_edittext)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = signIn("jdupont", "mauvais");

        assertTrue(Portal.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Identifiant ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void formChecksLoginPasswordAndNetwork() {
        LoginActivity activity = signIn("", "secret");
        // Empty login with a valid password: the required-field error is read back from the login
        // field's error text.
        assertEquals("Ce champ est obligatoire", ((EditText) activity.findViewById(R.id.login_edittext)).getError().toString());

        // A one-character password passes the login check but fails on length. This call builds a
        // new activity, so the earlier login error is gone.
        activity = signIn("jdupont", "s");
        assertEquals("Mot de passe trop court", ((EditText) activity.findViewById(R.id.password_edittext)).getError().toString());

        // The form still holds "jdupont" and "s". After the active network is cleared on this
        // activity's ConnectivityManager shadow, the next click is expected to toast the
        // connection message and start nothing.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Pas de connexion internet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText login = (EditText) activity.findViewById(R.id.login_edittext);
        View link = activity.findViewById(R.id.password_reset);

        // The reset link checks the login field as well, and an empty login gives the same
        // required-field error as sign in.
        login.setText("");
        link.performClick();
        assertEquals("Ce champ est obligatoire", login.getError().toString());

        // Each pair is a login and the toast expected for it. The three pairs cover the success
        // message, a user with no email and an unknown user.
        String[][] cases = { { "jdupont", "Mail contenant le mot de passe envoyé" },
                { "pdurand", "Aucun email trouvé" }, { "inconnu", "Utilisateur non trouvé" } };
        for (String[] c : cases) {
            // The toast shadow is reset each round, so waitFor sees this round's toast and not the
            // one left by the previous login.
            ShadowToast.reset();
            login.setText(c[0]);
            link.performClick();
            assertTrue(Portal.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
