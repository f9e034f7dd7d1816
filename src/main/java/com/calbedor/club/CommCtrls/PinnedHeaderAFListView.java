package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.calbedor.club.ListAdapter.AbstractPinnedHeaderAdapter;

/**
 * An AFListView3 (pull to refresh, load more) of grouped rows whose current group header stays
 * pinned at the top of the list; its AbstractPinnedHeaderAdapter fills the header and hears the
 * list's scrolling.
 */
public class PinnedHeaderAFListView extends AFListView3 {
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public PinnedHeaderAFListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (adapter instanceof OnScrollListener) {
			((OnScrollListener) adapter).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Shows the header of the group of the given row at the top, pushed up by as much as the
	 * next group's header row overlaps it.
	 */
	public void configureHeaderView(int position) {
		if (headerView == null || !(adapter instanceof AbstractPinnedHeaderAdapter)) {
			return;
		}
		AbstractPinnedHeaderAdapter headerAdapter = (AbstractPinnedHeaderAdapter) adapter;
		int state = headerAdapter.getPinnedHeaderState(position);
		headerVisible = state != AbstractPinnedHeaderAdapter.PINNED_HEADER_GONE;
		if (!headerVisible) {
			return;
		}
		View firstView = getChildAt(0);
		int y = 0;
		if (state == AbstractPinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP && firstView != null) {
			y = Math.min(firstView.getBottom() - headerHeight, 0);
		}
		headerAdapter.configurePinnedHeader(headerView, position, 255);
		if (headerView.getTop() != y) {
			headerView.layout(0, y, headerWidth, headerHeight + y);
		}
	}
}
