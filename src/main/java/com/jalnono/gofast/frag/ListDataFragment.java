/*
 * Shows items of one class through an object adapter built in onCreate with a per-item layout, and
 * routes the adapter's image requests to this fragment. Once the activity is created, a scroll
 * listener records the latest visible range and, when scrolling stops, calls the top and bottom
 * hooks, which do nothing unless overridden. Subclasses add items through getObjectAdapter, can
 * reach the list's end with scrollListViewToBottom, and override downloadImage, which is empty
 * here.
 */
package com.jalnono.gofast.frag;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnono.gofast.bind.ObjectAdapter;
import com.jalnono.gofast.bind.SimpleViewBinder;

public abstract class ListDataFragment<T> extends FastListFragment implements SimpleViewBinder.ImageDownloader {

    private ObjectAdapter<T> adapter;
    private int layoutListItem;
    private Class<T> classOfT;
    /**
     * When true, the list is marked shown once the activity is created; a subclass can clear it to
     * keep the progress indicator up.
     */
    protected boolean boolSetListShown = true;

    /**
     * A ListFragment with a custom tool for load and manage.
     *
     * @param layoutListItem Id of 'list item' layout
     * @param classOfT       The item class
     */
    public ListDataFragment(int layoutListItem, Class<T> classOfT) {
        this.layoutListItem = layoutListItem;
        this.classOfT = classOfT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first onCreate on this instance builds and attaches the adapter; later calls
        // keep the existing one.
        if (adapter == null) {
            adapter = new ObjectAdapter<T>(getActivity(), layoutListItem, classOfT);
            adapter.setImageDownloader(this);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last values reported by onScroll, read when scrolling stops; all 0 until the first
            // scroll callback.
            int firstVisibleItem = 0;
            int visibleItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Edge callbacks fire only when scrolling stops. A list that fits on screen, e.g.
                // first 0, visible 5, total 5, reports both top and bottom.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem == 0)
                        onListViewTop(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    // Bottom test: first 10, visible 5, total 15 gives 15 >= 15, so the last item
                    // is on screen.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        onListViewBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        });

        if (boolSetListShown)
            setListShown(true);
    }

    public ObjectAdapter<T> getObjectAdapter() {
        return adapter;
    }

    /**
     * Needs onCreate to have run first, since the adapter is null until then.
     */
    public void setCustomizeView(ObjectAdapter.CustomizeView<T> customizeView) {
        adapter.setCustomizeView(customizeView);
    }

    public void onListViewBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void onListViewTop(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void scrollListViewToBottom() {
        final ListView l = getListView();
        // Posted to the view's queue so it runs after work already queued there; with 3 items it
        // selects position 2, with none it passes -1.
        l.post(new Runnable() {
            @Override
            public void run() {
                l.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void downloadImage(String pathImage, ImageView imageView) {
    }

}
