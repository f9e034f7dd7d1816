/*
 * Wraps a content adapter and puts one header row before each section. sections lists each name
 * with its count of content rows, and locate maps a list position to a section and an offset in
 * it. Headers are disabled rows of view type 0. Content rows are enabled rows of type 1, and their
 * positions are shifted back before going to the content adapter. As the list's scroll listener,
 * it asks PinnedHeaderAFListView to redraw the pinned header for the first visible row.
 */
package com.calbedor.club.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.PinnedHeaderAFListView;
import com.calbedor.club.ListAdapter.AbstractPinnedHeaderAdapter;
import com.calbedor.club.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a content adapter in sections, each opened by a header row with the section's name
 * (sections: name and number of rows, in order); the list's pinned header shows the top row's section.
 */
public class SectionAdapter extends AbstractPinnedHeaderAdapter {

	private final Context context;
	private BaseAdapter contentAdapter;
	/**
	 * The counts must match the content adapter: their sum is the number of content rows it
	 * serves.
	 */
	public List<Pair<String, Integer>> sections = new ArrayList<Pair<String, Integer>>();

	public SectionAdapter(Context context) {
		this.context = context;
	}

	public void addSection(String name, int count) {
		sections.add(new Pair<String, Integer>(name, count));
	}

	public void setContentAdapter(BaseAdapter contentAdapter) {
		this.contentAdapter = contentAdapter;
	}

	/** The section of a row and the row's place in it, 0 being its header. */
	private int[] locate(int position) {
		// Example with sections (A,2),(B,3): rows 0 to 2 are A's header and two items, and rows 3
		// to 6 are B's. locate(4): 4 > 2, so 4 - 3 = 1 in section 1, giving {1,1}; locate(2) gives
		// {0,2}.
		int section = 0;
		// The loop never steps past the last section, so a position beyond the total lands there
		// with a large offset.
		for (; section < sections.size() - 1 && position > sections.get(section).second; section++)
			position -= sections.get(section).second + 1;
		return new int[] { section, position };
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Pair<String, Integer> section : sections)
			count += section.second + 1;
		return count;
	}

	/** A header row's section name, or the content item (rows before it less the headers). */
	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		// Subtracting at[0] + 1 removes every header up to and including this section's: position
		// 4 above becomes content index 2, which is B's first item.
		return at[1] == 0 ? sections.get(at[0]).first : contentAdapter.getItem(position - at[0] - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Offset 0 is a header, so headers cannot be tapped; getPinnedHeaderState also reads this
		// to find the next header.
		return locate(position)[1] != 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Tells the list that some rows are disabled, so it checks isEnabled row by row.
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep the list from handing a header view to the content adapter, or a
		// content view to the header code.
		return isEnabled(position) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] != 0)
			return contentAdapter.getView(position - at[0] - 1, convertView, parent);
		TextView header = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.group_list_header, parent, false));
		header.setText(sections.get(at[0]).first);
		return header;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		((TextView) header).setText(sections.get(locate(position)[0]).first);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderAFListView has a pinned header to update; other lists are ignored.
		if (view instanceof PinnedHeaderAFListView)
			((PinnedHeaderAFListView) view).configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
