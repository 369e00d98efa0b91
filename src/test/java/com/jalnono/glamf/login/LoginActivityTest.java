/*
 * Starts LoginActivity through its full Robolectric lifecycle and checks that the sign-in form is
 * visible, with both text fields present and the button labelled "Se connecter".
 */
package com.jalnono.glamf.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnono.glamf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsSignInForm() {
        // setup() runs create, start, resume and visible, so the layout is inflated before views
        // are looked up by id.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        EditText login = (EditText) activity.findViewById(R.id.login_edittext);
        EditText password = (EditText) activity.findViewById(R.id.password_edittext);
        Button signIn = (Button) activity.findViewById(R.id.sign_in_button);
        assertNotNull(login);
        assertNotNull(password);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertEquals("Se connecter", signIn.getText().toString());
    }
}
