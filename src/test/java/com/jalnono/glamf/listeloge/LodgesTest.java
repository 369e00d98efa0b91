/*
 * Robolectric tests of ListLogesFragment, the lodge directory behind drawer entry 1. They cover
 * paging five lodges at a time as the list reaches its end, and the filter dialog whose sort, rite
 * choice and stored preferences set the request parameters. The helpers openDirectory, column and
 * lastRequest are also used by LodgeRecordTest. Requests are checked through the list the shared
 * Portal server records, so assertions read the last request or compare request counts.
 */
package com.jalnono.glamf.listeloge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LodgesTest {

    static ListLogesFragment openDirectory(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 1, 1);
        Portal.settle();
        ListLogesFragment loges = (ListLogesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A non-zero count means the first page has arrived.
        assertTrue(Portal.waitFor(() -> loges.getObjectAdapter().getCount() > 0));
        return loges;
    }

    /**
     * Inflates a fresh row per position and reads one view's text, so rows outside the screen are
     * included.
     */
    static List<String> column(ListView list, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    /**
     * The request list is shared by every test, so this must be read right after the action it
     * checks.
     */
    static String lastRequest() {
        List<String> requests = Portal.start().requests;
        return requests.get(requests.size() - 1);
    }

    /**
     * Calls the list's scroll listener directly: first visible 0 with n visible out of n total
     * means the end is reached. State 0 is SCROLL_STATE_IDLE. For example, with 5 loaded the call
     * is onScroll(list, 0, 5, 5).
     */
    static void scrollToBottom(ListView list) {
        int n = list.getAdapter().getCount();
        shadowOf(list).getOnScrollListener().onScroll(list, 0, n, n);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
    }

    @Test
    public void directoryLoadsFiveAPageByTown() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        ListLogesFragment loges = openDirectory(main);
        // Default query: region 2, rite 1, sorted by town ascending, first page of 5.
        assertTrue(lastRequest(), lastRequest().contains("&reg[]=2&rit[]=1&tri=vil&ord=asc&page=1&nb=5&auth_token="));
        assertEquals(5, loges.getObjectAdapter().getCount());
        ListView list = loges.getListView();
        assertEquals("Agen", column(list, R.id.liste_loges_city).get(0));
        assertEquals("Concorde", column(list, R.id.liste_loges_name).get(0));
        assertEquals("31", column(list, R.id.liste_loges_num).get(0));
        assertEquals("REAA", column(list, R.id.liste_loges_rite).get(0));
        assertEquals("21/01/2030", column(list, R.id.liste_loges_prochaine_tenue).get(0));

        scrollToBottom(list);
        // The second page brings only one more lodge, 6 in all, so a further scroll to the end
        // sends no request.
        assertTrue(Portal.waitFor(() -> loges.getObjectAdapter().getCount() == 6));
        int asked = Portal.start().requests.size();
        scrollToBottom(list);
        Portal.settle();
        assertEquals(asked, Portal.start().requests.size());
    }

    static View openFilter(MainActivity main) {
        main.findViewById(R.id.launchButton).performClick();
        Portal.settle();
        return ((DialogFragmentFilterLoges) main.getSupportFragmentManager().findFragmentByTag("filter fragment loges")).getView();
    }

    @Test
    public void filterDialogSortsFiltersAndCleanResets() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        // Clears the stored filter state so earlier runs cannot change the defaults.
        main.getSharedPreferences("filter", 0).edit().clear().commit();
        ListLogesFragment loges = openDirectory(main);

        // the sort shown first (town, ascending) turns descending on the first click
        View dialog = openFilter(main);
        // Clicks the arrow image inside the town sort entry, not the entry itself.
        dialog.findViewById(R.id.tri_ville).findViewById(R.id.image_filtre).performClick();
        dialog.findViewById(R.id.validateDialog).performClick();
        assertTrue(Portal.waitFor(() -> lastRequest().contains("&tri=vil&ord=desc&page=1")));
        assertTrue(Portal.waitFor(() -> loges.getObjectAdapter().getCount() == 5));
        assertEquals("Pau", column(loges.getListView(), R.id.liste_loges_city).get(1));
        // Applying the dialog sets the filterLoges flag and leaves filterActu unset.
        assertTrue(main.getSharedPreferences("filter", 0).getBoolean("filterLoges", false));
        assertFalse(main.getSharedPreferences("filter", 0).getBoolean("filterActu", false));
        assertEquals(R.drawable.ic_filteractif, shadowOf(((ImageButton) main.findViewById(R.id.launchButton)).getDrawable()).getCreatedFromResId());

        // another sort, then no rite at all
        dialog = openFilter(main);
        dialog.findViewById(R.id.tri_num).performClick();
        // Choosing no rite sends rit[]=0, which the portal answers with no lodges.
        dialog.findViewById(R.id.labelNone).performClick();
        dialog.findViewById(R.id.validateDialog).performClick();
        assertTrue(Portal.waitFor(() -> "Aucun résultats trouvés".equals(((TextView) main.findViewById(R.id.noResults)).getText().toString())));
        assertTrue(lastRequest(), lastRequest().contains("&reg[]=2&rit[]=0&tri=num&ord=asc&page=1"));

        // The clean button restores the default query and the inactive filter icon.
        main.findViewById(R.id.cleanButton).performClick();
        assertTrue(Portal.waitFor(() -> loges.getObjectAdapter().getCount() == 5));
        assertTrue(lastRequest(), lastRequest().contains("&reg[]=2&rit[]=1&tri=vil&ord=asc&page=1"));
        assertEquals(R.drawable.ic_filter, shadowOf(((ImageButton) main.findViewById(R.id.launchButton)).getDrawable()).getCreatedFromResId());

        // a stored rite list that is empty gives a dialog without rites
        main.getSharedPreferences("ListeRiteLoge", 0).edit().putString("ListeRiteLoge", "{\"data\":[]}").commit();
        dialog = openFilter(main);
        assertEquals(null, dialog.findViewById(182564));
        // The sort section is still shown in the dialog.
        assertTrue(dialog.findViewById(R.id.tri_ville).isShown());
    }
}
