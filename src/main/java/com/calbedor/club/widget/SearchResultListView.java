/*
 * A ListView that pages in results from a ListDataSource2 on background threads, shows a footer
 * with the load state, and draws a pinned section header over its rows. Reaching the bottom,
 * over-scrolling or tapping the footer each start a LoadMoreThread; the thread calls the loader
 * and posts messages that ListViewHandler handles on the UI thread, advancing currentPage and
 * redrawing the footer. The shared flags isLoading and isEnd gate every new load. Refreshes go
 * through the SearchResultPullView given to setupLoader, which must be called before refresh()
 * because the handler and refresh() dereference loader and pullView.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.ListDataSource2;
import com.calbedor.club.util.Logger;

public class SearchResultListView extends ListView implements
		AbsListView.OnScrollListener, SearchResultPullView.PullListener {

	/**
	 * Alpha used for the pinned header whenever it is not fading out.
	 */
	private static final int OPAQUE_ALPHA = 255;

	/**
	 * Implemented by the adapter: for a first visible position it says whether the pinned header
	 * is hidden, shown or partly pushed out, and setHeaderAlpha lets it restyle the header for
	 * that position.
	 */
	public interface HeaderAdapter {
		/**
		 * Indicates that the header should be hidden.
		 */
		int STATE_HIDDEN = 0;
		/**
		 * Indicates that the header should be shown.
		 */
		int STATE_SHOWN = 1;
		/**
		 * Indicates that the header is partly pushed out by the first visible item and fades with it.
		 */
		int STATE_PARTIAL = 2;

		int getHeaderState(int i);

		void setHeaderAlpha(View headerView, int i, int alpha);
	}

	private HeaderAdapter headerAdapter;

	/**
	 * These mirror HeaderAdapter's constants as compile-time constants, so updateHeader can use
	 * them as case labels.
	 */
	private final int stateHidden = 0;
	private final int stateShown = 1;
	private final int statePartial = 2;

	Context context;
	ListDataSource2 loader;
	Handler handler = new ListViewHandler(this);

	public int listType;

	/**
	 * Starts at 1 and is raised by the handler after each finished load; updateFooterState
	 * compares it with totalCount, so totalCount works as a page count and 0 means nothing was
	 * found.
	 */
	public int currentPage = 1;
	public int totalCount;

	public int lastItemCount;

	/**
	 * Only used in onScroll: with the default 50, scrolling to the bottom starts a load only once
	 * at least 25 items are in the list.
	 */
	public int pageSize = 50;

	/**
	 * Set by updateFooterState; while true, none of the three load triggers start a thread.
	 */
	private boolean isEnd;

	private RelativeLayout footerView;
	private RelativeLayout footerContainer;
	private String emptyText = "未找到符合条件的信息";

	TextView stateText;
	ProgressBar loadingBar;

	private boolean loadMoreEnabled = true;
	public boolean isLoading = false;
	String lastUpdateText;

	private View headerView;
	private boolean headerVisible;
	private int headerHeight;
	private int headerWidth;
	private int firstVisible;
	public SearchResultPullView pullView;

	public SearchResultListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SearchResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SearchResultListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		setOnScrollListener(this);
		initFooter();
		// The last-update text comes from shared preferences under a key built from this view's
		// id, defaulting to "刚刚"; it is handed to pullView.endRefresh after every refresh.
		lastUpdateText = SystemFramework
				.getInstance().getContext()
				.getSharedPreferences("autohome", 0)
				.getString("AFListView" + this.getId(), "刚刚");
		// Must come after initFooter, because it sets the background on footerContainer.
		updateFooterBackground();
	}

	/**
	 * The footer starts with the spinner hidden and the text shown; both the footer and its text
	 * get a listener that starts a load.
	 */
	public void initFooter() {
		footerView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.f_item_list, null);
		footerContainer = (RelativeLayout) footerView
				.findViewById(R.id.layout);
		loadingBar = (ProgressBar) footerView.findViewById(R.id.floading);
		stateText = (TextView) footerView.findViewById(R.id.loadstate);

		loadingBar.setVisibility(View.INVISIBLE);
		stateText.setVisibility(View.VISIBLE);

		addFooterView(footerView);
		footerView.setOnClickListener(new FooterClickListener(this));
		stateText.setOnClickListener(new StateTextClickListener(this));
	}

	public void updateFooterBackground() {
		// Only themeMode 0 and 1 set a background; any other value leaves the footer's background
		// as it was.
		if (BaseActivity.themeMode == 0) {
			footerContainer.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			footerContainer.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.drawable_262626));
		}
	}

	/**
	 * Registers this list as the pull listener, so a finished pull animation calls onRefresh here.
	 */
	public void setupLoader(ListDataSource2 loader, int listType,
			SearchResultPullView pl_tool_bar) {
		this.loader = loader;
		this.listType = listType;
		this.pullView = pl_tool_bar;
		this.pullView.setPullListener(SearchResultListView.this);
	}

	public void setStateText(String text) {
		stateText.setText(text);
	}

	/**
	 * The text is shown at once and reused by updateFooterState whenever totalCount is 0.
	 */
	public void setEmptyText(String empty) {
		emptyText = empty;
		stateText.setText(emptyText);
	}

	public void setLoadMoreEnabled(boolean pLoadMoreEnabled) {
		loadMoreEnabled = pLoadMoreEnabled;
	}

	/**
	 * The footer is shown on every call. Loading continues only while currentPage is below
	 * totalCount and totalCount is nonzero; totalCount 0 shows emptyText, otherwise the "all
	 * loaded" string.
	 */
	public synchronized void updateFooterState() {
		loadingBar.setVisibility(View.INVISIBLE);
		footerView.setVisibility(View.VISIBLE);
		// Example: totalCount 3 and currentPage 1 offer "more"; after two loads currentPage is 3,
		// so the else branch shows the all-loaded string.
		if (totalCount != 0 && currentPage < totalCount) {
			isEnd = false;
			footerView.setEnabled(true);
			stateText.setEnabled(true);
			stateText.setText("点击查看更多");
		} else {
			isEnd = true;
			footerView.setEnabled(false);
			stateText.setEnabled(false);
			stateText.setVisibility(View.VISIBLE);
			if (totalCount == 0) {
				stateText.setText(emptyText);
			} else {
				stateText.setText(context
						.getResources().getString(R.string.pub_data_all));
			}
		}
	}

	/**
	 * Removes the footer only while exactly one footer view is attached.
	 */
	public void removeFooter() {
		if (footerView != null && getFooterViewsCount() == 1) {
			removeFooterView(footerView);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept for onOverScrolled, which gets no item positions of its own.
		firstVisible = firstVisibleItem;
		// Exceptions from updateHeader are swallowed, e.g. a partial state with no child laid out
		// yet.
		try {
			if (view instanceof SearchResultListView) {
				((SearchResultListView) view).updateHeader(firstVisibleItem);
			}
		} catch (Exception e) {

		}
		if (loadMoreEnabled) {
			Logger.d(SearchResultListView.class, "firstVisibleItem + visibleItemCount = totalItemCount   "
					+ firstVisibleItem + "," + visibleItemCount + "," + totalItemCount);
			// 响应滑向底部，要触发到加载的状态
			Logger.d(SearchResultListView.class, "totalItemCount >= (PAGE_SIZE / 2)   "
					+ totalItemCount + "," + (pageSize / 2));
			Logger.d(SearchResultListView.class, "mIsLoading == false   mIsEnd == false   "
					+ isLoading + "," + isEnd);
			// Example with pageSize 50: first 10 plus 15 visible equals 25 items, and 25 >= 25, so
			// a load starts; with 24 items it would not.
			if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount >= (pageSize / 2))    //到底了，且当前显示数量大于一半
					&& isLoading == false && isEnd == false) {// 未加载，未结束，才能开始加载下一页
				Logger.d(SearchResultListView.class, "LoadMore  Doing~~~");
				stateText
						.setText(context.getResources().getString(R.string.pub_data_loading));
				loadingBar.setVisibility(View.VISIBLE);
				// Set on the UI thread before the thread starts, so the many onScroll calls that
				// follow cannot start a second load.
				isLoading = true;
				new LoadMoreThread().start();
			}
		}
	}

	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		if (loadMoreEnabled && clampedY) {// 滚动列表到底部/顶部触发clampedY
			if (!isEnd && !isLoading) {
				// Requiring a first visible item past 0 keeps a clamp at the top edge from
				// starting a load.
				if (firstVisible > 0) {
					stateText
							.setText(context.getResources()
									.getString(R.string.pub_data_loading));
					loadingBar.setVisibility(View.VISIBLE);
					// isLoading blocks a second thread until the handler clears it.
					isLoading = true;
					new LoadMoreThread().start();
					Logger.d(SearchResultListView.class,"onOverScrolled");
				}
			}
		}
		// The superclass call runs in every case, whether or not a load started.
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// 加载更多线程
	class LoadMoreThread extends Thread {
		/**
		 * onLoadMore runs on this worker thread, so it must not touch views; only message 1 has a
		 * handler branch, and it does the UI work afterwards.
		 */
		public void run() {
			if (loader != null) {
				handler.sendEmptyMessage(0);
				loader.onLoadMore(SearchResultListView.this);
				handler.sendEmptyMessage(1);
			}
		}
	}

	// -----------------------------------刷新------------------------------------------------
	@Override
	public void onRefresh() {
		// Called by pullView when its release animation begins loading, and directly by refresh().
		new RefreshThread().start();
	}

	/**
	 * Scrolls to the top, opens the pull header in its refreshing state, then loads on a worker
	 * thread.
	 */
	public void refresh() {
		setSelection(0);
		pullView.startRefresh(); // tool bar
		onRefresh();
	}

	// 第一次加载完成显示数据
	class RefreshThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (loader != null) {
				// onRefreshStart runs off the UI thread; message 2 then ends the refresh on the UI
				// thread.
				loader.onRefreshStart(SearchResultListView.this);
				handler.sendEmptyMessage(2);
			}
		}
	}

	// -----------------------------------刷新------------------------------------------------
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		if (this.headerView != null) {
			// Fading edges are turned off so the pinned header is not faded at the top.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement HeaderAdapter, or this cast throws ClassCastException.
		headerAdapter = (HeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a child of the list, so it is measured here and laid out in
			// onLayout by hand.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// The header is first placed at the top; updateHeader then moves and fades it for the
			// current first item.
			headerView.layout(0, 0, headerWidth, headerHeight);
			updateHeader(getFirstVisiblePosition());
		}
	}

	public void updateHeader(int firstVisibleItem) {
		if (headerView != null) {
			int state = headerAdapter.getHeaderState(firstVisibleItem);
			int alpha = OPAQUE_ALPHA;
			int pinnedHeaderTop = 0;
			switch (state) {
			case stateHidden:
				headerVisible = false;
				break;
			case stateShown:
				headerAdapter.setHeaderAlpha(headerView, firstVisibleItem,
						alpha);
				if (headerView.getTop() != pinnedHeaderTop) {
					headerView.layout(0, pinnedHeaderTop, headerWidth,
							headerHeight + pinnedHeaderTop);
				}
				headerVisible = true;
				break;
			case statePartial:
				View firstView = getChildAt(0);
				int bottom = firstView.getBottom();
				// This local shadows the field: the fade uses the header's current height, while
				// the layout below uses the measured field.
				int headerHeight = headerView.getHeight();
				int y;
				// Example: header 40 px, first row bottom at 30 gives y = -10 and alpha 255 * 30 /
				// 40 = 191; a bottom at 40 or more leaves y 0 and full alpha.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
					alpha = OPAQUE_ALPHA * (headerHeight + y) / headerHeight;
				} else {
					y = 0;
				}
				headerAdapter.setHeaderAlpha(headerView, firstVisibleItem,
						alpha);
				if (headerView.getTop() != y) {
					headerView.layout(0, y, headerWidth, this.headerHeight + y);
				}
				headerVisible = true;
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows so it lies on top, at the position updateHeader set.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	/**
	 * The load threads' reports on the UI thread: 1 the next page came (the page count moves on and
	 * the source shows it), 2 a refresh ended (the pull header closes).
	 */
	static class ListViewHandler extends Handler {
		/**
		 * Handler() binds to the looper of the thread that builds the view, so these messages run
		 * there.
		 */
		private final SearchResultListView list;

		ListViewHandler(SearchResultListView list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The page count is raised before onLoadFinished so the loader sees the new page,
				// and isLoading is cleared before the footer is updated.
				list.currentPage++;
				list.loader.onLoadFinished(list);
				list.isLoading = false;
				list.updateFooterState();
			} else if (msg.what == 2) {
				list.loader.onRefreshEnd(list);
				list.pullView.endRefresh(list.lastUpdateText);
			}
		}
	}

	/** Loads the next page when the footer is tapped, unless all is shown or a load is running. */
	static class FooterClickListener implements OnClickListener {
		final SearchResultListView list;

		FooterClickListener(SearchResultListView list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			if (!list.isEnd && !list.isLoading) {
				list.stateText.setText(list.context.getResources().getString(R.string.pub_data_loading));
				list.loadingBar.setVisibility(View.VISIBLE);
				list.isLoading = true;
				list.new LoadMoreThread().start();
			}
		}
	}

	/** The same for a tap on the footer's text. */
	static class StateTextClickListener extends FooterClickListener {
		StateTextClickListener(SearchResultListView list) {
			super(list);
		}
	}
}
