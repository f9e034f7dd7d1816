/*
 * Extends ListView with a tappable footer and paging driven by a ListDataSource. bindLoader
 * attaches the loader and a RecommendPullView whose refresh callback is this list. More data is
 * requested when scrolling reaches the bottom, when the list overscrolls at its end, or when the
 * footer is tapped; each path sets loading before it starts a LoadMoreThread. The worker thread
 * calls the loader and then posts to ListLoadHandler. On the handler's thread, ListLoadHandler
 * clears loading and rebuilds the footer from pageIndex and totalPages, and after a refresh it
 * also closes the pull header with lastUpdateTime.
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

import java.util.List;

/**
 * 带header的列表
 */
public class RecommendListView extends ListView implements AbsListView.OnScrollListener,
		RecommendPullView.OnRefreshListener {

	/**
	 * 适配器
	 */
	public BaseAdapter adapter;
	/**
	 * 当前类型
	 */
	public int itemType;
	public int loadedCount;
	/**
	 * Read by updateFooterState together with pageIndex; 0 means nothing was loaded, and the
	 * footer then shows emptyText.
	 */
	public int totalPages;
	/**
	 * Loaded from preferences in initView and handed to the pull header each time a refresh ends.
	 */
	String lastUpdateTime;

	/**
	 * 列表头部（刷新列表）
	 */
	public RecommendPullView pullView;
	private RelativeLayout footerLayout;
	private RelativeLayout footerContent;
	ProgressBar loadProgress;
	TextView stateText;

	Context context;
	private int lastFirstVisible;
	/**
	 * Set on the UI thread before a load thread starts and cleared by ListLoadHandler, so
	 * scrolling, overscrolling and footer taps do not start a second load while one is running.
	 */
	boolean loading;
	private boolean noMoreData; // 没有更多数据
	ListDataSource<RecommendListView> loader;
	/**
	 * The handler is built during construction, so its messages run on the looper of the thread
	 * that creates the view.
	 */
	Handler handler = new ListLoadHandler(this);

	private final int STATE_IDLE = 0;
	private final int STATE_LOADING = 1;
	private final int STATE_DONE = 2;

	/**
	 * 当前页
	 */
	public int pageIndex = 1;
	/**
	 * In this class pageSize only sets the auto-load threshold in onScroll.
	 */
	public int pageSize = 50;

	/**
	 * 加载到的所有数据
	 */
	public List items = null;
	private String emptyText = "未找到符合条件的信息"; // 没有加载到任何结果，显示的信息

	private boolean hasMore = true; // 是否允许滚动自动加载

	public RecommendListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public RecommendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public RecommendListView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		this.context = context;
		initView();
	}

    private void initView() {
        // Probes by reflection whether AbsListView declares onOverScrolled; the method found is
        // not kept, and a NoSuchMethodException sets hasMore to true.
        try {
            Class clazz = null;
            try {
                clazz = Class.forName("android.widget.AbsListView");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            clazz
                    .getDeclaredMethod("onOverScrolled", int.class, int.class,
                            boolean.class, boolean.class);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            hasMore = true;
        }
        setOnScrollListener(this);

        footerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.f_item_list, null);
        footerContent = (RelativeLayout) footerLayout.findViewById(R.id.layout);
        loadProgress = (ProgressBar) footerLayout.findViewById(R.id.floading);
        stateText = (TextView) footerLayout.findViewById(R.id.loadstate);
        loadProgress.setVisibility(View.INVISIBLE);
        stateText.setVisibility(View.VISIBLE);
        // 底部栏
        addFooterView(footerLayout);

        // 读取上次更新时间
        SharedPreferences localSharedPreferences = SystemFramework.getInstance().getContext().getSharedPreferences("autohome", 0);
        // One saved time per view id; when the key is absent the default string is used.
        lastUpdateTime = localSharedPreferences.getString("AFListView" + getId(), "刚刚");

        footerLayout.setOnClickListener(new FooterTapListener(this));
        stateText.setOnClickListener(new LoadStateTapListener(this));
        updateBackground();
    }

	public void updateBackground() {
		if (BaseActivity.themeMode == 0) {
			footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
		}
	}

	/**
	 * 绑定数据加载器和下拉视图
	 */
	public void bindLoader(ListDataSource<RecommendListView> loader, int itemType, RecommendPullView pullView) {
		// Must be called before refresh(), which dereferences pullView; the list becomes the pull
		// view's refresh listener, so a released pull reaches onRefresh.
		this.loader = loader;
		this.itemType = itemType;
		this.pullView = pullView;
		this.pullView.setOnRefreshListener(this);
	}

	public void setFooterText(String text) {
		stateText.setText(text);
	}

	/**
	 * 列表为空时，显示的提示文字
	 *
	 * @param text
	 */
	public void setEmptyText(String text) {
		emptyText = text;
		stateText.setText(emptyText);
	}

	public void setHasMore(boolean more) {
		this.hasMore = more;
	}

	/**
	 * 更新页脚
	 */
	public synchronized void updateFooterState() {
		loadProgress.setVisibility(View.INVISIBLE);

		// Example: totalPages 3 and pageIndex 3 disables the footer with the all-loaded text;
		// totalPages 3 and pageIndex 1 enables it with the tap prompt; totalPages 0 shows
		// emptyText.
		if (totalPages == 0 || pageIndex >= totalPages) {
			// 没有更多数据，禁用底部栏
			noMoreData = true;
			footerLayout.setEnabled(false);
			stateText.setEnabled(false);
			stateText.setVisibility(View.VISIBLE);

			// 若是没有加载到任何数据，则显示设置好的默认文字
			if (totalPages == 0) {
				stateText.setText(emptyText);
			} else {
				stateText.setText(context.getResources().getString(R.string.pub_data_all));
			}
		} else {
			noMoreData = false;
			footerLayout.setEnabled(true);
			stateText.setEnabled(true);
			stateText.setText("点击查看更多");
		}
	}

	/**
	 * 移除页尾
	 */
	public void removeFooter() {
		// Removes the footer only while it is the sole footer view.
		if (footerLayout != null && this.getFooterViewsCount() == 1) {
			removeFooterView(footerLayout);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a BaseAdapter or null, or the cast throws ClassCastException.
		this.adapter = (BaseAdapter) adapter;
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastFirstVisible = firstVisibleItem;
		// totalItemCount counts the footer too; with pageSize 50 the bottom must be reached with
		// at least 25 items, so 20 rows plus the footer (21) never auto-load.
		if (hasMore) {
			// 数据没有填满当前窗口时不进行滚动加载
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount >= pageSize / 2 && !loading
					&& !noMoreData) {
				stateText.setText(context.getResources().getString(R.string.pub_data_loading));
				loadProgress.setVisibility(View.VISIBLE);
				loading = true;
				// 加载更多数据
				Thread thread = new LoadMoreThread();
				thread.start();
			}
		}
	}

	/**
	 * clampedY means the list is held at a vertical edge; lastFirstVisible > 0 rules out a list
	 * whose first row is still on screen, such as an overscroll at the top.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// This path sets loading so repeated overscroll events do not start overlapping threads;
		// the handler clears it when the load ends.
		if (hasMore && clampedY && !noMoreData && !loading && lastFirstVisible > 0) {
			loading = true;

			// 加载更多数据
			Thread thread = new LoadMoreThread();
			thread.start();
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
	}

	/**
	 * 刷新数据，释放下拉
	 */
	@Override
	public void onRefresh() {
		Thread t = new RefreshThread();
		t.start();
	}

	/**
	 * 滚动到顶部，并且刷新
	 */
	public void refresh() {
		// startRefresh only opens the header in its loading look; the reload itself starts through
		// onRefresh.
		setSelection(0);
		pullView.startRefresh();
		onRefresh();
	}

	/**
	 * 加载更多内容
	 *
	 */
	class LoadMoreThread extends Thread {

		@Override
		public void run() {
			if (loader != null) {
				// The handler ignores message 0; message 1, sent after loadMore returns on this
				// worker thread, clears loading and updates the footer.
				handler.sendEmptyMessage(0);
				loader.loadMore(RecommendListView.this);
				handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * 刷新线程，重新加载内容
	 *
	 */
	class RefreshThread extends Thread {

		@Override
		public void run() {
			super.run();
			if (loader != null) {

				// refresh runs on this worker thread; message 2 is sent afterwards so the header
				// can be reset on the UI thread.
				loader.refresh(RecommendListView.this);
				handler.sendEmptyMessage(2);
			}
		}

	}

	/**
	 * The load threads' reports on the UI thread: 1 a page came, 2 a refresh ended (the pull header
	 * closes with the last refresh time).
	 */
	static class ListLoadHandler extends Handler {
		private final RecommendListView list;

		ListLoadHandler(RecommendListView list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages 1 and 2 both clear loading and recompute the footer; only 2 also resets the
			// pull header.
			if (msg.what == 0)
				return;
			list.loading = false;
			list.updateFooterState();
			if (msg.what == 2)
				list.pullView.setLastRefreshTimeAndReset(list.lastUpdateTime);
		}
	}

	/** Loads the next page when the footer is tapped, unless all is shown or a load is running. */
	static class FooterTapListener implements View.OnClickListener {
		final RecommendListView list;

		FooterTapListener(RecommendListView list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// Same guard as the scroll path; loading is set before the thread starts, so a second
			// quick tap does nothing.
			if (list.hasMore && !list.loading && !list.noMoreData) {
				list.stateText.setText(list.context.getResources().getString(R.string.pub_data_loading));
				list.loadProgress.setVisibility(View.VISIBLE);
				list.loading = true;
				list.new LoadMoreThread().start();
			}
		}
	}

	/** The same for a tap on the footer's text. */
	static class LoadStateTapListener extends FooterTapListener {
		LoadStateTapListener(RecommendListView list) {
			super(list);
		}
	}
}
