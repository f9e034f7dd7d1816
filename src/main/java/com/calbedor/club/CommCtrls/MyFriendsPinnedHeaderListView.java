/*
 * A list that draws one extra header view pinned over its top edge, filled and placed through an
 * AbstractPinnedHeaderAdapter. setAdapter makes that adapter the list's scroll listener as well.
 * onMeasure and onLayout size the header and put it at the top, then configureHeaderView asks the
 * adapter for a state for the first visible position and hides, shows or shifts the header.
 * dispatchDraw paints the header after the rows so it covers them.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.calbedor.club.ListAdapter.AbstractPinnedHeaderAdapter;
import com.calbedor.club.widget.MyFriendsListView;

/**
 * 悬浮表头列表控件
 * 
 */
public class MyFriendsPinnedHeaderListView extends MyFriendsListView {
	private AbstractPinnedHeaderAdapter headerAdapter; // 表头适配器
	private View headerView; // 表头视图
	
	/**
	 * CONSTRUCTOR
	 * 
	 * @param context
	 */
	public MyFriendsPinnedHeaderListView(Context context) {
		super(context);
	}

	public MyFriendsPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFriendsPinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// 表头宽度
	private int headerWidth;

	// 表头高度
	private int headerHeight;

	// 表头可见标记
	private boolean headerVisible;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not added as a child, so it is measured here with the list's own
			// measure specs and its size is cached for layout.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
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
	public void setAdapter(ListAdapter adapter) {
		// Only AbstractPinnedHeaderAdapter is accepted, since it supplies both the header state and the
		// scroll callbacks.
		if (!(adapter instanceof AbstractPinnedHeaderAdapter)) {
			throw new IllegalArgumentException(AbstractPinnedHeaderAdapter.class
					.getSimpleName() + " must use adapter of type "
					+ AbstractPinnedHeaderAdapter.class.getSimpleName());
		}
		// Detaches the previous adapter's scroll listener before the new adapter takes its place;
		// a rejected adapter has already thrown, so no state changes.
		if (headerAdapter != null) {
			setOnScrollListener(null);
		}
		this.headerAdapter = (AbstractPinnedHeaderAdapter) adapter;
		setOnScrollListener((AbstractPinnedHeaderAdapter) adapter);
		super.setAdapter(adapter);
	}

	public void setHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			// Fading edges are turned off while a header is set, and requestLayout makes onMeasure
			// and onLayout size and place it.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * 配置悬浮表头位置
	 * 
	 * @param position
	 *            列表项索引
	 */
	public void configureHeaderView(int position) {
		if (headerView != null) {
			// States 0, 1 and 2 mean hidden, pinned at the top, and pushed up; any other value
			// leaves headerVisible as it was.
			switch (headerAdapter.getPinnedHeaderState(position)) {
			case 0: { // 表头隐藏
				headerVisible = false;
				break;
			}

			case 1: { // 表头可见
				headerAdapter.configurePinnedHeader(headerView, position, 255);
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
				headerVisible = true;
				break;
			}

			case 2: { // 表头被上推
				View firstView = getChildAt(0);
				// With no rows on screen the header's visibility is left unchanged.
				if (firstView != null) {
					int bottom = firstView.getBottom();
					// This local uses the header's laid-out height, while the layout call below
					// uses the measured height kept in the field.
					int headerHeight = headerView.getHeight();
					int y;
					// Shifts the header up by the overlap: with the first row's bottom at 30 and a
					// 50 px header, y = -20 and only the header's lower 30 px show; once that
					// bottom reaches 50 or more the header stays at 0.
					if (bottom < headerHeight) {
						y = (bottom - headerHeight);
					} else {
						y = 0;
					}
					headerAdapter.configurePinnedHeader(headerView, position, 255);
					if (headerView.getTop() != y) {
						headerView.layout(0, y, headerWidth, this.headerHeight + y);
					}
					headerVisible = true;
				}
				break;
			}
			}
		}
	}
}
