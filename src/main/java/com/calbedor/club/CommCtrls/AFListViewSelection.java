/*
 * A ListView with a pull-to-refresh header, a tap-to-load-more footer and image-loading listeners,
 * with data supplied by an IRefeshListDataSelection listener. On its first layout it either runs a
 * full reload (LoadDataTask) or only checks whether the list is nearly empty (LoadDataTask2). A
 * pull or doReload also runs LoadDataTask, which sets mReloading while it works. A footer tap
 * starts LoadThread, whose message 1 to _mhandler advances page and calls refeshListUI. Each time
 * scrolling stops, and after LoadDataTask2, showMyImg asks the registered image listeners to begin
 * loading.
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

import com.calbedor.club.Interface.IRefeshListDataSelection;
import com.calbedor.club.Interface.IimageDoLoadListener;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.DataCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AFListViewSelection extends ListView implements AbsListView.OnScrollListener, PullView.UpdateHandle {
	private int headViewHight;
	public BaseAdapter adapter;
	private IRefeshListDataSelection iRefeshListData;
	private RelativeLayout footView;

	private ProgressBar mFooterProgress ;
	
	private TextView mFooterText;
	private LayoutInflater mInflater ;
	public PullView mPullView;
	private String mLastRefreshTime;
	
	private boolean isRefresh = true;
	boolean isEnd = false;
	public int FirstVisibleItem;
	private int mRefreshState = 0;
	private Context ctx;
	private boolean isFirstDraw = true;
	/**
	 * One-based page counter, incremented in the handler only when the listener left temp non-null
	 * after a page load.
	 */
	public int page = 1;
	public int totalPage;
	public int totalNum;
	public int PAGE_SIZE = 20;
	/**
	 * The handler advances page only while this is non-null, so a listener can leave it null to
	 * stop paging.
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
	 * mLoadingMore marks a running page load and mReloading a running full reload; a footer tap is
	 * ignored while either is set.
	 */
	private boolean mLoadingMore = false;
	private boolean mReloading = false;
	
	/**
	 * Read once, on the first layout, to choose between a full reload and LoadDataTask2.
	 */
	public void setAutoLoadData(boolean are){
		isAutoLoadData = are;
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
	 * + bottomDataWords1, so 12 gives " 共  12 条结果"; with 0, noDataWords is shown.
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
	 * Adds the footer only when no footer is present and removes it only when exactly one is
	 * present and an adapter is set, so footView is assumed to be the only footer.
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
	public AFListViewSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init();
	}

	public AFListViewSelection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}

	public AFListViewSelection(Context context) {
		super(context);
		ctx = context;
		init();
	}
	
	/**
	 * Notifies the small-image listeners when DataCache.mIsSmallMode is set, otherwise the regular
	 * ones. Each listener in the chosen list gets onBegin once per call.
	 */
	public void showMyImg(){
		if (DataCache.mIsSmallMode) {
			for(int i=0;i<ismallImageDoLoadListenerList.size();i++){
				ismallImageDoLoadListenerList.get(i).onBegin();
			}
		}else{
			for(int i=0;i<iimageDoLoadListenerList.size();i++){
				iimageDoLoadListenerList.get(i).onBegin();
			}
		}
	}
	
	private void init() {	
		mInflater = LayoutInflater.from(ctx);
		footView = (RelativeLayout) mInflater.inflate(R.layout.f_item_list, null);
		mFooterProgress = (ProgressBar)footView.findViewById(R.id.floading);
		mFooterText = (TextView) footView.findViewById(R.id.loadstate);
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterText.setVisibility(View.VISIBLE);
		this.setOnScrollListener(this);
		
		this.addFooterView(footView);
		
		// The saved refresh time is keyed by id plus getTag(); a view with no tag gets "null"
		// appended, by string concatenation.
		SharedPreferences sp = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohomeclub",Context.MODE_PRIVATE);		
		mLastRefreshTime = sp.getString("AFListView"+this.getId()+this.getTag(), "刚刚");
		
		// Both the footer and its text start a LoadThread on click; a tap is ignored while a
		// page load or a reload is running.
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The loading text and progress appear before the guard below, so a tap that is
				// ignored still shows the loading state until the running load resets it.
				mFooterText.setText("正在加载数据...");
				mFooterText.setVisibility(View.VISIBLE);
			    mFooterProgress.setVisibility(View.VISIBLE);
			    mFooterText.setPressed(true);
				if (mLoadingMore || mReloading) return;
				mLoadingMore = true;
				LoadThread lt = new LoadThread();
				lt.start();
			}
		});
		
		mFooterText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mFooterText.setText("正在加载数据...");
				mFooterText.setVisibility(View.VISIBLE);
			    mFooterProgress.setVisibility(View.VISIBLE);
				if (mLoadingMore || mReloading) return;
				mLoadingMore = true;
				LoadThread lt = new LoadThread();
				lt.start();
			}
		});
		
		
	}
	
	
	/**
	 * The adapter must be a BaseAdapter or null, because of the cast. An empty or null adapter
	 * disables the footer with noDataWords.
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
		 // Runs once, on the first layout, so the initial load waits until the view is attached
		 // and measured. Any exception from starting the task is discarded.
		 if (isFirstDraw) {
			isFirstDraw = false;
			try{
			if(isAutoLoadData){
				 Log.d("AFList_isAutoLoadData","LoadDataTask----do");
				 LoadDataTask loadDataTask = new LoadDataTask();
			     loadDataTask.execute("");
			}else{
				Log.d("AFList_isAutoLoadData","LoadDataTask----undo");
				LoadDataTask2 loadDataTask2 = new LoadDataTask2();
				loadDataTask2.execute("");
			}
			}catch(Exception e){
			}
		}  
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.FirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images are requested only when scrolling stops, not on each scroll frame.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
		  showMyImg();
		 }
	}

	/**
	 * pv must be non-null. Registering as its update handle routes each pull to onUpdate.
	 */
	public void setRefeshListListener(IRefeshListDataSelection i , int tag , PullView pv) {
		iRefeshListData = i;
		TAG = tag;
		mPullView = pv;
		mPullView.setUpdateHandle(this);
		
		
	}

	@Override
	public void onUpdate() {
		LoadDataTask loadDataTask = new LoadDataTask();
		loadDataTask.execute("");
	}
	
	
	/**
	 * Does no background work and is used to reach onPostExecute after the first layout when
	 * auto-loading is off.
	 */
	public class LoadDataTask2 extends AsyncTask<String, Void, String> {
		private String m = "";
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		public String doInBackground(String... params) {
			return m;
		}
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// ListView.getCount includes the footer row, so with only this footer, fewer than 2
			// data rows leads to noDataWords.
			if(AFListViewSelection.this.getCount() < 3){
				AFListViewSelection.this.mFooterText.setVisibility(View.VISIBLE);
				AFListViewSelection.this.mFooterText.setText(noDataWords);
			}
			showMyImg();
		}

		

		
	}
	
	public class LoadDataTask extends AsyncTask<String, Void, String> {

		private String m;

		@Override
		public void onPreExecute() {
			// Blocks footer taps for the whole reload, cleared at the start of onPostExecute.
			mReloading = true;
			if (iRefeshListData != null) {
				iRefeshListData.beginListData(AFListViewSelection.this);
			}
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {

			m = params[0];

			if (iRefeshListData == null){
				return "";
			}
			else{
				Log.d("-----doInBackground--------", "reloadListData");
				iRefeshListData.reloadListData(AFListViewSelection.this);
			}
			return m;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before the try block, so an exception below still lets footer taps through
			// again.
			mReloading = false;
			try{
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/d/HH:mm");
				mLastRefreshTime = dateFormat2.format(new Date());
	
				SharedPreferences sp = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohomeclub",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				 			
				// Uses the same id-plus-tag key that init reads, so a later list with this id and
				// tag starts by showing this time.
				editor.putString("AFListView"+AFListViewSelection.this.getId()+AFListViewSelection.this.getTag(), mLastRefreshTime);
				editor.commit();
				
				mPullView.endUpdate(mLastRefreshTime);
				// With no adapter this throws, and the catch skips reloadComplete and leaves the
				// footer progress as it was.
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
			
				if (iRefeshListData != null){
					iRefeshListData.reloadComplete(AFListViewSelection.this);
				}
				
	
				mFooterProgress.setVisibility(View.INVISIBLE);
			}catch(Exception e){
				Log.d("-----AFchangeViewState--------", "Exception:"+e.toString());
			}
		}
	}

	
	/**
	 * Scrolls to the top, shows the pull bar as updating and runs a full reload;
	 * setRefeshListListener must have been called first.
	 */
	public void doReload(){
		this.setSelection(0);
		mPullView.update();
		onUpdate();
	}
	/**
	 * Filled by other code. showMyImg picks one of these two lists based on
	 * DataCache.mIsSmallMode.
	 */
	public ArrayList<IimageDoLoadListener> iimageDoLoadListenerList = new ArrayList<IimageDoLoadListener>();
	public ArrayList<IimageDoLoadListener> ismallImageDoLoadListenerList = new ArrayList<IimageDoLoadListener>();
	
	// Message 1 is sent by LoadThread once the next page has been fetched
	Handler _mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					mLoadingMore = false;
					mFooterProgress.setVisibility(View.INVISIBLE);
					mFooterText.setText("点击查看更多");
					if (iRefeshListData != null && temp != null) 
					{
						page++;
						iRefeshListData.refeshListUI(AFListViewSelection.this);
						isRefresh = true;
					}
				break;
			}
		}
	};

	/**
	 * Sends message 1 only when a listener is set. Without one, mLoadingMore stays true and later
	 * footer taps are ignored.
	 */
	class LoadThread extends Thread {
		@Override
		public void run() {
			if (iRefeshListData != null) 
			{
				iRefeshListData.refeshListData(AFListViewSelection.this);
				_mhandler.sendEmptyMessage(1);
			}
		}
	}

}
