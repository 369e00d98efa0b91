/*
 * Robolectric tests of the news detail screen FicheActualite inside MainActivity, signed in
 * through Portal.main against the test server. An item is opened either by clicking a list row or
 * through openItem. The tests check the page URL loaded in the WebView and the PDF button, and
 * that the PDF is handed to the viewer Portal installs. They also check that a server error or a
 * missing viewer shows a toast and returns to the list.
 */
package com.jalnono.glamf.Actualite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsItemTest {

    @Test
    public void itemShowsPageAndHandsPdfToViewer() throws Exception {
        MainActivity main = Portal.main("jdupont", "secret").get();
        Portal.installPdfViewer(main);
        ListActualitesFragment news = NewsListTest.news(main);
        // Waits for the first page of five items before clicking.
        assertTrue(Portal.waitFor(() -> news.getObjectAdapter().getCount() == 5));

        ListView list = news.getListView();
        list.performItemClick(null, 0, 0);
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FicheActualite);
        View pdfButton = main.findViewById(R.id.button_pdf_actu);
        assertTrue(Portal.waitFor(() -> pdfButton.getVisibility() == View.VISIBLE));
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page comes from actuVisu.php with the session token and the clicked item's id, 1 for
        // the first row.
        assertTrue(url, url.startsWith(Portal.start().url() + "actuVisu.php?auth_token=") && url.endsWith("&id=1"));

        pdfButton.performClick();
        assertEquals("ag_2027.pdf", Portal.viewedPdf(main).getName());

        // The home button pops back to the list.
        shadowOf(main).clickMenuItem(android.R.id.home);
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);
    }

    @Test
    public void pdfOnlyItemOpensPdfAndClosesOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Portal.main("jdupont", "secret");
        MainActivity main = controller.get();
        Portal.installPdfViewer(main);
        // Item 7 has only a PDF, so opening it goes straight to the viewer.
        openItem(main, 7);

        assertEquals("circulaire_rentree.pdf", Portal.viewedPdf(main).getName());
        Portal.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Pausing and resuming stands in for returning from the viewer, after which the detail
        // screen has closed and the list is back.
        controller.pause().resume();
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);
    }

    /**
     * Passes the id under ID_ACTU and adds the transaction to the back stack, so closing the
     * detail screen pops back to the list.
     */
    static void openItem(MainActivity main, int id) {
        FicheActualite fiche = new FicheActualite();
        Bundle args = new Bundle();
        args.putInt(FicheActualite.ID_ACTU, id);
        fiche.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fiche).addToBackStack(null).commit();
    }

    @Test
    public void serverErrorOrMissingViewerShowsToastAndScreenCloses() {
        MainActivity main = Portal.main("jdupont", "secret").get();
        // The server knows no item 999, so the screen shows a toast and closes.
        openItem(main, 999);
        assertTrue(Portal.waitFor(() -> "Actualité introuvable".equals(ShadowToast.getTextOfLatestToast())));
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);

        // No viewer is installed in this test, so the PDF-only item 7 ends with the no-application
        // toast.
        openItem(main, 7);
        assertTrue(Portal.waitFor(() -> "Aucune application pour ouvrir le PDF trouvée".equals(ShadowToast.getTextOfLatestToast())));
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);
    }
}
