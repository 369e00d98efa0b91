/*
 * Runs the app's dialog helpers in Robolectric activities and records the callbacks they reach in
 * calls. One test checks a yes/no dialog, one follows the lost-password chain for a confirmed
 * reset and a refused one, and one shows an ATFragment inside its DialogFragment, then stops and
 * rebuilds the activity. Portal.settle is called after each button click and before the state is
 * asserted.
 */
package com.jalnono.androidlib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit builds a new test object for each test method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    static AlertDialog latest() {
        // Returns the most recently shown dialog, read through Robolectric's shadow; each step
        // below takes the dialog that the previous click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String button(AlertDialog d, int which) {
        return d.getButton(which).getText().toString();
    }

    @Test
    public void yesNoDialogCallsPositiveAndNegativeCancels() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ATDialogYesNO yesNo = new ATDialogYesNO(activity, R.string.lost_password_title, R.string.lost_password_message,
                R.string.dialog_box_YES, R.string.dialog_box_NO) {
            @Override
            protected void onClickPositiveButton(DialogInterface dialog, int id) {
                calls.add("oui");
            }
        };
        yesNo.show();
        yesNo.getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.settle();
        assertEquals(List.of("oui"), calls);
        // Showing the same object again must work. The negative button closes it without adding to
        // calls, which stays at one entry.
        yesNo.show();
        yesNo.getAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Portal.settle();
        assertFalse(yesNo.getAlertDialog().isShowing());
        assertEquals(1, calls.size());
    }

    class Reset extends ATPassWordReset {
        final boolean confirmed;

        Reset(FragmentActivity activity, boolean confirmed) {
            super(activity);
            this.confirmed = confirmed;
        }

        @Override
        public boolean doConfirmReset() {
            // Records whether the inherited ctx was set, and returns confirmed to choose which
            // dialog follows the confirmation.
            calls.add("confirm " + (ctx != null));
            return confirmed;
        }

        @Override
        public boolean doManualUnlock() {
            calls.add("unlock");
            return true;
        }
    }

    @Test
    public void passwordResetChain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Reset reset = new Reset(activity, true);
        // Titles are set on the later dialogs before show, so the last assertion can tell which of
        // them ends the chain.
        reset.getReceiveEmailAlertDialog().setTitle(R.string.lost_password_post_title);
        reset.getSupportInfoAlertDialog().setTitle(R.string.lost_password_post_message);
        reset.show();
        AlertDialog confirm = latest();
        // Labels are compared as shown text: Oui and Non here, then Déblocage manuel and OK on the
        // next dialog.
        assertEquals("Oui", button(confirm, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Non", button(confirm, DialogInterface.BUTTON_NEGATIVE));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.settle();

        AlertDialog received = latest();
        assertEquals("Déblocage manuel", button(received, DialogInterface.BUTTON_POSITIVE));
        assertEquals("OK", button(received, DialogInterface.BUTTON_NEGATIVE));
        received.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.settle();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.settle();
        // By the end, confirm ran once with ctx set and then unlock ran once, and the dialog left
        // on top carries the support info title.
        assertEquals(List.of("confirm true", "unlock"), calls);
        assertEquals(activity.getString(R.string.lost_password_post_message), shadowTitle(latest()));

        // A refused confirmation leads to a dialog whose positive button reads OK.
        new Reset(activity, false).show();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.settle();
        AlertDialog failed = latest();
        assertEquals("OK", button(failed, DialogInterface.BUTTON_POSITIVE));
    }

    static String shadowTitle(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d).getTitle().toString();
    }

    /**
     * This class is public static with an implicit no-argument constructor, so the framework can
     * create it again when it restores the activity below.
     */
    public static class Bonjour extends ATFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView tv = new TextView(getActivity());
            tv.setText("Bonjour");
            return tv;
        }
    }

    @Test
    public void fragmentShownInDialogClosesWhenItStops() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Bonjour bonjour = new Bonjour();
        bonjour.getDialogFragment().show(controller.get().getSupportFragmentManager(), "dialogue");
        Portal.settle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialogue");
        assertTrue(dialog.getDialog().isShowing());
        // The content fragment's view is placed directly in the dialog's dialog_fragment
        // container.
        assertSame(dialog.getView().findViewById(R.id.dialog_fragment), bonjour.getView().getParent());

        controller.pause().stop();
        Portal.settle();
        // After stop the dialog is either gone or hidden; both cases pass.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());

        // the state is saved while the dialog is shown (before onStop, for apps targeting SDK 25):
        // the framework builds the dialog again from it
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new Bonjour().getDialogFragment().show(controller.get().getSupportFragmentManager(), "dialogue");
        Portal.settle();
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state);
        // The new activity is built from the state saved while it was paused, and the dialog
        // fragment is then looked up again by its tag.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup(state);
        Portal.settle();
        dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialogue");
        assertTrue(dialog.getDialog().isShowing());
        // The rebuilt container's first child is the TextView, so the content fragment was
        // recreated along with the dialog.
        assertEquals("Bonjour", ((TextView) ((ViewGroup) dialog.getView().findViewById(R.id.dialog_fragment)).getChildAt(0)).getText().toString());
    }
}
