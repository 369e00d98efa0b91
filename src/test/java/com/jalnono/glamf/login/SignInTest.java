package com.jalnono.glamf.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

    private LoginActivity signIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.login_edittext)).setText(login);
        ((android.widget.EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void signInStoresAccountAndListsThenOpensMain() {
        LoginActivity activity = signIn("jdupont", "secret");

        assertTrue(Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences account = activity.getSharedPreferences("account", 0);
        assertNotNull(account.getString("auth_token", null));
        assertEquals(1, account.getInt("id_rite", 0));
        Portal.waitFor(() -> activity.getSharedPreferences("ListeRegionsActu", 0).getString("listeRegions", null) != null);
        assertTrue(activity.getSharedPreferences("ListeRiteLoge", 0).getString("ListeRiteLoge", "").contains("REAA"));
        assertTrue(activity.getSharedPreferences("ListeRegionsLoge", 0).getString("listeRegions", "").contains("Aquitaine"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = signIn("jdupont", "mauvais");

        assertTrue(Portal.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Identifiant ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
