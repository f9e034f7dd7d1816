/*
 * Extends ListView with a pull-down header that triggers a full reload and a tap-to-load footer
 * that fetches the next page, both delegating the data work to an IRefeshListData2 listener. A
 * GestureDetector watches drags at the top of the list and grows the header. changeViewState moves
 * mRefreshState between 2 (pulling) and 3 (release to refresh). On finger release,
 * dispatchTouchEvent either starts LoadDataTask or collapses the header. Reloads run through
 * AsyncTask and page loads through a plain Thread plus a Handler, so listener callbacks split into
 * a background fetch and a UI-thread update. When scrolling stops or a page finishes loading, the
 * image-load listeners are told to begin.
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
import com.calbedor.club.Interface.IRefeshListData2;
import com.calbedor.club.Interface.IimageDoLoadListener;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.DataCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AFListView2 extends ListView {

	/**
	 * Set false while the last row is reached and the footer invites a load; set true again after
	 * a page load finishes.
	 */
	private boolean isRefresh = true;// 是否更新数据
	private Scroller scroller;
	public int TAG;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private LayoutInflater mInflater;
	private ProgressBar mRefreshViewProgress;
	private ImageView mRefreshViewImage;
	private TextView mRefreshViewText;
	private TextView lasttime;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private RelativeLayout headView;
	private RelativeLayout footView;
	public BaseAdapter adapter;
	boolean isEnd = false;
	private boolean isLoadingMore = false;
	private Context ctx;

	private GestureDetector mGestureDetector;
	private boolean outBound = false;// 手指控制touch
	private int distance;// 手指拉动距离
	private int headViewHight;
	private int firstOut;
	private boolean isDownFil;
	/**
	 * 1 is idle after any reset, 2 pulling below the threshold, 3 pulled past it, and 4 while a
	 * reload runs in the background.
	 */
	private int mRefreshState = 0;
	private boolean outbottom = false;
	private boolean isFirstDraw = true;
	private boolean isShowFooterListSize;
	public int page = 1;
	public int totalPage;
	public int totalNum;
	public int PAGE_SIZE = 10;
	public List temp = null;
	private String noDataWords = "未找到符合条件的信息";// 提供无数据时，用户自定义文本框显示的Words！
	private int mFirstVisibleItem = 0;
	private int mTotalItemCount;
	private boolean isAutoLoadData = true;// 是否自动获取数据，默认是自动获取数据！
	boolean isFirstRun = true;
	private String mLastRefreshTime;
	public ArrayList<IimageDoLoadListener> iimageDoLoadListenerList = new ArrayList<IimageDoLoadListener>();
	public ArrayList<IimageDoLoadListener> ismallImageDoLoadListenerList = new ArrayList<IimageDoLoadListener>();
	/**
	 * Any message posted here only redraws the list on the thread that created it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			invalidate();
		}
	};
	private IListScrollChange iListScrollChange;

	public AFListView2(Context context) {
		super(context);
		ctx = context;
		this.init();

	}

	public AFListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		this.init();
	}

	public AFListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		this.init();
	}

	public void setAutoLoadData(boolean isAutoLoadData) {
		this.isAutoLoadData = isAutoLoadData;
	}

	/**
	 * 设置无数据时提示
	 * 
	 * @param _value
	 */
	public void setNoDataWords(String _value) {
		this.noDataWords = _value;
	}

	public void setiListScrollChange(IListScrollChange iListScrollChange) {
		this.iListScrollChange = iListScrollChange;
	}

	/**
	 * When e is true, either shows the total count or hides the footer text, and hides the
	 * spinner. With totalNum 0 and no count display the text stays visible, so the no-data words
	 * are kept.
	 */
	public synchronized void setIsEnd(boolean e) {

		isEnd = e;
		if (isEnd) {
			if (isShowFooterListSize) {
				mFooterText.setVisibility(View.VISIBLE);
				String footerWords = " 共  " + totalNum + " 条结果";
				mFooterText.setText(footerWords);
			} else {
				if (totalNum>0) {
					mFooterText.setVisibility(View.INVISIBLE);
				}

			}
			mFooterProgress.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 是否显示底部底部信息列表的个数
	 * 
	 * @param _showFooterListSize
	 */
	public void setShowFooterListSize(boolean _showFooterListSize) {
		isShowFooterListSize = _showFooterListSize;
	}

	public boolean getRefresh() {
		return this.isRefresh;
	}

	private void init() {
		scroller = new Scroller(ctx);
		mInflater = LayoutInflater.from(ctx);
		headView = (RelativeLayout) mInflater.inflate(R.layout.h_item_list2,
				null);
		footView = (RelativeLayout) mInflater.inflate(R.layout.f_item_list,
				null);

		mRefreshViewText = (TextView) headView.findViewById(R.id.name);
		lasttime = (TextView) headView.findViewById(R.id.lasttime);
		mRefreshViewImage = (ImageView) headView
				.findViewById(R.id.ic_pull_arrow);
		mRefreshViewProgress = (ProgressBar) headView.findViewById(R.id.ic_load);
		mFooterProgress = (ProgressBar) footView.findViewById(R.id.floading);
		mFooterText = (TextView) footView.findViewById(R.id.loadstate);

		mFooterProgress.setVisibility(View.INVISIBLE);
		((ImageView) headView.findViewById(R.id.ic_pull_arrow))
				.setMinimumHeight(50);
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

		this.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;// 存值：当前第一个可见项
				/*
				 * 界面刷新时
				 * 由于onScroll每一时刻都处在更新状态所以，可以通过off位来判断list的是否是最后一项，来正常提供服务
				 */
				if (isFirstRun || totalItemCount<=2 || totalItemCount-2 > totalNum) {
					mTotalItemCount = totalItemCount;
					isFirstRun = false;
					return;
				}
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (isRefresh) {

						// The footer prompt appears only when idle and more pages remain; with no
						// listener the guard is restored at once so the check can run again.
						if (!isEnd && mRefreshState == 1) {

							isRefresh = false;
							if (iRefeshListData == null) {
								isRefresh = true;
							} else {
								mFooterText.setVisibility(View.VISIBLE);
								mFooterText.setText("点击查看更多");
							}
						}
					}

				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当滚动停止时
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					showMyImg();
				}
			}

		});
		this.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.mGestureDetector = new GestureDetector(ctx,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent paramMotionEvent1,
							MotionEvent paramMotionEvent2, float velocityX,
							float velocityY) {
						return false;
					}

					/**
					 * Notified when a tap occurs with the down
					 * {@link MotionEvent} that triggered it. This will be
					 * triggered immediately for every down event. All other
					 * events should be preceded by this.
					 */
					public boolean onDown(MotionEvent paramMotionEvent) {
						return false;
					}

					public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
						return false;
					}

					// The fourth argument is GestureDetector's scroll distance along Y, which is
					// negative while the finger moves down.
					public boolean onScroll(MotionEvent paramMotionEvent1,
							MotionEvent paramMotionEvent2, float velocityX,
							float velocityY) {
						int firstPos = getFirstVisiblePosition();
						int lastPos = getLastVisiblePosition();
						int count = getCount();
						View firstView = getChildAt(firstPos);

						// Until a pull starts, firstOut keeps following the finger so the pull
						// distance is measured from where the pull began.
						if (!outBound) {
							firstOut = (int) paramMotionEvent2.getRawY();
							if (mRefreshState != 4)
								doRefresh = true;
						}
						// A pull is followed if one is already in progress, or if the list sits
						// exactly at its top and the finger moves down; no pull is followed while
						// a reload is running.
						if (mRefreshState != 4
								&& firstView != null
								&& ((outBound && !outbottom) || (firstPos == 0
										&& firstView.getTop() == 0 && velocityY < 0))) {
							distance = firstOut - (int) paramMotionEvent2.getRawY();

							if (distance < 0) {
								int bottom = firstView.getBottom();
								changeViewState(bottom);
								// The square root damps the drag. For example, a 20 px pull gives
								// sqrt(1600) = 40 px of header, and a 180 px pull gives
								// sqrt(14400) = 120 px.
								int offset = (int) Math.sqrt(-distance * 80);
								setHeaderHeight(offset);
								// Both events are turned into cancels so that the list's own
								// scrolling does not also act on this drag.
								paramMotionEvent1.setAction(MotionEvent.ACTION_CANCEL);
								paramMotionEvent2.setAction(MotionEvent.ACTION_CANCEL);
							}
							outbottom = false;
							return true;
						}
						return false;
					}
				});

		this.addFooterView(footView);
		this.addHeaderView(headView);

		footView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Taps are ignored while a page load or reload is running, or after the last page,
				// so the listener never sees overlapping loads.
				if (isLoadingMore || isEnd || mRefreshState == 4) {
					return;
				}
				isLoadingMore = true;
				mFooterText.setText("正在加载数据...");
				mFooterText.setVisibility(View.VISIBLE);

				mFooterProgress.setVisibility(View.VISIBLE);
				new LoadThread().start();

			}
		});
		SharedPreferences cache = SystemFramework.getInstance()
				.getGlobalContext()
				.getSharedPreferences("usedcar", 0);
		// The same key is written after each reload, so views that share an id also share this
		// timestamp.
		mLastRefreshTime = cache.getString("AFListView" + this.getId(), "刚刚");

	}

	class LoadThread extends Thread {
		@Override
		public void run() {
			// refeshListData runs on this worker thread and sees the current page value. The
			// increment and the UI callback happen afterwards on the handler.
			if (iRefeshListData != null) {
				iRefeshListData.refeshListData(AFListView2.this);
			}
			_mhandler.sendEmptyMessage(1);

		}
	}
	Handler _mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs on the thread that built the view. It advances page, lets the listener update
			// the UI, and then restores the footer.
			switch (msg.what) {
			case 1:
				isLoadingMore = false;
				if (iRefeshListData != null) {
					page += 1;
					iRefeshListData.refeshListUI(AFListView2.this);
					mFooterProgress.setVisibility(View.INVISIBLE);
					mFooterText.setText("点击查看更多");
					isRefresh = true;
					showMyImg();
				}
				break;
			default:
				break;
			}

		}
	};

	public void setRefeshListListener(IRefeshListData2 p, int tag) {
		iRefeshListData = p;

		TAG = tag;
	}

	/**
	 * 设置适配器
	 * 
	 * @param _adapter
	 */
	public void setAdapter(ListAdapter _adapter) {

		// Any adapter that is not a BaseAdapter fails this cast before the list is set.
		adapter = (BaseAdapter) _adapter;

		super.setAdapter(_adapter);
	}

	private IRefeshListData2 iRefeshListData;

	/**
	 * 根据下拉位置，改变下拉刷新的显示及相关状态
	 * 
	 * @param hight
	 */
	private void changeViewState(int hight) {
		final TextView tv = (TextView) headView.findViewById(R.id.name);
		final TextView ti = (TextView) headView
				.findViewById(R.id.lasttime);
		if (tv != null) {
			try {
				{
					if (hight > headViewHight) {
						if (mRefreshState == 2) {

							tv.setText("松开刷新 ");
							ti.setText("上次刷新:" + mLastRefreshTime);
							mRefreshViewImage.clearAnimation();
							mRefreshViewImage.startAnimation(mFlipAnimation);
							isDownFil = true;
							mRefreshState = 3;
						}
					} else {
						if (mRefreshState != 2) {
							
							tv.setText("下拉刷新");
							ti.setText("上次刷新:" + mLastRefreshTime);
							mRefreshViewImage.clearAnimation();
							if (isDownFil)
								mRefreshViewImage
										.startAnimation(mReverseFlipAnimation);
							mRefreshState = 2;
						}
					}

				}
			} catch (Exception ex) {

				ex.toString();
			}
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		// Releasing after a pull either keeps the refresh that was armed or collapses the header.
		// In both cases the state returns to 1, and the background step of LoadDataTask later sets
		// 4.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& outBound) {
			outBound = false;
			Rect rect = new Rect();
			getLocalVisibleRect(rect);
			// Slides the whole list back from the offset the pull left it at, over 300 ms.
			TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
			am.setDuration(300);
			startAnimation(am);
			if (outbottom) {
				scrollTo(0, 0);
			} else if (mRefreshState == 3 && doRefresh) {
				LoadDataTask load = new LoadDataTask();
				load.execute("");
			} else {
				resetHeader();
			}
			outbottom = false;
			mRefreshState = 1;
			isDownFil = false;
		}
		// Every event is fed to the detector here. A consumed scroll marks a pull in progress,
		// which the release branch above checks.
		if (mGestureDetector.onTouchEvent(ev) == true) {
			outBound = true;
		} else
			Log.d("-----AFdispatchTouchEvent--------", "false");
		return super.dispatchTouchEvent(ev);
	};

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Intercepts touches from child rows as soon as the detector consumes a pull.
		boolean flag = mGestureDetector.onTouchEvent(ev);
		return flag;
	}

	public boolean onTouchEvent(MotionEvent ev) {

		// While pulling, the list's own scrolling is suppressed so only the header moves.
		if (mRefreshState == 2 || mRefreshState == 3) {
			return true;
		}

		return super.onTouchEvent(ev);

	};

	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		try {
			// The header height is measured only once, after the first layout, because
			// changeViewState uses it as the release threshold. The initial load is started from
			// the same place.
			if (isFirstDraw) {
				isFirstDraw = false;
				headViewHight = headView.findViewById(R.id.ic_head).getHeight();
				if (isAutoLoadData) {
					Log.d("AFList_isAutoLoadData", "LoadDataTask----do");
					LoadDataTask load = new LoadDataTask();
					load.execute("");
				} else {
					Log.d("AFList_isAutoLoadData", "LoadDataTask----undo");
					LoadDataTask2 load = new LoadDataTask2();
					load.execute("");
					

				}
	
			}
		} catch (Exception ex) {

		}
	}

	/** 松手时是否执行刷新 **/
	private boolean doRefresh;

	/**
	 * Shows the header spinner, then calls reloadListData off the UI thread. Afterwards it slides
	 * the header away, saves the refresh time and calls reloadComplete.
	 */
	public class LoadDataTask extends AsyncTask<String, Void, String> {
		private String m;

		public void onPreExecute() {
			try {
				doRefresh = false;
				setSelection(0);
				// Holds the header open 20 px beyond its content while the spinner shows.
				setHeaderHeight(headViewHight + 20);
				mRefreshViewText.setText("正在刷新...");
				mRefreshViewImage.clearAnimation();
				mRefreshViewImage.setVisibility(View.INVISIBLE);
				mRefreshViewProgress.setVisibility(View.VISIBLE);

			} catch (Exception ex) {
				Log.d("-----AFchangeViewState--------",
						"Exception:" + ex.toString());
			}

			super.onPreExecute();
		}

		public String doInBackground(String... params) {
			m = params[0];
			// Blocks new pulls and footer taps until resetHeader runs after the hide animation.
			mRefreshState = 4;
			if (iRefeshListData == null) {
				m = "";
			} else {
				Log.d("-----doInBackground--------", "reloadListData");
				iRefeshListData.reloadListData(AFListView2.this);
			}
			return m;

		}

		public void onPostExecute(String dtype) {

			super.onPostExecute(dtype);

			try {
				// Moves the list up by the header's height over 500 ms. The listener then resets
				// the header, so state 4 lasts until the animation ends.
				hideAction = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF,
						0f,
						Animation.RELATIVE_TO_SELF,
						0f,
						Animation.RELATIVE_TO_SELF,
						0f,
						Animation.ABSOLUTE,
						-headView.getHeight());
				hideAction.setDuration(500);
				startAnimation(hideAction);
				hideAction.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation paramAnimation) {
						clearAnimation();
						scrollTo(0, 0);
						resetHeader();

					}

					public void onAnimationRepeat(Animation paramAnimation) {
					}

					public void onAnimationStart(Animation paramAnimation) {
						mRefreshViewText.setText("下拉刷新");
						mRefreshViewImage.clearAnimation();
						mRefreshViewImage.setVisibility(View.VISIBLE);
						mRefreshViewProgress.setVisibility(View.GONE);
					}
				});

				// Gives times such as 03/7/14:05, with the day left unpadded.
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"MM/d/HH:mm");
				mLastRefreshTime = sDateFormat.format(new Date());
				SharedPreferences cache = SystemFramework.getInstance()
						.getGlobalContext()
						.getSharedPreferences("usedcar", 0);
				SharedPreferences.Editor editor = cache.edit();
				editor.putString("AFListView" + AFListView2.this.getId(),
						mLastRefreshTime);
				editor.commit();
				if (iRefeshListData != null)
					iRefeshListData.reloadComplete(AFListView2.this);
				// Fewer than 3 items means only the header and footer are present, so the adapter
				// is empty and the no-data words replace the footer text.
				if (getCount() < 3) {
					mFooterText.setVisibility(View.VISIBLE);
					mFooterText.setText(noDataWords);

				}
			} catch (Exception ex) {
				Log.d("-----AFchangeViewState--------",
						"Exception:" + ex.toString());
			}

		}
	}

	/**
	 * Used when auto-loading is off: nothing is fetched, but the empty-list check, header reset
	 * and image notification still run.
	 */
	public class LoadDataTask2 extends AsyncTask<String, Void, String> {
		private String m = "";

		public void onPreExecute() {
		}

		public String doInBackground(String... params) {

			return m;

		}

		public void onPostExecute(String dtype) {

			super.onPostExecute(dtype);
			{
				if (getCount() < 3) {
					mFooterText.setVisibility(View.VISIBLE);
					mFooterText.setText(noDataWords);

				}
				scrollTo(0, 0);
				resetHeader();
				showMyImg();
			}

		}
	}

	// 恢复原状
	public void resetHeader() {

		System.out.println("resetting header");
		mRefreshViewText.setText("下拉刷新");
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
		// The header is collapsed to 1 px rather than removed, so it stays in the list for the
		// next pull.
		setHeaderHeight(1);
		setSelection(0);
		mRefreshState = 1;
		doRefresh = false;

	}

	// 变化头视图大小
	public void setHeaderHeight(int topPadding) {
		// The height written here is what the pull gesture and LoadDataTask use to grow and
		// collapse the header.
		AbsListView.LayoutParams localLayoutParams = (AbsListView.LayoutParams) headView
				.getLayoutParams();
		localLayoutParams.height = topPadding;
		headView.setLayoutParams(localLayoutParams);

	}

	/**
	 * Sets any view's layout height to paramInt; unlike setHeaderHeight it does not need list
	 * layout params.
	 */
	public static void setHeight(View paramView, int paramInt) {
		ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
		localLayoutParams.height = paramInt;
		paramView.setLayoutParams(localLayoutParams);
	}

	/**
	 * The listener list is chosen by the global small-mode flag, and each listener in it gets
	 * onBegin in list order.
	 */
	public void showMyImg() {
		if (DataCache.mIsSmallMode) {
			for (int i = 0; i < ismallImageDoLoadListenerList.size(); i++) {
				ismallImageDoLoadListenerList.get(i).onBegin();
			}
		} else {
			for (int i = 0; i < iimageDoLoadListenerList.size(); i++) {
				iimageDoLoadListenerList.get(i).onBegin();
			}
		}

	}
	Animation hideAction;
	Animation showAction;
	private ScaleAnimation myAnimation_Scale;
}
