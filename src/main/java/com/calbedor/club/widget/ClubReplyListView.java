/*
 * A paged reply list whose footer shows the load state and whose pull view handles
 * pull-to-refresh. Loads run on background threads that hand this list to the ListDataSource.
 * Afterwards, ReplyHandler clears isLoading and rebuilds the footer on the UI thread from the
 * public paging fields. isLoading and isFinished gate three load-more triggers: reaching the end
 * in onScroll, a clamped vertical overscroll, and a tap on the footer. bindData must come before
 * refresh or a pull.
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
import com.calbedor.club.data.ListDataSource;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.PageConfig;

import java.util.List;

public class ClubReplyListView  extends ListView implements AbsListView.OnScrollListener,ClubReplyPullView.OnRefreshListener{
	
	
	public ClubReplyPullView pullView;
	
	ProgressBar loadingProgress;
	
	private final int STATE_IDLE=0;
	
	private final int STATE_REFRESHING=1;
	
	private final int STATE_LOADING_MORE=2;
	
	TextView loadStateText;
	
	private RelativeLayout footerLayout;
	
	private RelativeLayout footerView;
	
	/**
	 * This is set on the UI thread when a load starts and cleared by ReplyHandler when it ends, so
	 * a second load cannot start meanwhile.
	 */
	boolean isLoading;
	
	/**
	 * updateFooterState sets this when no later page exists; while it is true, no trigger starts a
	 * load.
	 */
	private boolean isFinished;
	
	/**
	 * updateFooterState reads these. They are public, so the data source that is handed the list
	 * can set them.
	 */
	public int replyCount;
	public int currentPage = 1;
	public int totalPages;
	
	/**
	 * onScroll loads only once the list holds at least pageSize/2 items, which is 10 for the
	 * default of 20.
	 */
	public int pageSize = 20;
	
	public BaseAdapter adapter;
	
	public List dataList = null;
	
	public int sourceId;
	
	/**
	 * This is passed to pullView.finishRefresh after each refresh; it is read once when the view
	 * is built.
	 */
	String cachedState;
	
	ListDataSource<ClubReplyListView> loader;
	
	Context context;
	
	/**
	 * The handler is built on the constructing thread, so messages from the load threads run on
	 * that thread's looper.
	 */
	Handler handler=new ReplyHandler(this);
	
	private String emptyText="还没有您的回复";
	
	private int scrollPosition;
	
	private boolean loadMoreEnabled=true;
	
	public ClubReplyListView(Context context) {
		super(context);
		this.context=context;
		initViews();
	}
	
	public ClubReplyListView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context=context;
		initViews();
	}
	
	public ClubReplyListView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		this.context=context;
		initViews();
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		setOnScrollListener(this);
		// The footer is inflated without a parent and added as a list footer. footerLayout is the
		// part that takes the theme background.
		footerView=(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.f_item_list, null);
		footerLayout=(RelativeLayout)footerView.findViewById(R.id.layout);
		loadingProgress=(ProgressBar)footerView.findViewById(R.id.floading);
		loadStateText=(TextView)footerView.findViewById(R.id.loadstate);
		
		loadingProgress.setVisibility(View.INVISIBLE);
		loadStateText.setVisibility(View.VISIBLE);
		addFooterView(footerView);
		
		// The key joins a fixed prefix with this view's id, so lists with different ids keep
		// separate values.
		SharedPreferences pre=SystemFramework.getInstance().getContext().getSharedPreferences("autohome", Context.MODE_PRIVATE);
		
		cachedState=pre.getString("AFListView"+getId(), "刚刚");
		
		footerView.setOnClickListener(new FooterClickListener(this));
		
		loadStateText.setOnClickListener(new LoadStateClickListener(this));
		
		applyTheme();
	}
	
	
	/**
	 * Theme modes 0 and 1 each pick a background; any other value leaves the current one. This can
	 * be called again after a theme change.
	 */
	public void applyTheme(){
		if(BaseActivity.themeMode==0){
			footerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
		}else if(BaseActivity.themeMode==1){
			footerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
		}
	}
	
	
	@SuppressWarnings("rawtypes")
	public void bindData(ListDataSource<ClubReplyListView> loader,int sourceid,ClubReplyPullView pullview){
		this.loader=loader;
		sourceId=sourceid;
		pullView=pullview;
		pullView.setOnRefreshListener(this);
	}
	
	/**
	 * 设置加载按钮文字
	 */
	public void setLoadStateText(String text){
		loadStateText.setText(text);
	}
	
	/**
	 * 设置空数据时的提示语
	 */
	public void setEmptyText(String text){
		emptyText=text;
		loadStateText.setText(emptyText);
	}
	
	/**
	 * 设置是否可以自动加载更多
	 */
	public void setLoadMoreEnabled(boolean enabled){
		loadMoreEnabled=enabled;
	}
	
	@SuppressWarnings("deprecation")
	public synchronized void updateFooterState(){
		loadingProgress.setVisibility(View.INVISIBLE);
		if(totalPages != 0 && currentPage < totalPages){
			isFinished=false;
			footerView.setVisibility(View.VISIBLE);
			footerView.setEnabled(true);
			loadStateText.setEnabled(true);
			loadStateText.setText("点击查看更多");
		}else{
			isFinished=true;
			footerView.setEnabled(false);
			loadStateText.setEnabled(false);
			footerView.setVisibility(View.VISIBLE);
			loadStateText.setVisibility(View.VISIBLE);
			if(totalPages==0){
				loadStateText.setText(emptyText);
			}else{
				if(replyCount <= PageConfig.PAGE_SIZE){
					footerView.setVisibility(View.GONE);
				}else{
					loadStateText.setText(context.getResources().getString(R.string.pub_data_all));
				}
			}
		}
	}
	
	public void removeFooter(){
		// The footer is removed only when exactly one footer is attached.
		if(footerView!=null&&getFooterViewsCount()==1){
			removeFooterView(footerView);
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast requires a BaseAdapter; any other adapter throws ClassCastException.
		this.adapter = (BaseAdapter) adapter;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// This is kept for onOverScrolled, which uses it to tell whether the list is at its top.
		this.scrollPosition=firstVisibleItem;
		// totalItemCount includes the footer. With 12 items in all and items 0 to 11 on screen,
		// 0+12 equals 12 and 12 is at least 10, so a load starts.
		if (loadMoreEnabled&&firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount>=pageSize/2 && !isLoading&&!isFinished) {
			loadStateText.setText(context.getResources().getString(R.string.pub_data_loading));
			loadingProgress.setVisibility(View.VISIBLE);
			isLoading = true;
			// 加载更多
			LoadMoreThread thread=new LoadMoreThread();
			thread.start();
		}
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY,
			boolean clampedX, boolean clampedY) {
		// Second trigger for loading more when a vertical overscroll is clamped; scrollPosition>0
		// stops it from firing at the top of the list. Like onScroll, it sets isLoading before
		// starting the load.
		if(loadMoreEnabled&&clampedY&&!isFinished&&!isLoading&&scrollPosition>0){
			isLoading = true;
			new LoadMoreThread().start();
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	@Override
	public void onRefresh() {
		new RefreshThread().start();
	}
	
	class LoadMoreThread extends Thread{
		@Override
		public void run() {
			if(loader!=null){
				// ReplyHandler ignores message 0.
				handler.sendEmptyMessage(0);
				loader.loadMore(ClubReplyListView.this);
				// Message 1, sent after loadMore returns, clears isLoading and rebuilds the
				// footer.
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	class RefreshThread extends Thread{
		@Override
		public void run() {
			super.run();
			if(loader!=null){
				loader.refresh(ClubReplyListView.this);
				// Message 2 does the same and also closes the pull header.
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * 滚动到第一条，并刷新列表
	 */
	public void refresh(){
		// The list jumps to the top and shows the refresh header, then loads; pullView must
		// already be bound.
		setSelection(0);
		pullView.startRefresh();
		onRefresh();
	}

	/**
	 * The load threads' reports on the UI thread: 1 a page came, 2 a refresh ended (the pull header
	 * closes with the last refresh time).
	 */
	static class ReplyHandler extends Handler {
		private final ClubReplyListView list;

		ReplyHandler(ClubReplyListView list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				return;
			list.isLoading = false;
			list.updateFooterState();
			if (msg.what == 2)
				list.pullView.finishRefresh(list.cachedState);
		}
	}

	/** Loads the next page when the footer is tapped, unless all is shown or a load is running. */
	static class FooterClickListener implements View.OnClickListener {
		final ClubReplyListView list;

		FooterClickListener(ClubReplyListView list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			if (list.loadMoreEnabled && !list.isLoading && !list.isFinished) {
				list.loadStateText.setText(list.context.getResources().getString(R.string.pub_data_loading));
				list.loadingProgress.setVisibility(View.VISIBLE);
				list.isLoading = true;
				list.new LoadMoreThread().start();
			}
		}
	}

	/** The same for a tap on the footer's text. */
	static class LoadStateClickListener extends FooterClickListener {
		LoadStateClickListener(ClubReplyListView list) {
			super(list);
		}
	}
}
