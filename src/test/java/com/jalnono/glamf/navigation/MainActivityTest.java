/*
 * Checks MainActivity after a completed sign-in obtained from Portal.main. It covers the first
 * content fragment, the drawer, the rite and region tables held in MainActivity's static fields,
 * and the per-user values written to the "account" preferences. It also checks sign-out through
 * the drawer's fourth entry. Finally, it checks that the home menu item is handled only while the
 * drawer toggle shows its indicator.
 */
package com.jalnono.glamf.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnono.glamf.Actualite.ListActualitesFragment;
import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainShowsDrawerNewsAndUserNames() {
        MainActivity main = Portal.main("jdupont", "secret").get();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);
        // The drawer has four entries, and the sign-out test below clicks position 3, the last of
        // them.
        assertEquals(4, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
        // ListeRitesLoges and ListeRegionLoges are static, so they are read from the class. Rite
        // id 1 maps to REAA, and Aquitaine maps to region id 2.
        assertEquals("REAA", MainActivity.ListeRitesLoges.get(1));
        assertEquals(Integer.valueOf(2), MainActivity.ListeRegionLoges.get("Aquitaine"));
        SharedPreferences account = main.getSharedPreferences("account", 0);
        assertEquals("REAA", account.getString("rite_user", null));
        assertEquals("Aquitaine", account.getString("region_user", null));
        assertEquals("Aquitaine", account.getString("actu_region_user", null));
        assertTrue(MainActivity.mDrawerToggle.isDrawerIndicatorEnabled());
    }

    @Test
    public void signOutEndsSessionAndClearsForm() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        // The token is captured before sign-out so that Portal can be asked afterwards whether
        // that exact session has ended.
        String token = main.getSharedPreferences("account", 0).getString("auth_token", null);

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer, 3, 3);

        assertTrue(Portal.waitFor(() -> !Portal.start().isSignedIn(token)));
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The returned intent is used to start LoginActivity, so the test sees the form exactly as
        // sign-out leaves it, with both fields empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.login_edittext)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.password_edittext)).getText().toString());
    }

    @Test
    public void homeGoesToToggleOnlyWhileIndicatorEnabled() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        RoboMenuItem home = new RoboMenuItem(android.R.id.home);

        assertTrue(main.onOptionsItemSelected(home));
        // mDrawerToggle is a static field shared by the class. Turning its indicator off makes
        // onOptionsItemSelected return false for home.
        MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        assertFalse(main.onOptionsItemSelected(home));
    }
}
