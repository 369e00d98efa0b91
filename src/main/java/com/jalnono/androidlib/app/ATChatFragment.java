/*
 * Abstract list fragment that shows chat messages through an ATChatMessageAdapter and loads them
 * off the UI thread. onCreate builds the message list and hands that same list to the adapter, so
 * add and a finished load change what the list shows. onStart starts a load, with at most one
 * running at a time. The task calls the subclass's getListChatMessages in the background and runs
 * the two hook methods before and after it on the UI thread. Scroll callbacks only log.
 */
package com.jalnono.androidlib.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalnono.R;
import com.jalnono.androidlib.modele.ATChatMessage;

import java.util.ArrayList;
import java.util.List;

abstract public class ATChatFragment extends ATListFragment implements
		ATChatMessageAdapter.ATIImageDownloader, AbsListView.OnScrollListener {

	private static final String LOG_TAG = "ATChatFragment";

	/**
	 * Same object the adapter holds, so it is changed only on the UI thread and each change is
	 * followed by a notify call.
	 */
	private ArrayList<ATChatMessage> listChat;
	private ATChatMessageAdapter chatAdapter;
	private ChatMessagesAsyncTask chatAsyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listChat = new ArrayList<ATChatMessage>();
		chatAdapter = new ATChatMessageAdapter(getActivity(),
				R.layout.messages_liste_conversation, listChat);
		// The adapter calls back here for remote users' photos; the concrete subclass supplies
		// downloadImage.
		chatAdapter.setImageDownloader(this);

		// Adapter pour le fonctionnement de la liste
		setListAdapter(chatAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start; if a load is still pending or running, executeGetConversation
		// does nothing.
		this.executeGetConversation();
	}

	public void add(ATChatMessage e) {
		listChat.add(e);
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setOnScrollListener(this);
	}

	public void scrollMyListViewToBottom() {
		final ListView listView = getListView();
		// Posting defers the selection until the list view runs its queue, after any pending
		// layout. With 12 messages it selects position 11; with none, position -1.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(chatAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * REFRESH APPELS
	 */
	public void executeGetConversation() {
		// A call made while a task is pending or running is dropped, not queued.
		if (chatAsyncTask == null
				|| chatAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			chatAsyncTask = new ChatMessagesAsyncTask();
			chatAsyncTask.execute();
		}
	}

	private class ChatMessagesAsyncTask extends
			AsyncTask<Object, Void, Boolean> {

		/**
		 * Written in doInBackground and read in onPostExecute only when the result is true.
		 */
		private List<? extends ATChatMessage> loaded;

		@Override
		protected void onPreExecute() {
			onPreExecuteLoadChatMessages();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			List<? extends ATChatMessage> listMaps;
			try {
				listMaps = getListChatMessages();
				if (listMaps == null) {
					return false;
				}
			} catch (Exception e) {
				// A cancelled task skips onPostExecute; onCancelled ends the load as a failure.
				this.cancel(true);
				Log.d(LOG_TAG,
						"UpdateListAsyncTask - doInBackground : "
								+ e.getMessage());
				return false;
			}
			// The list is replaced only after a non-null result arrives, on the UI thread.
			loaded = listMaps;
			return true;
		}

		@Override
		protected void onCancelled() {
			// Sends cancellation down the failure path, so onPostExecuteLoadChatMessages still
			// follows onPreExecuteLoadChatMessages.
			onPostExecute(false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				listChat.clear();
				listChat.addAll(loaded);
				chatAdapter.notifyDataSetChanged();
			} else {
				// On failure listChat keeps its previous messages.
				chatAdapter.notifyDataSetInvalidated();
			}
			onPostExecuteLoadChatMessages();
		}
	}

	/* SCROLL LISTENER */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			Log.d("tagdev", "idle");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Log.d("tagdev", "scroll");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			Log.d("tagdev", "fling");
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first 10, visible 5, total 18 gives 10 + 10 = 20 > 18, so it logs. Nothing is
		// loaded here.
		boolean executeUpdateListNext = (firstVisibleItem + visibleItemCount * 2 > totalItemCount);
		if (executeUpdateListNext) {
			Log.d("executeUpdateListNext", "firstVisibleItem : "
					+ firstVisibleItem + "visibleItemCount : "
					+ visibleItemCount + "totalItemCount : " + totalItemCount);
		}
	}

	public abstract List<? extends ATChatMessage> getListChatMessages();

	public abstract void onPreExecuteLoadChatMessages();

	public abstract void onPostExecuteLoadChatMessages();

}
