/*
 * Adapter of group title rows: add appends to mList, and getView puts the title at that position
 * into a TextView.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;

/**
 * The group header rows of a grouped club list: one title per group, in the order added.
 */
public class SeparateHeaderAdapter extends ArrayListAdapter<String> {

	public SeparateHeaderAdapter(Activity context) {
		super(context);
	}

	/**
	 * Does not call notifyDataSetChanged, so a list already showing the adapter sees the new title
	 * only when it is next notified.
	 */
	public void add(String header) {
		mList.add(header);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only while group_list_header inflates to a TextView.
		TextView header = (TextView) convertView;
		if (header == null) {
			header = (TextView) mContext.getLayoutInflater().inflate(R.layout.group_list_header, parent, false);
		}
		header.setText(mList.get(position));
		return header;
	}
}
