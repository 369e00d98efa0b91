/*
 * Tests three fragment base classes. FastFragment is shown inside a dialog. FicheDataFragment
 * redraws its record as ids change and as its view is rebuilt. ListDataFragment reports list edges
 * when scrolling stops. Each test hosts the fragment in a plain FragmentActivity built by
 * Robolectric and drives the lifecycle with commitNow or the activity controller, using
 * Portal.settle to let pending work run. The subclasses record their calls in lists, which the
 * tests then compare.
 */
package com.jalnono.gofast.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.glamf.Portal;
import com.jalnono.glamf.R;
import com.jalnono.gofast.bind.FicheBinder;
import com.jalnono.gofast.bind.annotation.Adaptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    /**
     * A minimal FastFragment whose view is a single TextView, so the dialog's content can be
     * checked by its text.
     */
    public static class Bonjour extends FastFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView tv = new TextView(getActivity());
            tv.setText("Bonjour");
            return tv;
        }
    }

    @Test
    public void fastDialogShowsTheFragmentAndClosesWhenItStops() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Bonjour bonjour = new Bonjour();
        // getDialogFragment wraps the fragment in a DialogFragment, and show adds it under the tag
        // used below to find it.
        bonjour.getDialogFragment().show(activity.getSupportFragmentManager(), "dialogue");
        Portal.settle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogue");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Bonjour", ((TextView) bonjour.getView()).getText().toString());
        // The fragment's own view is placed inside the dialog's dialog_fragment container.
        assertTrue(dialog.getView().findViewById(R.id.dialog_fragment) == bonjour.getView().getParent());

        // Pausing and stopping the host is expected to close the dialog. The check also passes if
        // the dialog was released entirely.
        controller.pause().stop();
        Portal.settle();
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());

        // the state is saved while the dialog is shown: the framework builds the dialog again
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new Bonjour().getDialogFragment().show(controller.get().getSupportFragmentManager(), "dialogue");
        Portal.settle();
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state);
        // A new activity set up from the saved bundle has the framework restore the dialog under
        // the same tag. Its content is reached as the container's first child, because the new
        // Bonjour instance is not referenced.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup(state);
        Portal.settle();
        dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialogue");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Bonjour", ((TextView) ((ViewGroup) dialog.getView().findViewById(R.id.dialog_fragment)).getChildAt(0)).getText().toString());
    }

    public static class Fiche extends FicheDataFragment {
        /**
         * Ids passed to updateFicheView, in call order.
         */
        final List<Integer> shown = new ArrayList<>();

        public Fiche() {
            // The base receives the layout id to inflate for the fiche.
            super(R.layout.mail_loge);
        }

        @Override
        public void updateFicheView(View ficheContainer, int idFiche, FicheBinder binder) {
            shown.add(idFiche);
        }

        @Override
        public void downloadImage(String url, android.widget.ImageView imageView) {
        }
    }

    @Test
    public void ficheShowsEachNewIdOnceItsViewExists() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fiche fiche = new Fiche();
        fiche.setId(5);
        // Before the fragment is added it has no view, so nothing is drawn yet.
        assertTrue(fiche.shown.isEmpty());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fiche).commitNow();
        // After commitNow the list is 5 then 6. Id 5 is drawn once even though it was set both
        // before and after the view existed, and 6 is drawn as a new id.
        fiche.setId(5);
        fiche.setId(6);
        assertEquals(Arrays.asList(5, 6), fiche.shown);

        // its view is destroyed and built again, as from the back stack: the fiche is drawn again
        activity.getSupportFragmentManager().beginTransaction().detach(fiche).commitNow();
        // Detaching and attaching rebuilds the view, so the current id 6 is drawn once more.
        activity.getSupportFragmentManager().beginTransaction().attach(fiche).commitNow();
        assertEquals(Arrays.asList(5, 6, 6), fiche.shown);
    }

    public static class Ligne {
        @Adaptor(viewIdTab = R.id.liste_loges_name)
        public String getNom() { return "x"; }
    }

    public static class Liste extends ListDataFragment<Ligne> {
        final List<String> edges = new ArrayList<>();

        public Liste() {
            super(R.layout.liste_loges, Ligne.class);
        }

        @Override
        public void onListViewTop(AbsListView view, int first, int visible, int total) {
            edges.add("top");
        }

        @Override
        public void onListViewBottom(AbsListView view, int first, int visible, int total) {
            edges.add("bottom");
        }
    }

    @Test
    public void listReportsTopAndBottomWhenScrollingStops() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Liste liste = new Liste();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, liste).commitNow();
        ListView list = liste.getListView();
        // The base installs its own scroll listener on the list, and the test calls that listener
        // directly instead of scrolling.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();

        // All three items fit (first 0, three visible out of three), so the list is at both top
        // and bottom. Edges are reported only once the state turns idle.
        listener.onScroll(list, 0, 3, 3);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList("top", "bottom"), liste.edges);
        liste.edges.clear();
        // Trace: first 4 of 10 with 3 visible touches neither edge, so nothing is reported. First
        // 7 with 3 visible reaches item 10, the bottom, but a fling state reports nothing.
        listener.onScroll(list, 4, 3, 10);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        listener.onScroll(list, 7, 3, 10);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertTrue(liste.edges.isEmpty());
        // The idle state that follows reports the bottom from the last scroll position only.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList("bottom"), liste.edges);
    }
}
