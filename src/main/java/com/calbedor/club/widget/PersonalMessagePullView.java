/*
 * Wraps a list, held as the second child, in a pull-to-refresh frame with a header bar above it.
 * Touches feed a GestureDetector whose onScroll passes damped vertical drags to moveHeader.
 * moveHeader keeps offsetY (zero or negative, the pixels the content is pulled down) and steps a
 * state machine from normal through pulling to release-ready. On finger up, onRelease starts
 * AutoScroller, which slides offsetY frame by frame back to zero or to one header height; on its
 * first frame a released pull becomes loading and the listener's onRefresh fires. updateHeader and
 * onLayout both place the header at -barHeight - offsetY and the content at -offsetY, while
 * finishRefresh and startRefresh end or begin a refresh from outside.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.util.TimeFormatter;

public class PersonalMessagePullView extends FrameLayout implements
		OnGestureListener
{/*
  * 正常 头部不显示
  */
	public static final int STATE_NORMAL = 0x1;
	/*
	 * 滑动状态(向下拉，没拉到一定的高度)
	 */
	public static final int STATE_PULLING = 0x2;
	/*
	 * 取消刷新（没拉到能够释放的高度就松开）
	 */
	public static final int STATE_PULL_CANCEL = 0x3;
	/*
	 * 释放刷新直接状态（下拉到一定高度）
	 */
	public static final int STATE_RELEASE_READY = 0x4;
	/*
	 * 手指松开
	 */
	public static final int STATE_RELEASED = 0x5;
	/*
	 * 正在加载
	 */
	public static final int STATE_LOADING = 0x6;
	/*
	 * 正在加载（加载中又被拖动，或主动触发刷新）
	 */
	public static final int STATE_LOADING_HOLD = 0x7;
	/**
	 * Static, so every instance shares it; each constructor reloads it from the updatebar_height
	 * dimension.
	 */
	public static int barHeight;
	private static final int NO_STATE = -1;
	private static final int DEFAULT_DURATION = 1000;
	private static final int STATE_NONE = 0;
	private static final int STATE_IDLE = 1;
	private GestureDetector gestureDetector = new GestureDetector(this);
	private AutoScroller scroller = new AutoScroller();
	private OnRefreshListener listener;
	private VelocityTracker velocityTracker;
	private FrameLayout headerFrame;
	private LinearLayout headerLayout;
	private TextView titleView;
	private TextView contentView;
	private ProgressBar loadingView;
	private ImageView arrowView;
	/**
	 * Pixels the content is pulled down, stored as a negative number; moveHeader clamps it so it
	 * never goes above zero.
	 */
	private int offsetY;
	/**
	 * Fraction lost when moveHeader truncates offsetY to an int, carried into the next move.
	 */
	private float pendingOffset;
	/**
	 * Starts at STATE_IDLE, whose value 1 equals STATE_NORMAL, so a new view is in the normal
	 * state.
	 */
	private int state = STATE_IDLE;
	private String lastRefreshTime;
	/**
	 * True while AutoScroller runs; dispatchTouchEvent then hands every event straight to the
	 * children and skips the gesture detector.
	 */
	private boolean scrolling;
	private RotateAnimation arrowFlip;
	private RotateAnimation arrowRestore;
	private Context context;
	private int touchSlop;
	float lastTouchX;
	/**
	 * Set to 1 while a sideways move is being passed through, and cleared on up or cancel.
	 */
	private int intercepting = 0;
	
	public PersonalMessagePullView(Context context)
	{
		super(context);
		this.context = context;
		initConfig();
		initHeaderView();
	}
	
	public PersonalMessagePullView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initConfig();
		initHeaderView();
	}
	
	private void initConfig()
	{
		barHeight = getResources().getDimensionPixelSize(
				R.dimen.updatebar_height);
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		gestureDetector.setIsLongpressEnabled(true);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The two 70 ms rotations turn the arrow half a turn about its centre and back, and fill-after
	 * holds the end angle. The header is added as child 0 and starts invisible, so the content
	 * must be child 1.
	 */
	private void initHeaderView()
	{
		arrowFlip = new RotateAnimation(0.0F, -180F, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		arrowFlip.setInterpolator(new LinearInterpolator());
		arrowFlip.setDuration(70L);
		arrowFlip.setFillAfter(true);
		
		arrowRestore = new RotateAnimation(-180F, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		arrowRestore.setInterpolator(new LinearInterpolator());
		arrowRestore.setDuration(70L);
		arrowRestore.setFillAfter(true);
		View headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.vw_update_bar, null);
		headerView.setVisibility(View.INVISIBLE);
		addView(headerView);
		
		headerLayout = (LinearLayout) headerView.findViewById(R.id.layout);
		
		arrowView = (ImageView) headerView.findViewById(R.id.ic_pull_arrow);
		loadingView = (ProgressBar) headerView.findViewById(R.id.ic_load);
		titleView = (TextView) headerView.findViewById(R.id.tv_title);
		contentView = (TextView) headerView.findViewById(R.id.iv_content);
		applyTheme();
	}
	
	public void applyTheme()
	{
		if (BaseActivity.themeMode == 0)
			headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
		else if (BaseActivity.themeMode == 1)
			headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
			break;
			case MotionEvent.ACTION_MOVE:
				boolean canCapture = false;
				// A move more than touchSlop sideways from the last reference point skips the pull
				// logic, goes straight to the children and becomes the new reference point.
				int delX = (int) Math.abs((x - lastTouchX));
				if (delX > touchSlop)
					canCapture = true;
				if (canCapture)
					intercepting = 1;
				if (intercepting == 1 && canCapture)
				{
					lastTouchX = x;
					return super.dispatchTouchEvent(event);
				}
			break;
			case MotionEvent.ACTION_UP:
				if (intercepting == 1)
				{
					intercepting = 0;
				}
			break;
			case MotionEvent.ACTION_CANCEL:
				intercepting = 0;
			break;
			default:
			break;
		}
		
		boolean result = false;
		// While the header is animating, the gesture detector is not fed, so a touch cannot fight
		// the animation.
		if (scrolling)
		{
			result = super.dispatchTouchEvent(event);
		}
		else
		{
			if (gestureDetector != null)
			{
				boolean handled = gestureDetector.onTouchEvent(event);
				int actionmask = event.getAction();
				if (actionmask == MotionEvent.ACTION_UP)
				{
					// A lifted or cancelled finger lets onRelease decide between snapping back and
					// sliding to the loading position.
					handled = onRelease();
				}
				else if (actionmask == MotionEvent.ACTION_CANCEL)
				{
					handled = onRelease();
				}
				
				// While loading, the header is redrawn but the list still gets its events, so it
				// can still scroll.
				if (state == STATE_LOADING || state == STATE_LOADING_HOLD)
				{
					result = false;
					try
					{
						updateHeader();
					}
					catch (Exception e)
					{
						return result;
					}
					result = super.dispatchTouchEvent(event);
				}
				else if ((handled
						|| state == STATE_PULLING
						|| state == STATE_RELEASE_READY
						|| state == STATE_RELEASED
						|| state == STATE_PULL_CANCEL)
						&& getChildAt(1).getTop() != 0)
				{
					// While the header is out and the content is shifted down, the children get a
					// cancel instead of the event, so the list neither scrolls nor registers a
					// tap, and this view consumes the event.
					try
					{
						event.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(event);
						updateHeader();
						result = true;
					}
					catch (Exception e)
					{
					}
					
				}
				else
				{
					// Otherwise the header is redrawn and the event passes on unchanged.
					try
					{
						result = false;
						updateHeader();
						result = super.dispatchTouchEvent(event);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns false when the header is not out. A pull released short of barHeight becomes a
	 * cancel and slides back, a release-ready pull becomes released and slides to the loading
	 * position, and loading states are left alone but still report true.
	 */
	private boolean onRelease()
	{
		if (offsetY >= 0)
			return false;
		
		switch (state)
		{
			case STATE_PULLING:
			case STATE_PULL_CANCEL:
				if (Math.abs(offsetY) < barHeight)
				{
					state = STATE_PULL_CANCEL;
				}
				animateReset();
			break;
			case STATE_RELEASE_READY:
			case STATE_RELEASED:
				state = STATE_RELEASED;
				animateToLoading();
			
			break;
			default:
			break;
			
		}
		return true;
	}
	
	/**
	 * Example: offsetY -150 with barHeight 100 gives a target of 50, so the content rises 50
	 * pixels until exactly one bar height of header shows.
	 */
	private void animateToLoading()
	{
		scroller.startScroll(-offsetY - barHeight, 300);
	}
	
	/**
	 * The target -offsetY brings offsetY to zero, e.g. 150 pixels for offsetY -150.
	 */
	private void animateReset()
	{
		scroller.startScroll(-offsetY, 300);
	}
	
	@Override
	public boolean onDown(MotionEvent arg0)
	{
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3)
	{
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent event)
	{
		
	}
	
	/**
	 * GestureDetector reports distanceY as the previous position minus the current one, so a
	 * downward drag gives a negative delta. A mostly sideways move counts as zero; otherwise half
	 * is used, so a 20 pixel pull moves the header 10. The header moves only when the list is
	 * non-empty and its first row sits at the top, or when the header is already out.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		float disX = distanceX > 0F ? distanceX : -distanceX;
		float disY = distanceY > 0F ? distanceY : -distanceY;
		float baseY = disX < disY ? distanceY : 0F;
		final float damp = 0.5F;
		float delta = (float) (baseY * damp);
		// Child 1 must be an AdapterView, or this cast throws.
		AdapterView<?> mAdapterView = (AdapterView<?>) getChildAt(1);
		if (mAdapterView == null || mAdapterView.getCount() == 0)
			return false;
		boolean atTop = false;
		// 是否滚动到了顶部
		if (mAdapterView.getFirstVisiblePosition() == 0)
		{
			atTop = true;
		}
		if (atTop)
		{
			// 判断第一个Child是否在最顶部
			View child = mAdapterView.getChildAt(0);
			if (child != null)
			{
				atTop = child.getTop() == 0;
			}
		}
		
		// 下拉或者已经拉出了头部
		if ((delta < 0 && (atTop)) || offsetY < 0)
		{
			
			return moveHeader(delta, true);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Applies delta to offsetY and advances the state; fromEvent true means a finger drag and
	 * false an AutoScroller frame. It always returns true, so the gesture counts as handled.
	 */
	private boolean moveHeader(float delta, boolean fromEvent)
	{
		
		// During loading, further downward pulls are ignored; an upward push by the finger turns
		// the state into a hold, which lets the header be pushed back.
		if (state == STATE_LOADING)
		{
			if (delta < 0)
			{
				return true;
			}
			else
			{
				if (fromEvent)
				{
					state = STATE_LOADING_HOLD;
				}
			}
		}
		
		// In the hold state the header can be pushed up but not pulled down past one bar height.
		if (!(state == STATE_LOADING_HOLD && delta < 0 && Math.abs(offsetY) >= barHeight))
		{
			// Example: offsetY -10, pendingOffset 0 and delta -0.7 give -10.7, stored as -10 with
			// -0.7 carried; the next -0.7 gives -11.4, stored as -11 with -0.4 carried.
			float exactOffset = offsetY + delta + pendingOffset;
			offsetY = (int) exactOffset;
			pendingOffset = exactOffset - offsetY;
			// Positive results are clamped to 0, so the content never moves above its resting
			// place.
			offsetY = (offsetY > 0) ? 0 : offsetY;
			
			if (!fromEvent)
			{
				// The first animation frame after a release turns it into loading and calls
				// onRefresh, so the refresh starts as the header begins sliding, not when it
				// arrives.
				if (state == STATE_RELEASED)
				{
					state = STATE_LOADING;
					if (listener != null)
					{
						listener.onRefresh();
					}
				}
				else if (state == STATE_LOADING && offsetY == 0)
				{
					// Loading, cancelled and held states return to normal once an animation brings
					// offsetY to zero.
					state = STATE_NORMAL;
				}
				else if (state == STATE_PULL_CANCEL && offsetY == 0)
				{
					state = STATE_NORMAL;
				}
				else if (state == STATE_LOADING_HOLD && offsetY == 0)
				{
					state = STATE_NORMAL;
				}
				invalidate();
			}
			else
			{
				switch (state)
				{
					case STATE_NORMAL:
						if (offsetY < 0)
						{
							state = STATE_PULLING;
						}
					break;
					case STATE_PULLING:
						// Crossing one bar height while dragging flips the arrow and makes the
						// pull ready to release.
						if (Math.abs(offsetY) >= barHeight)
						{
							state = STATE_RELEASE_READY;
							arrowView.clearAnimation();
							arrowView.startAnimation(arrowFlip);
						}
						else
						{
							if (offsetY == 0)
							{
								state = STATE_NORMAL;
							}
						}
					break;
					case STATE_PULL_CANCEL:
					case STATE_RELEASED:
						// A new drag after a release or cancel goes straight back to ready or
						// pulling, depending on which side of one bar height offsetY lands.
						if (fromEvent)
						{
							if (Math.abs(offsetY) >= barHeight)
							{
								state = STATE_RELEASE_READY;
								arrowView.clearAnimation();
								arrowView.startAnimation(arrowFlip);
							}
							else if (Math.abs(offsetY) < barHeight)
							{
								state = STATE_PULLING;
								arrowView.clearAnimation();
								arrowView.startAnimation(arrowRestore);
							}
							else if (offsetY == 0)
							{
								state = STATE_NORMAL;
							}
						}
						else
						{
							if (offsetY == 0)
							{
								state = STATE_NORMAL;
							}
						}
						invalidate();
					break;
					
					case STATE_RELEASE_READY:
						// Dragging back under one bar height turns the arrow back.
						if (Math.abs(offsetY) < barHeight)
						{
							state = STATE_PULLING;
							arrowView.clearAnimation();
							arrowView.startAnimation(arrowRestore);
						}
						
					break;
					case STATE_LOADING:
						if (offsetY == 0)
						{
							state = STATE_NORMAL;
						}
						invalidate();
					break;
					default:
					break;
				}
			}
		}
		return true;
	}
	
	/**
	 * Moves the header and content to match offsetY without a layout pass, by offsetting each from
	 * its current top. Example: offsetY -60 with barHeight 100 puts the content top at 60 and the
	 * header top at -40, so its lower 60 pixels show. It also sets the arrow, spinner and texts
	 * for the state, and a null lastRefreshTime becomes an empty string before TimeFormatter
	 * formats it.
	 */
	final void updateHeader()
	{
		View headerView = getChildAt(0);
		View child = getChildAt(1);
		if (lastRefreshTime == null)
		{
			lastRefreshTime = "";
		}
		if (headerView != null)
		{
			switch (state)
			{
				// Normal hides the header and moves the content back to top 0.
				case STATE_NORMAL:
					if (headerView.getVisibility() != View.INVISIBLE)
					{
						headerView.setVisibility(View.INVISIBLE);
					}
					
					child.offsetTopAndBottom(-child.getTop());
				break;
				case STATE_PULLING:
				case STATE_PULL_CANCEL:
					
					int top = child.getTop();
					child.offsetTopAndBottom(-offsetY - top);
					
					if (headerView.getVisibility() != View.VISIBLE)
					{
						headerView.setVisibility(View.VISIBLE);
					}
					loadingView.setVisibility(View.INVISIBLE);
					arrowView.setVisibility(View.VISIBLE);
					int nuwtop = headerView.getTop();
					headerView.offsetTopAndBottom(-barHeight - offsetY - nuwtop);
					titleView.setText(context.getResources().getString(
							R.string.pub_data_refresh_start));
					contentView.setText("上次刷新:"
							+ TimeFormatter.format(lastRefreshTime));
					break;
				case STATE_RELEASE_READY:
				case STATE_RELEASED:
					
					int top1 = child.getTop();
					child.offsetTopAndBottom(-offsetY - top1);
					if (headerView.getVisibility() != View.VISIBLE)
					{
						headerView.setVisibility(View.VISIBLE);
					}
					loadingView.setVisibility(View.INVISIBLE);
					arrowView.setVisibility(View.VISIBLE);
					int nuwtop1 = headerView.getTop();
					headerView.offsetTopAndBottom(-barHeight - offsetY - nuwtop1);
					titleView.setText(context.getResources().getString(
							R.string.pub_data_refresh_end));
					contentView.setText("上次刷新:"
							+ TimeFormatter.format(lastRefreshTime));
					
				break;
				case STATE_LOADING:
				case STATE_LOADING_HOLD:
					int ctop = child.getTop();
					child.offsetTopAndBottom(-offsetY - ctop);
					int ntop = headerView.getTop();
					loadingView.setVisibility(View.VISIBLE);
					arrowView.clearAnimation();
					arrowView.setVisibility(View.GONE);
					titleView.setText("正在加载\n");
					contentView.setText("上次刷新:"
							+ TimeFormatter.format(lastRefreshTime));
					headerView.offsetTopAndBottom(-barHeight - offsetY - ntop);
					if (headerView.getVisibility() != View.VISIBLE)
					{
						headerView.setVisibility(View.VISIBLE);
					}
				break;
				default:
				break;
			}
			invalidate();
		}
	}
	
	/**
	 * Lays out both children by the same rule as updateHeader, so a layout pass keeps the pulled
	 * position.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		try
		{
			View header = getChildAt(0);
			header.layout(0, -barHeight - offsetY, getMeasuredWidth(), -offsetY);
			View child = getChildAt(1);
			child.layout(0, -offsetY, getMeasuredWidth(), getMeasuredHeight()
					- offsetY);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onShowPress(MotionEvent event)
	{
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		return false;
	}
	
	public interface OnRefreshListener
	{
		
		void onRefresh();
	}
	
	/**
	 * Drives the header along a Scroller on posted frames. startScroll runs the Scroller from 0 to
	 * -to, and each frame passes the change since the last frame to moveHeader as a non-finger
	 * move, so the frames add up to to in total.
	 */
	private class AutoScroller implements Runnable
	{
		
		private Scroller scroller;
		private int lastOffset;
		private boolean pending;
		
		public AutoScroller()
		{
			scroller = new Scroller(getContext());
		}
		
		private void cancelCallbacks()
		{
			removeCallbacks(this);
		}
		
		public void startScroll(int to, int duration)
		{

			// A zero target becomes -1, so the Scroller always has a distance to cover; the
			// content then moves one pixel further down.
			if (to ==0) to = to -1;
			// A frame still pending from an earlier animation is removed before restarting.
			cancelCallbacks();
			lastOffset = 0;
			scroller.startScroll(0, 0, -to, 0, duration);
			scrolling = true;
			post(this);
		}
		
		public void run()
		{
			Scroller scroller = AutoScroller.this.scroller;
			boolean finish = !scroller.computeScrollOffset();
			int offset = scroller.getCurrX();
			int dtOffset = lastOffset - offset;
			
			moveHeader(dtOffset, false);
			updateHeader();
			
			// Frames are reposted until the Scroller finishes; the last one clears scrolling so
			// touches reach the gesture detector again.
			if (!finish)
			{
				lastOffset = offset;
				post(this);
			}
			else
			{
				scrolling = false;
				removeCallbacks(this);
			}
		}
	}
	
	public void setLastRefreshTime(String mtime)
	{
		lastRefreshTime = mtime;
		
	}
	
	/**
	 * Stores the time for the header text, then slides the header back if it is out, or drops
	 * straight to normal.
	 */
	public void finishRefresh(String mtime)
	{
		lastRefreshTime = mtime;
		if (offsetY != 0)
		{
			animateReset();
		}
		else
		{
			state = STATE_NORMAL;
		}
	}
	
	/**
	 * Puts the header in its loading position without calling the listener, so the caller starts
	 * the refresh itself; DelayedRefresh runs 10 ms later.
	 */
	public void startRefresh()
	{
		offsetY = -barHeight;
		state = STATE_LOADING_HOLD;
		DelayedRefresh delayedRefresh = new DelayedRefresh(this);
		postDelayed(delayedRefresh, 10L);
	}
	
	/**
	 * The hold state lets the user push the header back but not pull it past one bar height.
	 */
	public void keepLoading()
	{
		state = STATE_LOADING_HOLD;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		return super.onTouchEvent(event);
		
	}

	/** Shows the header in its refreshing state once the offset set by the start has been applied. */
	static class DelayedRefresh implements Runnable
	{
		private final PersonalMessagePullView view;

		DelayedRefresh(PersonalMessagePullView view)
		{
			this.view = view;
		}

		@Override
		public void run()
		{
			view.keepLoading();
			view.updateHeader();
		}
	}
}
