package com.jalnono.glamf.Actualite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsItemTest {

    /** A PDF viewer installed on the device, as another app. */
    static void installPdfViewer(Activity activity) {
        ComponentName viewer = new ComponentName("org.exemple.pdf", "org.exemple.pdf.Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Waits for the PDF handed to the viewer and returns its file. */
    static File viewedPdf(Activity activity) throws Exception {
        assertTrue(Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        return pdf;
    }

    @Test
    public void itemShowsPageAndHandsPdfToViewer() throws Exception {
        MainActivity main = Portal.main("jdupont", "secret").get();
        installPdfViewer(main);
        ListActualitesFragment news = NewsListTest.news(main);
        assertTrue(Portal.waitFor(() -> news.getObjectAdapter().getCount() == 5));

        ListView list = news.getListView();
        list.performItemClick(null, 0, 0);
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FicheActualite);
        View pdfButton = main.findViewById(R.id.button_pdf_actu);
        assertTrue(Portal.waitFor(() -> pdfButton.getVisibility() == View.VISIBLE));
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Portal.start().url() + "actuVisu.php?auth_token=") && url.endsWith("&id=1"));

        pdfButton.performClick();
        assertEquals("ag_2027.pdf", viewedPdf(main).getName());

        shadowOf(main).clickMenuItem(android.R.id.home);
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);
    }

    @Test
    public void pdfOnlyItemOpensPdfAndClosesOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Portal.main("jdupont", "secret");
        MainActivity main = controller.get();
        installPdfViewer(main);
        openItem(main, 7);

        assertEquals("circulaire_rentree.pdf", viewedPdf(main).getName());
        controller.pause().resume();
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);
    }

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
        openItem(main, 999);
        assertTrue(Portal.waitFor(() -> "Actualité introuvable".equals(ShadowToast.getTextOfLatestToast())));
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);

        openItem(main, 7);
        assertTrue(Portal.waitFor(() -> "Aucune application pour ouvrir le PDF trouvée".equals(ShadowToast.getTextOfLatestToast())));
        Portal.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListActualitesFragment);
    }
}
