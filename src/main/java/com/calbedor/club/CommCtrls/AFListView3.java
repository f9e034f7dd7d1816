/*
 * A ListView with a pull-to-refresh header (a PullView) and a tap-to-load-more footer, both
 * feeding data through an IRefeshListData3 listener. A pull calls onUpdate, which runs
 * LoadDataTask: beginListData on the UI thread, reloadListData on a background thread, then
 * onPostExecute saves the refresh time, closes the pull bar, sets the footer from the adapter
 * count and calls reloadComplete. A footer tap starts LoadThread, which calls refeshListData off
 * the UI thread and then posts message 1 to _mhandler, which advances page and calls refeshListUI.
 * setRefeshListListener must run before a pull or doReload, because both use mPullView.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.Interface.IRefeshListData3;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AFListView3 extends ListView implements AbsListView.OnScrollListener, PullView.UpdateHandle {
	private int headViewHight;
	public BaseAdapter adapter;
	/** The pinned header of a PinnedHeaderAFListView (none here). */
	public View headerView;
	private IRefeshListData3 iRefeshListData;
	private RelativeLayout footView;

	private ProgressBar mFooterProgress ;
	
	private TextView mFooterText;
	private LayoutInflater mInflater ;
	public PullView mPullView;
	private String mLastRefreshTime;
	
	/**
	 * Set back to true by the handler after each page load and returned by getRefresh.
	 */
	private boolean isRefresh = true;
	boolean isEnd = false;
	public int FirstVisibleItem;
	private int mRefreshState = 0;
	private Context ctx;
	private boolean isFirstDraw = true;
	/**
	 * One-based page counter that the list itself only increments, in the handler, after a page
	 * load in which the listener left temp non-null.
	 */
	public int page = 1;
	public int totalPage;
	public int totalNum;
	public int PAGE_SIZE = 20;
	/**
	 * The handler advances page and calls refeshListUI only while this is non-null, so a listener
	 * can leave it null to stop paging.
	 */
	public List temp = null;
	public int TAG ;
	private boolean isShowFooterListSize = false;
	private boolean mShowFooterView = true;
	private String noDataWords = "未找到符合条件的信息，请下拉刷新";
	private String bottomDataWords0 = " 共  ";
	private String bottomDataWords1 = " 条结果";
	private boolean isAutoLoadData = true;
	boolean isFirstRun = true;
	/**
	 * Guards against overlapping page loads. Both click listeners set it and the handler clears
	 * it, all on the UI thread.
	 */
	private boolean isLoadingMore = false;
	public void setAutoLoadMoreEnabled(boolean enabled){
		isAutoLoadData = enabled;
	}
	/** The other version's list state: refreshState 1 while its owner refreshes it, loadResult 1 once a load succeeded. */
	public int refreshState, loadResult;
	/** The other version's name of the load-more footer. */
	public View footerView;
	/** A pull refreshes only while enabled (and with a pull view, see setRefeshListListener). */
	public void setPullRefreshEnabled(boolean enabled){
		// Without a pull view, nothing is changed. Passing null detaches this list, so a pull no
		// longer reaches onUpdate.
		if (mPullView != null)
			mPullView.setUpdateHandle(enabled ? this : null);
	}
	public void setLoadMoreEnabled(boolean enabled){
		showFooterView(enabled);
	}
	/** Ends a refresh its owner ran: the pull bar closes, updated now. */
	public void completeRefresh(boolean success){
		refreshState = 0;
		// The time is shown in the pull bar only and is not written to preferences, unlike the
		// time set by LoadDataTask.
		if (mPullView != null)
			mPullView.endUpdate(new SimpleDateFormat("MM/d/HH:mm").format(new Date()));
	}
	public void setNoDataWords(String s){
		noDataWords = s;
	}
	
	public void setBottomDataWords(String w0,String w1){
		bottomDataWords0 = w0;
		bottomDataWords1 = w1;
	}
	/**
	 * Set totalNum first. When ended, the footer is disabled and shows bottomDataWords0 + totalNum
	 * + bottomDataWords1, so 45 gives " 共  45 条结果"; with 0, noDataWords is shown.
	 */
	public synchronized void setIsEnd(boolean _isEnd){
		isEnd = _isEnd;
		if (isEnd) {
			footView.setEnabled(false);
			
			mFooterText.setEnabled(false);
			mFooterText.setVisibility(View.VISIBLE);
			mFooterText.setBackgroundDrawable(null);
			if(totalNum > 0){
				mFooterText.setText(bottomDataWords0 + totalNum + bottomDataWords1);
			}else{
				mFooterText.setText(noDataWords);
			}
		} else {
			footView.setEnabled(true);
			mFooterText.setEnabled(true);
			mFooterText.setText("点击查看更多");
			
		}
		
	}

	public void setShowFooterListSize(boolean _isShowFooterListSize){
		isShowFooterListSize = _isShowFooterListSize;
	}
	/**
	 * Adds the footer only when no footer is present and removes it only when exactly one is, so
	 * footView is assumed to be the sole footer. Removal also waits for an adapter; setAdapter
	 * removes the footer later if it is still hidden.
	 */
	public void showFooterView(boolean is){
		mShowFooterView = is;
		if(mShowFooterView){
			if(footView != null && getFooterViewsCount() == 0){
				addFooterView(footView);
			}
		}else{
			if(footView != null && adapter != null && getFooterViewsCount() == 1){
				removeFooterView(footView);
			}
		}
	}
	public boolean getRefresh(){
		return isRefresh;
	}
	public AFListView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init();
	}

	public AFListView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}

	public AFListView3(Context context) {
		super(context);
		ctx = context;
		init();
	}

	
	/**
	 * Builds the footer, adds it before any adapter is set, and reads the last refresh time saved
	 * under "AFListView" plus the view id, defaulting to "刚刚".
	 */
	private void init() {
		
		
		mInflater = LayoutInflater.from(ctx);

		footView = (RelativeLayout) mInflater.inflate(R.layout.f_item_list, null);
		footerView = footView;
		mFooterProgress = (ProgressBar)footView.findViewById(R.id.floading);
		mFooterText = (TextView) footView.findViewById(R.id.loadstate);
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterText.setVisibility(View.VISIBLE);
		this.setOnScrollListener(this);
		
		this.addFooterView(footView);
		SharedPreferences sp = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohome",Context.MODE_PRIVATE);
		
		mLastRefreshTime = sp.getString("AFListView"+this.getId(), "刚刚");
		
		// Both the footer row and its text start a LoadThread on click; a tap while a load is
		// still running is ignored.
		footView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// A tap while a page load is running returns here before the footer text or thread
				// are touched.
				if (isLoadingMore)
					return;
				isLoadingMore = true;
				mFooterText.setText("正在加载数据...");
				mFooterText.setVisibility(View.VISIBLE);
			    mFooterProgress.setVisibility(View.VISIBLE);
			    mFooterText.setPressed(true);
				LoadThread lt = new LoadThread();
				lt.start();
			}
		});
		
		mFooterText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (isLoadingMore)
					return;
				isLoadingMore = true;
				mFooterText.setText("正在加载数据...");
				mFooterText.setVisibility(View.VISIBLE);
			    mFooterProgress.setVisibility(View.VISIBLE);
				LoadThread lt = new LoadThread();
				lt.start();
			}
		});
		
		
	}
	
	
	/**
	 * The adapter must be a BaseAdapter or null, because of the cast. An empty or null adapter
	 * disables the footer and shows noDataWords; otherwise the footer offers to load more.
	 */
	@Override
	public void setAdapter(ListAdapter _adapter) {

		super.setAdapter(_adapter);
		adapter = (BaseAdapter)_adapter;
		if(!mShowFooterView){
			if(footView != null && adapter != null){
				removeFooterView(footView);
			}
		}
		if(adapter != null && adapter.getCount() > 0){
			footView.setEnabled(true);
			mFooterText.setEnabled(true);
			mFooterText.setText("点击查看更多");
		}else{
			footView.setEnabled(false);
			mFooterText.setEnabled(false);
			mFooterText.setVisibility(View.VISIBLE);
			mFooterText.setBackgroundDrawable(null);
			mFooterText.setText(noDataWords);
		}
		
		
		
		
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept public so callers can read the first visible position without their own scroll
		// listener.
		this.FirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * pv must be non-null. Registering this list as its update handle is what routes a pull to
	 * onUpdate.
	 */
	public void setRefeshListListener(IRefeshListData3 i , int tag , PullView pv) {
		iRefeshListData = i;
		TAG = tag;
		mPullView = pv;
		mPullView.setUpdateHandle(this);
		
		
	}

	/**
	 * Each pull starts a new task, so two quick pulls run two reloads.
	 */
	@Override
	public void onUpdate() {
		LoadDataTask loadDataTask = new LoadDataTask();
		loadDataTask.execute("");
	}
	private class LoadDataTask extends AsyncTask<String, Void, String> {

		private String m;

		@Override
		public void onPreExecute() {
			if (iRefeshListData != null) {
				iRefeshListData.beginListData(AFListView3.this);
			}
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {

			// onUpdate and doReload always pass "", which is returned unchanged to onPostExecute.
			m = params[0];

			if (iRefeshListData == null){
				return "";
			}
			else{
				Log.d("-----doInBackground--------", "reloadListData");
				iRefeshListData.reloadListData(AFListView3.this);
			}
			return m;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
			
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/d/HH:mm");
			mLastRefreshTime = dateFormat2.format(new Date());

			SharedPreferences sp = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohome",Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = sp.edit();
			 
			// Uses the same key that init reads, so a new list with this id starts by showing this
			// time.
			editor.putString("AFListView"+AFListView3.this.getId(), mLastRefreshTime);
			editor.commit();
			
			mPullView.endUpdate(mLastRefreshTime);
			// With no adapter set this throws, and the catch below skips reloadComplete and leaves
			// the footer progress as it was.
			if(adapter.getCount() > 0){
				footView.setEnabled(true);
				mFooterText.setEnabled(true);
				mFooterText.setText("点击查看更多");
			}else{
				footView.setEnabled(false);
				mFooterText.setEnabled(false);
				mFooterText.setVisibility(View.VISIBLE);
				mFooterText.setBackgroundDrawable(null);
				mFooterText.setText(noDataWords);
			}
			
			
			if (iRefeshListData != null)
				iRefeshListData.reloadComplete(AFListView3.this);

			mFooterProgress.setVisibility(View.INVISIBLE);
			
			}catch(Exception e){
				Log.d("-----AFchangeViewState--------", "Exception:"+e.toString());
			}
		}

		

		
	}

	
	/**
	 * Scrolls to the top, shows the pull bar as updating, then runs the same reload as a pull.
	 * Requires setRefeshListListener first.
	 */
	public void doReload(){
		this.setSelection(0);
		mPullView.update();
		onUpdate();
	}
	// Message 1 is sent by LoadThread once the next page has been fetched
	Handler _mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
						isLoadingMore = false;
						mFooterProgress.setVisibility(View.INVISIBLE);
						mFooterText.setText("点击查看更多");
						if (iRefeshListData != null && temp != null) 
						{
							page++;
							iRefeshListData.refeshListUI(AFListView3.this);
							isRefresh = true;
					}
				break;
			}
		}
	};

	/**
	 * Always sends message 1, even with no listener, so isLoadingMore is cleared and the footer
	 * resets after every tap.
	 */
	class LoadThread extends Thread {
		@Override
		public void run() {
			if (iRefeshListData != null) 
			{
				iRefeshListData.refeshListData(AFListView3.this);
			}
			_mhandler.sendEmptyMessage(1);
		}
	}

}
