/*
 * Pull-to-refresh container in which child 0 is the header added by the constructor and child 1 is
 * the content AdapterView added after it. Touches pass through dispatchTouchEvent into a
 * GestureDetector, whose onScroll feeds vertical drags to onMove while the list sits at its top.
 * onMove keeps scrollOffset, which is zero or negative, and runs the state machine;
 * updateHeaderView and onLayout place both children from that offset. On release, handleRelease
 * starts ScrollTask, which replays an animation through onMove with fromScroll false. Reaching the
 * refresh position calls OnRefreshListener.onRefresh, and finishRefresh later scrolls the header
 * away.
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

public class SystemMessagePullView extends FrameLayout implements GestureDetector.OnGestureListener {
	/**
	 * Drag-tracking values: no_pointer is -1, pointer_none 0 and pointer_down 1; dragging only
	 * ever holds the last two.
	 */
	private final static int no_pointer = -1;
	private final static int pointer_none = no_pointer + 1;
	private final static int pointer_down = pointer_none + 1;
	private final static int max_offset = 1000;
	/**
	 * Header states are numbered 1 to 7; STATE_REFRESHING is only compared against and never
	 * assigned in this class.
	 */
	public final static int STATE_NORMAL = 1;
	public final static int STATE_PULLING = STATE_NORMAL + 1;
	public final static int STATE_RELEASED = STATE_PULLING + 1;
	public final static int STATE_REFRESH_START = STATE_RELEASED + 1;
	public final static int STATE_REFRESHING = STATE_REFRESH_START + 1;
	public final static int STATE_LOADING = STATE_REFRESHING + 1;
	public final static int STATE_DONE = STATE_LOADING + 1;

	private FrameLayout frameView;
	private TextView titleView;
	private ProgressBar loadingView;
	private ImageView arrowView;
	private TextView contentView;
	private RotateAnimation flipUpAnim;
	private RotateAnimation flipDownAnim;
	/**
	 * True while a ScrollTask animation runs; dispatchTouchEvent then hands every event straight
	 * to super, skipping gesture handling.
	 */
	private boolean scrollingDirectly;
	private VelocityTracker velocityTracker;

	private GestureDetector gestureDetector = new GestureDetector(this);
	private ScrollTask scrollTask = new ScrollTask();
	private OnRefreshListener listener;
	/**
	 * How far the content is pulled down, as a negative pixel count; onMove clamps it to at most
	 * 0, and pendingOffset keeps the fraction that the int cast drops.
	 */
	private int scrollOffset;
	private float pendingOffset;
	private int state = STATE_NORMAL;

	/**
	 * Static, so every instance shares the height last read from R.dimen.updatebar_height.
	 */
	public static int headerHeight;
	private int dragging = pointer_none;
	private String lastRefreshTime;
	private Context context;
	private LinearLayout headerLayout;

	public SystemMessagePullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		initHeader();
	}

	public SystemMessagePullView(Context context) {
		super(context);
		this.context = context;
		init();
		initHeader();
	}

	private void init() {

		headerHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);

		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		gestureDetector.setIsLongpressEnabled(true);
		// Horizontal travel beyond this slop makes dispatchTouchEvent pass move events straight to
		// the children.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	private void initHeader() {
		// Each animation turns the arrow half a turn about its centre in 70 ms and keeps the final
		// angle; flipDownAnim runs when a pull passes headerHeight, and flipUpAnim when it drops
		// back below.
		flipDownAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(70);
		flipDownAnim.setFillAfter(true);

		flipUpAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());
		flipUpAnim.setDuration(70);
		flipUpAnim.setFillAfter(true);

		// Added in the constructor, ahead of any children inflated from XML, so the header becomes
		// child 0 and the content child 1.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.vw_update_bar, null);
		view.setVisibility(View.INVISIBLE);
		addView(view);
		headerLayout = (LinearLayout) view.findViewById(R.id.layout);
		arrowView = (ImageView) view.findViewById(R.id.ic_pull_arrow);
		loadingView = (ProgressBar) view.findViewById(R.id.ic_load);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		contentView = (TextView) view.findViewById(R.id.iv_content);
		updateBackground();
	}

	public void updateBackground() {
		if (BaseActivity.themeMode == 0) {
			headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
		}
	}

	float downX;
	private int touchSlop;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float moveX = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = moveX;
			break;
		case MotionEvent.ACTION_MOVE:
			// toRight is true for horizontal travel beyond touchSlop in either direction since
			// downX. Example: with downX 100 and touchSlop 8, x 90 gives 10 > 8, so the move
			// resets downX and goes straight to super, bypassing the pull logic.
			boolean toRight = (int) Math.abs(moveX - downX) > touchSlop;
			if (toRight)
				dragging = pointer_down;
			if (dragging == pointer_down && toRight) {
				downX = moveX;
				return super.dispatchTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging == pointer_down)
				dragging = pointer_none;
			break;

		case MotionEvent.ACTION_CANCEL:
			dragging = pointer_none;
			break;
		}
		boolean returnValue = false;
		if (scrollingDirectly) {
			returnValue = super.dispatchTouchEvent(ev);
		} else if (gestureDetector != null) {
			// Feeding the detector is what calls onScroll and so onMove; for UP and CANCEL its
			// result is replaced by handleRelease, which also starts the return animation.
			boolean eatenByDetector = gestureDetector.onTouchEvent(ev);

			final int anction = ev.getAction();
			if (anction == MotionEvent.ACTION_UP) {
				eatenByDetector = handleRelease();
			} else if (anction == MotionEvent.ACTION_CANCEL) {
				eatenByDetector = handleRelease();
			}

			// While loading or done, the header is repositioned but touches still reach the list.
			if (state == STATE_LOADING || state == STATE_DONE) {
				try {
					updateHeaderView();
				} catch (Exception e) {
					return returnValue;
				}
				returnValue = super.dispatchTouchEvent(ev);
			} else if (eatenByDetector || state == STATE_PULLING || state == STATE_REFRESH_START
					|| state == STATE_REFRESHING || state == STATE_RELEASED) {
				// When a pull has moved the content down, the children get this event turned into
				// CANCEL, so the list does not also scroll or fire a click, and the event counts
				// as consumed.
				if (getChildAt(1).getTop() != 0) {
					try {
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						updateHeaderView();
						returnValue = true;
					} catch (Exception e) {

					}
				} else {
					try {
						updateHeaderView();
						returnValue = super.dispatchTouchEvent(ev);
					} catch (Exception e) {

					}
				}
			} else {
				try {
					updateHeaderView();
					returnValue = super.dispatchTouchEvent(ev);
				} catch (Exception e) {

				}
			}
		}
		return returnValue;
	}

	/**
	 * Returns false when nothing is pulled. A pull short of headerHeight snaps back to 0. A pull
	 * in REFRESH_START settles at -headerHeight, where ScrollTask's first frame moves the state to
	 * LOADING and fires onRefresh. In NORMAL, LOADING or DONE, a release with the header pulled is
	 * consumed without any animation.
	 */
	private boolean handleRelease() {
		if (scrollOffset >= 0) {
			return false;
		}

		switch (state) {
		case STATE_PULLING:
		case STATE_RELEASED:
			if (Math.abs(scrollOffset) < headerHeight) {
				state = STATE_RELEASED;
			}
			scrollBack();
			break;
		case STATE_REFRESH_START:
		case STATE_REFRESHING:
			state = STATE_REFRESH_START;
			scrollToRefresh();
			break;
		}
		return true;
	}

	/**
	 * Example: headerHeight 100 and scrollOffset -150 give a distance of 50, animated over 300 ms,
	 * so scrollOffset ends at -100.
	 */
	private void scrollToRefresh() {
		scrollTask.startScroll(-scrollOffset - headerHeight, 300);
	}

	/**
	 * The distance is the whole pull, for example 60 for scrollOffset -60, so scrollOffset ends at
	 * 0.
	 */
	private void scrollBack() {
		scrollTask.startScroll(-scrollOffset, 300);
	}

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

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// GestureDetector reports distance as the previous position minus the current one, so a
		// downward drag gives a negative distanceY. Mostly horizontal steps give 0, and vertical
		// steps move half the finger distance: distanceX 2 and distanceY -10 give -5.
		boolean done = false;
		float offset = 0;
		if (distanceX > 0) {
			offset = distanceX;
		} else {
			offset = -distanceX;
		}
		if (offset >= (distanceY > 0 ? distanceY : -distanceY)) {
			offset = 0;
		} else {
			offset = distanceY * 0.5f;
		}
		AdapterView<?> listView = (AdapterView<?>) getChildAt(1); // content
		if (listView != null && listView.getCount() != 0) {
			// The list counts as at its top only when position 0 is first and its top edge is at
			// 0. Only then does a downward drag start a pull, and once a pull has started, any
			// drag keeps moving it.
			boolean atTopOfList = listView.getFirstVisiblePosition() == 0;
			if (atTopOfList) {
				View child = listView.getChildAt(0);
				if (child != null) {
					atTopOfList = child.getTop() == 0;
				}
			}

			if ((offset < 0 && atTopOfList) || scrollOffset < 0) {
				done = onMove(offset, true);
			}
		}
		return done;
	}

	/**
	 * Applies delta to scrollOffset and advances the state; fromScroll is true for finger drags
	 * and false for ScrollTask frames.
	 */
	private boolean onMove(float delta, boolean fromScroll) {
		// While loading, a downward drag is ignored and an upward one switches to DONE; in DONE,
		// downward drags are refused once the header is fully shown.
		if (state == STATE_LOADING) {
			if (delta < 0) {
				return true;
			} else {
				if (fromScroll) {
					state = STATE_DONE;
				}
			}
		}
		if (state == STATE_DONE && delta < 0) {
			if (-scrollOffset >= headerHeight) {
				return true;
			}
		}
		// Example: scrollOffset -10, delta -3.7 and pendingOffset 0 give -13.7, stored as -13 with
		// -0.7 pending; a following delta of -0.5 gives -14.2, stored as -14 with -0.2 pending.
		float exactOffset = scrollOffset + delta + pendingOffset;
		scrollOffset = (int) exactOffset;
		pendingOffset = exactOffset - scrollOffset;
		if (scrollOffset > 0) {
			scrollOffset = 0;
		}
		// Animation frames only settle states: REFRESH_START becomes LOADING with a single
		// onRefresh call, and LOADING, RELEASED and DONE return to NORMAL at 0; the drag switch
		// below is skipped.
		if (!fromScroll) {
			if (state == STATE_REFRESH_START) {
				state = STATE_LOADING;
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (state == STATE_LOADING && scrollOffset == 0) {
				state = STATE_NORMAL;
			} else if (state == STATE_RELEASED && scrollOffset == 0) {
				state = STATE_NORMAL;
			} else if (state == STATE_DONE && scrollOffset == 0) {
				state = STATE_NORMAL;
			}
			invalidate();
			return true;
		}
		switch (state) {
		case STATE_NORMAL:
			if (scrollOffset < 0) {
				state = STATE_PULLING;
			}
			break;
		case STATE_PULLING:
			if (Math.abs(scrollOffset) >= headerHeight) {
				state = STATE_REFRESH_START;
				arrowView.clearAnimation();
				arrowView.startAnimation(flipDownAnim);
			} else if (scrollOffset == 0) {
				state = STATE_NORMAL;
			}
			break;
		case STATE_RELEASED:
		case STATE_REFRESHING:
			if (fromScroll) {
				if (Math.abs(scrollOffset) >= headerHeight) {
					state = STATE_REFRESH_START;
					arrowView.clearAnimation();
					arrowView.startAnimation(flipDownAnim);
				} else if (Math.abs(scrollOffset) < headerHeight) {
					state = STATE_PULLING;
					arrowView.clearAnimation();
					arrowView.startAnimation(flipUpAnim);
				} else if (scrollOffset == 0) {
					state = STATE_NORMAL;
				}
			} else {
				if (scrollOffset == 0) {
					state = STATE_NORMAL;
				}
			}
			invalidate();
			break;
		case STATE_LOADING:
			if (scrollOffset == 0) {
				state = STATE_NORMAL;
			}
			invalidate();
			break;
		case STATE_REFRESH_START:
			if (Math.abs(scrollOffset) < headerHeight) {
				state = STATE_PULLING;
				arrowView.clearAnimation();
				arrowView.startAnimation(flipUpAnim);
			}
			break;
		}
		return true;
	}

	/**
	 * Moves both children with offsetTopAndBottom to the geometry onLayout uses: content top at
	 * -scrollOffset and header top at -headerHeight - scrollOffset. Example: headerHeight 100 and
	 * scrollOffset -40 put the content top at 40 and the header top at -60, leaving its bottom 40
	 * px showing.
	 */
	final void updateHeaderView() {
		View v0 = getChildAt(0);
		final View v1 = getChildAt(1); // content

		// A null time is replaced by an empty string before TimeFormatter.format receives it.
		if (lastRefreshTime == null)
			lastRefreshTime = new String();

		if (v0 != null) {
			switch (state) {
			// NORMAL hides the header and moves the content back to top 0.
			case STATE_NORMAL:
				if (v0.getVisibility() != View.INVISIBLE) {
					v0.setVisibility(View.INVISIBLE);
				}
				v1.offsetTopAndBottom(-v1.getTop());
				break;
			case STATE_PULLING:
			case STATE_RELEASED:
				v1.offsetTopAndBottom(-scrollOffset - v1.getTop());
				if (v0.getVisibility() != View.VISIBLE) {
					v0.setVisibility(View.VISIBLE);
				}
				loadingView.setVisibility(View.INVISIBLE);
				arrowView.setVisibility(View.VISIBLE);
				v0.offsetTopAndBottom(-headerHeight - scrollOffset - v0.getTop());
				titleView.setText(context.getResources().getString(R.string.pub_data_refresh_start));
				contentView.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));
				break;
			case STATE_REFRESH_START:
			case STATE_REFRESHING:
				v1.offsetTopAndBottom(-scrollOffset - v1.getTop());
				if (v0.getVisibility() != View.VISIBLE) {
					v0.setVisibility(View.VISIBLE);
				}
				loadingView.setVisibility(View.INVISIBLE);
				arrowView.setVisibility(View.VISIBLE);
				v0.offsetTopAndBottom(-headerHeight - scrollOffset - v0.getTop());
				titleView.setText(context.getResources().getString(R.string.pub_data_refresh_end));
				contentView.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));
				break;
			case STATE_LOADING:
			case STATE_DONE:
				v1.offsetTopAndBottom(-scrollOffset - v1.getTop());
				loadingView.setVisibility(View.VISIBLE);
				arrowView.clearAnimation();
				arrowView.setVisibility(View.GONE);
				titleView.setText("正在加载\n");
				contentView.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));
				v0.offsetTopAndBottom(-headerHeight - scrollOffset - v0.getTop());
				if (v0.getVisibility() != View.VISIBLE) {
					v0.setVisibility(View.VISIBLE);
				}
				break;
			}

			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			// Same placement as updateHeaderView, so a layout pass keeps a pulled or refreshing
			// header in place.
			getChildAt(0).layout(0, -headerHeight - scrollOffset, getMeasuredWidth(), -scrollOffset);
			getChildAt(1).layout(0, -scrollOffset, getMeasuredWidth(), getMeasuredHeight() - scrollOffset);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private class ScrollTask implements Runnable {
		private boolean running;
		private Scroller scroller = new Scroller(getContext());
		private int lastOffset;

		public ScrollTask() {
		}

		private void cancelScroll() {
			removeCallbacks(this);
		}

		/**
		 * Scroller moves x from 0 to -offset, and run turns each change of x into an onMove delta,
		 * so the deltas add up to +offset. A zero distance becomes -1, a one-pixel move. Any
		 * pending run is removed before the new one is posted.
		 */
		public void startScroll(int offset, int duration) {
			if (offset == 0) {
				offset = -1;
			}
			int dx = offset;
			int dy = 0;
			cancelScroll();
			lastOffset = 0;
			scroller.startScroll(0, 0, -dx, dy, duration);
			scrollingDirectly = true;
			post(this);
		}

		@Override
		public void run() {
			Scroller scroller = this.scroller;
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			// Example: offset 50 with x going 0, -20, -50 gives deltas of 0, 20 and 30.
			int delta = lastOffset - x;
			onMove(delta, false);
			updateHeaderView();
			if (more) {
				lastOffset = x;
				post(this);
			} else {
				// Ending the animation turns gesture handling back on in dispatchTouchEvent.
				scrollingDirectly = false;
				removeCallbacks(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setLastRefreshTime(String t) {
		this.lastRefreshTime = t;
	}

	/**
	 * The stored time labels later pulls. A pulled header animates to 0, where onMove sets NORMAL
	 * from LOADING or DONE; an unpulled one is set to NORMAL at once.
	 */
	public void finishRefresh(String time) {
		this.lastRefreshTime = time;
		if (scrollOffset != 0)
			scrollBack();
		else
			state = STATE_NORMAL;
	}

	/**
	 * Marks the header fully open in DONE without animating; the 10 ms delayed showRefreshing then
	 * draws it, and DONE stops drags from pulling it any further.
	 */
	public void startRefresh() {
		scrollOffset = -headerHeight;
		state = STATE_DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				showRefreshing();
			}
		}, 10);

	}

	public void showRefreshing() {
		state = STATE_DONE;
		updateHeaderView();
		invalidate();
	}

	public static interface OnRefreshListener {
		public abstract void onRefresh();
	}

}
