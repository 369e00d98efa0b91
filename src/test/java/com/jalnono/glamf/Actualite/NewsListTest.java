/*
 * Robolectric tests of the news list ListActualitesFragment in MainActivity, loaded page by page
 * from actu.php with a query built from stored filter preferences. They cover category names on
 * rows, loading more on scroll until the last page, the empty and offline messages, and the filter
 * dialog with its reset button. The helpers read rendered row texts, simulate a scroll to the
 * bottom, and count server requests by path prefix.
 */
package com.jalnono.glamf.Actualite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.glamf.Model.Actualite;
import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.bind.ObjectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    static ListActualitesFragment news(MainActivity main) {
        return (ListActualitesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Builds each row through the adapter with no view to reuse and reads one text view, so the
     * check is on what rows display.
     */
    static List<String> column(ListActualitesFragment news, int viewId) {
        ListView list = news.getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    /**
     * Calls the list's scroll listener directly. First 0, visible n and total n mark the last row
     * as visible, and the following idle state is when a next page may be requested.
     */
    static void scrollToBottom(ListView list) {
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        int n = list.getAdapter().getCount();
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Counts requests the test server logged whose path starts with the given name.
     */
    static long requests(String name) {
        return Portal.start().requests.stream().filter(r -> r.startsWith(name)).count();
    }

    @Test
    public void listLoadsFilteredPagesWithCategoryNames() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        ListActualitesFragment news = news(main);
        ObjectAdapter<Actualite> adapter = news.getObjectAdapter();
        assertTrue(Portal.waitFor(() -> adapter.getCount() == 5));
        String query = Portal.start().requests.get(Portal.start().requests.size() - 1);
        // Default filters: region 2, rite 1, newest first, categories nf and O1, page 1.
        assertTrue(query, query.contains("&reg[]=2&rit[]=1&tri=desc&cat[]=nf&cat[]=O1&page=1&auth_token="));

        List<String> categories = column(news, R.id.actu_cat);
        assertEquals("Assemblée générale 2027", column(news, R.id.actu_titre).get(0));
        assertEquals("GL-AMF", categories.get(0));
        assertTrue(categories.contains("Solidarités"));
        assertTrue(categories.contains("REAA"));
        assertTrue(categories.contains("Aquitaine"));

        scrollToBottom(news.getListView());
        // The second page adds three items. A further scroll sends no new actu.php request and
        // leaves eight, because there is no next page.
        assertTrue(Portal.waitFor(() -> adapter.getCount() == 8));
        long asked = requests("actu.php");
        scrollToBottom(news.getListView());
        Portal.settle();
        assertEquals(asked, requests("actu.php"));
        assertEquals(8, adapter.getCount());
    }

    @Test
    public void noResultsAndNoConnectionMessages() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        // Region Bretagne with every category switched off gives a query with no results.
        main.getSharedPreferences("PrefsListeActu", 0).edit().putString("region", "Bretagne")
                .putBoolean("REAA", false).putBoolean("glamf_actu", false).putBoolean("solidarite_actu", false).commit();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newNews()).commit();
        assertTrue(Portal.waitFor(() -> "Aucun résultats trouvés".equals(((TextView) main.findViewById(R.id.noResults)).getText().toString())));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the list shows the offline text instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newNews()).commit();
        Portal.settle();
        assertEquals("Pas de connexion internet", ((TextView) main.findViewById(R.id.noResults)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResults).getVisibility());
    }

    /**
     * Gives the fragment an empty arguments bundle.
     */
    static ListActualitesFragment newNews() {
        ListActualitesFragment f = new ListActualitesFragment();
        f.setArguments(new android.os.Bundle());
        return f;
    }

    @Test
    public void filterDialogReloadsWithChoicesAndCleanResets() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        ListActualitesFragment news = news(main);
        assertTrue(Portal.waitFor(() -> news.getObjectAdapter().getCount() == 5));

        main.findViewById(R.id.launchButton).performClick();
        Portal.settle();
        DialogFragmentFilterActu dialog = (DialogFragmentFilterActu) main.getSupportFragmentManager().findFragmentByTag("filter fragment loges");
        View v = dialog.getView();
        // Together these clicks show up in the next query as rit[]=2, tri=asc and only cat[]=nf.
        v.findViewById(R.id.labelNone).performClick();
        v.findViewById(105).findViewById(R.id.checkbox_filtre).performClick();
        v.findViewById(R.id.tri_date_actu).findViewById(R.id.image_filtre).performClick();
        v.findViewById(R.id.solidarite).findViewById(R.id.checkbox_filtre).performClick();
        v.findViewById(R.id.validateDialog).performClick();

        assertTrue(Portal.waitFor(() -> news.getObjectAdapter().getCount() > 0));
        String query = Portal.start().requests.get(Portal.start().requests.size() - 1);
        assertTrue(query, query.contains("&reg[]=2&rit[]=2&tri=asc&cat[]=nf&page=1"));
        // Validating records an active filter in the "filter" preferences and switches the launch
        // icon to ic_filteractif.
        assertTrue(main.getSharedPreferences("filter", 0).getBoolean("filterActu", false));
        assertEquals(R.drawable.ic_filteractif, shadowOf(((ImageButton) main.findViewById(R.id.launchButton)).getDrawable()).getCreatedFromResId());
        assertEquals("Conférence publique à Pau", column(news, R.id.actu_titre).get(0));

        // The clean button restores the default query, clears the flag and puts back the ic_filter
        // icon.
        main.findViewById(R.id.cleanButton).performClick();
        assertTrue(Portal.waitFor(() -> news.getObjectAdapter().getCount() == 5));
        query = Portal.start().requests.get(Portal.start().requests.size() - 1);
        assertTrue(query, query.contains("&reg[]=2&rit[]=1&tri=desc&cat[]=nf&cat[]=O1&page=1"));
        assertFalse(main.getSharedPreferences("filter", 0).getBoolean("filterActu", true));
        assertEquals(R.drawable.ic_filter, shadowOf(((ImageButton) main.findViewById(R.id.launchButton)).getDrawable()).getCreatedFromResId());

        // opened again, the dialog's select-all drives only its own three rite checkboxes
        main.findViewById(R.id.launchButton).performClick();
        Portal.settle();
        dialog = (DialogFragmentFilterActu) main.getSupportFragmentManager().findFragmentByTag("filter fragment loges");
        assertEquals(3, dialog.listCheckBox.size());
    }
}
