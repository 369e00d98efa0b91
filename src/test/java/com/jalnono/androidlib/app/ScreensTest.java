/*
 * Robolectric tests that host small subclasses of the library's chat, list, pager and detail
 * fragments in a bare FragmentActivity, then check the rows they render and when their load hooks
 * fire. Each subclass fills the abstract hooks with fixed data and records what happens, either in
 * its own fields or in static lists such as images and Fiche.shown. Tests clear those static lists
 * first, because they outlive a single test. Loads are awaited with Portal.waitFor on a condition
 * set by a post-execute hook, never by a fixed delay alone.
 */
package com.jalnono.androidlib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.R;
import com.jalnono.androidlib.modele.ATChatMessage;
import com.jalnono.androidlib.util.ATObjectAdapter;
import com.jalnono.glamf.Portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Collects every URL passed to downloadImage by Chat and Liste. Tests compare its distinct
     * values, because one row may be bound more than once.
     */
    static final List<String> images = new ArrayList<>();

    /**
     * setup() takes the activity to the resumed state, and commitNow runs the add at once, so the
     * fragment's view exists when this returns.
     */
    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The first read returns two messages: a local "Bonjour" and a remote "Salut" whose author has
     * a photo. Every later read returns one message, so a finished reload shows up as the count
     * going from 2 to 1. loads counts finished loads.
     */
    public static class Chat extends ATChatFragment {
        int loads;
        /**
         * volatile so the test thread's polling loop sees increments made by whichever thread runs
         * the load.
         */
        volatile int read;

        public List<ATChatMessage> getListChatMessages() {
            Date date = new Date(0);
            ATChatMessage.User jean = new ATChatMessage.User();
            jean.urlPhoto = "http://photos/jean.png";
            // Incremented before the branch, so the first call sees 1 and takes the two-message
            // path.
            read++;
            if (read > 1) {
                return Arrays.asList(new ATChatMessage("Nouveau", date, true, null));
            }
            return Arrays.asList(new ATChatMessage("Bonjour", date, true, null), new ATChatMessage("Salut", date, false, jean));
        }

        public void onPreExecuteLoadChatMessages() {
        }

        public void onPostExecuteLoadChatMessages() {
            loads++;
        }

        public void downloadImage(String url, ImageView imageView) {
            images.add(url);
        }
    }

    @Test
    public void chatShowsLocalRightRemoteLeftWithPhoto() {
        images.clear();
        Chat chat = new Chat();
        host(chat);
        assertTrue(Portal.waitFor(() -> chat.loads == 1));
        assertEquals(2, chat.getListAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row. The FrameLayout only serves as
        // a parent for inflation.
        View local = chat.getListAdapter().getView(0, null, new FrameLayout(chat.getActivity()));
        assertEquals(View.VISIBLE, local.findViewById(R.id.message_item_right).getVisibility());
        assertEquals(View.GONE, local.findViewById(R.id.message_item_left).getVisibility());
        assertEquals("Bonjour", text(local, R.id.message_text_right));
        View remote = chat.getListAdapter().getView(1, null, new FrameLayout(chat.getActivity()));
        assertEquals(View.VISIBLE, remote.findViewById(R.id.message_item_left).getVisibility());
        assertEquals("Salut", text(remote, R.id.message_text_left));
        // same date as the row before: shown once
        assertEquals(View.GONE, remote.findViewById(R.id.message_date_left).getVisibility());
        assertEquals(List.of("http://photos/jean.png"), images.stream().distinct().toList());

        // a reload changes the shown list on the UI thread only, once it has finished
        chat.executeGetConversation();
        // Busy-waits up to 10 s until the reload has fetched its data (read reaches 2). The 200 ms
        // sleep that follows leaves time for an early adapter update to show up in the next count
        // check.
        long deadline = System.currentTimeMillis() + 10_000;
        while (chat.read < 2 && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Still 2: the fetched list is not shown until the load finishes and
        // onPostExecuteLoadChatMessages has run.
        assertEquals(2, chat.getListAdapter().getCount());
        assertTrue(Portal.waitFor(() -> chat.loads == 2));
        assertEquals(1, chat.getListAdapter().getCount());
    }

    /**
     * Binds map key "texte" to the left text view and "photo" to the image view. Pre, post and
     * filter results are logged to events, the filter result as "filterText count".
     */
    public static class Liste extends ATListObjectFragment<Map<String, ?>> {
        final List<String> events = new ArrayList<>();

        public Liste() {
            init(R.layout.messages_liste_conversation, new String[] { "texte", "photo" },
                    new int[] { R.id.message_text_left, R.id.message_img });
        }

        public void onPreExecuteUpdateList() {
            events.add("pre");
        }

        public void onPostExecuteUpdateList() {
            events.add("post");
        }

        public void onScrollATList(AbsListView view, int first, int visible, int total) {
        }

        public void onScrollStateChangedATList(AbsListView view, int state) {
        }

        public void onFinishQueryText(int count, String filterText) {
            events.add(filterText + " " + count);
        }

        public void downloadImage(String url, ImageView imageView) {
            images.add(url);
        }
    }

    static Map<String, String> ligne(String texte, String photo) {
        Map<String, String> m = new HashMap<>();
        m.put("texte", texte);
        m.put("photo", photo);
        return m;
    }

    @Test
    public void listOfMapsRefreshesFiltersAndLoadsImages() {
        images.clear();
        Liste liste = new Liste();
        host(liste);
        // The second row's photo is plain text rather than a URL. Only row 0 is bound below, so
        // only its URL is expected.
        liste.setListData(Arrays.asList(ligne("Paris", "http://img/1.png"), ligne("Lyon", "pas une url")));
        View row = liste.getATObjectAdapter().getView(0, null, new FrameLayout(liste.getActivity()));
        assertEquals("Paris", text(row, R.id.message_text_left));
        assertEquals(List.of("http://img/1.png"), images.stream().distinct().toList());

        liste.executeUpdateListNext();
        assertTrue(Portal.waitFor(() -> liste.events.contains("post")));
        assertEquals(List.of("pre", "post"), liste.events);
        // Running the update hooks in the order pre then post leaves the two rows set above in
        // place.
        assertEquals(2, liste.getATObjectAdapter().getCount());

        // a row whose photo is a drawable id or that has no text is searched too
        Map<String, Object> icone = new HashMap<>();
        // This row has an int drawable id as its photo and no "texte" key at all.
        icone.put("photo", R.drawable.ic_filter);
        liste.add(icone);
        // "Paris" contains "ar" and "Lyon" does not, and the icon row has no text, so one row
        // matches and events gets "ar 1".
        liste.doLocalFilter("ar");
        assertTrue(Portal.waitFor(() -> liste.events.contains("ar 1")));
        assertEquals(1, liste.getATObjectAdapter().getCount());

        List<Map<String, ?>> autre = new ArrayList<>();
        // A second adapter over its own list must not share the first adapter's list of maps.
        ATObjectAdapter second = new ATObjectAdapter(liste.getActivity(), autre, R.layout.messages_liste_conversation,
                new String[] { "texte" }, new int[] { R.id.message_text_left });
        assertNotSame(second.getListMaps(), liste.getATObjectAdapter().getListMaps());
    }

    /**
     * The view is a bare ViewPager carrying PAGER_ID, the same id passed to super, so the base
     * class can find the pager in this view. It pages through three plain child fragments.
     */
    public static class Pages extends ATPagerFragment {
        static final int PAGER_ID = 0x7f7f0001;

        public Pages() {
            super(0, PAGER_ID);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewPager pager = new ViewPager(getActivity());
            pager.setId(PAGER_ID);
            return pager;
        }

        public int getCountFragment() {
            return 3;
        }

        public Fragment getItemFragment(int i) {
            return new Fragment();
        }
    }

    @Test
    public void pagerShowsChildFragments() {
        Pages pages = new Pages();
        host(pages);
        // Lets the pager attach at least one child fragment before the counts are checked.
        Portal.settle();
        assertEquals(3, pages.getViewPager().getAdapter().getCount());
        assertTrue(pages.getChildFragmentManager().getFragments().size() >= 1);
    }

    /**
     * getFiche turns an id into "fiche N", and the post hook records the result. The list is
     * static because recreation builds a new Fiche instance.
     */
    public static class Fiche extends ATFicheFragment {
        static final List<Object> shown = new ArrayList<>();

        public Fiche() {
            super(com.jalnono.glamf.R.layout.mail_loge);
        }

        public Object getFiche(int idFiche) {
            return "fiche " + idFiche;
        }

        public void onPreExecuteUpdateFiche() {
        }

        public void onPostExecuteUpdateFiche(Object fiche) {
            shown.add(fiche);
        }
    }

    @Test
    public void ficheLoadsByIdAndKeepsItAcrossRecreation() {
        Fiche.shown.clear();
        Fiche withArgs = new Fiche();
        // The id travels in the arguments bundle, so the load starts as soon as the fragment is
        // hosted.
        withArgs.setArguments(ATFicheFragment.putIdInBundle(7));
        host(withArgs);
        assertTrue(Portal.waitFor(() -> Fiche.shown.contains("fiche 7")));

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fiche fiche = new Fiche();
        // Added with a tag and without arguments, so the id comes only from
        // updateFicheFragmentView.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fiche, "fiche").commitNow();
        fiche.updateFicheFragmentView(3);
        assertTrue(Portal.waitFor(() -> Fiche.shown.contains("fiche 3")));
        Fiche.shown.clear();
        // recreate destroys and rebuilds the activity. Seeing "fiche 3" again after clearing shows
        // the restored fragment kept the id it was last given.
        controller.recreate();
        assertTrue(Portal.waitFor(() -> Fiche.shown.contains("fiche 3")));
    }
}
