/*
 * List of message sessions that pages in more rows from a MessageSessionDataSource, with a footer
 * row showing progress, a tap prompt or the end of data, and that refreshes when its
 * MessageSessionPullView asks. A load starts from reaching the bottom in onScroll, from a bottom
 * over-scroll or from a footer tap; each runs the data source on a new thread that reports through
 * ListHandler on the thread that built the list. currentPage, totalCount, items and the loading
 * and noMoreData flags are shared by the data source, the threads and the handler, and
 * onLoadFinished sets the footer from them.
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
import com.calbedor.club.callback.MessageSessionDataSource;
import com.calbedor.club.Service.SystemFramework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageSessionListView extends ListView implements AbsListView.OnScrollListener, MessageSessionPullView.RefreshListener {
    /**
     * Last refresh time text, read from shared preferences per list id in initFooter and rewritten
     * after each refresh.
     */
    String lastRefreshText;
	private RelativeLayout footerLayout;
	private RelativeLayout footerContent;
	ProgressBar footerProgress;
	TextView footerText;
	Context context;
	public BaseAdapter adapter;
	/**
	 * Set by onLoadFinished; while true, no load starts from scrolling, over-scroll or the footer.
	 */
	private boolean noMoreData;
	public int unreadCount;
	public int totalCount;
	/**
	 * True from the start of a load-more until ListHandler gets message 1; checked before each
	 * start so a second load thread is not launched.
	 */
	boolean loading;
	public MessageSessionPullView pullView;
	/**
	 * Starts at 1 and is raised by ListHandler after a load that leaves items non-empty.
	 */
	public int currentPage = 1;
	public int sessionPosition;
	private int lastFirstVisible;
	/**
	 * Here half of it is the minimum item count before reaching the bottom starts a load: 10 with
	 * the default 20.
	 */
	public int pageSize = 20;
	public List items = null;
    private String emptyMessage = "未找到符合条件的信息";//空数据提示文案
    private boolean loadMoreEnabled = true;//是否支持加载更多
	MessageSessionDataSource<MessageSessionListView> dataSource;
    private final int STATE_NORMAL=0;
    private final int STATE_LOADING=1;
    private final int STATE_END=2;
    public MessageSessionListView(Context context) {
		super(context);
		this.context = context;
		initFooter();
	}

	public MessageSessionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFooter();
	}

	public MessageSessionListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initFooter();
	}

	private void initFooter() {
		this.setOnScrollListener(this);
		footerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.f_item_list, null);
		footerContent = (RelativeLayout) footerLayout.findViewById(R.id.layout);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.floading);
		footerText = (TextView) footerLayout.findViewById(R.id.loadstate);
		footerProgress.setVisibility(View.INVISIBLE);
		footerText.setVisibility(View.VISIBLE);
		addFooterView(footerLayout);
		// The key is built from the view's id, so lists with different ids keep separate times;
		// ListHandler writes the same key.
		SharedPreferences pref = SystemFramework.getInstance().getContext().getSharedPreferences("autohome", Context.MODE_PRIVATE);
		lastRefreshText = pref.getString("AFListView" + this.getId(), "刚刚");
		footerLayout.setOnClickListener(new FooterLayoutClickListener(this));
		footerText.setOnClickListener(new FooterTextClickListener(this));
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
     *绑定数据源
     * @param dataSource
     * @param sessionPosition
     * @param pullView
     */
	public void bindDataSource(MessageSessionDataSource<MessageSessionListView> dataSource, int sessionPosition, MessageSessionPullView pullView) {
		this.dataSource = dataSource;
		this.sessionPosition = sessionPosition;
		this.pullView = pullView;
		this.pullView.setRefreshListener(this);
	}
	public void setFooterText(String footerText){
		this.footerText.setText(footerText);
	}
    /**
     * 设置空数据提示文字
     * @param emptyText
     */
    public void setEmptyText(String emptyText){
        emptyMessage = emptyText;
        footerText.setText(emptyMessage);
    }

    /**
     * 设置是否支持loadmore
     * @param loadMoreEnabled
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled){
        this.loadMoreEnabled = loadMoreEnabled;
    }

	public synchronized void onLoadFinished() {
		footerProgress.setVisibility(View.INVISIBLE);
		// totalCount is compared with the page number, so it acts as a page count: with totalCount
		// 3, page 2 shows the tap prompt, page 3 the all-loaded text, and totalCount 0 shows the
		// empty message.
		if (totalCount == 0 || currentPage >= totalCount) {// 无数据或已到最后一页
			noMoreData = true;
			footerLayout.setEnabled(false);
			footerText.setEnabled(false);
			footerText.setVisibility(View.VISIBLE);
			if (totalCount == 0) {
				footerText.setText(emptyMessage);
			} else {
				footerText.setText(context.getResources().getString(R.string.pub_data_all));
			}
		} else {// 还有下一页
			noMoreData = false;
			footerLayout.setEnabled(true);
			footerText.setEnabled(true);
			footerText.setText("点击查看更多");
		}
	}

	public void removeFooter() {
		// Removes the footer only when it is the single footer view.
		if (footerLayout != null && this.getFooterViewsCount() == 1) {
			this.removeFooterView(footerLayout);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast requires a BaseAdapter; any other ListAdapter type throws ClassCastException
		// here.
		this.adapter = (BaseAdapter) adapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastFirstVisible = firstVisibleItem;
        // A load starts when the last visible position reaches the item count, at least pageSize/2
        // items exist, no load runs and more data remains; loading is set before the thread starts
        // so later scroll callbacks do not start another.
        if(loadMoreEnabled && firstVisibleItem + visibleItemCount == totalItemCount        //已经到最底部
				&& totalItemCount >= pageSize/2 && !loading  //有足够的数据
				&& !noMoreData) {                                   //还有更多的数据
			footerText.setText(context.getResources().getString(R.string.pub_data_loading));
			footerProgress.setVisibility(View.VISIBLE);
			loading = true;
			new LoadMoreThread().start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		// Runs the data source's refresh on a new thread; its end arrives as message 2.
		new RefreshThread().start();// 刷新中
	}

	public void refresh() {
		// Scrolls to the first row, opens the pull header in its loading state, then starts the
		// refresh directly, since startRefresh does not call the listener.
		setSelection(0);
		pullView.startRefresh();
		onRefresh();
	}

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // An over-scroll at the bottom edge also loads more, but only after the list has been
        // scrolled past its first item. This path sets loading before starting, so a second thread
        // does not start while one is running.
        if(loadMoreEnabled && clampedY && !noMoreData && !loading && lastFirstVisible>0) {
            loading = true;
            new LoadMoreThread().start();
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    class LoadMoreThread extends Thread {
		@Override
		public void run() {
			if (dataSource != null) {
				// The data source's loadMore runs on this background thread, between messages 0
				// and 1 that ListHandler handles on the thread that built the list.
				handler.sendEmptyMessage(0);
				dataSource.loadMore(MessageSessionListView.this);
				handler.sendEmptyMessage(1);
			}
		}
	}

	class RefreshThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (dataSource != null) {
				dataSource.refresh(MessageSessionListView.this);
				// STATE_END is 2, the value ListHandler treats as the end of a refresh.
				handler.sendEmptyMessage(STATE_END);
			}
		}
	}

	/**
	 * Built with the list, so it uses the looper of the thread that constructs the list.
	 */
	Handler handler = new ListHandler(this);

	/** Loads the next page when the footer is tapped, unless all is shown or a load is running. */
	static class FooterLayoutClickListener implements OnClickListener {
		final MessageSessionListView list;

		FooterLayoutClickListener(MessageSessionListView list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			if (!list.noMoreData && !list.loading) {
				list.loading = true;
				list.footerProgress.setVisibility(View.VISIBLE);
				list.footerText.setText(R.string.pub_data_loading);
				// The listener class is static, so the inner thread is created through the list
				// reference.
				list.new LoadMoreThread().start();
			}
		}
	}

	/** The same for a tap on the footer's text. */
	static class FooterTextClickListener extends FooterLayoutClickListener {
		FooterTextClickListener(MessageSessionListView list) {
			super(list);
		}
	}

	/**
	 * The load threads' reports on the UI thread: 0 a next page is being loaded, 1 it came (the
	 * page count moves on when it has messages), 2 a refresh ended (the pull header closes with
	 * the time, which is kept for the next start).
	 */
	static class ListHandler extends Handler {
		private final MessageSessionListView list;

		ListHandler(MessageSessionListView list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.loading = true;
				list.footerProgress.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (list.items != null && list.items.size() > 0)
					list.currentPage++;
				list.dataSource.onLoadMoreFinished(list);
				list.footerProgress.setVisibility(View.INVISIBLE);
				list.loading = false;
				break;
			case 2:
				// The data source's refresh callback runs first, before the time is saved and the
				// header closes.
				list.dataSource.onRefreshFinished(list);
				list.lastRefreshText = new SimpleDateFormat("MM/d/HH:mm").format(new Date());
				SystemFramework.getInstance().getContext().getSharedPreferences("autohome", Context.MODE_PRIVATE).edit()
						.putString("AFListView" + list.getId(), list.lastRefreshText).commit();
				list.pullView.finishRefresh(list.lastRefreshText);
				break;
			}
		}
	}
}
