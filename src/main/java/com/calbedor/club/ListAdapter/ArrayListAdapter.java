/*
 * Keeps items in mList, which getCount, getItem and subclasses' getView read by position; setList
 * takes the caller's list itself, without copying, and redraws.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: a list of items shown in an activity's rows; subclasses build the
 * rows.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mContext;

	public ArrayList<T> mList = new ArrayList<T>();

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	public void setList(ArrayList<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they change whenever rows are added or removed.
		return position;
	}
}
