/*
 * Robolectric tests that drive an ATLoginView through its edit texts and buttons, with Comp
 * supplying the results of connecting and registering. A Comp attaches to whatever view holds when
 * it is built, and connecting succeeds only when the password is "bon". Failures and successes are
 * appended to events, and tests poll that list with Portal.waitFor. Invalid fields are flagged
 * through EditText errors and leave events empty.
 */
package com.jalnono.androidlib.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalnono.androidlib.view.ATLoginView;
import com.jalnono.glamf.Portal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginComponentTest {

    /**
     * Read by Comp's constructor, so it must be set before each Comp is built. A test that
     * replaces it builds a new Comp afterwards.
     */
    private ATLoginView view;
    private final List<String> events = new ArrayList<>();

    class Comp extends ATLoginComp {
        Comp() {
            super(view);
        }

        public boolean doConnection(String login, String password) {
            return "bon".equals(password);
        }

        public boolean doRegister(String login, String password) {
            return true;
        }

        public boolean preDoConnection() {
            return false;
        }

        public void onConnectionFailed() {
            events.add("failed");
        }

        public void onConnectionSucceed() {
            events.add("succeed");
        }

        public void doDisconnect() {
        }

        public ATLoginConf configure() {
            return new ATLoginConf();
        }
    }

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        view = new ATLoginView(activity, null);
        activity.setContentView(view);
    }

    /**
     * Types into both fields and clicks sign-in, as a user would.
     */
    private void signIn(String login, String password) {
        view.getLoginEditText().setText(login);
        view.getPasswordEditText().setText(password);
        view.getSignInButton().performClick();
    }

    private static String error(android.widget.EditText field) {
        // getError is null when a field shows no error.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void signInChecksThenConnects() {
        Comp comp = new Comp();
        signIn("", "bon");
        assertEquals(ATLoginView.strErrorFieldRequired, error(view.getLoginEditText()));
        signIn("pasunmail", "bon");
        assertEquals(ATLoginView.strErrorInvalidEmail, error(view.getLoginEditText()));
        // A well-formed address with the too-short password "b" moves the error to the password
        // field and clears the login error.
        signIn("jean@exemple.org", "b");
        assertEquals(ATLoginView.strErrorInvalidPassword, error(view.getPasswordEditText()));
        assertNull(error(view.getLoginEditText()));
        assertTrue(events.isEmpty());

        signIn("jean@exemple.org", "mauvais");
        assertTrue(Portal.waitFor(() -> events.contains("failed")));
        // After a failed connection the login form stays visible.
        assertEquals(View.VISIBLE, view.findViewById(com.jalnono.R.id.login_form).getVisibility());
        signIn("jean@exemple.org", "bon");
        assertTrue(Portal.waitFor(() -> events.contains("succeed")));

        // a form built in code checks the same way
        view = new ATLoginView(view.getContext());
        // The instance is not kept: building it is enough to attach it to the new view.
        new Comp();
        signIn("", "bon");
        assertEquals(ATLoginView.strErrorFieldRequired, error(view.getLoginEditText()));
    }

    @Test
    public void registerFormChecksAndBackReturnsToLogin() {
        new Comp();
        view.getLoginEditText().setText("jean@exemple.org");
        // Opening the register form carries the typed login over to the register login field.
        view.getRegisterButton().performClick();
        assertEquals(View.VISIBLE, view.findViewById(com.jalnono.R.id.register_form).getVisibility());
        assertEquals("jean@exemple.org", view.getRegisterLoginEditText().getText().toString());

        view.getRegisterPasswordEditText().setText("a");
        view.getRegisterButtonConfirm().performClick();
        assertEquals(ATLoginView.strErrorInvalidPassword, error(view.getRegisterPasswordEditText()));
        view.getRegisterPasswordEditText().setText("secret");
        view.getRegisterPasswordConfirmEditText().setText("autre");
        view.getRegisterButtonConfirm().performClick();
        assertEquals(ATLoginView.strErrorNotMatchPassword, error(view.getRegisterPasswordConfirmEditText()));

        // Back returns true while the register form is open and hides it. Once the login form is
        // showing, back returns false.
        assertTrue(view.onBackPressed());
        assertEquals(View.GONE, view.findViewById(com.jalnono.R.id.register_form).getVisibility());
        assertFalse(view.onBackPressed());

        view.getRegisterButton().performClick();
        // Only the confirmation is typed again. The "secret" password entered earlier is still
        // there, so the two match and the successful doRegister ends in "succeed".
        view.getRegisterPasswordConfirmEditText().setText("secret");
        view.getRegisterButtonConfirm().performClick();
        assertTrue(Portal.waitFor(() -> events.contains("succeed")));
    }

    @Test
    public void loginObjectIsSavedRestoredAndDeleted() {
        Comp comp = new Comp();
        comp.saveLoginObject("jean");
        // A different Comp reads the saved object, so saving is not tied to one instance.
        assertEquals("jean", new Comp().restoreLoginObject());
        Comp other = new Comp();
        // Deleting through yet another instance removes the object for every instance.
        assertTrue(other.deleteLoginObject());
        assertNull(other.restoreLoginObject());

        // deleted after a save, as at sign-out: nothing is restored
        comp.saveLoginObject("jean");
        comp.deleteLoginObject();
        assertNull(comp.restoreLoginObject());
    }
}
