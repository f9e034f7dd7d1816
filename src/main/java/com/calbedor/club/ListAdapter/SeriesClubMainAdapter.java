/*
 * Merges section headers and a child SeriesClubAdapter into one flat list. Each section takes one
 * header position followed by its items. getItem, getView and getItemViewType walk the sections in
 * insertion order, subtracting each section's span until the position falls inside one. Positions
 * and views come from the sections map filled by addSection, while the SectionIndexer methods and
 * the pinned header text read mAll, which is assigned from outside; both must list the same
 * sections in the same order. addChildAdatper must be called before any item is requested.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.PinnedHeaderAFListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SeriesClubMainAdapter extends AbstractPinnedHeaderAdapter
		implements SectionIndexer, AbsListView.OnScrollListener {

	private SeriesClubAdapter seriesClubAdapter;
	private String[] mSections;
	public final SeparateHeaderAdapter headers;
	/**
	 * LinkedHashMap keeps sections in the order they were added; adding an existing name replaces
	 * its count but keeps its place.
	 */
	public final Map<String, Integer> sections = new LinkedHashMap<String, Integer>();
	public static final int TYPE_SECTION_HEADER = 0;
	public int selectItem;
	public ArrayList<Pair<String, Integer>> mAll;

	public SeriesClubMainAdapter(Context context) {

		headers = new SeparateHeaderAdapter((Activity) context);
	}

	/**
	 * Every walk below treats the stored value as the section's item count, so a section with 3
	 * items spans 4 positions.
	 */
	public void addSection(String section, int headerPosition) {
		headers.add(section);
		sections.put(section, headerPosition);
	}

	public void addChildAdatper(SeriesClubAdapter seriesClubAdapter) {
		this.seriesClubAdapter = seriesClubAdapter;
	}

	/**
	 * Returns the section name for a header position, or the child's item with headers skipped.
	 * With A=2 and B=3, position 4 gives position 1 and offset 2 after A, then child index
	 * 1+2-1=2.
	 */
	@Override
	public Object getItem(int position) {
		int offset = 0;
		for (Object section : sections.keySet()) {
			sections.get(section);
			int size = sections.get(section) + 1;
			if (position == 0)
				return (section);
			if (position < size)
				return (seriesClubAdapter.getItem(position + offset - 1));

			// otherwise jump into next header
			position -= size;
			offset += size - 1;
		}
		return null;
	}

	/**
	 * Gives the position relative to its own section, with 0 for the header; with A=2 and B=3,
	 * position 4 gives 1. Positions past the end give 0.
	 */
	public int getItemIndex(int position) {

		for (Object section : sections.keySet()) {
			int size = sections.get(section) + 1;
			if (position == 0 || position < size)
				return position;

			// otherwise jump into next header
			position -= size;
		}
		return 0;
	}

	@Override
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		// With A=2 and B=3 this totals 3+4=7.
		for (int i : sections.values())
			total += i + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Returns TYPE_SECTION_HEADER for headers, 1 for items and -1 past the end, matching the two
	 * view types declared above.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : sections.keySet()) {
			int size = sections.get(section) + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return 1;

			// otherwise jump into next section
			position -= size;
			type += sections.get(section);
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers report disabled, so the list does not treat them as clickable.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		int offset = 0;
		// sectionnum indexes the headers adapter, so its entries must be in the same order as the
		// sections map.
		for (Object section : sections.keySet()) {
			int size = sections.get(section) + 1;
			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size)
				return seriesClubAdapter.getView(position + offset - 1,
						convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
			offset += size - 1;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The pinned header view must be a TextView. Its text is the mAll name at the section that
		// getSectionForPosition finds.
		TextView sectionHeader = (TextView) header;
		sectionHeader.setText(((String[]) getSections())[getSectionForPosition(position)]);
	}

	/**
	 * This reads mAll, not sections, so mAll must be set first. The requested section is clamped
	 * to 0 through size - 1. Each section before the requested one adds its count plus one, for
	 * its header.
	 */
	public int getPositionForSection(int section) {

		if (section < 0) {
			section = 0;
		}
		int count = mAll.size();
		if (section >= count) {
			section = count - 1;
		}
		int c = 0;

		for (int i = 0; i < count; i++) {
			if (section == i) {
				return c;
			}
			int counts = (mAll.get(i).second) + 1;

			c += counts;
		}
		// Reached only when mAll is empty: section is then clamped to -1 and the loop never runs.
		c = 0;
		return c;
	}

	/**
	 * While the position is below the first section's count, spans are counts without headers;
	 * otherwise each span adds one. With mAll [(A,2),(B,3)], position 1 gives 0, position 4 gives
	 * 1 (A covers 0–2, B covers 3–6), and position 7 gives -1.
	 */
	public int getSectionForPosition(int position) {

		int c = 0;
		for (int i = 0; i < mAll.size(); i++) {

			Pair<String, Integer> pair = mAll.get(i);
			int size = 0;
			if (position < mAll.get(0).second) {
				size = pair.second;
			} else
				size = pair.second + 1;

			if (position >= c && position < c + size) {
				return i;
			} else {
				c += size;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// The names are built from mAll on the first call and cached, so later changes to mAll do
		// not appear here.
		if (mSections == null) {
			int size = mAll.size();
			mSections = new String[size];
			for (int i = 0; i < size; i++) {
				mSections[i] = mAll.get(i).first;
			}
			return mSections;
		} else {
			return mSections;
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The pinned header is updated on every scroll callback from the first visible position.
		if (view instanceof PinnedHeaderAFListView) {
			((PinnedHeaderAFListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
