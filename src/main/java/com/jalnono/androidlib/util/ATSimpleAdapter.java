/*
 * Binds each row of mData, one map per row, to a list item: getView reads the value under mFrom[i]
 * and writes it to the view with id mTo[i], offering it first to an optional ViewBinder.
 * Subclasses can replace mData, because getCount, getItem and getView all read it directly.
 */
package com.jalnono.androidlib.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter de liste de Map : la valeur de la cle mFrom[i] de chaque ligne va dans la vue mTo[i].
 * Les donnees et les cles sont accessibles aux sous-classes (filtrage).
 */
public class ATSimpleAdapter extends BaseAdapter {

	protected List<? extends Map<String, ?>> mData;
	protected ArrayList<Map<String, ?>> mUnfilteredData;
	protected int[] mTo;
	protected String[] mFrom;
	private int mResource;
	private SimpleAdapter.ViewBinder mViewBinder;
	private LayoutInflater mInflater;

	public ATSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setViewBinder(SimpleAdapter.ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old values in any view the loop below skips; attachToRoot
		// false leaves attaching the row to the ListView.
		View v = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		Map<String, ?> row = mData.get(position);
		// mFrom needs at least as many keys as mTo has ids; a missing key gives null data and an
		// empty text.
		for (int i = 0; i < mTo.length; i++) {
			View view = v.findViewById(mTo[i]);
			if (view == null) {
				continue;
			}
			Object data = row.get(mFrom[i]);
			String text = data == null ? "" : data.toString();
			if (mViewBinder != null && mViewBinder.setViewValue(view, data, text)) {
				continue;
			}
			// A CheckBox is both Checkable and a TextView: Boolean data checks it, and any other
			// value becomes its text. An ImageView only takes an Integer resource id.
			if (view instanceof Checkable && data instanceof Boolean) {
				((Checkable) view).setChecked((Boolean) data);
			} else if (view instanceof TextView) {
				((TextView) view).setText(text);
			} else if (view instanceof ImageView && data instanceof Integer) {
				((ImageView) view).setImageResource((Integer) data);
			}
		}
		return v;
	}
}
