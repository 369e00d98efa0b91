/*
 * Robolectric tests of FicheLogeFragment, the record of one lodge. They cover the fields shown
 * after loading and the attendance spinners that send Inscription_Tenue.php requests. They also
 * cover a record with no next meeting, a spinner changed before the record arrives, and the
 * officer mail form with its toasts. A record is reached either from the directory list through
 * LodgesTest.openDirectory or directly through openRecord. Since every test shares one portal
 * server, request checks compare counts taken before and after an action.
 */
package com.jalnono.glamf.listeloge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LodgeRecordTest {

    /**
     * Reads the text of whichever view the activity's hierarchy returns first for the id.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Opens a record the way a list row would, passing the id, region and rite as arguments. The
     * back stack entry lets popBackStack return to this record from the mail form.
     */
    static void openRecord(MainActivity main, int idLoge) {
        FicheLogeFragment fiche = new FicheLogeFragment();
        Bundle args = new Bundle();
        args.putInt(FicheLogeFragment.ID_LOGE, idLoge);
        args.putString(FicheLogeFragment.REGION_LOGE, "Aquitaine");
        args.putString(FicheLogeFragment.RITE_LOGE, "REAA");
        fiche.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fiche).addToBackStack(null).commit();
        Portal.settle();
    }

    @Test
    public void rowOpensRecordAndAttendanceIsSentOncePerChange() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        ListLogesFragment loges = LodgesTest.openDirectory(main);
        loges.getListView().performItemClick(null, 2, 2); // Bordeaux: La Lumière
        Portal.settle();
        assertTrue(Portal.waitFor(() -> "La Lumière".equals(text(main, R.id.loge_nom))));
        assertEquals("12 rue des Remparts", text(main, R.id.loge_adr1));
        assertEquals("Aquitaine", text(main, R.id.loge_region));
        assertEquals("M Dupont Jean", text(main, R.id.bureau_nom_vm));
        assertEquals("M Petit Anne", text(main, R.id.bureau_nom_h));
        // An office with nobody in it shows an empty name.
        assertEquals("", text(main, R.id.bureau_nom_ad));
        assertEquals("M Leroy Claire", text(main, R.id.bureau_nom_d1));
        assertEquals("10/01/2030", text(main, R.id.cal_date));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mailMaitre).getVisibility());
        // The record keeps the directory's title in the action bar.
        assertEquals("Loges", main.getSupportActionBar().getTitle());

        // Earlier tests leave their requests on the shared server, so only the difference from
        // this count is checked.
        long sent = Portal.start().requests.stream().filter(r -> r.startsWith("Inscription_Tenue.php")).count();
        ((Spinner) main.findViewById(R.id.spinnerTenue)).setSelection(1);
        Portal.settle();
        // Exactly one more request: a single spinner change sends one registration, not several.
        assertEquals(sent + 1, Portal.start().requests.stream().filter(r -> r.startsWith("Inscription_Tenue.php")).count());
        String last = LodgesTest.lastRequest();
        assertTrue(last, last.startsWith("Inscription_Tenue.php?&presence=1&agape=0&auth_token=") && last.endsWith("&id_tenue=11"));
    }

    @Test
    public void attendanceChosenBeforeTheRecordArrivesSendsNothing() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        long sent = Portal.start().requests.stream().filter(r -> r.startsWith("Inscription_Tenue.php")).count();
        FicheLogeFragment fiche = new FicheLogeFragment();
        Bundle args = new Bundle();
        args.putInt(FicheLogeFragment.ID_LOGE, 1);
        fiche.setArguments(args);
        // commitNow attaches the fragment synchronously, so the spinner can be changed before the
        // record's answer has been processed.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fiche).commitNow();
        ((Spinner) main.findViewById(R.id.spinnerAgape)).setSelection(1);
        // Runs the selection callback while no record has been loaded yet.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(Portal.waitFor(() -> "La Lumière".equals(text(main, R.id.loge_nom))));
        // The early selection sent nothing, even after the record finished loading.
        assertEquals(sent, Portal.start().requests.stream().filter(r -> r.startsWith("Inscription_Tenue.php")).count());
    }

    @Test
    public void noNextMeetingDisablesAttendance() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        // Record 6 has no next meeting, so both spinners are disabled and the secretary mail
        // button is hidden.
        openRecord(main, 6);
        assertTrue(Portal.waitFor(() -> "Harmonie".equals(text(main, R.id.loge_nom))));
        assertEquals("Prochaine Tenue : Info indisponible", text(main, R.id.prochaine_tenue_label));
        assertFalse(main.findViewById(R.id.spinnerTenue).isEnabled());
        assertFalse(main.findViewById(R.id.spinnerAgape).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.mailSecretaire).getVisibility());
    }

    /**
     * Resetting ShadowToast keeps a toast from an earlier send from satisfying this wait. The wait
     * then needs the exact expected text.
     */
    static void send(MainActivity main, String sujet, String contenu, String toast) {
        ((EditText) main.findViewById(R.id.objet_input)).setText(sujet);
        ((EditText) main.findViewById(R.id.corps_input)).setText(contenu);
        ShadowToast.reset();
        main.findViewById(R.id.sendMail).performClick();
        assertTrue(toast, Portal.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void mailToAnOfficerAndItsChecks() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        openRecord(main, 1);
        assertTrue(Portal.waitFor(() -> "La Lumière".equals(text(main, R.id.loge_nom))));
        main.findViewById(R.id.mailMaitre).performClick();
        Portal.settle();
        assertEquals("Jean Dupont", text(main, R.id.destinataire));
        assertEquals("La Lumière", main.getSupportActionBar().getTitle());

        // Order of checks: an empty subject fails first, then an empty body, and only a complete
        // form is sent.
        send(main, "", "Bonjour", "Précisez un sujet");
        send(main, "Tenue", "", "Pas de message");
        send(main, "Tenue", "Bonjour", "Mail envoyé");
        // The portal records each accepted mail as one pipe-joined string that contains the
        // subject and body.
        assertTrue(Portal.start().mails.contains("101|Tenue|Bonjour"));

        // Returns to the record so that another officer's button can be used.
        main.getSupportFragmentManager().popBackStack();
        Portal.settle();
        main.findViewById(R.id.mailHospitalier).performClick();
        Portal.settle();
        // This officer has no address, so the form shows the destination-not-found toast.
        send(main, "Tenue", "Bonjour", "Mail de destination non trouvé");

        // A second account whose own address is missing gets a different error toast on sending.
        MainActivity sansMail = Portal.main("pdurand", "azerty").get();
        openRecord(sansMail, 1);
        assertTrue(Portal.waitFor(() -> "La Lumière".equals(text(sansMail, R.id.loge_nom))));
        sansMail.findViewById(R.id.mailSecretaire).performClick();
        Portal.settle();
        send(sansMail, "Tenue", "Bonjour", "Votre mail est introuvable");
    }
}
