/*
 * Wraps a header bar and a list in a pull-to-refresh container. Dragging the list down from its
 * top moves both views down by half the finger distance and walks a state machine that flips an
 * arrow and changes the header text. Touches go through dispatchTouchEvent to a GestureDetector
 * whose onScroll calls moveContent, which updates scrollOffset and state; updateViewsForState then
 * shifts the header and list to match. On release, handleRelease starts the AutoScroller, whose
 * frames call moveContent as non-touch moves, and reaching the loading position fires
 * PullListener.onRefresh. finishRefresh scrolls the content back to rest.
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

public class MyPublishTopicPullView extends FrameLayout implements GestureDetector.OnGestureListener {

	private static final int	NO_STATE_FLAG				= -1;
	private static final int	MAX_SCROLL_DURATION			= 1000;

	private static final int	FLAG_OFF					= 0;
	private static final int	FLAG_ON						= 1;

	/**
	 * States are consecutive ints from 1 (idle) to 7 (loading hold); the code only tests them with
	 * equality, never by order.
	 */
	public static final int		 STATE_IDLE						= FLAG_ON;							// 状态

	public static final int		 STATE_PULLING					= STATE_IDLE						+ FLAG_ON;

	public static final int		 STATE_RELEASE_TO_REFRESH		= STATE_PULLING						+ FLAG_ON;

	public static final int		 STATE_REFRESH_START			= STATE_RELEASE_TO_REFRESH			+ FLAG_ON;

	public static final int		 STATE_REFRESH_END				= STATE_REFRESH_START				+ FLAG_ON;

	public static final int		 STATE_LOADING					= STATE_REFRESH_END					+ FLAG_ON;

	public static final int		 STATE_LOADING_HOLD				= STATE_LOADING						+ FLAG_ON;

	/**
	 * Pixel height of the header, read from a dimension in init; it is static, so all instances
	 * share it and each constructor rewrites it.
	 */
	public static int			 headerHeight;																	// header的高度
	private FrameLayout			 headerContainer;
	private int				 	 touchSlop;															// 认为是移动的最小距离

	private GestureDetector		 gestureDetector				= new GestureDetector(this);			// 手势识别器

	private int					 state							= STATE_IDLE;											// 初始状态

	private RotateAnimation		 arrowFlipAnimation;													// 箭头动画
	private RotateAnimation		 arrowReverseAnimation;
	private ImageView			 arrowImage;

	private ProgressBar			 progressBar;
	private LinearLayout		 headerLayout;
	private TextView			 titleText;
	private TextView			 contentText;
	private String				 lastRefreshTime;
	/**
	 * Zero at rest and negative while pulled down, e.g. -40 puts the list top 40 px below this
	 * view's top; moveContent clamps it to at most 0.
	 */
	private int				 	 scrollOffset;															// header超出的距离
	/**
	 * Fraction lost when the float drag total is cast to int, carried into the next move so that
	 * half-pixel steps still add up.
	 */
	private float pendingOffset;
	/**
	 * Set to FLAG_ON once a move goes more than touchSlop sideways from lastTouchX, cleared on up
	 * and cancel.
	 */
	private int				 	 dragStatus						= FLAG_OFF;

	private Context				 context;
	private VelocityTracker		 velocityTracker;

	/**
	 * True while AutoScroller runs; dispatchTouchEvent then passes touches straight to the
	 * children and the gesture detector never sees them.
	 */
	private boolean				 isAutoScrolling;

	private PullListener		 pullListener;

	/**
	 * X of the last down event, or of the last sideways move that passed touchSlop.
	 */
	float						lastTouchX;

	public MyPublishTopicPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		initViews();
	}

	public MyPublishTopicPullView(Context context) {
		super(context);
		this.context = context;
		init();
		initViews();

	}

	private void init() {
		// Must be set before layout and any scrolling, since the header is always placed
		// headerHeight above the list.
		headerHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		gestureDetector.setIsLongpressEnabled(true);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setPullListener(PullListener pullListener) {
		this.pullListener = pullListener;
	}

	private void initViews() {

		// Both arrow animations turn the image 180 degrees about its centre in 70 ms and keep the
		// end pose, so the arrow stays flipped until the opposite animation runs.
		arrowFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowFlipAnimation.setInterpolator(new LinearInterpolator());
		arrowFlipAnimation.setDuration(70);
		arrowFlipAnimation.setFillAfter(true);

		arrowReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowReverseAnimation.setInterpolator(new LinearInterpolator());
		arrowReverseAnimation.setDuration(70);
		arrowReverseAnimation.setFillAfter(true);

		// The header is added here, so it is child 0 and the list follows as child 1; every
		// getChildAt call in this class relies on that order. It stays invisible until a pull
		// shows it.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.vw_update_bar, null);
		v.setVisibility(INVISIBLE);
		addView(v);

		headerLayout = (LinearLayout) v.findViewById(R.id.layout);
		arrowImage = (ImageView) v.findViewById(R.id.ic_pull_arrow);
		progressBar = (ProgressBar) v.findViewById(R.id.ic_load);
		titleText = (TextView) v.findViewById(R.id.tv_title);
		contentText = (TextView) v.findViewById(R.id.iv_content);
		updateTheme();
	}

	public void updateTheme() {
		// themeMode 0 and 1 pick the two header backgrounds; any other value leaves the current
		// background unchanged.
		if (BaseActivity.themeMode == 0) {
			headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		final float X = ev.getX();
		switch (action) {

			case MotionEvent.ACTION_UP:
				if (dragStatus == FLAG_ON) {
					dragStatus = FLAG_OFF;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchX = X;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragStatus = FLAG_OFF;
				break;
			case MotionEvent.ACTION_MOVE:
				// A move more than touchSlop pixels along X from lastTouchX goes straight to the
				// children, skipping pull handling, and resets lastTouchX so the next check
				// measures from there.
				boolean moved = (int) Math.abs(X - lastTouchX) > touchSlop;
				if (moved) {
					dragStatus = FLAG_ON;
				}
				if (dragStatus == FLAG_ON && moved) {
					lastTouchX = X;
					return super.dispatchTouchEvent(ev);
				}
				break;
		}

		boolean handle = false;

		if (isAutoScrolling) {
			handle = super.dispatchTouchEvent(ev);
		} else if (gestureDetector != null) {
			// The detector may call onScroll and thus moveContent, so scrollOffset and state can
			// change before the checks below.
			handle = gestureDetector.onTouchEvent(ev);

			int event = ev.getAction();

			// Up or cancel replaces the detector's result with handleRelease, which returns true
			// only when the header was pulled out.
			if (event == MotionEvent.ACTION_UP) {
				handle = handleRelease();
			} else if (event == MotionEvent.ACTION_CANCEL) {
				handle = handleRelease();
			}

			// While loading, the views are repositioned and the event is passed on to the children
			// as normal.
			if (state == STATE_LOADING || state == STATE_LOADING_HOLD) {
				handle = false;
				try {
					updateViewsForState();
				} catch (Exception e) {
					return handle;
				}
				handle = super.dispatchTouchEvent(ev);
			} else if (handle || state == STATE_PULLING || state == STATE_REFRESH_START
					|| state == STATE_REFRESH_END || state == STATE_RELEASE_TO_REFRESH) {
				// If the list is displaced, the children receive the event as ACTION_CANCEL, so
				// the pull does not also scroll or press the list; this rewrites the action of ev
				// itself.
				if (getChildAt(1).getTop() != 0) {
					handle = false;
					try {
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						updateViewsForState();
						handle = true;
					} catch (Exception e) {
					}
				} else {
					handle = false;
					try {
						updateViewsForState();
						handle = super.dispatchTouchEvent(ev);
					} catch (Exception e) {
					}
				}
			} else {
				handle = false;
				try {
					updateViewsForState();
					handle = super.dispatchTouchEvent(ev);
				} catch (Exception e) {
				}
			}
		}
		return handle;
	}

	/*
	 * 滑动结束
	 */
	private boolean handleRelease() {
		boolean handled = false;

		// Only a pulled-out header (negative offset) is handled; otherwise false is returned and
		// the event is passed on as usual.
		if (scrollOffset < 0) {
			handled = true;

			switch (state) {
				case STATE_PULLING:
				case STATE_RELEASE_TO_REFRESH:
					// Released short of headerHeight, the state becomes RELEASE_TO_REFRESH and the
					// content slides back to 0, where moveContent sets IDLE.
					if (Math.abs(scrollOffset) < headerHeight) {
						state = STATE_RELEASE_TO_REFRESH;
					}
					scrollToTop();
					break;
				case STATE_REFRESH_START:
				case STATE_REFRESH_END:
					// Released past headerHeight, REFRESH_END makes the first auto-scroll frame
					// start loading and call onRefresh; the scroll then stops at the loading
					// position.
					state = STATE_REFRESH_END;
					scrollToLoading();
					break;
			}
		}

		return handled;
	}

	private void scrollToLoading() {
		// Distance to the loading position, where the offset is -headerHeight; e.g. offset -150
		// with headerHeight 100 gives 50, a 50 px move back up over 300 ms.
		autoScroller.startScroll(-scrollOffset - headerHeight, 300);
	}

	private void scrollToTop() {
		// A distance of -scrollOffset brings the content back to offset 0.
		autoScroller.startScroll(-scrollOffset, 300);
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

	/*
	 * 滑动过程中
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean handled = false;

		// Only the vertical component is used, and only when it exceeds the horizontal one;
		// distanceX then holds it. GestureDetector distances are previous minus current position,
		// so a finger moving down gives a negative value.
		if (Math.abs(distanceX) < Math.abs(distanceY)) {
			distanceX = distanceY;
		} else {
			distanceX = 0;
		}

		// Halving damps the drag: a 20 px pull down gives distance -10 and moves the offset to
		// -10.
		distanceX *= 0.5;

		// Child 1 must be an AdapterView, or this cast throws.
		AdapterView<?> child = (AdapterView<?>) getChildAt(1);
		if (child != null) {
			if (child.getCount() != 0) {
				boolean isAtTop = false;

				// The list counts as at top only when its first item is position 0 and that item's
				// view is flush with the list's top.
				if (child.getFirstVisiblePosition() == 0) {
					isAtTop = true;
				}
				if (isAtTop) {
					View childTop = child.getChildAt(0);
					if (childTop != null) {
						isAtTop = (childTop.getTop() == 0);
					}
				}
				// A pull down starts only at top; once the offset is negative, moves in either
				// direction are applied, so the header can be pushed back.
				if ((distanceX < 0 && isAtTop) || scrollOffset < 0) {
					handled = moveContent(distanceX, true);
				}
			}
		}

		return handled;
	}

	private boolean moveContent(float distanceX, boolean fromTouch) {
		// In LOADING, further pulls down are swallowed; a touch push up switches to LOADING_HOLD.
		if (state == STATE_LOADING) {
			if (distanceX < 0) {
				return true;
			}
			if (fromTouch) {
				state = STATE_LOADING_HOLD;
			}
		}

		// In LOADING_HOLD, a pull down is ignored once the header is fully shown (offset at or
		// beyond -headerHeight); every other move is applied.
		if (state != STATE_LOADING_HOLD || !(distanceX < 0 && (-scrollOffset >= headerHeight))) {
			// Example of the fraction carry: offset -10 plus -2.5 gives -12.5, stored as -12 with
			// -0.5 pending; the next -2.5 gives exactly -15 with 0 pending.
			float exactOffset = scrollOffset + distanceX + pendingOffset;
			scrollOffset = (int) exactOffset;
			pendingOffset = exactOffset - scrollOffset;
			// The offset never goes positive, so the list cannot be pushed above this view's top.
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}
			// Non-touch moves come from AutoScroller frames.
			if (!fromTouch) {
				// The first frame after a release past the threshold starts loading and notifies
				// the listener once, since the state then leaves REFRESH_END.
				if (state == STATE_REFRESH_END) {
					state = STATE_LOADING;
					if (pullListener != null) {
						pullListener.onRefresh();
					}
				} else if (state == STATE_LOADING && scrollOffset == 0) {
					state = STATE_IDLE;
				} else if (state == STATE_RELEASE_TO_REFRESH && scrollOffset == 0) {
					state = STATE_IDLE;
				} else if (state == STATE_LOADING_HOLD && scrollOffset == 0) {
					state = STATE_IDLE;
				}
				invalidate();
			} else {
				switch (state) {
					case STATE_IDLE:
						if (scrollOffset < 0) {
							state = STATE_PULLING;
						}
						break;
					case STATE_PULLING: {
						// With headerHeight 100, offset -100 reaches REFRESH_START and flips the
						// arrow; going back to -99 returns to PULLING with the reverse animation.
						if (Math.abs(scrollOffset) >= headerHeight) {
							state = STATE_REFRESH_START;
							arrowImage.clearAnimation();
							arrowImage.startAnimation(arrowFlipAnimation);
						} else if (scrollOffset == 0) {
							state = STATE_IDLE;
						}
					}
						break;
					case STATE_REFRESH_END:
					case STATE_RELEASE_TO_REFRESH:
						if (fromTouch) {
							if (Math.abs(scrollOffset) >= headerHeight) {
								state = STATE_REFRESH_START;
								arrowImage.clearAnimation();
								arrowImage.startAnimation(arrowFlipAnimation);
							} else if (Math.abs(scrollOffset) < headerHeight) {
								state = STATE_PULLING;
								arrowImage.clearAnimation();
								arrowImage.startAnimation(arrowReverseAnimation);
							} else if (scrollOffset == 0) {
								state = STATE_IDLE;
							}
						} else {
							if (scrollOffset == 0) {
								state = STATE_IDLE;
							}
						}
						invalidate();
						break;
					case STATE_REFRESH_START:
						if (Math.abs(scrollOffset) < headerHeight) {
							state = STATE_PULLING;
							arrowImage.clearAnimation();
							arrowImage.startAnimation(arrowReverseAnimation);
						}
						break;
					case STATE_LOADING:
						if (scrollOffset == 0) {
							state = STATE_IDLE;
						}
						invalidate();
						break;
				}
			}
		}

		return true;
	}

	/*
	 * 更新背景view的内容
	 */
	final void updateViewsForState() {
		// Assumes child 1 exists whenever child 0 does. Offsets are applied relative to each
		// view's current top, so every call sets absolute positions and repeated calls leave them
		// unchanged.
		View hd = getChildAt(0);

		View child = getChildAt(1);
		// TimeFormatter receives an empty string rather than null.
		if (null == lastRefreshTime) {
			lastRefreshTime = "";
		}

		if (hd != null) {
			switch (state) {
				case STATE_IDLE: {
					if (hd.getVisibility() != INVISIBLE) {
						hd.setVisibility(INVISIBLE);
					}
					// Moves the list back to top 0.
					child.offsetTopAndBottom(-child.getTop());
				}
					break;
				case STATE_PULLING:// header开始拉取
				case STATE_RELEASE_TO_REFRESH: {
					int top = child.getTop();
					// Moves the list so its top equals -scrollOffset, e.g. 40 for offset -40.
					child.offsetTopAndBottom(-scrollOffset - top);

					if (hd.getVisibility() != VISIBLE) {
						hd.setVisibility(VISIBLE);
					}
					progressBar.setVisibility(INVISIBLE);
					arrowImage.setVisibility(VISIBLE);
					int hdt = hd.getTop();
					// Places the header top at -headerHeight - scrollOffset so its bottom meets
					// the list top; headerHeight 100 and offset -40 put it at -60.
					hd.offsetTopAndBottom(-headerHeight - scrollOffset - hdt);
					titleText.setText(context.getResources().getString(R.string.pub_data_refresh_start));
					contentText.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));
				}
					break;
				case STATE_REFRESH_START:
				case STATE_REFRESH_END: {
					int top = child.getTop();
					child.offsetTopAndBottom(-scrollOffset - top);

					if (hd.getVisibility() != VISIBLE) {
						hd.setVisibility(VISIBLE);
					}
					progressBar.setVisibility(INVISIBLE);
					arrowImage.setVisibility(VISIBLE);
					int hdt = hd.getTop();
					hd.offsetTopAndBottom(-headerHeight - scrollOffset - hdt);
					titleText.setText(context.getResources().getString(R.string.pub_data_refresh_end));
					contentText.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));
				}
					break;
				case STATE_LOADING://下拉刷新中
				case STATE_LOADING_HOLD: {
					int top = child.getTop();
					child.offsetTopAndBottom(-scrollOffset - top);

					int hdTop = hd.getTop();
					progressBar.setVisibility(VISIBLE);
					// Clearing the animation drops the kept flip pose, so the arrow starts
					// unrotated on the next pull.
					arrowImage.clearAnimation();
					arrowImage.setVisibility(GONE);
					titleText.setText("正在加载\n");
					contentText.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));
					hd.offsetTopAndBottom(-headerHeight - scrollOffset - hdTop);

					if (hd.getVisibility() != VISIBLE) {
						hd.setVisibility(VISIBLE);
					}
				}
					break;
			}
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			// Uses the same geometry as updateViewsForState, so a relayout keeps the pulled
			// position: the header spans -headerHeight - scrollOffset to -scrollOffset, and the
			// list starts at -scrollOffset.
			getChildAt(0).layout(0, -headerHeight - scrollOffset, getMeasuredWidth(), -scrollOffset);
			getChildAt(1).layout(0, -scrollOffset, getMeasuredWidth(), getMeasuredHeight() - scrollOffset);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private class AutoScroller implements Runnable {
		private Scroller	scroller	= new Scroller(getContext());
		private int			lastScrollX;
		private boolean		isRunning;

		public AutoScroller() {
		}

		private void stopScroll() {
			removeCallbacks(this);
		}

		public void startScroll(int distance, int duration) {
			// A zero distance becomes -1, so the Scroller still has a one-pixel move and run still
			// passes through moveContent's non-touch transitions.
			if (0 == distance) {
				distance--;
			}
			// Cancels any pending frame, so two scrolls never run at once.
			stopScroll();

			lastScrollX = 0;
			// The Scroller moves x from 0 to -distance; run turns each step into a delta for
			// moveContent.
			scroller.startScroll(0, 0, -distance, 0, duration);
			isAutoScrolling = true;
			post(this);
		}

		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			// delta is previous x minus current x, so a positive distance gives positive deltas
			// that raise scrollOffset toward 0; e.g. x going from 0 to -12 gives 12.
			int delta = lastScrollX - x;

			moveContent(delta, false);

			updateViewsForState();

			// Frames repost themselves until the Scroller finishes; then touches reach the gesture
			// detector again.
			if (more) {
				lastScrollX = x;
				post(this);
			} else {
				isAutoScrolling = false;
				removeCallbacks(this);
			}
		}
	}

	private AutoScroller	autoScroller	= new AutoScroller();

	public void setLastRefreshTime(String refreshTime) {
		lastRefreshTime = refreshTime;
	}

	/**
	 * Stores the time shown in the header. If the content is displaced, it scrolls back to 0,
	 * where moveContent sets IDLE from the loading states; otherwise the state is set to IDLE at
	 * once.
	 */
	public void finishRefresh(String refreshTime) {
		lastRefreshTime = refreshTime;
		if (scrollOffset != 0) {
			scrollToTop();
		} else {
			state = STATE_IDLE;
		}
	}

	public interface PullListener {
		public void onRefresh();
	}

	/**
	 * Opens the header in LOADING_HOLD without a drag and without calling onRefresh; the views
	 * update 10 ms later through ShareLoginCallback.
	 */
	public void startRefresh() {
		scrollOffset = -headerHeight;
		state = STATE_LOADING_HOLD;
		postDelayed(new ShareLoginCallback(this), 10);

	}

	public void showLoading() {
		state = STATE_LOADING_HOLD;
		// Repositions the header and list for LOADING_HOLD using the current scrollOffset.
		updateViewsForState();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Only records the event in velocityTracker; handling is left to FrameLayout.
		velocityTracker.addMovement(ev);
		return super.onTouchEvent(ev);
	}

	/** Shows the header in its refreshing state once the offset set by the start has been applied. */
	static class ShareLoginCallback implements Runnable {
		private final MyPublishTopicPullView view;

		ShareLoginCallback(MyPublishTopicPullView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.showLoading();
		}
	}
}
