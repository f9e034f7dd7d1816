/*
 * A pull-to-refresh container. The header inflated in initViews is child 0, and child 1, which
 * onScroll treats as an AdapterView, is the list below it. Both children are placed by offsetY,
 * which is 0 at rest and negative by the number of pixels the list is pulled down. Touches pass
 * through dispatchTouchEvent to a GestureDetector, whose onScroll feeds moveContent; that updates
 * offsetY and the state machine, and updateViewsByState then moves the children and sets the
 * header text. On release, onRelease animates through ScrollRunnable either back to 0 or to the
 * header height. That animation turns a released pull into STATE_REFRESHING and calls
 * RefreshListener.onRefresh, and finishRefresh closes the header again.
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

public class TopicListPullView extends FrameLayout implements
		GestureDetector.OnGestureListener {

	private static final int LOAD_DELAY_MS = 1000;
	private static final int INVALID_POINTER_ID = -1;
	// 手势动作状态
	private static final int POINTER_NONE = 0;
	private static final int POINTER_ACTIVE = 1;

	public static final int STATE_NORMAL = 1;
	public static final int STATE_PULLING = 2;
	public static final int STATE_PULL_CANCEL = 3;
	public static final int STATE_READY = 4;
	public static final int STATE_RELEASING = 5;
	public static final int STATE_REFRESHING = 6;
	public static final int STATE_LOADING = 7;

	// 下拉刷新菜单高度
	public static int headerHeight;
	private GestureDetector gestureDetector;
	private int state = 1;
	// 下拉菜单偏移量
	private int offsetY;
	/**
	 * The fraction of a pixel that moveContent carries from one move to the next.
	 */
	private float pendingOffset;
	/**
	 * Becomes 1 once a move in the current gesture goes more than touchSlop sideways, and returns
	 * to 0 on up or cancel.
	 */
	private int scrollIntercepted = 0;
	/**
	 * True while ScrollRunnable runs. dispatchTouchEvent then hands touches straight to the
	 * children and skips the pull logic.
	 */
	private boolean animating;
	private RefreshListener listener;
	private Context context;
	private String lastUpdateTime;
	private RotateAnimation flipDownAnim;
	private RotateAnimation flipUpAnim;
	private LinearLayout headerLayout;
	private ImageView arrowImage;

	private ProgressBar progressBar;
	private FrameLayout contentContainer;
	private TextView titleText;
	private TextView contentText;
	private VelocityTracker velocityTracker;
	private ScrollRunnable scrollRunnable = new ScrollRunnable();
	private int touchSlop;
	float lastX;

	public TopicListPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initConfig();
		initViews();
	}

	public TopicListPullView(Context context) {
		super(context);
		this.context = context;
		initConfig();
		initViews();
	}

	/**
	 * GestureDetector(this) sends gestures to this view's onScroll. touchSlop is the sideways
	 * distance that counts as a horizontal swipe.
	 */
	private void initConfig() {
		headerHeight = getResources().getDimensionPixelSize(
				R.dimen.updatebar_height);
		gestureDetector = new GestureDetector(this);
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		gestureDetector.setIsLongpressEnabled(true);
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	public interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * Builds the 70 ms arrow flips used when a pull crosses headerHeight in either direction. It
	 * then adds the header as child 0, hidden until a pull shows it.
	 */
	private void initViews() {
		flipUpAnim = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());
		flipUpAnim.setDuration(70);
		flipUpAnim.setFillAfter(true);
		flipDownAnim = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(70);
		flipDownAnim.setFillAfter(true);
		View headView = LayoutInflater.from(getContext()).inflate(
				R.layout.vw_update_bar, null);
		headView.setVisibility(View.INVISIBLE);
		addView(headView);
		headerLayout = (LinearLayout) headView.findViewById(R.id.layout);
		arrowImage = (ImageView) headView.findViewById(R.id.ic_pull_arrow);
		progressBar = (ProgressBar) headView.findViewById(R.id.ic_load);
		titleText = (TextView) headView.findViewById(R.id.tv_title);
		contentText = (TextView) headView.findViewById(R.id.iv_content);
		applyTheme();
	}

	public void applyTheme() {
		if (BaseActivity.themeMode == 0) {
			headerLayout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.drawable_F0F3F5));
		} else if (BaseActivity.themeMode == 1) {
			headerLayout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.drawable_262626));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float mCurrentXPosition = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = mCurrentXPosition;
			break;
		case MotionEvent.ACTION_MOVE:
			// The sideways distance is measured from lastX. Past touchSlop the event goes straight
			// to the children and lastX moves up, so the next check starts from this point.
			boolean xMoved = (int) Math.abs(mCurrentXPosition - lastX) > touchSlop;
			if (xMoved) {
				scrollIntercepted = 1;
			}
			if (scrollIntercepted == 1 && xMoved) {
				lastX = mCurrentXPosition;
				// 检测是横向滑动
				return super.dispatchTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollIntercepted = 0;
			break;
		default:
			break;
		}
		boolean handled = false;
		if (animating) {
			return super.dispatchTouchEvent(ev);
		} else if (gestureDetector != null) {
			// The detector runs first so onScroll can move the content; the release check after it
			// then sees the offsetY that the move left.
			handled = gestureDetector.onTouchEvent(ev);
			int action2 = ev.getAction();
			if (action2 == MotionEvent.ACTION_UP) {
				handled = onRelease();
			} else if (action2 == MotionEvent.ACTION_CANCEL) {
				handled = onRelease();
			}
			// While a refresh runs, the children get every event as usual, so the list still
			// scrolls under the open header.
			if (state == STATE_REFRESHING || state == STATE_LOADING) {
				try {
					updateViewsByState();
				} catch (Exception e) {
					return false;
				}
				return super.dispatchTouchEvent(ev);
			} else if (handled || state == STATE_PULLING
					|| state == STATE_READY || state == STATE_RELEASING
					|| state == STATE_PULL_CANCEL) {
				// If the list has been pushed down, the children receive a cancel instead of this
				// event. A drag on the header then neither scrolls the list nor taps a row, and
				// the gesture is consumed here.
				if (getChildAt(1).getTop() != 0) {
					try {
						// 列表已下移时取消子视图的触摸事件，由下拉菜单处理
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						updateViewsByState();
						return true;
					} catch (Exception e) {
						return false;
					}
				} else {
					try {
						// 列表未偏移，事件交给子视图处理
						updateViewsByState();
						return super.dispatchTouchEvent(ev);
					} catch (Exception e) {
						return false;
					}
				}
			} else {
				try {
					updateViewsByState();
					return super.dispatchTouchEvent(ev);
				} catch (Exception e) {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns true only while the list is pulled down. A pull released short of headerHeight goes
	 * back to 0, and a READY pull becomes RELEASING and settles at the header height. With
	 * headerHeight 100, releasing at offsetY -60 animates to 0, and releasing at -150 animates to
	 * -100.
	 */
	private boolean onRelease() {
		boolean consume = false;
		if (offsetY < 0) {
			consume = true;
			switch (state) {
			case STATE_PULLING:
			case STATE_PULL_CANCEL:
				if (Math.abs(offsetY) < (headerHeight)) {
					state = STATE_PULL_CANCEL;
				}
				animateToTop();
				break;
			case STATE_READY:
			case STATE_RELEASING:
				state = STATE_RELEASING;
				animateToHeader();
				break;
			case STATE_REFRESHING:
				break;
			case STATE_NORMAL:
				break;
			}
		}
		return consume;
	}

	// 打开菜单，刷新
	private void animateToHeader() {
		// With offsetY -150 and headerHeight 100 the distance is 50, so the content moves up 50
		// pixels to offsetY -100.
		int offset = -offsetY - headerHeight;
		scrollRunnable.startScroll(offset, 300);
	}

	// 恢复关闭状态
	private void animateToTop() {
		// The distance is the whole pull, so offsetY ends at 0.
		scrollRunnable.startScroll(-offsetY, 300);
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent ev, MotionEvent ev1, float veX,
			float veY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
	}

	@Override
	public boolean onScroll(MotionEvent ev, MotionEvent ev1, float distanceX,
			float distanceY) {
		boolean consumed = false;
		// 横向移动不小于纵向移动时不响应下拉
		distanceY = Math.abs(distanceX) >= Math.abs(distanceY) ? 0 : distanceY;
		// Halving makes the content follow at half the finger's speed. GestureDetector reports
		// distanceY as the previous position minus the current one, so it is negative when the
		// finger moves down.
		distanceY *= (float) 0.5;
		AdapterView<?> firstItem = (AdapterView<?>) getChildAt(1);
		// An empty or missing list never pulls.
		if (firstItem != null && firstItem.getCount() != 0) {
			// A pull starts only at the very top: position 0 is first, and its row sits flush with
			// the top edge.
			boolean isFirst = firstItem.getFirstVisiblePosition() == 0;
			if (isFirst) {
				View firstSub = firstItem.getChildAt(0);
				if (firstSub != null) {
					isFirst = firstSub.getTop() == 0;
				}
			}
			// Once offsetY is negative every move reaches moveContent, so the finger can push the
			// header back up.
			if (distanceY < 0 && isFirst || offsetY < 0) {
				consumed = moveContent(distanceY, true);
			}
		} else {
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Applies one move to offsetY and advances the state, and always returns true. fromMotionEvent
	 * is true for finger moves from onScroll and false for ScrollRunnable frames. Only frames can
	 * start a refresh, and only finger moves flip the arrow.
	 */
	private boolean moveContent(float distanceY, boolean fromMotionEvent) {
		// During a refresh a further pull down is swallowed. A finger push upward switches to
		// LOADING so the open header can be scrolled away.
		if (state == STATE_REFRESHING) {
			if (distanceY < 0) {
				return true;
			} else {
				if (fromMotionEvent) {
					state = STATE_LOADING;
				}
			}
		}
		// In LOADING, a pull further down is ignored once the header is fully open, so the offset
		// stops at headerHeight.
		if (!(state == STATE_LOADING && distanceY < 0 && -offsetY >= headerHeight)) {
			float exactOffset = offsetY + distanceY + pendingOffset;
			offsetY = (int) exactOffset;
			// (int) truncates toward zero, so the fraction is carried forward. Two moves of -1.25
			// give offsetY -1 with -0.25 left, then -2 with -0.5 left, rather than losing a
			// quarter pixel each time.
			pendingOffset = exactOffset - offsetY;
			// 让距离不能大于0，大于0不必要
			if (offsetY > 0) {
				offsetY = 0;
			}
			// 手指不在屏幕上
			if (!fromMotionEvent) {
				// The first frame after a READY pull is released starts the refresh. A closing
				// animation that reaches 0 returns the state to NORMAL.
				if (state == STATE_RELEASING) {
					state = STATE_REFRESHING;
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (state == STATE_REFRESHING && offsetY == 0) {
					state = STATE_NORMAL;
				} else if (state == STATE_PULL_CANCEL && offsetY == 0) {
					state = STATE_NORMAL;
				} else if (state == STATE_LOADING && offsetY == 0) {
					state = STATE_NORMAL;
				}
				this.invalidate();
			} else {
				switch (state) {
				case STATE_NORMAL:
					if (offsetY < 0) {
						state = STATE_PULLING;
					}
					break;
				case STATE_PULLING:
					// Crossing headerHeight flips the arrow. READY is the state that onRelease
					// turns into a refresh.
					if (Math.abs(offsetY) >= headerHeight) {
						state = STATE_READY;
						arrowImage.clearAnimation();
						arrowImage.startAnimation(flipUpAnim);
					} else if (offsetY == 0) {
						state = STATE_NORMAL;
					}
					break;
				case STATE_PULL_CANCEL:
				// A finger move in these states picks READY or PULLING from the current offset and
				// flips the arrow to match.
				case STATE_RELEASING:
					if (fromMotionEvent) {
						if (Math.abs(offsetY) >= headerHeight) {
							state = STATE_READY;
							arrowImage.clearAnimation();
							arrowImage.startAnimation(flipUpAnim);
						} else if (Math.abs(offsetY) < headerHeight) {
							state = STATE_PULLING;
							arrowImage.clearAnimation();
							arrowImage.startAnimation(flipDownAnim);
						} else if (offsetY == 0) {
							state = STATE_NORMAL;
						}
					} else {
						if (offsetY == 0) {
							state = STATE_NORMAL;
						}
					}
					this.invalidate();
					break;
				case STATE_READY:
					if (Math.abs(offsetY) < headerHeight) {
						state = STATE_PULLING;
						arrowImage.clearAnimation();
						arrowImage.startAnimation(flipDownAnim);
					}
					break;
				case STATE_REFRESHING:
					if (offsetY == 0) {
						state = STATE_NORMAL;
					}
					this.invalidate();
					break;
				}
			}
		}
		return true;
	}

	/**
	 * offsetTopAndBottom moves a view relative to where it is, so each child is shifted by the
	 * difference between its target and its current top. The list goes to -offsetY and the header
	 * to -headerHeight - offsetY. With headerHeight 100 and offsetY -60, the list top is 60 and
	 * the header spans -40 to 60.
	 */
	final void updateViewsByState() {
		View headerItem = getChildAt(0);
		View firstItem = getChildAt(1);
		// A missing time becomes an empty string before TimeFormatter.format sees it.
		if (lastUpdateTime == null) {
			lastUpdateTime = "";
		}
		if (headerItem != null) {
			switch (state) {
			// At rest the header is hidden and the list goes back to top 0.
			case STATE_NORMAL:
				if (headerItem.getVisibility() != View.INVISIBLE) {
					headerItem.setVisibility(View.INVISIBLE);
				}
				firstItem.offsetTopAndBottom(-firstItem.getTop());
				break;
			case STATE_PULL_CANCEL:
			case STATE_PULLING:
				firstItem.offsetTopAndBottom(-offsetY - firstItem.getTop());
				if (headerItem.getVisibility() != View.VISIBLE) {
					headerItem.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.INVISIBLE);
				arrowImage.setVisibility(View.VISIBLE);
				headerItem.offsetTopAndBottom(-headerHeight - offsetY
						- headerItem.getTop());
				titleText.setText(context.getResources().getString(
						R.string.pub_data_refresh_start));
				contentText.setText("上次刷新:"
						+ TimeFormatter.format(lastUpdateTime));
				break;
			case STATE_RELEASING:
			case STATE_READY:
				firstItem.offsetTopAndBottom(-offsetY - firstItem.getTop());
				if (headerItem.getVisibility() != View.VISIBLE) {
					headerItem.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.INVISIBLE);
				arrowImage.setVisibility(View.VISIBLE);
				headerItem.offsetTopAndBottom(-headerHeight - offsetY
						- headerItem.getTop());
				titleText.setText(context.getResources().getString(
						R.string.pub_data_refresh_end));
				contentText.setText("上次刷新:"
						+ TimeFormatter.format(lastUpdateTime));
				break;
			case STATE_REFRESHING:
			case STATE_LOADING:
				firstItem.offsetTopAndBottom(-offsetY - firstItem.getTop());
				// Both refresh states show the spinner in place of the arrow. The header top is
				// read first, and the shift below is computed from it.
				int offset = headerItem.getTop();
				progressBar.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
				titleText.setText("正在加载" + "\n");
				contentText
						.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
				headerItem.offsetTopAndBottom(-headerHeight - offsetY - offset);
				if (headerItem.getVisibility() != View.VISIBLE) {
					headerItem.setVisibility(View.VISIBLE);
				}
				break;
			}
			this.invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		try {
			View headerItem = getChildAt(0);
			View firstItem = getChildAt(1);
			// Uses the same targets as updateViewsByState, so a relayout keeps the pull offset
			// instead of snapping the list back.
			headerItem.layout(0, -headerHeight - offsetY, getMeasuredWidth(),
					-offsetY);
			firstItem.layout(0, -offsetY, getMeasuredWidth(),
					getMeasuredHeight() - offsetY);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShowPress(MotionEvent ev) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}

	public void setLastUpdateTime(String time) {
		lastUpdateTime = time;
	}

	/**
	 * Stores the time shown as the last refresh. An open header animates to 0, and its frames set
	 * NORMAL when the offset reaches 0; a closed header is set to NORMAL at once.
	 */
	public void finishRefresh(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
		// 让下拉刷新控件复位
		if (offsetY != 0) {
			animateToTop();
		} else {
			state = STATE_NORMAL;
		}
	}

	public void startRefreshing() {
		// Opens the header fully without a gesture. The header views are updated 10 ms later by
		// PullRefreshRunnable.
		offsetY = -headerHeight;
		state = STATE_LOADING;
		postDelayed(new PullRefreshRunnable(this), 10);
	}

	public void showLoading() {
		state = STATE_LOADING;
		updateViewsByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Drives offsetY over time with a Scroller, using its X axis to carry the vertical distance.
	 * Each frame passes the change since the last frame to moveContent as a non-finger move, then
	 * reposts itself until the Scroller finishes.
	 */
	private class ScrollRunnable implements Runnable {

		private Scroller scroller;
		private boolean scrolling;
		private int lastScrollX;

		public ScrollRunnable() {
			scroller = new Scroller(TopicListPullView.this.getContext());
		}

		private void cancelScroll() {
			TopicListPullView.this.removeCallbacks(this);
		}

		public void startScroll(int distance, int duration) {
			// 不为0
			if (distance == 0)
				distance -= 1;
			// Drops a pending frame of an earlier scroll, so only one animation feeds moveContent.
			cancelScroll();
			lastScrollX = 0;
			scroller.startScroll(0, 0, -distance, 0, duration);
			animating = true;
			TopicListPullView.this.post(this);
		}

		@Override
		public void run() {
			Scroller scroller = this.scroller;
			boolean more = scroller.computeScrollOffset();
			int curr_y = scroller.getCurrX();
			// The Scroller runs from 0 to -distance, so delta carries the sign of distance.
			// animateToTop at offsetY -150 feeds +150 in total and brings offsetY to 0.
			int delta = lastScrollX - curr_y;
			moveContent(delta, false);
			updateViewsByState();
			if (more) {
				lastScrollX = curr_y;
				TopicListPullView.this.post(this);
			} else {
				// The last frame clears animating, so touches reach the pull logic again.
				animating = false;
				cancelScroll();
			}
		}
	}

	/** Shows the header in its refreshing state once the offset set by the start has been applied. */
	static class PullRefreshRunnable implements Runnable {
		private final TopicListPullView view;

		PullRefreshRunnable(TopicListPullView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.showLoading();
		}
	}
}
