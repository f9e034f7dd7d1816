/*
 * Turns a ListView into a pull-to-refresh list with a load-more footer. Every touch goes through
 * dispatchTouchEvent into a GestureDetector. Its onScroll grows the header while the list sits at
 * the top, and changeViewState moves mRefreshState from 2 (pulling) to 3 (pulled far enough). When
 * the finger lifts in state 3, LoadDataTask calls reloadListData on a background thread, then
 * slides the header away and saves the refresh time. Reaching the last row in state 1 starts
 * LoadThread, which calls refeshListData and posts message 1 to _mhandler. The first layout pass
 * measures the header and starts the initial load, so setAutoLoadData and setRefeshListListener
 * must be called before that.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.calbedor.club.Interface.IListScrollChange;
import com.calbedor.club.Interface.IRefeshListData;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AFListView extends ListView{
	public BaseAdapter adapter;
	private Context ctx;
	private LayoutInflater mInflater;
	private RelativeLayout headView;
	private RelativeLayout footView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private TextView lasttime;
	private String mLastRefreshTime;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewText;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private ScaleAnimation myAnimation_Scale;
	private int mTotalItemCount;//总的条目数
	/**
	 * Height of the header's R.id.ic_head view, measured on the first layout; changeViewState
	 * compares the first child's bottom against it to decide between pulling and
	 * release-to-refresh.
	 */
	private int headViewHight;
	/**
	 * Set once the flip animation has played, so that dropping back below the threshold plays the
	 * reverse rotation; cleared when the finger lifts.
	 */
	private boolean isDownFil;
	/**
	 * Set at the start of each pull unless a reload is running (state 4); a finger lift starts a
	 * refresh only while this is still true.
	 */
	private boolean doRefresh;
	private boolean isRefresh=true;//是否加载数据
	boolean isEnd=false;
	private boolean outBound = false;		//是否到达边界
	private int firstOut;					//手指按下时的位置
	private int distance;					//移动的距离
	/**
	 * States: 0 before the first reset, 1 idle, 2 pulling below the threshold, 3 pulled past the
	 * threshold, 4 reload running in the background.
	 */
	private int mRefreshState=0;
	private GestureDetector mGestureDetector;
	private Scroller scroller;
	private boolean outbottom=false;//在顶部的顶端继续滑动
	private boolean isFirstDraw = true;
	/**
	 * Advanced by _mhandler after each load-more, but only when temp is non-null.
	 */
	public int page = 1;
	public int PAGE_SIZE = 10;
	/**
	 * If this is null when a load-more finishes, isRefresh stays false and no further load-more is
	 * triggered.
	 */
	public List temp = null;	
	public int totalNum;	//列表项目总数
	public int totalPage;
	private String noDataWords = "未找到符合条件的信息";
	private int mFirstVisibleItem = 0;
	private IRefeshListData iRefeshListData;
	private IListScrollChange iListScrollChange;
	private boolean isAutoLoadData=true;//是否自动加载数据，默认为true
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AFListView.this.invalidate();
		}
	};
	/**
	 * The first onScroll callback only records the item count and clears this flag; it never
	 * starts a load.
	 */
	boolean isFirstRun = true;//是否第一次加载数据
	private boolean isShowFooterListSize;
	public int TAG;

	public AFListView(Context context) {
		super(context);
		ctx = context;
		init();
	}

	public AFListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init();
	}

	public AFListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}
	public void setAutoLoadData(boolean isAutoLoadData){
		this.isAutoLoadData = isAutoLoadData;
	}
	public void setNoDataWords(String text){
		this.noDataWords = text;
	}
	public void setiListScrollChange(IListScrollChange iListScrollChange) {
		this.iListScrollChange = iListScrollChange;
	}
	/**
	 * 标识是否为尾部，如果为true就不能继续刷新了
	 * */
	public synchronized void setIsEnd(boolean isEnd) {
		this.isEnd = isEnd;
		if (isEnd) {
			if(isShowFooterListSize){
				this.mFooterText.setVisibility(View.VISIBLE);
				this.mFooterText.setText(" 共  " + totalNum+" 条结果");
			}else if(totalNum>0)
				this.mFooterText.setVisibility(View.INVISIBLE);
			this.mFooterProgress.setVisibility(View.INVISIBLE);
		}
	}
	public void setShowFooterListSize(boolean show){
		isShowFooterListSize = show;
	}
	public boolean getRefresh() {
		return isRefresh;
	}
	public boolean getIsFirstRun() {
		return isFirstRun;
	}
	private void init(){
		scroller = new Scroller(ctx);
		mInflater = LayoutInflater.from(ctx);
		headView = (RelativeLayout) mInflater.inflate(
				R.layout.h_item_list, null);
		footView = (RelativeLayout) mInflater.inflate(
				R.layout.f_item_list, null);

		mRefreshViewText = (TextView) headView
				.findViewById(R.id.name);
		lasttime = (TextView) headView
				.findViewById(R.id.lasttime);  
		mRefreshViewImage = (ImageView) headView
				.findViewById(R.id.ic_pull_arrow);
		mRefreshViewProgress = (ProgressBar) headView
				.findViewById(R.id.ic_load);
		mFooterProgress = (ProgressBar) footView
				.findViewById(R.id.floading);
		mFooterText = (TextView) footView
				.findViewById(R.id.loadstate);
		mFooterProgress.setVisibility(View.INVISIBLE);
		mRefreshViewImage.setMinimumHeight(50);
		
 		// Both rotations turn the arrow about its centre, and fillAfter keeps it turned. The flip
 		// to -180 takes 50 ms and the return takes 250 ms.
 		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(50);
		mFlipAnimation.setFillAfter(true);
		
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
		
		this.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;
				// Skips load-more on the first callback, when the count is 2 or less (the header
				// and footer alone), or when rows beyond those two exceed totalNum. Example: with
				// totalNum 20, a totalItemCount of 22 passes but 23 does not.
				if(!(isFirstRun || totalItemCount <= 2 || totalItemCount - 2 > totalNum)){
					 if (firstVisibleItem + visibleItemCount == totalItemCount //滚动到底部
	                        && isRefresh && !isEnd && mRefreshState == 1) {   
						// Blocks repeated triggers while LoadThread runs; _mhandler re-enables it.
						// Without a listener it is restored at once.
						isRefresh = false;//不让再次加载
						if(iRefeshListData==null){
							isRefresh = true;
						}else{
							new LoadThread().start(); //请求加载数据 	                         
							mFooterText.setText("正在加载数据...");
							mFooterText.setVisibility(ListView.VISIBLE); 
							mFooterProgress.setVisibility(ListView.VISIBLE);
						}
	                 }				
				}else{
					mTotalItemCount = totalItemCount;
					isFirstRun = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	            // At rest, a first visible position above 4 hides the panel and one of 1 or less
	            // shows it. Positions 2 to 4 leave the panel as it is.
	            if(scrollState == SCROLL_STATE_IDLE){
	                int visToPosition = getFirstVisiblePosition();
	                if(visToPosition > 4 && iListScrollChange!=null){
	                	iListScrollChange.hidePanel(getId());
	                }else if(visToPosition <= 1 && iListScrollChange!=null){//不能只考虑第一
	                	iListScrollChange.showPanel(getId());
	                }
	            }
			}});
		 		
		this.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {							
			}
		});
		mGestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {   
            @Override
            public boolean onDown(MotionEvent e) {
            	return false;   
            }   
  
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {   
            	return false;   
            }   
            @Override
            public void onLongPress(MotionEvent e) {   
            }   
  
            // Handles only a downward pull at the top of the list. The starting Y is taken from
            // the first event of a gesture, while outBound is still false.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            	
            	int firstPosition = getFirstVisiblePosition();
            	int lastPosition = getLastVisiblePosition();
            	int ccount=getCount();
            	View firstView = getChildAt(firstPosition);
      
            	if (!outBound) {
            		firstOut = (int)e2.getRawY();
            		if(mRefreshState!=4){
            			doRefresh = true;
            		}
            	}

            	// Declines while a reload runs or there is no child. It proceeds when a pull is
            	// already in progress, or when the first row sits exactly at the top and the
            	// finger moves down (distanceY < 0).
            	if((mRefreshState==4 ) || (firstView == null ) ||
            			!((outBound && !outbottom) || (firstPosition == 0 && firstView.getTop() == 0 && distanceY < 0))){
            		return false;
            	}
            	// Negative when the finger is below the point where the pull started.
            	distance = firstOut - (int)e2.getRawY();

            	if(distance<0){	
            		changeViewState(firstView.getBottom());   
                    // Damped header growth. Pulling 125 px gives sqrt(80*125) = 100 px of header,
                    // and 20 px gives 40.
                    setHeaderHeight((int)(Math.sqrt(80 * -distance)));
                    // e2 is the event that dispatchTouchEvent then passes to super. Marking it
                    // cancelled makes the ListView's own handling see a cancel instead of a move,
                    // so the rows do not scroll during a pull.
                    e1.setAction(MotionEvent.ACTION_CANCEL);   
                    e2.setAction(MotionEvent.ACTION_CANCEL);   
            	}
            	outbottom=false;
            	return true;   
            }   
  
            @Override
            public void onShowPress(MotionEvent e) {   
            }   
  
            @Override
            public boolean onSingleTapUp(MotionEvent e) {   
            	return false;   
            }   
        });
		
		addFooterView(footView);
		addHeaderView(headView);
		// The last refresh time is stored under "AFListView" plus the view id, the same key
		// LoadDataTask writes; it defaults to "刚刚".
		SharedPreferences settings = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("usedcar",0);	
		mLastRefreshTime = settings.getString("AFListView"+this.getId(),"刚刚");
	}
	public void setRefeshListListener(IRefeshListData iRefeshListData,int tag){
		this.iRefeshListData = iRefeshListData;
		this.TAG = tag;
	}
	@Override
	public void setAdapter(ListAdapter listAdapter) {
		// Only BaseAdapter instances are accepted; any other ListAdapter fails this cast before
		// super is called.
		adapter = (BaseAdapter)listAdapter;
		super.setAdapter(listAdapter);
	}
	/**
	 * height is the bottom of the first child. Above headViewHight, only state 2 flips the arrow
	 * and moves to 3. Otherwise any state except 2 (including 3) reverts to 2. Example: with
	 * headViewHight 60, a bottom of 75 in state 2 gives state 3. Exceptions are swallowed.
	 */
	private void changeViewState(int height){
		TextView tv = (TextView)headView.findViewById(R.id.name);
		TextView ti = (TextView)headView.findViewById(R.id.lasttime);
		if(tv != null){
			try{
			    if(height > headViewHight) {
			    	if (mRefreshState == 2) {

						tv.setText("松开刷新 ");
						ti.setText("上次刷新:"+mLastRefreshTime);
						mRefreshViewImage.clearAnimation();
						mRefreshViewImage.startAnimation(mFlipAnimation);
						isDownFil = true;

						mRefreshState = 3;
					}
				} else {
						if (mRefreshState != 2) {
							tv.setText("下拉刷新");
							ti.setText("上次刷新:"+mLastRefreshTime);
							mRefreshViewImage.clearAnimation();
							if(isDownFil){
								mRefreshViewImage.startAnimation(mReverseFlipAnimation);
							}						
							mRefreshState = 2;
						}
				}    			
			}catch (Exception ex) {
				String tt=ex.toString();

			}

		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Runs only on the lift or cancel that ends a pull. It slides the list back from -rect.top
		// over 300 ms, then refreshes or resets the header, and leaves state 1 afterwards.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && outBound) {

			outBound = false;
			Rect rect = new Rect();
			getLocalVisibleRect(rect);
			TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
			am.setDuration(300);
			startAnimation(am);

			if(outbottom){
				scrollTo(0, 0);
			}else{				
				if (mRefreshState == 3 && doRefresh) {
	            	 new LoadDataTask().execute("");     		        
				} else {		//如果当前处于 下拉状态，则不会执行onchangeviewstate,必须主动还原  
					resetHeader();
				}
			}
			outbottom = false;
			mRefreshState=1;
			isDownFil = false;
		}
		// Each event is fed to the detector. A consumed pull marks outBound, so the next lift is
		// handled above.
		if(mGestureDetector.onTouchEvent(ev)){
			outBound = true;
		}
		else{
			Log.d("-----AFdispatchTouchEvent--------", "false");
		}
		return super.dispatchTouchEvent(ev);
	}  
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Intercepts child touches whenever the detector reports a pull, so the rows do not
		// receive them.
		return mGestureDetector.onTouchEvent(ev);
	} 
	@Override
	public boolean onTouchEvent(MotionEvent event) {  

		// While pulling (state 2 or 3), events are consumed without letting the ListView scroll.
		if (mRefreshState == 2 || mRefreshState == 3) {
			return true;
		}  
		return super.onTouchEvent(event);
	}
	
    @Override
    public void onLayout(boolean changed, int left, int top, int right,  
	        int bottom) {  
	    super.onLayout(changed, left, top, right, bottom);  
	    // Runs once. It starts either a full reload or, when auto-load is off, only the empty-text
	    // and header reset.
	    if (isFirstDraw) {
	        isFirstDraw = false;  
	        try{
	        	headViewHight = headView.findViewById(R.id.ic_head).getHeight();
	        	if(isAutoLoadData){
	        		Log.d("AFList_isAutoLoadData", "LoadDataTask----do");
		        	new LoadDataTask().execute("");
	        	}else{
	        		Log.d("AFList_isAutoLoadData", "LoadDataTask----undo");
		        	new LoadDataTask2().execute("");
	        	}

	        }catch(Exception e)	{
	        }
	    }  
    }  

	
	/**
	 * onPreExecute (UI thread) expands the header to headViewHight+20 with a spinner.
	 * doInBackground sets state 4, which blocks pull gestures, and calls reloadListData.
	 * onPostExecute slides the list up by the header height and resets the header when the
	 * animation ends.
	 */
	public class LoadDataTask extends AsyncTask<String,Void, String>{ 
		private String m;	
		@Override
		public void onPreExecute() {
			try{
				doRefresh = false;
				setSelection(0);				
				setHeaderHeight(headViewHight+20);
				mRefreshViewText.setText("正在刷新..");
				mRefreshViewImage.clearAnimation();
				mRefreshViewImage.setVisibility(View.INVISIBLE);
				mRefreshViewProgress.setVisibility(View.VISIBLE); 
			}catch (Exception e) {
				Log.d("-----AFchangeViewState--------", "Exception:"+e.toString());
			}	
			super.onPreExecute();   
		} 	
		@Override   
		public String doInBackground(String... params) { 
		      // Callers pass "", which is also the result returned when there is no listener.
		      m=params[0]; 
		      mRefreshState=4;//内部刷新,不执行滑动事件   
			  if(iRefeshListData==null){
				  return "";
			  }
			  Log.d("-----doInBackground--------", "reloadListData");
			  iRefeshListData.reloadListData(AFListView.this);

			return m;
		} 
		
		@Override   
		public void onPostExecute(final String dtype) {	
			super.onPostExecute(dtype);	
			try {			
				hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.ABSOLUTE, -headView.getHeight());
				hideAction.setDuration(500);
				startAnimation(hideAction);
				hideAction.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						clearAnimation();
						scrollTo(0, 0);
						resetHeader();
					}
		 
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
		 
					@Override
					public void onAnimationStart(Animation animation) {
						mRefreshViewText.setText("下拉刷新");
						mRefreshViewImage.clearAnimation();
						mRefreshViewImage.setVisibility(View.VISIBLE);
						mRefreshViewProgress.setVisibility(View.GONE);
					}
		 
				});
				
				// Stored as month/day/hours:minutes and shown after "上次刷新:" on the next pull.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/d/HH:mm");
                mLastRefreshTime= sdf.format(new java.util.Date());

				SharedPreferences settings = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("usedcar",0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("AFListView"+getId(), mLastRefreshTime);
				editor.commit();  
				mFooterText.setVisibility(View.INVISIBLE);
				if(iRefeshListData!=null){//显示者回调
					iRefeshListData.reloadComplete(AFListView.this);
				}
				// getCount includes the header and footer, so fewer than 3 means no data rows.
				if (getCount() < 3) {
					mFooterText.setVisibility(View.VISIBLE);
					mFooterText.setText(noDataWords);
				}
			}catch (Exception e) {
				Log.d("-----AFchangeViewState--------", "Exception:"+e.toString());
			}		
		}
	} 
	
	/**
	 * Does no loading; it only shows the empty text when there are no data rows and collapses the
	 * header.
	 */
	public class LoadDataTask2 extends AsyncTask<String,Void, String>{
		private String m = "";	
		@Override
		public void onPreExecute() {
		} 	
		@Override   
		public String doInBackground(String... params) { 	
			return m;
		} 
		
		@Override   
		public void onPostExecute(final String dtype) {	
			super.onPostExecute(dtype);	
			if (AFListView.this.getCount() < 3) {
				AFListView.this.mFooterText.setVisibility(View.VISIBLE);
				AFListView.this.mFooterText.setText(AFListView.this.noDataWords);
			}
			scrollTo(0, 0);
			resetHeader();	
		}
	} 
	/**
	 * Calls refeshListData off the UI thread, then signals _mhandler with message 1 so that the UI
	 * update runs on the handler's thread.
	 */
	class LoadThread extends Thread {
		@Override
		public void run() {
        	if(iRefeshListData != null){
	        	iRefeshListData.refeshListData(AFListView.this);
				AFListView.this._mhandler.sendEmptyMessage(1);
        	}
		}
	}
	
	Animation hideAction;	
	Animation showAction;	
	/**
	 * Collapses the header to height 1, restores the default arrow and text, scrolls to the top,
	 * and returns to idle state 1 with doRefresh cleared.
	 */
	public void resetHeader() {
		System.out.println("resetting header");   
		mRefreshViewText.setText("下拉刷新");
		mRefreshViewImage.clearAnimation(); 
		mRefreshViewImage.setVisibility(View.VISIBLE);  
		mRefreshViewProgress.setVisibility(View.GONE);  
		setHeaderHeight(1);
		setSelection(0);   
		mRefreshState=1;
		doRefresh = false;
	}

	/**
	 * Relies on the header already having AbsListView.LayoutParams, which the list assigns to its
	 * header view.
	 */
	public void setHeaderHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) headView
				.getLayoutParams();
		params.height = height;
		headView.setLayoutParams(params);
	}  
	public static void setHeight(View p,int topMargin) {				 		
		ViewGroup.LayoutParams params = p.getLayoutParams();
		params.height = topMargin;
		p.setLayoutParams(params);	
	}  
	/**
	 * Handles message 1 from LoadThread. If temp is non-null it advances page, asks the listener
	 * to update the UI, and allows the next load-more.
	 */
	Handler _mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				if (iRefeshListData!=null && temp != null) {
					page ++;
					iRefeshListData.refeshListUI(AFListView.this);
					isRefresh = true;//可以再次加载  
				}
				break;
			default:
                break;
			}		
		}  
	};
}
