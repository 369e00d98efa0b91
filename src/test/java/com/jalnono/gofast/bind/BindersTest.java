/*
 * Tests the binding helpers. ObjectAdapter turns objects of an @Adaptor-annotated class into rows
 * of a layout, and supports sorting, backup and restore, filtering, per-row hooks, a view binder
 * and image loading. FicheBinder moves values between a form layout and members annotated with
 * @SetView and @SetData. Rows are built by calling getView directly with a FrameLayout parent.
 * Filtering completes asynchronously, so the tests poll counts with Portal.waitFor.
 */
package com.jalnono.gofast.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.gofast.bind.annotation.Adaptor;
import com.jalnono.gofast.bind.annotation.SetData;
import com.jalnono.gofast.bind.annotation.SetView;
import com.jalnono.gofast.bind.helper.FilterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    public static class Ville {
        private final String nom;
        private final int num;

        public Ville(String nom, int num) {
            this.nom = nom;
            this.num = num;
        }

        @Adaptor(viewIdTab = R.id.liste_loges_name, isSearchKey = true)
        public String getNom() { return nom; }

        /**
         * One value may fill several views. num is written as text into both liste_loges_num and
         * liste_loges_rite.
         */
        @Adaptor(viewIdTab = { R.id.liste_loges_num, R.id.liste_loges_rite })
        public int getNum() { return num; }

        @Override
        public String toString() { return nom; }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row for a position, with no view to recycle.
     */
    private View row(ObjectAdapter<Ville> adapter, int position) {
        return adapter.getView(position, null, new FrameLayout(context));
    }

    @Test
    public void objectAdapterBindsRowsAndKeepsItsList() {
        ObjectAdapter<Ville> adapter = new ObjectAdapter<>(context, R.layout.liste_loges, Ville.class);
        List<Ville> villes = new ArrayList<>(Arrays.asList(new Ville("Pau", 3), new Ville("Agen", 1), new Ville("Dax", 2)));
        adapter.setListData(villes);
        View row = row(adapter, 0);
        assertEquals("Pau", text(row, R.id.liste_loges_name));
        assertEquals("3", text(row, R.id.liste_loges_num));
        assertEquals("3", text(row, R.id.liste_loges_rite));

        // sort reorders the adapter's own list by name, so Agen comes first.
        adapter.sort((a, b) -> a.getNom().compareTo(b.getNom()));
        assertEquals("Agen", text(row(adapter, 0), R.id.liste_loges_name));
        // backUpListData saves the list as it stands. remove and add then change the working list,
        // and restaureListData returns true after putting the saved order back, with Agen first.
        adapter.backUpListData();
        // Trace: Agen, Dax, Pau minus position 0, plus Nice, gives Dax, Pau, Nice. That is three
        // items, with Nice at index 2.
        adapter.remove(0);
        adapter.add(new Ville("Nice", 4));
        assertEquals(3, adapter.getCount());
        assertEquals("Nice", ((Ville) adapter.getItem(2)).getNom());
        assertTrue(adapter.restaureListData());
        assertEquals("Agen", ((Ville) adapter.getItem(0)).getNom());
    }

    @Test
    public void objectAdapterFiltersBySearchKeyOrHelperAndCancels() {
        ObjectAdapter<Ville> adapter = new ObjectAdapter<>(context, R.layout.liste_loges, Ville.class);
        adapter.setListData(Arrays.asList(new Ville("Saint Malo", 1), new Ville("Agen", 2), new Ville("Sainte Maxime", 3)));

        // Search-key matching ignores case: "ma" keeps the two names containing "Ma" and drops
        // Agen.
        adapter.filter("ma");
        // This wait is not asserted. The assert below checks the count after it.
        Portal.waitFor(() -> adapter.getCount() == 2);
        assertEquals(2, adapter.getCount());
        // A FilterHelper replaces the search-key match. The text "ag" is ignored, and num >= 2
        // keeps Agen and Sainte Maxime.
        adapter.filter("ag", new FilterHelper<Ville>() {
            @Override
            public boolean performFiltering(CharSequence search, Ville v) {
                return v.getNum() >= 2;
            }
        });
        Portal.waitFor(() -> adapter.getCount() == 2 && ((Ville) adapter.getItem(0)).getNum() == 2);
        assertEquals("Agen", ((Ville) adapter.getItem(0)).getNom());
        // cancelFiltering brings back the full list of three at once, with no wait.
        adapter.cancelFiltering();
        assertEquals(3, adapter.getCount());

        // a new list is what the next filter reads; changes made while filtered are kept
        adapter.setListData(new ArrayList<>(Arrays.asList(new Ville("Marseille", 4), new Ville("Pau", 5))));
        adapter.filter("ma");
        assertTrue(Portal.waitFor(() -> adapter.getCount() == 1));
        assertEquals("Marseille", ((Ville) adapter.getItem(0)).getNom());
        // Adding and removing while filtered act on the shown list and carry into the full list.
        // Mazamet is added and Marseille removed, leaving Pau then Mazamet.
        adapter.add(new Ville("Mazamet", 6));
        adapter.remove(0);
        adapter.cancelFiltering();
        assertEquals(2, adapter.getCount());
        assertEquals("Pau", ((Ville) adapter.getItem(0)).getNom());
        assertEquals("Mazamet", ((Ville) adapter.getItem(1)).getNom());
    }

    @Test
    public void objectAdapterCustomizeViewViewBinderAndImages() {
        ObjectAdapter<Ville> adapter = new ObjectAdapter<>(context, R.layout.liste_loges, Ville.class);
        adapter.setListData(Arrays.asList(new Ville("Pau", 3)));
        List<String> calls = new ArrayList<>();
        // initView runs once for a newly built row. updateView runs on every getView, including
        // for a recycled row.
        adapter.setCustomizeView(new ObjectAdapter.CustomizeView<Ville>() {
            public void initView(View view) { calls.add("init"); }
            public void updateView(View view, int position, Ville v) { calls.add("update " + v.getNom()); }
        });
        // The binder receives each view with its data and text. Returning true means it set the
        // view itself, while false leaves default binding, so the name stays Pau.
        adapter.setViewBinder((view, data, text) -> {
            if (view.getId() == R.id.liste_loges_num) {
                ((TextView) view).setText("n°" + text);
                return true;
            }
            return false;
        });
        View row = row(adapter, 0);
        // Passing the row as convertView skips initView, which gives the call list init, update,
        // update.
        adapter.getView(0, row, null);
        assertEquals(Arrays.asList("init", "update Pau", "update Pau"), calls);
        assertEquals("n°3", text(row, R.id.liste_loges_num));
        assertEquals("Pau", text(row, R.id.liste_loges_name));

        ObjectAdapter<Photo> photos = new ObjectAdapter<>(context, R.layout.messages_liste_conversation, Photo.class);
        List<String> urls = new ArrayList<>();
        // For an image view, the adapter hands the url and the view to the downloader instead of
        // setting text.
        photos.setImageDownloader((url, imageView) -> urls.add(url + " " + imageView.getId()));
        photos.add(new Photo());
        photos.getView(0, null, new FrameLayout(context));
        assertEquals(Arrays.asList("http://img/p.png " + R.id.message_img), urls);

        try {
            // A class with no @Adaptor member is rejected by the constructor with
            // IllegalStateException.
            new ObjectAdapter<>(context, R.layout.liste_loges, String.class);
            fail("a class without @Adaptor");
        } catch (IllegalStateException expected) {
        }
    }

    public static class Photo {
        @Adaptor(viewIdTab = R.id.message_img)
        public String getUrl() { return "http://img/p.png"; }
    }

    public static class Message {
        private String sujet = "Tenue";
        private String destinataire;

        @SetView(viewIds = R.id.objet_input)
        public String getSujet() { return sujet; }

        @SetData(viewId = R.id.objet_input)
        public void setSujet(String sujet) { this.sujet = sujet; }

        /**
         * While destinataire is null, trim() throws. This is the failing getter that the test
         * below uses.
         */
        @SetView(viewIds = R.id.destinataire)
        public String getDestinataire() { return destinataire.trim(); }
    }

    @Test
    public void ficheBinderShowsAndReadsBackAForm() {
        View form = LayoutInflater.from(context).inflate(R.layout.mail_loge, null);
        ((TextView) form.findViewById(R.id.destinataire)).setText("ancien");
        // The binder is built on the inflated form. bindView writes getter values into views, and
        // bindData reads views back through setters.
        FicheBinder binder = new FicheBinder(form);
        Message message = new Message();

        binder.bindView(message);
        assertEquals("Tenue", ((EditText) form.findViewById(R.id.objet_input)).getText().toString());
        // a getter that fails (no recipient yet) leaves its view empty
        assertEquals("", text(form, R.id.destinataire));

        ((EditText) form.findViewById(R.id.objet_input)).setText("Agapes");
        // The edited text is read back through the @SetData setter into the message.
        binder.bindData(message);
        assertEquals("Agapes", message.getSujet());
    }
}
