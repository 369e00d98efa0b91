/*
 * Keeps a list of T objects behind an ATObjectAdapter and gives subclasses hooks for refreshing,
 * scrolling and local filtering. The fragment must be given its layout and column mapping through
 * init before onCreate, because onCreate builds the adapter around listData using them. All later
 * changes clear or append to that same listData in place and then notify the adapter. Filter
 * results come back through the adapter's publishResults into setListData, and a refresh runs as
 * an AsyncTask that calls the pre hook, updateListData, an adapter notification and the post hook,
 * in that order.
 */
package com.jalnono.androidlib.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.ListView;

import com.jalnono.androidlib.util.ATObjectAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ATListObjectFragment<T> extends ATListFragment implements ATObjectAdapter.ATIImageDownloader{
	/**
	 * Row layout, keys and view IDs set by init and read only in onCreate when the adapter is
	 * built.
	 */
	private int layoutListItem;
	private String[] fromMapKeys;
	private int[] toResID;
	/**
	 * Created by init and never reassigned afterwards; every mutator clears or appends to this
	 * same instance.
	 */
	private List<T> listData;
	/**
	 * Stays null until backUpListData is called, so restaureListData returns false before then.
	 */
	private List<T> backUpListData;
	private ATObjectAdapter listAdapter;
	private UpdateListAsyncTask updateListAsyncTask;
	/**
	 * When true, onActivityCreated calls setListShown(true); it must be set false before that
	 * point to keep the list hidden.
	 */
	public boolean boolSetListShown = true;
	
	/**
	 * Must run before onCreate, otherwise the adapter is built with a zero layout, null mappings
	 * and a null list.
	 */
	public void init(int layoutListItem, String[] fromMapKeys, int[] toResID){
		this.layoutListItem = layoutListItem;
		this.fromMapKeys = fromMapKeys;
		this.toResID = toResID;
		this.listData = new ArrayList<T>();
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter's filter delivers its results here, and they replace the list contents; the
        // cast assumes the filter produced a List of T.
        listAdapter = new ATObjectAdapter(getActivity(),(List) listData, layoutListItem, fromMapKeys, toResID){
			@Override
			public void publishResults(CharSequence constraint, int count,
					Object values) {
				ATListObjectFragment.this.setListData((List<T>) values);
			}
        };
        // The fragment itself implements ATIImageDownloader, so the adapter asks this object for
        // images.
        listAdapter.setImageDownloader(this);
        setListAdapter(listAdapter);
	}
	
	// Replaces the list content with the given data; returns false when no data is given
	public boolean updateListData(List<T> data){
		boolean boolSuccess;
		if (data == null)
			boolSuccess = false;
		else{
			// copied first: data may be listData itself (the refresh passes it)
			List<T> newData = new ArrayList<T>(data);
			// The adapter is not notified here; after a refresh, the update task's onPostExecute
			// does it.
			this.listData.clear();
			this.listData.addAll(newData);
			boolSuccess = true;
		}
		return boolSuccess;
	}
	public abstract void onPreExecuteUpdateList();
    public abstract void onPostExecuteUpdateList();
    
    public void add(T newObj){
    	listData.add(newObj);
    	listAdapter.notifyDataSetChanged();
    }
    
    public void addAll(List<T> data){
    	listData.addAll(data);
    	listAdapter.notifyDataSetChanged(); 
    }
    
    /**
     * No copy is taken first, so passing listData itself clears it and then adds nothing, leaving
     * it empty.
     */
    public void setListData(List<T> data){
    	this.listData.clear();
    	this.listData.addAll(data);
    	listAdapter.notifyDataSetChanged();
    }
    
    public void clearListData(){
    	this.listData.clear();
    	listAdapter.notifyDataSetChanged();
    }
    
    public boolean backUpListData(){
    	boolean boolSuccess;
    	if (listData == null)
    		boolSuccess = false;
    	else{
    		// Taken as a new ArrayList, so later edits to listData do not change the snapshot.
    		this.backUpListData = new ArrayList<T>(listData); 
    		boolSuccess = true;
    	}
    	return boolSuccess;
    }
    
    public boolean restaureListData(){
    	boolean boolSuccess;
    	if (backUpListData == null)
    		boolSuccess = false;
    	else{
    		// The snapshot is kept, so the same state can be restored more than once.
    		setListData(backUpListData);
    		boolSuccess = true;
    	}
    	return boolSuccess;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	getListView().setOnScrollListener(new AbsListView.OnScrollListener(){
    		// Last values seen; onScrollATList fires only when one of the three changes, so
    		// repeated calls with (0, 5, 20) forward once.
    		int firstVisibleItem = 0;
    		int visibleItemCount = 0;
    		int totalItemCount = 0;
    		
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,
    				int visibleItemCount, int totalItemCount) {
    			if ((this.firstVisibleItem != firstVisibleItem) || (this.visibleItemCount != visibleItemCount) || (this.totalItemCount != totalItemCount)){
    				this.firstVisibleItem = firstVisibleItem;
    				this.visibleItemCount = visibleItemCount;
    				this.totalItemCount = totalItemCount;
    				ATListObjectFragment.this.onScrollATList(view, firstVisibleItem, visibleItemCount, totalItemCount);
    			}
    		}
    		
    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			ATListObjectFragment.this.onScrollStateChangedATList(view, scrollState);
    		}
    	});

        if (boolSetListShown)
        	setListShown(true);
    }
    
    public void executeUpdateListNext(){
		// A new task starts only if none exists or the last one finished; a call while one is
		// pending or running is ignored.
		if (updateListAsyncTask == null || updateListAsyncTask.getStatus() == AsyncTask.Status.FINISHED){
			updateListAsyncTask = new UpdateListAsyncTask();
			updateListAsyncTask.execute();		
		}
    }
    
    private class UpdateListAsyncTask extends AsyncTask<Object , Void , Boolean >{

        protected void onPreExecute(){
        	onPreExecuteUpdateList();
        }

		@Override
		protected Boolean doInBackground(Object... params) {
			// Refreshes from listData itself, so it returns true unless listData is null, which
			// happens only before init.
			return updateListData(listData);
		}
		
	    protected void onPostExecute(Boolean result){
	    	// A null or false result invalidates the adapter instead of notifying a change; the
	    	// post hook runs in both cases.
	    	if (result != null && result)
	    		listAdapter.notifyDataSetChanged();
	    	else
	    		listAdapter.notifyDataSetInvalidated();
	    	onPostExecuteUpdateList();
	    }
    }
    
    public ATObjectAdapter getATObjectAdapter(){
    	return listAdapter;
    }

    public void scrollMyListViewToBottom() {
		final ListView l = getListView();
		// Posted so that the selection runs after the ListView handles pending layout; with an
		// empty adapter the index is -1.
		l.post(new Runnable() {
			@Override
			public void run() {
				l.setSelection(listAdapter.getCount() - 1);
			}
		});
	}
    
    public abstract void onScrollATList(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    public abstract void onScrollStateChangedATList(AbsListView view, int scrollState);
    
    public void doLocalFilter(String searchString){
    	// Does nothing before onCreate has created the adapter.
    	if (listAdapter != null){
    		Filter filter = listAdapter.getATFilter();
    		final String fSearchString = searchString;
    		filter.filter(searchString, new Filter.FilterListener(){
				@Override
				public void onFilterComplete(int count) {
					// Runs after publishResults has replaced the list, passing the match count and
					// the original search text.
					onFinishQueryText(count, fSearchString);
				}
    		});

    	}
    }
    
    /**
     * Empty by default; subclasses override it to react to a finished filter.
     */
    public void onFinishQueryText(int newCount, String filterText){
    	
    }

}
