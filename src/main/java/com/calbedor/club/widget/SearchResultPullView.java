/*
 * A FrameLayout that puts a refresh header (child 0, added in the constructor) above a content
 * view (child 1) and shifts both by offsetY, which is 0 at rest and negative while the header
 * shows. handleMove changes offsetY and steps the STATE_* machine; ScrollRunner calls it once per
 * frame with fromTouch false, followed by updateContentOffset, which moves the children and sets
 * the header's arrow, spinner and texts. dispatchTouchEvent passes horizontal drags straight to
 * the children and, on release, calls handleRelease to animate either to the refresh position or
 * closed. Reaching the refresh position calls the PullListener's onRefresh; endRefresh later
 * animates the header closed and back to STATE_IDLE.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.util.TimeFormatter;

public class SearchResultPullView extends FrameLayout implements GestureDetector.OnGestureListener {

	/**
	 * Static, so all instances share it; each constructor sets it again from the same dimension
	 * resource.
	 */
	public static int headerHeight;
	private static final int SNAP_DELAY_MS = 1000;

	public interface PullListener { // 接口
		void onRefresh();
	}

	/**
	 * Every listener callback in this class returns false.
	 */
	private GestureDetector gestureDetector = new GestureDetector(this);
	/**
	 * True while ScrollRunner runs; dispatchTouchEvent then forwards events unchanged.
	 */
	private boolean isAnimating;
	private ScrollRunner scroller = new ScrollRunner();

	private int state = STATE_IDLE;

	/**
	 * These index the two children; POSITION_TOP also serves as the y value 0 in
	 * dispatchTouchEvent.
	 */
	private static final int INVALID_POSITION = -1;
	private static final int POSITION_TOP = 0;
	private static final int POSITION_SHOWN = 1;

	public static final int STATE_IDLE = 1;
	public static final int STATE_PULLING = 2;
	public static final int STATE_PULLED = 3;
	public static final int STATE_READY = 4;
	public static final int STATE_RELEASING = 5;
	public static final int STATE_LOADING = 6;
	public static final int STATE_REFRESHING = 7;

	/**
	 * Clamped to at most 0 by handleMove; -headerHeight is the refresh position.
	 */
	private int offsetY;
	private PullListener listener;
	private String lastRefreshTime;

	private ImageView arrowView;
	private ProgressBar loadingView;
	private TextView titleView;
	private TextView timeView;
	private LinearLayout headerLayout;
	private RotateAnimation rotateDownAnim;
	private RotateAnimation rotateUpAnim;
	private VelocityTracker velocityTracker;
	private Context context;
	private FrameLayout contentFrame;
	private int touchSlop;
	/**
	 * The x of the last down event or of the last horizontal step passed through.
	 */
	float downX;

	public SearchResultPullView(Context context) {
		super(context);
		this.context = context;
		configure();
		inflateHeader();
	}

	public SearchResultPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		configure();
		inflateHeader();
	}

	private void configure() {
		headerHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		gestureDetector.setIsLongpressEnabled(true);
		// Used only for spotting horizontal drags in dispatchTouchEvent.
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setPullListener(PullListener listener) {
		this.listener = listener;
	}

	private void inflateHeader() {
		// Flips the arrow from 0 to -180 degrees over 70 ms; fill-after keeps it flipped, and
		// rotateDownAnim turns it back.
		rotateUpAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(70);
		rotateUpAnim.setFillAfter(true);

		rotateDownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(70);
		rotateDownAnim.setFillAfter(true);

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.vw_update_bar, null);
		// Hidden until updateContentOffset shows it in any state other than idle.
		view.setVisibility(View.INVISIBLE);
		addView(view);

		headerLayout = (LinearLayout) view.findViewById(R.id.layout);
		arrowView = (ImageView) view.findViewById(R.id.ic_pull_arrow);
		loadingView = (ProgressBar) view.findViewById(R.id.ic_load);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		timeView = (TextView) view.findViewById(R.id.iv_content);
		updateHeaderBackground();
	}

	public void updateHeaderBackground() {
		if (BaseActivity.themeMode == 0) {
			headerLayout.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			headerLayout.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.drawable_262626));
		}
	}

	/**
	 * Horizontal drags go straight to the children; other touch events drive the refresh bar.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			break;
		case MotionEvent.ACTION_MOVE:

			// Example with a touch slop of 8: a 10 px horizontal move exceeds it, resets downX and
			// goes straight to the children; since downX moves along, a steady sideways drag keeps
			// passing through.
			int dx = (int) Math.abs(x - downX);

			boolean mTouchSlopX = dx > touchSlop;

			if (mTouchSlopX) {
				isDragging = 1;
			}

			if (isDragging == 1) {
				if (mTouchSlopX) {//确保只有左右滑动才被拦截
					downX = x;
					return super.dispatchTouchEvent(ev);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel and up both end the horizontal drag.
			isDragging = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging == 1) {
				isDragging = 0;
			}
			break;
		}

		boolean intercepted = false;
		if (isAnimating) {
			intercepted = super.dispatchTouchEvent(ev);
		} else if (gestureDetector != null) {
			intercepted = gestureDetector.onTouchEvent(ev);

			int actionAfterGesture = ev.getAction();

			// On up or cancel, handleRelease's result replaces the detector's.
			if (actionAfterGesture == MotionEvent.ACTION_UP) {
				intercepted = handleRelease();
			} else if (actionAfterGesture == MotionEvent.ACTION_CANCEL) {
				intercepted = handleRelease();
			}

			// While loading or refreshing, the header stays put and events reach the children.
			if (state == STATE_LOADING || state == STATE_REFRESHING) {
				intercepted = false;
				try {
					updateContentOffset();
				} catch (Exception e) {
					return intercepted;
				}
				intercepted = super.dispatchTouchEvent(ev);
			} else if (intercepted || //有所属view处理
					state == STATE_PULLING || 
					state == STATE_READY || 
					state == STATE_RELEASING || 
					state == STATE_PULLED) {//state被改变不等于STATE_IDLE
				// If the content is not shifted, the event goes to the children; otherwise they
				// get a CANCEL so they drop the gesture, and the event counts as consumed.
				if (getChildAt(POSITION_SHOWN).getTop() == POSITION_TOP) {
					intercepted = false;//传递事件
					try {
						updateContentOffset();
						intercepted = super.dispatchTouchEvent(ev);
					} catch (Exception e) {
					}
				} else {
					intercepted = false;
					try {
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						updateContentOffset();
						intercepted = true;
					} catch (Exception e) {
					}
				}
			} else {
				intercepted = false;
				try {
					updateContentOffset();
					intercepted = super.dispatchTouchEvent(ev);
				} catch (Exception e) {
				}
			}
		}
		return intercepted;
	}

	/**
	 * 手指触屏结束，做相应的处理动作
	 */
	private boolean handleRelease() {
		// The header is not pulled out, so the release is not consumed.
		if (offsetY >= 0) {
			return false;
		}

		switch (state) {
		case STATE_LOADING:
			break;

		case STATE_REFRESHING:
			break;

		case STATE_READY:
		case STATE_RELEASING://释放效果，箭头向上显示
			state = STATE_RELEASING;
			animateToRefreshPosition();
			break;

		case STATE_PULLING:
		case STATE_PULLED://下拉，箭头向下显示
			// A release short of the header height records STATE_PULLED; both cases animate
			// closed.
			if (Math.abs(offsetY) < headerHeight) {
				state = STATE_PULLED;
			}
			animateClose();
			break;
		case STATE_IDLE:
			break;
		}
		return true;
	}

	private void animateToRefreshPosition()
	{
		// Example: headerHeight 60 and offsetY -90 give a distance of 30, and ScrollRunner adds
		// +30 in steps, ending at -60.
		scroller.startScroll(-offsetY - headerHeight, 300);				//offset定下拉距离，向下拉为负，向上拉为正

	}

	private void animateClose() {
		// Example: offsetY -60 gives 60, so the steps bring offsetY back to 0.
		scroller.startScroll(-offsetY, 300);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	private int isDragging = 0;

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * 移动刷新条，fromTouch为true时是手动滑动，false为自动滑动
	 */
	private boolean handleMove(float distanceY, boolean fromTouch) {
		// While loading, further downward movement is ignored; a touch move turns the state into
		// STATE_REFRESHING.
		if (state == STATE_LOADING) {
			if (distanceY < 0) {
				return true;
			}
			if (fromTouch) {
				state = STATE_REFRESHING;
			}
		}

		// While refreshing, the header cannot be pulled past its own height.
		if (state == STATE_REFRESHING && distanceY < 0) {
			if (-offsetY >= headerHeight) {
				return true;
			}
		}

		offsetY += distanceY;

		if (offsetY > 0) {
			offsetY = 0;
		}
		if (fromTouch == false) {
			// The first animation step after a release moves to STATE_LOADING, so onRefresh fires
			// once per release.
			if (state == STATE_RELEASING) {             	//是auto释放效果
				state = STATE_LOADING;
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (state == STATE_LOADING && offsetY == 0) {
				state = STATE_IDLE;
			} else if (state == STATE_PULLED && offsetY == 0) {
				state = STATE_IDLE;
			} else if (state == STATE_REFRESHING && offsetY == 0) {
				state = STATE_IDLE;
			}
			invalidate();
		} else {
			switch (state) {
			case STATE_IDLE:
				if(fromTouch){
					if (offsetY < 0) {
						state = STATE_PULLING;
					}
				}
				break;

			case STATE_PULLING:
				// Crossing the header height flips the arrow up; falling back below it flips it
				// down.
				if (Math.abs(offsetY) >= headerHeight) {
					state = STATE_READY;
					arrowView.clearAnimation();
					arrowView.startAnimation(rotateUpAnim);
					break;
				}
				if (offsetY == 0) {
					state = STATE_IDLE;
				}
				break;

			case STATE_READY:
				if (Math.abs(offsetY) < headerHeight) {
					state = STATE_PULLING;
					arrowView.clearAnimation();
					arrowView.startAnimation(rotateDownAnim);
				}
				break;

			case STATE_RELEASING:
			case STATE_PULLED:
				if(fromTouch){
					if (Math.abs(offsetY) >= headerHeight) {
						state = STATE_READY;
						arrowView.clearAnimation();
						arrowView.startAnimation(rotateUpAnim);
					} else if (Math.abs(offsetY) < headerHeight) {
						state = STATE_PULLING;
						arrowView.clearAnimation();
						arrowView.startAnimation(rotateDownAnim);
					} else if (offsetY == 0) {
						state = STATE_IDLE;
					}
				}else{
					if (offsetY == 0) {
						state = STATE_IDLE;
					}
				}
				invalidate();
				break;

			case STATE_LOADING:
				if (offsetY == 0) {
					state = STATE_IDLE;
				}
				invalidate();
				break;
			}
		}	
		return true;
	}

	/**
	 * Moves the children by offsetTopAndBottom deltas: with content top 0 and offsetY -40, the
	 * content shifts 40 px down and the header goes to -headerHeight + 40.
	 */
	final void updateContentOffset() {
		View topChild = getChildAt(0);
		View contentChild = getChildAt(1);
		// A null time becomes "" before it reaches TimeFormatter.
		if (lastRefreshTime == null) {
			lastRefreshTime = "";
		}
		if (topChild != null) {
			int top = 0;
			switch (state) {
			case STATE_IDLE://没有刷新状态
				if (topChild.getVisibility() != View.INVISIBLE) {
					topChild.setVisibility(View.INVISIBLE);
				}
				// Back at idle, the content returns to top 0.
				contentChild.offsetTopAndBottom(-contentChild.getTop());
				break;
	
			case STATE_PULLING://滑动中状态
			case STATE_PULLED://滑动后，松开之前
				top = contentChild.getTop();
				contentChild.offsetTopAndBottom(-offsetY - top);
				if (topChild.getVisibility() != View.VISIBLE) {
					topChild.setVisibility(View.VISIBLE);
				}
				loadingView.setVisibility(View.INVISIBLE);
				arrowView.setVisibility(View.VISIBLE);
				int top2 = topChild.getTop();
				topChild.offsetTopAndBottom((-headerHeight - offsetY) - top2);
	
				titleView.setText(context.getResources().getString(R.string.pub_data_refresh_start));
				timeView.setText("上次刷新:"
						+ TimeFormatter.format(lastRefreshTime));
				break;
	
			case STATE_READY:
			case STATE_RELEASING:
				top = contentChild.getTop();
				contentChild.offsetTopAndBottom(-offsetY - top);
				if (topChild.getVisibility() != View.VISIBLE) {
					topChild.setVisibility(View.VISIBLE);
				}
				loadingView.setVisibility(View.INVISIBLE);
				arrowView.setVisibility(View.VISIBLE);
				top2 = topChild.getTop();
				topChild.offsetTopAndBottom((-headerHeight - offsetY) - top2);
	
				titleView.setText(context.getResources().getString(R.string.pub_data_refresh_end));
				timeView.setText("上次刷新:"
						+ TimeFormatter.format(lastRefreshTime));
				break;
	
			case STATE_REFRESHING://刷新状态
			case STATE_LOADING:
				top = contentChild.getTop();
				contentChild.offsetTopAndBottom(-offsetY - top);
				top2 = topChild.getTop();
				loadingView.setVisibility(VISIBLE);
				arrowView.clearAnimation();
				arrowView.setVisibility(View.GONE);
				titleView.setText("正在加载\n");
				timeView.setText("上次刷新:"
						+ TimeFormatter.format(lastRefreshTime));
				topChild.offsetTopAndBottom((-headerHeight - offsetY) - top2);
				if (topChild.getVisibility() == View.VISIBLE) {
				} else {
					topChild.setVisibility(View.VISIBLE);
				}
				break;
			}
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			// The superclass layout is skipped; only the two children are placed, from offsetY.
			delegateLayoutToChild(POSITION_TOP, offsetY);
			delegateLayoutToChild(POSITION_SHOWN, offsetY);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private void delegateLayoutToChild(int position, int offsetY) {
		View child = getChildAt(position);
		if (position == POSITION_TOP) {
			// Example: headerHeight 60 and offsetY -60 place the header at 0..60 and the content
			// from 60 to the height plus 60.
			child.layout(0, -headerHeight - offsetY, getMeasuredWidth(), -offsetY);
		} else {
			child.layout(0, -offsetY, getMeasuredWidth(), getMeasuredHeight() - offsetY);
		}
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	public void setLastRefreshTime(String time) {
		lastRefreshTime = time;
	}

	public void endRefresh(String lastUpdateText) {
		// The text is shown as the last refresh time; an open header animates to 0, where
		// handleMove sets idle.
		lastRefreshTime = lastUpdateText;
		if (offsetY != 0) {
			animateClose();
		} else {
			state = STATE_IDLE;
		}
	}

	public void startRefresh() {
		// The refresh position is set at once, and the children are moved about 10 ms later
		// through DelayedStartRefresh.
		offsetY = -headerHeight;
		state = STATE_REFRESHING;
		postDelayed(new DelayedStartRefresh(this), 10);
	}

	public void showRefreshing() {
		state = STATE_REFRESHING;
		updateContentOffset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Animates offsetY by posting itself every frame; Scroller x positions become deltas fed to
	 * handleMove, with only the x axis used as a one-dimensional value.
	 */
	private class ScrollRunner implements Runnable {
		private int lastScrollX;
		private Scroller scroller;
		private boolean flingFinished;

		public ScrollRunner() {
			scroller = new Scroller(getContext());
		}

		private void cancelScroll() {
			removeCallbacks(this);
		}

		public void startScroll(int width, int duration) {
			// a zero distance is turned into a one pixel scroll
			int dx = (width == 0) ? width - 1 : width;
			// A new animation replaces a pending run instead of adding a second runner.
			cancelScroll();
			lastScrollX = 0;
			scroller.startScroll(0, 0, -dx, 0, duration);//跟踪一个滚动事件开始滚动指定x和长度的距离
			//			startX表示建议滚动的起始X位置。startY表示建议滚动的起始Y位置 
			//			dx表示起始位置与最终位置之间沿x轴的距离。dy表示起始位置与最终位置之间沿y轴的距离。持续时间表示滚动时长,毫秒为单位 
			
			isAnimating = true;
			post(this);
		}

		public void run() {
			Scroller scroller = this.scroller;
			boolean next = scroller.computeScrollOffset();
			int xx = scroller.getCurrX();
			// The Scroller runs from 0 toward -dx, so this delta is positive when the original
			// distance was positive; e.g. from 0 to -5 it adds 5 to offsetY.
			int dx = lastScrollX - xx;
			handleMove(dx, false);
			updateContentOffset();
			if (next) {

				lastScrollX = xx;
				post(this);//next 短时间内执行这个函数多次
			} else {
				// Touch handling resumes once the Scroller reports it has finished.
				isAnimating = false;
				removeCallbacks(this);
			}
		}
	}


	/** Shows the header in its refreshing state once the offset set by startRefresh has been applied. */
	static class DelayedStartRefresh implements Runnable {
		private final SearchResultPullView view;

		DelayedStartRefresh(SearchResultPullView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.showRefreshing();
		}
	}
}
