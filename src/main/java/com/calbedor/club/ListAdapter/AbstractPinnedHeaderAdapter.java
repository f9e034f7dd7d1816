/*
 * Base adapter for grouped lists whose group headers are the disabled rows. getPinnedHeaderState
 * reads isEnabled on the row below to choose how the floating header is drawn, and
 * configurePinnedHeader lets a subclass fill that header.
 */
package com.calbedor.club.ListAdapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Base of the grouped adapters shown in a PinnedHeaderAFListView: the group header rows are the
 * disabled rows; tells the list whether its pinned header is hidden, shown, or pushed up by the
 * next group's header row, and fills the pinned header for a row; it hears the list's scrolling.
 */
public abstract class AbstractPinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		// A disabled next row is the next header, so it pushes the pinned one up. Example: content
		// row 5 followed by header row 6 gives PUSHED_UP.
		return isEnabled(position + 1) ? PINNED_HEADER_VISIBLE : PINNED_HEADER_PUSHED_UP;
	}

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
