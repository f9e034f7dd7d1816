/*
 * Shows a paged list whose footer loads the next page, and works with a PersonalMessagePullView
 * for pull-to-refresh. bind supplies the data source and the pull view. Reaching the bottom, an
 * over-scroll or a footer tap starts a LoadMoreThread that calls the data source's loadMore off
 * the UI thread, while the pull view's refresh callback starts a RefreshThread that calls refresh.
 * Each thread reports through ListHandler, which clears the shared loading flag, redraws the
 * footer from the public currentPage, pageCount and totalCount fields, and after a refresh closes
 * the pull header.
 */
package com.calbedor.club.widget;

import android.content.Context;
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
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.ListDataSource;

import java.util.List;

public class PersonalMessageListView extends ListView implements OnScrollListener,


PersonalMessagePullView.OnRefreshListener
{

	Context context;
	private RelativeLayout footerLayout;
	private RelativeLayout footerContent;
	ProgressBar progressBar;
	TextView stateText;
	/**
	 * Last first-visible position seen by onScroll; onOverScrolled uses it so an over-scroll while
	 * the list sits at position 0 starts no load.
	 */
	private int firstVisibleItem;
	// 是否正在加载
	boolean loading;
	/**
	 * Set by updateFooter when no further page exists; while true, scrolling, over-scrolling and
	 * footer taps start no load.
	 */
	private boolean loadComplete;
	// 上次更新时间的字符串
	String lastUpdateText;
	public BaseAdapter adapter;
	/**
	 * Does the fetching; it is null until bind, and both thread types do nothing while it is null.
	 */
	ListDataSource<PersonalMessageListView> dataLoader;
	/**
	 * Codes for ListHandler: the start code is sent but ignored, while load end and refresh end
	 * both clear loading and redraw the footer.
	 */
	private final int msgLoadStart = 0, msgLoadEnd = 1, msgRefreshEnd = 2;
	/**
	 * Page fields read by updateFooter: pageCount 0 means nothing was found, and a further page
	 * exists only while currentPage is below pageCount.
	 */
	public int currentPage = 1;
	public int pageSize = 20, totalCount, pageCount;
	public int listType;
	public List items = null;
	private String emptyHint = "未找到符合条件的信息";
	/**
	 * Set from outside with setHasMore; while false, no path in this class starts a load-more
	 * thread.
	 */
	private boolean hasMore  = true;
	public PersonalMessagePullView pullView;
	public PersonalMessageListView(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}
	
	public PersonalMessageListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public PersonalMessageListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	/**
	 * Builds the footer, attaches it to the list and wires its two click targets; the footer
	 * starts with its progress bar hidden and its text shown.
	 */
	private void initView()
	{
		this.setOnScrollListener(this);
		// 设置底部布局
		footerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.f_item_list, null);
		footerContent = (RelativeLayout) footerLayout.findViewById(R.id.layout);
		progressBar = (ProgressBar) footerLayout.findViewById(R.id.floading);
		stateText = (TextView) footerLayout.findViewById(R.id.loadstate);
		
		progressBar.setVisibility(View.INVISIBLE);
		stateText.setVisibility(View.VISIBLE);
		
		this.addFooterView(footerLayout);
		
		// Read once from shared preferences under a key that includes this view's id, falling back
		// to a fixed text; ListHandler hands it to the pull header when a refresh ends.
		lastUpdateText = SystemFramework.getInstance().getContext().getSharedPreferences("autohome", Context.MODE_PRIVATE).getString("AFListView" + this.getId(), "刚刚");
		footerLayout.setOnClickListener(new FooterClickListener(this));
		stateText.setOnClickListener(new StateClickListener(this));
		applyTheme();
	}
	/**
	 * Theme modes 0 and 1 pick one of two footer backgrounds; any other mode leaves the background
	 * as it is.
	 */
	public void applyTheme()
	{
		if (BaseActivity.themeMode == 0)
		{
			footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
		}
		else if (BaseActivity.themeMode == 1)
		{
			footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
		}
	}
	/**
	 * Must run before refresh(), which calls pullView directly; registering this list as the pull
	 * view's listener is what turns a released pull into a RefreshThread.
	 */
	public void bind(ListDataSource<PersonalMessageListView> data, int listType, PersonalMessagePullView view)
	{
		dataLoader = data;
		this.listType = listType;
		pullView = view;
		pullView.setOnRefreshListener(this);


	}
	public void setStateText(String hint)
	{
		stateText.setText(hint);
	}
	public void setEmptyText(String hint)
	{
		emptyHint = hint;
		stateText.setText(emptyHint);
	}
	public void setHasMore(boolean has)
	{
		hasMore = has;
	}
	/**
	 * ListHandler calls this after each load. Example: pageCount 3 with currentPage 2 leaves the
	 * footer tappable with the more-text; currentPage 3 marks the list complete, and then
	 * pageCount 0 shows the empty hint, a totalCount no larger than PageConfig.PAGE_SIZE hides the
	 * footer, and otherwise the all-loaded text shows.
	 */
	public synchronized void updateFooter()
	{
		progressBar.setVisibility(View.INVISIBLE);
		// 还有下一页数据
		if (pageCount != 0 && currentPage < pageCount )
		{
			loadComplete = false;
			footerLayout.setVisibility(View.VISIBLE);
			footerLayout.setEnabled(true);
			stateText.setEnabled(true);
			stateText.setText("点击查看更多");
		}
		else
		{
			loadComplete = true;
			footerLayout.setEnabled(false);
			stateText.setEnabled(false);
			footerLayout.setVisibility(View.VISIBLE);
			stateText.setVisibility(View.VISIBLE);
			// 如果是第一页并且没数据
			if ( pageCount == 0 )
			{
				stateText.setText(emptyHint);
			}
			// 第一页有数据时，后续一页有数据但已经数据全部加载
			else if ( totalCount <= PageConfig.PAGE_SIZE)
			{
				footerLayout.setVisibility(View.GONE);
			}
			else
			{
				stateText.setText(context.getResources().getString(R.string.pub_data_all));
			}
		}
	}
	/**
	 * Removes the footer only while exactly one footer is attached, so a second call does nothing.
	 */
	public void removeFooter()
	{
		if (footerLayout != null && this.getFooterViewsCount() == 1)
		{
			this.removeFooterView(footerLayout);
		}
	}
	/**
	 * The adapter must be a BaseAdapter, or the cast after super.setAdapter throws
	 * ClassCastException.
	 */
	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		this.adapter = (BaseAdapter) adapter;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		this.firstVisibleItem = firstVisibleItem;
		if (!hasMore )
		{
			return;
		}
		// 滚动状态 滚动到最底部,并且加載未完成
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount >= pageSize/2 && loading == false
				&& !loadComplete)
		{
			// Reached when the last row is on screen, the list holds at least half a page (10 rows
			// with the default pageSize of 20), no load is running and more pages exist.
			stateText.setText(context.getResources().getString(R.string.pub_data_loading));
			progressBar.setVisibility(View.VISIBLE);
			loading = true;
			LoadMoreThread loadMore = new LoadMoreThread();
			loadMore.start();
		}
	}
	


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){}
	/**
	 * Built with the default Handler constructor, so it posts to the looper of the thread that
	 * creates the view; the load threads use it to bring their results back onto that thread.
	 */
	Handler handler = new ListHandler(this);

	
	/**
	 * Runs the data source's loadMore on its own thread, between a start message and an end
	 * message.
	 */
	class LoadMoreThread extends Thread
	{
		
		@Override
		public void run()
		{
			if (dataLoader != null)
			{
				handler.sendEmptyMessage(msgLoadStart);
				dataLoader.loadMore(PersonalMessageListView.this);
				handler.sendEmptyMessage(msgLoadEnd);
			}
		}
	}
	
	/**
	 * Same for a refresh, with only the end message, which also closes the pull header.
	 */
	class RefreshThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			if (dataLoader != null)
			{
				dataLoader.refresh(PersonalMessageListView.this);
				handler.sendEmptyMessage(msgRefreshEnd);
			}
		}
	}
	
	/**
	 * Called by the pull view when a released pull reaches the loading state, and by refresh();
	 * each call starts a new thread.
	 */
	@Override
	public void onRefresh()
	{
		RefreshThread refreshTask;
		refreshTask = new RefreshThread();
		refreshTask.start();
	}
	/**
	 * Programmatic refresh: jumps to the first row, shows the pull header in its loading position,
	 * then starts the refresh thread; bind must have set pullView.
	 */
	public void refresh()
	{
		// 滚到最顶端
		this.setSelection(0);
		pullView.startRefresh();
		this.onRefresh();
	}
	/**
	 * clampedY is true when the list hit its vertical scroll limit; unlike onScroll, this path
	 * leaves the footer text and progress bar as they are.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY)
	{
		if (hasMore  && clampedY && !loadComplete )
		{
			// As in onScroll, loading is set before the thread starts so that a second over-scroll
			// before the handler runs cannot start another thread.
			if ( !loading && firstVisibleItem > 0 )
			{
				loading = true;
				LoadMoreThread load = new LoadMoreThread();
				load.start();
			}
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * The load threads' reports on the UI thread: 1 a page came, 2 a refresh ended (the pull header
	 * closes with the last refresh time).
	 */
	static class ListHandler extends Handler
	{
		private final PersonalMessageListView list;

		ListHandler(PersonalMessageListView list)
		{
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
				return;
			// Clearing loading here, on the UI thread, is what lets the next scroll, over-scroll
			// or tap start another load.
			list.loading = false;
			list.updateFooter();
			if (msg.what == 2)
				list.pullView.finishRefresh(list.lastUpdateText);
		}
	}

	/** Loads the next page when the footer is tapped, unless all is shown or a load is running. */
	static class FooterClickListener implements View.OnClickListener
	{
		final PersonalMessageListView list;

		FooterClickListener(PersonalMessageListView list)
		{
			this.list = list;
		}

		@Override
		public void onClick(View v)
		{
			// Same guard as onScroll; the footer switches to the loading text before the thread
			// starts.
			if (list.hasMore && !list.loading && !list.loadComplete)
			{
				list.stateText.setText(list.context.getResources().getString(R.string.pub_data_loading));
				list.progressBar.setVisibility(View.VISIBLE);
				list.loading = true;
				list.new LoadMoreThread().start();
			}
		}
	}

	/** The same for a tap on the footer's text. */
	static class StateClickListener extends FooterClickListener
	{
		StateClickListener(PersonalMessageListView list)
		{
			super(list);
		}
	}
}
