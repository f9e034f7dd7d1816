/*
 * Generic adapter that keeps its items in mList but hands each row's creation to an ItemRenderer,
 * passing it the item rather than the position.
 */
package com.calbedor.club.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.listitem.ItemRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows an ItemRenderer builds; the items, count and lookups are
 * ArrayListAdapter's (no activity: the renderer inflates the rows).
 */
public class ItemListAdapter<T> extends ArrayListAdapter<T> {

	private final ItemRenderer renderer;

	public ItemListAdapter(ItemRenderer renderer) {
		// mContext stays null, so no code here may use the activity.
		super(null);
		this.renderer = renderer;
	}

	public void setItems(List<T> items) {
		// Copies the items before setList, so the caller may change its own list afterwards.
		setList(new ArrayList<T>(items));
	}

	public void clear() {
		// Neither clear nor removeItem notifies the list; the rows on screen change only after
		// notifyDataSetChanged.
		mList.clear();
	}

	public void removeItem(int position) {
		mList.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return renderer.getView(mList.get(position), convertView, parent);
	}
}
