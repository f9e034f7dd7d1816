/*
 * A ListView that loads pages from a ListDataSource and shows the paging state in a footer it adds
 * to itself. A load starts when the footer scrolls into view, when the list is overscrolled at its
 * end, or when the footer is tapped. Each of these sets loading and runs LoadMoreTask, which calls
 * loadMore on a worker thread and posts its outcome to TopicListHandler on the view's thread. A
 * pull on the bound TopicListPullView, or startRefresh, runs RefreshTask the same way and closes
 * the pull header when it ends. updateFooter reads currentPage and totalCount, which this class
 * never changes itself.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.ListDataSource;
import com.calbedor.club.widget.TopicListPullView.RefreshListener;

import java.util.List;

public class TopicListListView extends ListView implements OnScrollListener,
		RefreshListener {
	/**
	 * TopicListHandler compares msg.what against the literals 0, 1 and 2, so these values have to
	 * stay in step with it.
	 */
	private final int MSG_START_LOAD = 0;
	private final int MSG_END_LOAD = 1;
	private final int MSG_REFRESH_DONE = 2;
	// 底部状态栏
	TextView stateText;
	private RelativeLayout footerView;
	private RelativeLayout footerLayout;
	ProgressBar loadingBar;
	// 下拉刷新控件
	public TopicListPullView pullView;
	/**
	 * Read once from the "autohome" preferences under a key built from the view id, with "刚刚" as
	 * the default. It is the text handed to the pull header when a refresh ends.
	 */
	String lastRefreshText;
	// 是否在加载中
	boolean loading;
	/**
	 * Only read in this class: updateFooter compares it with totalCount to decide whether another
	 * page can be loaded.
	 */
	public int currentPage = 1;
	public int maxPages;
	// 总数
	public int totalCount;
	public BaseAdapter adapter;
	public List items = null;
	private String emptyText = "未找到符合条件的信息";
	private int firstVisible;
	private boolean loadMoreEnabled = true;
	/**
	 * Set by updateFooter. While it is true, scrolling, overscrolling and footer taps start no
	 * load.
	 */
	private boolean noMoreData;
	// 列表项数达到该值的一半才触发加载下一页
	public int scrollThreshold = 80;
	Context context;
	// 标记项栏项目索引
	public int tabIndex;
	ListDataSource<TopicListListView> dataLoader;
	/**
	 * Built while the view is being constructed, so it binds to the constructing thread's Looper.
	 * Its messages, and with them the footer updates, run on that thread.
	 */
	Handler handler = new TopicListHandler(this);

	public TopicListListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TopicListListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TopicListListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Inflates the footer from f_item_list with the spinner hidden and the state text showing, and
	 * makes this view its own scroll listener. Both the footer and its text get click listeners,
	 * so a tap on either starts a page load.
	 */
	private void initView() {
		this.setOnScrollListener(this);
		footerView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.f_item_list, null);
		footerLayout = (RelativeLayout) footerView.findViewById(R.id.layout);
		loadingBar = (ProgressBar) footerView.findViewById(R.id.floading);
		stateText = (TextView) footerView.findViewById(R.id.loadstate);
		loadingBar.setVisibility(View.INVISIBLE);
		stateText.setVisibility(View.VISIBLE);
		addFooterView(footerView);
		// The key uses getId() as it is when initView runs, so each list id keeps its own saved
		// text.
		SharedPreferences preferences = SystemFramework.getInstance().getContext()
				.getSharedPreferences("autohome", Context.MODE_PRIVATE);
		lastRefreshText = preferences
				.getString("AFListView" + getId(), "刚刚");
		footerView.setOnClickListener(new FooterClickListener(this));
		stateText.setOnClickListener(new StateTextClickListener(this));
		applyTheme();

	}

	/**
	 * Only themeMode 0 and 1 change the footer background; any other value leaves it as it was.
	 */
	public void applyTheme() {
		if (BaseActivity.themeMode == 0) {
			footerLayout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			footerLayout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.drawable_262626));
		}
	}

	/**
	 * Must come before any load. Without it dataLoader is null, so both threads skip their work,
	 * and startRefresh dereferences pullView. Registering this list as the pull view's listener
	 * means a released pull ends in onRefresh.
	 */
	public void bindDataSource(ListDataSource<TopicListListView> dataLoader, int index,
			TopicListPullView pullView) {
		this.dataLoader = dataLoader;
		this.tabIndex = index;
		this.pullView = pullView;
		this.pullView.setOnRefreshListener(this);
	}

	public void setStateText(String text) {
		stateText.setText(text);
	}

	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
		stateText.setText(this.emptyText);
	}

	public void setLoadMoreEnabled(boolean enable) {
		loadMoreEnabled = enable;
	}

	/**
	 * Runs via the handler after every load or refresh. With totalCount 0 the footer shows
	 * emptyText. With totalCount 5 and currentPage 5 it shows the pub_data_all string. With
	 * currentPage 2 of 5 it is enabled and reads "点击查看更多". The first two cases set noMoreData,
	 * which stops further loads.
	 */
	public synchronized void updateFooter() {
		loadingBar.setVisibility(View.INVISIBLE);
		if (totalCount == 0 || currentPage >= totalCount) {
			noMoreData = true;
			footerView.setEnabled(false);
			stateText.setEnabled(false);
			stateText.setVisibility(View.VISIBLE);
			if (totalCount == 0) {
				stateText.setText(emptyText);
			} else {
				stateText.setText(context.getResources().getString(
						R.string.pub_data_all));
			}
		} else {
			noMoreData = false;
			footerView.setEnabled(true);
			stateText.setEnabled(true);
			stateText.setText("点击查看更多");
		}
	}

	/**
	 * Removes the footer only while exactly one footer is attached, so a repeated call does
	 * nothing.
	 */
	public void removeFooter() {
		if (null != footerView && getFooterViewsCount() == 1) {
			removeFooterView(footerView);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for any adapter that is not a BaseAdapter, after the
		// superclass has already taken it.
		this.adapter = (BaseAdapter) adapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Saved before the enabled check so onOverScrolled can still tell whether the list sits at
		// its top.
		firstVisible = firstVisibleItem;
		if (!loadMoreEnabled) {
			return;
		}
		// Fires when the last row, the footer, is on screen. totalItemCount counts the footer, so
		// with the default threshold of 80: 39 rows plus the footer gives 40 and can auto-load,
		// while 30 rows plus the footer gives 31 and needs a tap.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount >= scrollThreshold / 2 && !loading
				&& !noMoreData) {
			stateText.setText(context.getResources().getString(
					R.string.pub_data_loading));
			loadingBar.setVisibility(View.VISIBLE);
			loading = true;
			// 异步加载下一页
			new LoadMoreTask().start();
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// Like onScroll, this path sets loading before starting the task, so only one task runs at
		// a time. firstVisible > 0 keeps an overscroll at the top
		// of the list from loading more.
		if (loadMoreEnabled && clampedY && !noMoreData && !loading
				&& firstVisible > 0) {
			loading = true;
			new LoadMoreTask().start();
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * Calls loadMore off the UI thread between a start and an end message. Only the end message
	 * makes the handler clear loading and rebuild the footer.
	 */
	class LoadMoreTask extends Thread {
		@Override
		public void run() {
			if (dataLoader != null) {
				handler.sendEmptyMessage(MSG_START_LOAD);
				dataLoader.loadMore(TopicListListView.this);
				handler.sendEmptyMessage(MSG_END_LOAD);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		// Reached from the pull view once a released pull starts refreshing, or from startRefresh.
		// The refresh runs on its own thread and reports back with MSG_REFRESH_DONE.
		new RefreshTask().start();
	}

	/**
	 * Scrolls to the first row and opens the header in its loading state, then starts the same
	 * refresh a pull would.
	 */
	public void startRefresh() {
		setSelection(0);
		pullView.startRefreshing();
		onRefresh();
	}

	class RefreshTask extends Thread {
		@Override
		public void run() {
			super.run();
			if (dataLoader != null) {
				dataLoader.refresh(TopicListListView.this);
				handler.sendEmptyMessage(MSG_REFRESH_DONE);
			}
		}
	}

	/**
	 * The load threads' reports on the UI thread: 1 a page came, 2 a refresh ended (the pull header
	 * closes with the last refresh time).
	 */
	static class TopicListHandler extends Handler {
		private final TopicListListView list;

		TopicListHandler(TopicListListView list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			// The start message changes nothing. Both end messages clear loading and rebuild the
			// footer.
			if (msg.what == 0)
				return;
			list.loading = false;
			list.updateFooter();
			if (msg.what == 2)
				list.pullView.finishRefresh(list.lastRefreshText);
		}
	}

	/** Loads the next page when the footer is tapped, unless all is shown or a load is running. */
	static class FooterClickListener implements View.OnClickListener {
		final TopicListListView list;

		FooterClickListener(TopicListListView list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			if (list.loadMoreEnabled && !list.loading && !list.noMoreData) {
				list.stateText.setText(list.context.getResources().getString(R.string.pub_data_loading));
				list.loadingBar.setVisibility(View.VISIBLE);
				// Set here on the UI thread before the thread starts, so a quick second tap finds
				// it already true.
				list.loading = true;
				list.new LoadMoreTask().start();
			}
		}
	}

	/** The same for a tap on the footer's text. */
	static class StateTextClickListener extends FooterClickListener {
		StateTextClickListener(TopicListListView list) {
			super(list);
		}
	}
}
