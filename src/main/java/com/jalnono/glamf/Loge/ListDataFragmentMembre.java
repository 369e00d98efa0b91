/*
 * Keeps a list of T items in a MembreAdapter built once from the item layout and class given to
 * the constructor, with this fragment as the adapter's image downloader. Once the activity exists
 * it watches scrolling: each onScroll stores the latest position, and when scrolling comes to rest
 * onListViewTop or onListViewBottom is called so subclasses can react. The list is shown at that
 * point unless a subclass has cleared boolSetListShown beforehand.
 */
package com.jalnono.glamf.Loge;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnono.gofast.bind.SimpleViewBinder;
import com.jalnono.gofast.frag.FastListFragment;

/**
 * Fragment to manage a list of any kind of data using a MembreAdapter with a
 * custom item layout
 */
public abstract class ListDataFragmentMembre<T> extends FastListFragment implements
        SimpleViewBinder.ImageDownloader {

    private MembreAdapter<T> adapter;
    private int layoutListItem;
    private Class<T> classOfT;
    /**
     * Subclasses set this to false in onCreateView, which runs before onActivityCreated, so
     * setListShown is never called and they manage visibility themselves.
     */
    protected boolean boolSetListShown = true;

    public ListDataFragmentMembre(int layoutListItem, Class<T> classOfT) {
        this.layoutListItem = layoutListItem;
        this.classOfT = classOfT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Building the adapter only when none exists keeps one adapter and its items for the life
        // of this fragment instance.
        if (adapter == null) {
            adapter = new MembreAdapter<T>(getActivity(),
                    layoutListItem, classOfT);
            adapter.setImageDownloader(this);

            setListAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last values reported by onScroll, read when scrolling stops.
            int firstVisibleItem = 0;
            int visibleItemCount = 0;
            int totalItemCount = 0;

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Top is tested first, so a list that fits on screen (first visible 0) only
                    // reports the top. Example: 10 items, first visible 6 and 4 visible gives 6 +
                    // 4 >= 10, so the bottom hook runs.
                    if (firstVisibleItem == 0) {
                        onListViewTop(view, firstVisibleItem, visibleItemCount,
                                totalItemCount);

                    } else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        onListViewBottom(view, firstVisibleItem,
                                visibleItemCount, totalItemCount);
                    }

                }
            }
        });

        if (boolSetListShown) {
            setListShown(true);
        }
    }

    /**
     * Use this method to get object adapter to clear it or update it
     * 
     * @return adapter
     */
    public MembreAdapter<T> getObjectAdapter() {
        return adapter;
    }

    /**
     * Scroll to the bottom of the list view
     */
    public void scrollListViewToBottom() {
        final ListView l = getListView();
        // Posting defers the selection until the list view has handled pending layout; with an
        // empty adapter the position passed is -1.
        l.post(new Runnable() {
            @Override
            public void run() {
                l.setSelection(adapter.getCount() - 1);
            }
        });
    }

    public void onListViewBottom(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    public void onListViewTop(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * Empty here, so images are not loaded unless a subclass overrides it.
     */
    @Override
    public void downloadImage(String url, ImageView imageView) {
        // override to download image from given url to given imageView
    }

}
