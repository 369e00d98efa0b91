/*
 * Abstract list fragment that builds a ConvocationAdapter from the row layout and class given to
 * its constructor and registers itself as that adapter's image downloader. It also reports,
 * through hooks that subclasses override, when scrolling stops at the top or the bottom of the
 * list.
 */
package com.jalnono.glamf.Loge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnono.gofast.bind.SimpleViewBinder;
import com.jalnono.gofast.frag.FastListFragment;

@SuppressLint("ValidFragment")
public abstract class ListDataFragmentConvocation<T> extends FastListFragment implements SimpleViewBinder.ImageDownloader {
    private ConvocationAdapter<T> adapter;
    private int layoutListItem;
    /**
     * Subclasses set this to false before onActivityCreated to keep the list hidden.
     */
    protected boolean boolSetListShown = true;
    private Class<T> classOfT;
    
    public ListDataFragmentConvocation(int layoutListItem, Class<T> classOfT) {
        this.layoutListItem = layoutListItem;
        this.classOfT = classOfT;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        
        // Created only once, so a later onCreate on the same instance keeps the existing adapter
        // and its rows.
        if (adapter == null) {
    		adapter = new ConvocationAdapter<T>(getActivity(), layoutListItem, classOfT);
    		adapter.setImageDownloader(this);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);

        // pour lancer la méthode de scrolling quand la liste tombe à 0 ou à bas
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last values from onScroll, read when scrolling stops.
            int firstVisibleItem = 0, visibleItemCount = 0, totalItemCount = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Top is checked first, so a list whose rows all fit on screen (first visible
                    // 0) only ever reports the top. Example: first 10, visible 5, total 15 gives
                    // 10 + 5 >= 15, so the bottom hook runs.
                    if (firstVisibleItem == 0) {
                        onListViewTop(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    } else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        onListViewBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        });

        if (boolSetListShown) setListShown(true);
    }

    public ConvocationAdapter<T> getObjectAdapter() {
        return adapter;
    }
    
    public void scrollListViewToBottom() {
        final ListView l = getListView();
        // Posted so the selection happens after the pending layout of newly added rows.
        l.post(new Runnable() {
            @Override
            public void run() {
                l.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Déclenché quand la liste est au plus bas
     */
    public void onListViewBottom(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    /**
     * Déclenché quand la liste est au plus haut
     */
    public void onListViewTop(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    /**
     * Meets SimpleViewBinder.ImageDownloader without loading anything; subclasses override it to
     * load images.
     */
    @Override
    public void downloadImage(String url, ImageView imageView) {

    }
}
