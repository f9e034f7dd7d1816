/*
 * Paged list that appends pages through a bound ListDataSource and shows progress in a clickable
 * footer. A load can start from a click on the footer or its text, from scrolling the last row
 * into view, or from a vertical overscroll. Each trigger sets loading and runs dataSource.loadMore
 * on a LoadMoreTask thread. That thread posts msgLoadEnd to handler, which clears loading and
 * calls onLoadFinished to restyle the footer from pageCount, currentPage and totalCount.
 * Pull-to-refresh comes from the SystemMessagePullView given to bindDataSource: its onRefresh runs
 * dataSource.refresh on a RefreshTask, and msgRefresh then closes the header.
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
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.data.ListDataSource;

import java.util.List;

public class SystemMessageListView extends ListView implements AbsListView.OnScrollListener, SystemMessagePullView.OnRefreshListener {

	public SystemMessagePullView pullView;
	private RelativeLayout footerView;
	private RelativeLayout footerContent;
	ProgressBar loadingBar;
	TextView stateText;
	boolean loading;
	Context context;
	private int firstVisible;
	private boolean hasMore = true; // 有下一页
	private boolean exhausted; // 所有页都加载完毕
	String refreshKey;

	/**
	 * Message codes for handler; msgLoadStart is sent before each loadMore but handled as a no-op.
	 */
	private final int msgLoadStart = 0;
	private final int msgLoadEnd = 1;
	private final int msgRefresh = 2;

	/**
	 * Null until bindDataSource is called; both task threads skip their work while it is null.
	 */
	ListDataSource<SystemMessageListView> dataSource;
	public BaseAdapter adapter;
	/**
	 * Paging counters that onLoadFinished reads; this class never writes pageCount or totalCount,
	 * and it only gives currentPage its starting value of 1.
	 */
	public int pageCount;
	public int currentPage = 1;
	public int pageSize = 20;
	public int totalCount;
	public int lastPosition;

	public List items = null;
	private String emptyText = "未找到符合条件的信息";

	public SystemMessageListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SystemMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SystemMessageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		setOnScrollListener(this);
		// The footer is inflated and added once here, which is why removeFooter expects a footer
		// count of exactly 1.
		footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.f_item_list, null);
		footerContent = (RelativeLayout) footerView.findViewById(R.id.layout);
		loadingBar = (ProgressBar) footerView.findViewById(R.id.floading);
		stateText = (TextView) footerView.findViewById(R.id.loadstate);
		loadingBar.setVisibility(View.INVISIBLE);
		stateText.setVisibility(View.VISIBLE);
		addFooterView(footerView);
		SharedPreferences preferences = SystemFramework.getInstance().getContext().getSharedPreferences("autohome",
				Context.MODE_PRIVATE);
		// The stored key includes getId() as it is during construction; the value becomes
		// refreshKey, which is passed to pullView.finishRefresh after each refresh.
		refreshKey = preferences.getString("AFListView"+getId(), "刚刚");
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three triggers check the same guards and set loading before the thread
				// starts, so they start no second LoadMoreTask until msgLoadEnd clears the flag.
				if (hasMore && !loading && !exhausted) {
					stateText.setText(SystemMessageListView.this.context.getResources().getString(R.string.pub_data_loading));
					loadingBar.setVisibility(View.VISIBLE);
					loading = true;
					new LoadMoreTask().start();
				}
			}
		});

		// Duplicates the footer click, so a tap on the text itself also starts a load.
		stateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasMore && !loading && !exhausted) {
					stateText.setText(SystemMessageListView.this.context.getResources().getString(R.string.pub_data_loading));
					loadingBar.setVisibility(View.VISIBLE);
					loading = true;
					new LoadMoreTask().start();
				}
			}
		});
		updateBackground();
	}

	/**
	 * Theme modes other than 0 and 1 leave the footer background unchanged.
	 */
	public void updateBackground() {
		if (BaseActivity.themeMode == 0) {
			footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
		}
	}

	/**
	 * Registers this view as the pull view's OnRefreshListener; lastPosition is only stored.
	 */
	public void bindDataSource(ListDataSource<SystemMessageListView> dataSource, int lastPosition, SystemMessagePullView pullView) {
		this.dataSource = dataSource;
		this.lastPosition = lastPosition;
		this.pullView = pullView;
		this.pullView.setListener(this);
	}

	public void setFooterText(String text) {
		stateText.setText(text);
	}

	/**
	 * Stored so that onLoadFinished can show it again whenever pageCount is 0.
	 */
	public void setEmptyText(String text) {
		emptyText = text;
		stateText.setText(emptyText);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * Runs on the handler's thread after each load or refresh. Example: with pageCount 3 and
	 * currentPage 3, the list is exhausted and the footer is disabled; it is hidden if totalCount
	 * fits in PageConfig.PAGE_SIZE, otherwise it shows the all-loaded text. With currentPage 2 of
	 * 3, the footer is re-enabled for another load.
	 */
	public synchronized void onLoadFinished() {
		loadingBar.setVisibility(View.INVISIBLE);
		if (pageCount == 0 || currentPage >= pageCount) {
			exhausted = true;
			footerView.setEnabled(false);
			stateText.setEnabled(false);
			footerView.setVisibility(View.VISIBLE);
			stateText.setVisibility(View.VISIBLE);
			if (pageCount == 0) {
				stateText.setText(emptyText);
			} else {
				if (totalCount <= PageConfig.PAGE_SIZE)
					footerView.setVisibility(View.GONE);
				else
					stateText.setText(context.getResources().getString(R.string.pub_data_all));
			}
		} else {
			exhausted = false;
			footerView.setVisibility(View.VISIBLE);
			footerView.setEnabled(true);
			stateText.setEnabled(true);
			stateText.setText("点击查看更多");
		}
	}

	/**
	 * Removes the footer only when exactly one footer is attached.
	 */
	public void removeFooter() {
		if (footerView != null && getFooterViewsCount() == 1)
			removeFooterView(footerView);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast requires a BaseAdapter; any other ListAdapter throws ClassCastException after
		// super has already taken it.
		this.adapter = (BaseAdapter) adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for onOverScrolled, which ignores overscrolls while the first row is at position 0.
		this.firstVisible = firstVisibleItem;
		// Fires when the last row, footer included, is in view and the list has at least pageSize
		// / 2 rows. With pageSize 20, 8 items plus the footer make 9 rows, below the threshold of
		// 10, so the list never auto-loads.
		if (hasMore && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= pageSize / 2 && !loading
				&& !exhausted) {
			stateText.setText(SystemMessageListView.this.context.getResources().getString(R.string.pub_data_loading));
			loadingBar.setVisibility(View.VISIBLE);
			loading = true;
			new LoadMoreTask().start();
		}
	}

	class LoadMoreTask extends Thread {
		@Override
		public void run() {
			if (dataSource != null) {
				// Results go back through handler so the footer is updated on the handler's
				// thread, not on this worker.
				handler.sendEmptyMessage(msgLoadStart);
				dataSource.loadMore(SystemMessageListView.this);
				handler.sendEmptyMessage(msgLoadEnd);
			}
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// Like the other triggers, this one sets loading before the thread starts, so a second
		// overscroll before msgLoadEnd cannot start another task.
		if (hasMore && clampedY && !exhausted && !loading && firstVisible > 0) {
			loading = true;
			new LoadMoreTask().start();
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * Built with the no-argument constructor, so it is tied to the Looper of the thread that
	 * constructs the view; loading is cleared and the footer restyled there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgLoadStart:
				break;
			case msgLoadEnd:
				loading = false;
				onLoadFinished();
				break;
			// After a refresh the footer is recomputed as it is for a page load, then the pull
			// header scrolls back using refreshKey as its last-refresh text.
			case msgRefresh:
				loading = false;
				onLoadFinished();
				pullView.finishRefresh(refreshKey);
				break;
			}
		}
	};

	class RefreshTask extends Thread {
		@Override
		public void run() {
			super.run();
			if (dataSource != null) {
				dataSource.refresh(SystemMessageListView.this);
				handler.sendEmptyMessage(msgRefresh);
			}
		}
	}

	@Override
	public void onRefresh() {
		new RefreshTask().start();
	}

	/**
	 * Programmatic refresh: jump to the top, show the header open in its loading form, then take
	 * the same path as a pull.
	 */
	public void refresh() {
		setSelection(0);
		pullView.startRefresh();
		onRefresh();
	}

}
