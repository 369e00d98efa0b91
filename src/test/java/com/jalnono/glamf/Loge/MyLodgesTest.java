/*
 * Robolectric tests of the screens reached through drawer entry 2: the list of the member's
 * lodges, the tabbed MaLogeFragment with its meetings and members tabs, the attendance dialog,
 * clearing and reloading when the network goes and comes back, and MembreAdapter's filtering. Each
 * UI test signs in through Portal.main against the shared portal server, clicks through views and
 * then runs the main looper with Portal.waitFor or Portal.settle until the asynchronous answers
 * have landed. The static helpers find the fragment in the content frame, open the tabbed view and
 * map adapter positions to visible rows.
 */
package com.jalnono.glamf.Loge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnono.glamf.Model.Frere;
import com.jalnono.glamf.Model.Tenue;
import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.bind.helper.FilterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyLodgesTest {

    /**
     * Whatever fragment fills the content frame at this moment; callers check or cast its type.
     */
    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * For the accounts used by its callers, drawer entry 2 leads straight to MaLogeFragment. For
     * the account in the first test, the same click shows MaListeLogesFragment instead. The wait
     * requires a view so that the tab host exists before the caller reads it.
     */
    static MaLogeFragment openMyLodge(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 2);
        assertTrue(Portal.waitFor(() -> content(main) instanceof MaLogeFragment && content(main).getView() != null));
        // Gives the tab host time to attach its child fragments, which the callers look up by tag.
        Portal.settle();
        return (MaLogeFragment) content(main);
    }

    /**
     * getChildAt only indexes rows that are on screen, counting from the first visible one, so the
     * adapter position is shifted. For example, position 3 with first visible 2 gives child 1. A
     * row outside the screen gives null.
     */
    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void severalLodgesListThenRowOpensTabsAndUpReturns() {
        MainActivity main = Portal.main("mmartin", "motdepasse").get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 2);
        Portal.settle();
        MaListeLogesFragment mesLoges = (MaListeLogesFragment) content(main);
        // The portal answers this account with two lodges, so the list is shown instead of a
        // single lodge view.
        assertTrue(Portal.waitFor(() -> mesLoges.getObjectAdapter().getCount() == 2));

        mesLoges.getListView().performItemClick(null, 1, 1);
        assertTrue(Portal.waitFor(() -> content(main) instanceof MaLogeFragment));
        Portal.settle();
        FragmentTabHost tabs = (FragmentTabHost) content(main).getView();
        // The tab host opens on the "Convoc" tab, whose fragment is the meetings list.
        assertEquals("Convoc", tabs.getCurrentTabTag());
        assertTrue(content(main).getChildFragmentManager().findFragmentByTag("Convoc") instanceof ListeConvocationsFragment);
        // While the lodge view is shown the drawer icon is off, so the home item below acts as up
        // and returns to the list.
        assertFalse(MainActivity.mDrawerToggle.isDrawerIndicatorEnabled());

        shadowOf(main).clickMenuItem(android.R.id.home);
        Portal.settle();
        assertTrue(content(main) instanceof MaListeLogesFragment);
    }

    @Test
    public void convocationsAgendaAndPresenceOfTheRightRow() throws Exception {
        MainActivity main = Portal.main("jdupont", "secret").get();
        // Registers an activity for application/pdf views, so the agenda click can start a viewer
        // that viewedPdf then checks.
        Portal.installPdfViewer(main);
        MaLogeFragment maLoge = openMyLodge(main);
        ListeConvocationsFragment convocs = (ListeConvocationsFragment) maLoge.getChildFragmentManager().findFragmentByTag("Convoc");
        assertTrue(Portal.waitFor(() -> convocs.getObjectAdapter().getCount() == 5));
        ListView list = convocs.getListView();
        assertEquals("10/01/2030", ((Tenue) convocs.getObjectAdapter().getItem(0)).getDate());
        assertEquals("Non présent", ((TextView) row(list, 0).findViewById(R.id.presence_convoc)).getText().toString());
        // The first row offers an agenda button and the second hides it.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ordre_convoc).getVisibility());

        row(list, 0).findViewById(R.id.ordre_convoc).performClick();
        assertEquals("odj_lumiere_janvier.pdf", Portal.viewedPdf(main).getName());

        // Scrolling makes the first visible position non-zero. The assert below proves this, so
        // row() really has to shift its index for position 3.
        list.setSelection(2);
        Portal.settle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        row(list, 3).findViewById(R.id.presence_convoc).performClick();
        Portal.settle();
        DialogFragmentInscription dialog = (DialogFragmentInscription) main.getSupportFragmentManager().findFragmentByTag("dialogInscription");
        ((Spinner) dialog.getView().findViewById(R.id.spinnerTenue)).setSelection(1);
        Portal.settle();
        String last = Portal.start().requests.get(Portal.start().requests.size() - 1);
        // Only the prefix and suffix are compared, because the parameters between them vary.
        assertTrue(last, last.startsWith("Inscription_Tenue.php?&presence=1&agape=0") && last.endsWith("&id_tenue=14"));
        dialog.getView().findViewById(R.id.validerInscription).performClick();
        Portal.settle();

        assertEquals("Présence confirmée", ((TextView) row(list, 3).findViewById(R.id.presence_convoc)).getText().toString());
        // Only the touched item changes its presence; the item before it keeps 0.
        assertEquals(1, ((Tenue) convocs.getObjectAdapter().getItem(3)).getPresence());
        assertEquals(0, ((Tenue) convocs.getObjectAdapter().getItem(2)).getPresence());
    }

    @Test
    public void listsClearedOfflineLoadAgainOnceOnline() {
        ActivityController<MainActivity> controller = Portal.main("jdupont", "secret");
        MainActivity main = controller.get();
        MaLogeFragment maLoge = openMyLodge(main);
        ListeConvocationsFragment convocs = (ListeConvocationsFragment) maLoge.getChildFragmentManager().findFragmentByTag("Convoc");
        assertTrue(Portal.waitFor(() -> convocs.getObjectAdapter().getCount() == 5));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        // With no active network, pause then resume makes the fragment empty its adapter
        // synchronously. Restoring the network and resuming again triggers a fresh load, which
        // needs waitFor.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(0, convocs.getObjectAdapter().getCount());
        shadowOf(cm).setActiveNetworkInfo(network);
        controller.pause().resume();
        assertTrue(Portal.waitFor(() -> convocs.getObjectAdapter().getCount() == 5));

        ((FragmentTabHost) maLoge.getView()).setCurrentTabByTag("Liste Membres");
        Portal.settle();
        ListeMembresFragment membres = (ListeMembresFragment) maLoge.getChildFragmentManager().findFragmentByTag("Liste Membres");
        assertTrue(Portal.waitFor(() -> membres.getObjectAdapter().getCount() == 6));
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(0, membres.getObjectAdapter().getCount());
        shadowOf(cm).setActiveNetworkInfo(network);
        controller.pause().resume();
        assertTrue(Portal.waitFor(() -> membres.getObjectAdapter().getCount() == 6));
    }

    static Frere frere(String nom) {
        // Gson fills only the name field, so no Frere constructor is needed and every other field
        // keeps its default.
        return new Gson().fromJson("{\"nom\":\"" + nom + "\"}", Frere.class);
    }

    @Test
    public void membersFilterFollowsNewListsAndEmptyListRedraws() {
        MembreAdapter<Frere> adapter = new MembreAdapter<>(RuntimeEnvironment.getApplication(), R.layout.liste_freres, Frere.class);
        // A case-sensitive prefix match on the name.
        FilterHelper<Frere> byName = new FilterHelper<Frere>() {
            @Override
            public boolean performFiltering(CharSequence search, Frere f) {
                return f.getNom().startsWith(search.toString());
            }
        };
        adapter.setListData(Arrays.asList(frere("Dupont"), frere("Martin")));
        adapter.filter("Du", byName);
        // Filtering runs asynchronously, so the count is awaited rather than asserted at once.
        assertTrue(Portal.waitFor(() -> adapter.getCount() == 1));

        // A new list replaces any filtered view, so the count goes back to the full two items
        // before filtering again.
        adapter.setListData(new ArrayList<>(Arrays.asList(frere("Durand"), frere("Petit"))));
        assertEquals(2, adapter.getCount());
        adapter.filter("Du", byName);
        assertTrue(Portal.waitFor(() -> adapter.getCount() == 1));
        assertEquals("Durand", ((Frere) adapter.getItem(0)).getNom());
        // changes made while filtered stay once the filter is cancelled
        adapter.add(frere("Dumas"));
        adapter.remove(0);
        adapter.cancelFiltering();
        assertEquals(2, adapter.getCount());
        assertEquals("Petit", ((Frere) adapter.getItem(0)).getNom());
        assertEquals("Dumas", ((Frere) adapter.getItem(1)).getNom());

        List<String> events = new ArrayList<>();
        // The observer is registered after the earlier changes, so it counts only the next one.
        // Setting an empty list must still fire exactly one onChanged.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                events.add("changed");
            }
        });
        adapter.setListData(new ArrayList<Frere>());
        assertEquals(List.of("changed"), events);
    }

    @Test
    public void membersCallAndMail() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        MaLogeFragment maLoge = openMyLodge(main);
        ((FragmentTabHost) maLoge.getView()).setCurrentTabByTag("Liste Membres");
        Portal.settle();
        ListeMembresFragment membres = (ListeMembresFragment) maLoge.getChildFragmentManager().findFragmentByTag("Liste Membres");
        assertTrue(Portal.waitFor(() -> membres.getObjectAdapter().getCount() == 6));
        ListView list = membres.getListView();
        // getView with a null convertView inflates a fresh row for any position, whether or not it
        // is on screen.
        View dupont = list.getAdapter().getView(0, null, list);
        assertEquals("Dupont", ((TextView) dupont.findViewById(R.id.membre_nom)).getText().toString());

        // Row 1 starts ACTION_CALL directly, while row 0's call button below opens the "dialogTel"
        // dialog instead of starting an activity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.call_personne).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0611121314", call.getDataString());

        dupont.findViewById(R.id.call_personne).performClick();
        Portal.settle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dialogTel"));

        dupont.findViewById(R.id.mail_personne).performClick();
        // The mail button starts a chooser; the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("jean.dupont@exemple.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        View petit = list.getAdapter().getView(3, null, list);
        // For row 3 both contact buttons are disabled.
        assertFalse(petit.findViewById(R.id.call_personne).isEnabled());
        assertFalse(petit.findViewById(R.id.mail_personne).isEnabled());
    }
}
