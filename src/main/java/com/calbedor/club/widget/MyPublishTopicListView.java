/*
 * A ListView of posts that loads pages through a ListDataSource and pairs with a
 * MyPublishTopicPullView registered in init. Reaching the list's end, an overscroll away from the
 * first row, or a footer tap sets isLoading and starts LoadMoreThread; a pull starts
 * RefreshThread. Both threads call the data source off the UI thread and then send a message to
 * ListHandler, which clears isLoading, rebuilds the footer through updateFooterState and, after a
 * refresh, closes the pull header. The footer reads currentPage, totalCount and pageCount, which
 * this class only reads.
 */
package com.calbedor.club.widget;

import android.annotation.SuppressLint;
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
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.data.ListDataSource;

import java.util.List;

/**
 * 帖子列表，支持下拉刷新与滚动到底部加载更多
 */
public class MyPublishTopicListView extends ListView implements AbsListView.OnScrollListener, MyPublishTopicPullView.PullListener {

	Context context;
	TextView stateText;
	public int categoryId;
	public int currentPage=1; // 当前页
	public int pageCount;
	public int totalCount;
	public BaseAdapter adapter;
	private boolean noMoreData;
	ProgressBar loadingBar;
	/**
	 * Also sets the end-of-list threshold: onScroll needs at least pageSize / 2 items, 10 by
	 * default.
	 */
	public int pageSize=20; // 每页条数
	/**
	 * Set when a page load starts and cleared only in ListHandler, so at most one page load runs
	 * at a time across the three triggers.
	 */
	boolean isLoading;
	@SuppressWarnings("rawtypes")
	public List dataList=null;
	public MyPublishTopicPullView pullView;
	ListDataSource<MyPublishTopicListView> dataLoader;
	private String emptyHint="您还没有帖子";
	private boolean canLoadMore=true;
	/**
	 * Created on the thread that constructs the view, so its messages are handled there.
	 */
	Handler handler=new ListHandler(this);

	private RelativeLayout footerView;
	private RelativeLayout contentLayout;

	/**
	 * Last first-visible position from onScroll, read by onOverScrolled.
	 */
	private int firstVisibleItem;
	String lastUpdateTime;

	private final int STATE_IDLE=0;
	private final int STATE_LOADING=1;
	private final int STATE_DONE=2;

