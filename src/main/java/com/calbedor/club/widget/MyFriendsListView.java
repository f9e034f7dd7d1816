/*
 * Paged friends list. Reaching the end, over-scrolling at the bottom or tapping the footer runs
 * ListDataSource.loadMore on a worker thread, and a pull on the attached MyFriendsPullView runs
 * refresh the same way. Each worker posts messages to handler, which notifies the adapter,
 * recomputes the footer from currentPage and totalCount, and tells the pull view the refresh is
 * complete. The loading flag is set before a worker starts and cleared in handler, keeping
 * load-more runs from overlapping. Workers do nothing until setDataLoader supplies a loader.
 */
package com.calbedor.club.widget;

import android.content.Context;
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

public class MyFriendsListView extends ListView implements AbsListView.OnScrollListener,MyFriendsPullView.OnPullListener{
	public int pageSize;
	public int totalCount;
	public  int currentPage = 1;
	Context context;
	boolean loading;
	public int sourceType;
	private int lastFirstVisible;
	private boolean endReached;
	/**
	 * Auto load-more needs at least threshold / 2 rows, footer included; with the default 20, for
	 * example, 9 rows plus the footer qualify and 8 plus the footer don't.
	 */
	public int threshold = 20;
	ListDataSource<MyFriendsListView> dataLoader;
	public BaseAdapter adapter;
	String lastUpdateText;
	private static final int MSG_LOAD_SUCCESS = 0;
	private static final int MSG_LOAD_FINISH = 1;
	private static final int MSG_REFRESH_FINISH = 2;
	private String endText = "以上是全部好友信息";
	public MyFriendsPullView pullView;
	private boolean loadMoreEnabled = true;
	private final int STATUS_IDLE = 0;
	private final int STATUS_LOADING = 1;
	private final int STATUS_DONE = 2;
	TextView footerText;
	ProgressBar footerProgress;
	private RelativeLayout footerLayout;
	private RelativeLayout footerContent;

	public MyFriendsListView(Context context) {
		super(context);
		this.context = context;
		initFooter();
	}