	public MyPublishTopicListView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context=context;
		initFooter();
	}

	public MyPublishTopicListView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		this.context=context;
		initFooter();
	}

	public MyPublishTopicListView(Context context){
		super(context);
		this.context=context;
		initFooter();
	}

	@SuppressLint("InflateParams")
	private void initFooter(){
		setOnScrollListener(this);
		footerView=(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.f_item_list,null);
		contentLayout=(RelativeLayout)footerView.findViewById(R.id.layout);
		loadingBar=(ProgressBar)footerView.findViewById(R.id.floading);
		stateText=(TextView)footerView.findViewById(R.id.loadstate);
		loadingBar.setVisibility(View.INVISIBLE);
		stateText.setVisibility(View.VISIBLE);
		addFooterView(footerView);
		// The last refresh time comes from shared preferences under a key built from the view id,
		// with "刚刚" when none is stored; it is passed on when a refresh ends.
		lastUpdateTime=SystemFramework.getInstance().getContext().getSharedPreferences("autohome",Context.MODE_PRIVATE).getString("AFListView"+getId(),"刚刚");
		// Taps on the footer and on its text start a page load under the same checks as onScroll.
		footerView.setOnClickListener(new FooterClickListener(this));
		stateText.setOnClickListener(new StateClickListener(this));
		updateBackground();
	}

	@SuppressWarnings("deprecation")
	public void updateBackground(){
		if(BaseActivity.themeMode==0) contentLayout
				.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5)); // 日间模式背景
		else if(BaseActivity.themeMode==1) contentLayout
				.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626)); // 夜间模式背景
	}

	public void init(ListDataSource<MyPublishTopicListView> thread, int categoryId, MyPublishTopicPullView pullView){
		this.dataLoader=thread;
		this.categoryId=categoryId;
		this.pullView=pullView;
		this.pullView.setPullListener(this);
	}

	public void setFooterText(String text){
		stateText.setText(text);
	}

	public void setFooterHint(String hint){
		emptyHint=hint;
		stateText.setText(emptyHint);
	}

	public void setCanLoadMore(boolean canLoadMore){
		this.canLoadMore=canLoadMore;
	}

	public synchronized void updateFooterState(){
		loadingBar.setVisibility(View.INVISIBLE);
		// 判断是否全部加载完毕
		if(totalCount!=0 && currentPage < totalCount){
			noMoreData=false;
			footerView.setVisibility(View.VISIBLE);
			footerView.setEnabled(true);
			stateText.setEnabled(true);
			stateText.setText("点击查看更多");
		}else{
			noMoreData=true;
			footerView.setEnabled(false);
			stateText.setEnabled(false);
			footerView.setVisibility(View.VISIBLE);
			stateText.setVisibility(View.VISIBLE);
			// 无数据时显示提示，数据不超过一页时隐藏footer，否则显示已全部加载
			if(totalCount==0) stateText.setText(emptyHint);
			else if(pageCount <= PageConfig.PAGE_SIZE)
				footerView.setVisibility(View.GONE);
			else stateText.setText(context.getResources().getString(R.string.pub_data_all));
		}
	}

	/**
	 * 移除footer
	 */
	public void removeFooter(){
		// Removes it only when exactly one footer is attached.
		if(footerView!=null && getFooterViewsCount()==1){
			removeFooterView(footerView);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter){
		super.setAdapter(adapter);
		// The cast requires a BaseAdapter; any other ListAdapter throws ClassCastException.
		this.adapter=(BaseAdapter)adapter;
	}

	@SuppressWarnings("unused")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		this.firstVisibleItem=firstVisibleItem;
		// Fires when the last item, the footer counted in totalItemCount, is visible and the list
		// holds at least pageSize / 2 items, which is 10 with pageSize 20.
		if(canLoadMore && firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount >= pageSize / 2){
			if(isLoading==false && noMoreData==false){
				stateText.setText(context.getResources().getString(R.string.pub_data_loading));
				loadingBar.setVisibility(View.VISIBLE);
				isLoading=true;
				new LoadMoreThread().start();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY){
		if(canLoadMore && clampedY){ // 纵向滚动到边界
			if(noMoreData==false && isLoading==false){ // 非加载完毕，且不在加载中
				// Overscroll loading sets isLoading=true but skips the footer update; the flag keeps
				// it from starting while onScroll also starts a load.
				if(firstVisibleItem > 0){
					isLoading=true;
					new LoadMoreThread().start();
				}
			}
		}
		super.onOverScrolled(scrollX,scrollY,clampedX,clampedY);
	}

	@Override
	public void onRefresh(){
		new RefreshThread().start();
	}

	public void reload(){
		// Jumps to the top, asks the pull view to show its refresh state, then starts the refresh
		// thread itself.
		setSelection(0);
		pullView.startRefresh();
		onRefresh();
	}

	class LoadMoreThread extends Thread {
		@Override
		public void run(){
			if(dataLoader!=null){
				// Message 0 comes before the load and 1 after it, both to ListHandler.
				handler.sendEmptyMessage(0);
				dataLoader.loadMore(MyPublishTopicListView.this);
				handler.sendEmptyMessage(1);
			}
		}
	}

	class RefreshThread extends Thread {
		@Override
		public void run(){
			super.run();
			if(dataLoader!=null){
				// The refresh runs on this worker thread; message 2 then finishes it on the
				// handler's thread.
				dataLoader.refresh(MyPublishTopicListView.this);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * The load threads' reports on the UI thread: 1 a page came, 2 a refresh ended (the pull header
	 * closes with the last refresh time).
	 */
	static class ListHandler extends Handler {
		private final MyPublishTopicListView list;

		ListHandler(MyPublishTopicListView list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 needs no UI work.
			if (msg.what == 0)
				return;
			list.isLoading = false;
			list.updateFooterState();
			if (msg.what == 2)
				list.pullView.finishRefresh(list.lastUpdateTime);
		}
	}

	/** Loads the next page when the footer is tapped, unless all is shown or a load is running. */
	static class FooterClickListener implements View.OnClickListener {
		final MyPublishTopicListView list;

		FooterClickListener(MyPublishTopicListView list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			if (list.canLoadMore && !list.isLoading && !list.noMoreData) {
				list.stateText.setText(list.context.getResources().getString(R.string.pub_data_loading));
				list.loadingBar.setVisibility(View.VISIBLE);
				// Set before the thread starts so a second tap is ignored until ListHandler clears
				// it.
				list.isLoading = true;
				list.new LoadMoreThread().start();
			}
		}
	}

	/** The same for a tap on the footer's text. */
	static class StateClickListener extends FooterClickListener {
		StateClickListener(MyPublishTopicListView list) {
			super(list);
		}
	}
}