	public MyFriendsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFooter();
	}

	public MyFriendsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initFooter();
	}

	private void initFooter() {

		// 检查AbsListView是否有onOverScrolled方法
		try {
			Class<?> c = null;
			try {
				c = Class.forName("android.widget.AbsListView");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			c.getDeclaredMethod(
							"onOverScrolled",
							new Class[] { int.class, int.class, boolean.class,
									boolean.class });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			loadMoreEnabled = true;
		}

		setOnScrollListener(this);

		footerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.f_item_list, null);
		footerContent = (RelativeLayout) footerLayout.findViewById(R.id.layout);
		footerProgress = (ProgressBar) footerLayout
				.findViewById(R.id.floading);
		footerText = (TextView) footerLayout.findViewById(R.id.loadstate);
		footerProgress.setVisibility(View.INVISIBLE);
		footerText.setVisibility(View.VISIBLE);
		addFooterView(footerLayout);

		// Read once, from shared preferences keyed by this view's id, and passed to the pull view
		// whenever a load or refresh completes.
		lastUpdateText = SystemFramework.getInstance().getContext()
				.getSharedPreferences("autohome", 0)
				.getString("AFListView" + getId(), "刚刚");

		// Footer and text taps start the same load-more; both are ignored at the end of the list
		// or while a load runs.
		footerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (endReached)
					return;
				if (!loading) {
					footerProgress.setVisibility(View.VISIBLE);
					loading = true;
					new LoadMoreThread().start();
					footerText.setText(R.string.pub_data_loading);
				}
			}
		});
		footerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (endReached)
					return;
				if (!loading) {
					footerProgress.setVisibility(View.VISIBLE);
					loading = true;
					new LoadMoreThread().start();
					footerText.setText(R.string.pub_data_loading);
				}
			}
		});

		updateFooterBackground();
	}

	/**
	 * 修改加载更多控件背景
	 */
	public void updateFooterBackground() {
		if (BaseActivity.themeMode == 0) {
			footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
		}
	}

	public void setDataLoader(ListDataSource<MyFriendsListView> dataLoader, int sourceType,
			MyFriendsPullView pullView) {
		this.dataLoader = dataLoader;
		this.sourceType = sourceType;
		this.pullView = pullView;
		// Registers this list as the pull listener, so a pull-triggered refresh arrives in
		// onRefresh below.
		this.pullView.setOnPullListener(this);
	}

	public void setFooterText(String text) {
		footerText.setText(text);
	}

	public void setEndText(String text) {
		this.endText = text;
		footerText.setText(endText);
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastFirstVisible = firstVisibleItem;
		if (!loadMoreEnabled)
			return;
		// Fires when the last row, the footer, is on screen. loading is set on the UI thread
		// before the worker starts, so later scroll callbacks don't start a second one.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount >= threshold / 2 && !loading && !endReached) {

			footerText.setText(context.getResources().getString(R.string.pub_data_loading));
			footerProgress.setVisibility(View.VISIBLE);
			loading = true;
			new LoadMoreThread().start();
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// lastFirstVisible > 0 means the list has scrolled away from its top, so a vertical clamp
		// here is at the bottom; this path leaves the footer text and spinner unchanged.
		if (loadMoreEnabled && clampedY && !endReached && !loading
				&& lastFirstVisible > 0) {
			loading = true;
			new LoadMoreThread().start();
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	public synchronized void updateFooterState() {
		footerProgress.setVisibility(View.INVISIBLE);
		// totalCount is compared directly with currentPage; for example, currentPage 3 and
		// totalCount 3 end paging, and totalCount 0 shows endText as the empty-list message.
		if (totalCount == 0 || currentPage >= totalCount){
			endReached = true;
			footerLayout.setEnabled(false);
			footerText.setEnabled(false);
			footerText.setVisibility(View.VISIBLE);
			if (totalCount == 0)
				footerText.setText(endText);
			else {
				footerText.setText("以上是全部好友");
			}
			return;
		}
		endReached = false;
		footerLayout.setEnabled(true);
		footerText.setEnabled(true);
		footerText.setText("点击查看更多");
	}

	public void removeFooter() {
		// Removes the footer only while exactly one footer is present.
		if (footerLayout != null && getFooterViewsCount() == 1) {
			removeFooterView(footerLayout);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a BaseAdapter or the cast throws, since handler calls
		// notifyDataSetChanged on this reference.
		this.adapter = (BaseAdapter) adapter;
	}

	class LoadMoreThread extends Thread {
		@Override
		public void run() {
			if (dataLoader != null) {
				// The handler runs these messages on the thread that created the view, so UI
				// updates stay off this worker thread. MSG_LOAD_SUCCESS is queued after loadMore
				// returns.
				dataLoader.loadMore(MyFriendsListView.this);
				handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
				handler.sendEmptyMessage(MSG_LOAD_FINISH);
			}
		}
	}

	class RefreshThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (dataLoader != null) {
				dataLoader.refresh(MyFriendsListView.this);
				handler.sendEmptyMessage(MSG_REFRESH_FINISH);
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_LOAD_SUCCESS is skipped when loading is already false, and MSG_LOAD_FINISH then
			// clears loading regardless. MSG_REFRESH_FINISH leaves loading untouched and scrolls
			// to the top.
			switch (msg.what) {
			case MSG_LOAD_SUCCESS:
				if (!loading) {
					break;
				}
				adapter.notifyDataSetChanged();
				updateFooterState();
				loading = false;
				break;
			case MSG_LOAD_FINISH:
				pullView.onRefreshComplete(lastUpdateText);
				loading = false;
				break;
			case MSG_REFRESH_FINISH:
				adapter.notifyDataSetChanged();
				updateFooterState();
				setSelection(0);
				pullView.onRefreshComplete(lastUpdateText);
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		new RefreshThread().start();
	}

	/**
	 * Shows the pull view's refreshing state first, then starts the same RefreshThread a pull
	 * would.
	 */
	public void refreshList() {
		setSelection(0);
		pullView.startRefresh();
		onRefresh();
	}

}
