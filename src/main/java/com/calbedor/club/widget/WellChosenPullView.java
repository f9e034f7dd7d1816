/*
 * Wraps a list with a pull-down header. Child 0 is the header inflated in the constructor, and
 * child 1 is the AdapterView added after it; both are shifted down by -scrollOffset, which is zero
 * or negative. dispatchTouchEvent feeds a GestureDetector whose onScroll turns vertical drags at
 * the list top into moveOffset calls; these move the offset and step a state machine through idle,
 * pull-down and refresh-ready. On release, handleRelease has AutoScroller animate back to closed
 * or to exactly one header height through moveOffset(..., false), which fires
 * OnRefreshListener.onRefresh on leaving refresh-done. setLastUpdateAndHide then closes the
 * header.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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

public class WellChosenPullView extends FrameLayout implements GestureDetector.OnGestureListener {

  private AutoScroller scroller = new AutoScroller();
  /**
   * True while AutoScroller runs; dispatchTouchEvent then passes touches straight to the children,
   * skipping the pull logic.
   */
  private boolean animating;
  private GestureDetector gestureDetector = new GestureDetector(this);

  /**
   * STATE_FIRST has the same value as STATE_IDLE, so a new view starts idle.
   */
  private int state = STATE_FIRST;
  private static final int STATE_FIRST = 1;

  /**
   * 0 when closed and negative when pulled; -updateBarHeight shows the header exactly.
   */
  private int scrollOffset;
  /**
   * Keeps the fractional pixels between moves so half-speed drags lose no motion. Example: two
   * moves of -0.5 give total -0.5 (offset 0, remainder -0.5), then -1.0 (offset -1, remainder 0).
   */
  private float offsetRemainder;
  private static final int NO_OFFSET = 0;
  private static final int DEFAULT_DURATION = 1000;
  private static final int INVALID_VALUE = -1;

  public static final int STATE_IDLE = 1;
  public static final int STATE_PULL_DOWN = 2;
  public static final int STATE_PULL_CANCEL = 3;
  public static final int STATE_REFRESH_READY = 4;
  public static final int STATE_REFRESH_DONE = 5;
  public static final int STATE_LOADING = 6;
  public static final int STATE_LOADED = 7;

  private String lastUpdateText;
  private TextView titleText;
  private TextView contentText;
  private ImageView arrowView;
  private LinearLayout headerLayout;
  private ProgressBar loadingView;
  private FrameLayout headerFrame;
  private Context context;

  private RotateAnimation rotateToRefresh;
  private RotateAnimation rotateBack;

  float lastTouchX;
  /**
   * 1 once a move strays more than touchSlop horizontally from lastTouchX, until UP or CANCEL.
   */
  private int dragging = 0;
  private int touchSlop;
  private VelocityTracker velocityTracker;
  /**
   * Static, so every instance shares the value set by the most recently constructed one.
   */
  public static int updateBarHeight;

  public WellChosenPullView(Context context) {
    super(context);
    this.context = context;
    init();
    initHeader();
  }

  public WellChosenPullView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
    initHeader();
  }

  private void init() {
    updateBarHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
    setDrawingCacheEnabled(false);
    setBackgroundDrawable(null);
    setClipChildren(false);
    gestureDetector.setIsLongpressEnabled(true);
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }

  private OnRefreshListener listener;

  public void setOnRefreshListener(OnRefreshListener listener) {
    this.listener = listener;
  }

  public void applyTheme() {
    if (BaseActivity.themeMode == 0) {
      headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
    } else if (BaseActivity.themeMode == 1) {
      headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
    }
  }

  private void initHeader() {
    // 70 ms linear turns that flip the arrow by 180 degrees; fillAfter keeps the arrow at its end
    // angle between animations.
    rotateToRefresh = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateToRefresh.setInterpolator(new LinearInterpolator());
    rotateToRefresh.setDuration(70);
    rotateToRefresh.setFillAfter(true);
    rotateBack = new RotateAnimation(-180f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateBack.setInterpolator(new LinearInterpolator());
    rotateBack.setDuration(70);
    rotateBack.setFillAfter(true);

    LayoutInflater inflater = LayoutInflater.from(getContext());
    View header = inflater.inflate(R.layout.vw_update_bar, null);
    // Hidden until a pull moves the offset off zero.
    header.setVisibility(View.INVISIBLE);
    addView(header);
    headerLayout = (LinearLayout) header.findViewById(R.id.layout);
    arrowView = (ImageView) header.findViewById(R.id.ic_pull_arrow);
    loadingView = (ProgressBar) header.findViewById(R.id.ic_load);
    titleText = (TextView) header.findViewById(R.id.tv_title);
    contentText = (TextView) header.findViewById(R.id.iv_content);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent e) {
    int action = e.getAction();
    boolean inChild = true;
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(e);
    float currentX = e.getX();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = currentX;
        break;
      case MotionEvent.ACTION_UP:
        if (dragging == 1) {
          dragging = 0;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Example: with touchSlop 8, a move 12 px from lastTouchX marks a horizontal drag, and
        // that event goes straight to the children with lastTouchX updated.
        int deltaX = (int) Math.abs(currentX - lastTouchX);
        if (deltaX > touchSlop) {
          dragging = 1;
        } else {
          inChild = false;
        }
        // a horizontal drag goes straight to the children
        if (dragging == 1 && inChild) {
          lastTouchX = currentX;
          return super.dispatchTouchEvent(e);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        dragging = 0;
        break;
    }
    boolean dispatched;
    if (animating) {
      dispatched = super.dispatchTouchEvent(e);
    } else if (gestureDetector != null) {
      // The detector runs first so that onScroll moves the offset before the header views are
      // repositioned below.
      boolean handled = gestureDetector.onTouchEvent(e);
      int action1 = e.getAction();
      if (action1 == MotionEvent.ACTION_UP) {
        // On release, the result comes from handleRelease instead of the detector.
        handled = handleRelease();
      } else if (action1 == MotionEvent.ACTION_CANCEL) {
        handled = handleRelease();
      }
      // While a refresh shows, the header stays placed and the event still reaches the list, so it
      // keeps scrolling.
      if (state == STATE_LOADING || state == STATE_LOADED) {
        dispatched = false;
        try {
          updateHeaderViews();
        } catch (Exception ex) {
          return dispatched;
        }
        dispatched = super.dispatchTouchEvent(e);
      } else if ((handled || state == STATE_PULL_DOWN || state == STATE_REFRESH_READY || state == STATE_REFRESH_DONE || state == STATE_PULL_CANCEL)
          && (getChildAt(1).getTop() != 0)) {
        dispatched = false;
        try {
          e.setAction(MotionEvent.ACTION_CANCEL);
          super.dispatchTouchEvent(e);
          updateHeaderViews();
          dispatched = true;
        } catch (Exception ex) {
        }
      } else {
        dispatched = false;
        try {
          updateHeaderViews();
          dispatched = super.dispatchTouchEvent(e);
        } catch (Exception ex) {
        }
      }
    } else {
      dispatched = false;
    }
    return dispatched;
  }

  private boolean handleRelease() {
    boolean handled = false;
    // A closed header (offset 0) leaves the release to the children.
    if (scrollOffset >= 0) {
      return false;
    }
    switch (state) {
      case STATE_PULL_DOWN:
      case STATE_PULL_CANCEL:
        // A pull shorter than the header closes and ends as cancelled.
        if (Math.abs(scrollOffset) < updateBarHeight) {
          state = STATE_PULL_CANCEL;
        }
        animateClose();
        break;
      case STATE_REFRESH_READY:
      case STATE_REFRESH_DONE:
        animateToRefresh();
        // REFRESH_DONE makes the animation's first non-swipe step switch to LOADING and call
        // onRefresh.
        state = STATE_REFRESH_DONE;
        break;
    }
    handled = true;
    return handled;
  }

  private void animateToRefresh() {
    // Example: bar 100 and offset -150 give a distance of 50, ending at -100 with the header
    // shown.
    scroller.startScrolling(-scrollOffset - updateBarHeight, 300);
  }

  private void animateClose() {
    // Animates by the full open distance, e.g. 150 for offset -150, back to 0.
    scroller.startScrolling(-scrollOffset, 300);
  }

  @Override
  public boolean onDown(MotionEvent arg0) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent arg0) {

  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // distanceY is positive when the finger moves up. Gestures more horizontal than vertical move
    // nothing, and vertical ones move at half speed: a 20 px pull down gives -10, opening the
    // header 10 px.
    float offsetX = distanceX > 0 ? distanceX : -distanceX;
    float offsetY = distanceY > 0 ? distanceY : -distanceY;
    float offset = distanceY;
    if (offsetX >= offsetY) {
      offset = 0;
    }
    offset *= .5;

    boolean result = false;
    AdapterView listView = (AdapterView) getChildAt(1);
    if (listView != null) {
      int count = listView.getCount();
      if (count != 0) {
        boolean isReachFirstChild = false;
        int firstPos = listView.getFirstVisiblePosition();
        isReachFirstChild = firstPos == 0;
        // The list counts as at the top only when position 0 is first and its row's top sits at 0.
        if (isReachFirstChild) {
          View child = listView.getChildAt(0);
          if (child != null) {
            isReachFirstChild = child.getTop() == 0;
          }
        }
        // Once open, moves in either direction are taken, so the user can push the header back up.
        if ((offset < 0 && isReachFirstChild) || scrollOffset < 0) {
          result = moveOffset(offset, true);
        }
      }
    }
    return result;
  }

  /**
   * swipe is true for finger moves from onScroll and false for AutoScroller steps. The state
   * changes only after the offset has been applied.
   */
  private boolean moveOffset(float offset, boolean swipe) {
    // While loading, further pulls down are ignored, and a finger push up turns the state into
    // LOADED.
    if (state == STATE_LOADING) {
      if (offset < 0) {
        return true;
      } else if (swipe) {
        state = STATE_LOADED;
      }
    }
    // In LOADED the header cannot be pulled open past its height.
    if (state == STATE_LOADED && offset < 0 && -scrollOffset >= updateBarHeight) {
      return true;
    }
    // Clamped to 0 so the header never moves above closed.
    float total = Math.min(scrollOffset + offset + offsetRemainder, 0);
    scrollOffset = (int) total;
    offsetRemainder = total - scrollOffset;
    if (scrollOffset > 0) {
      scrollOffset = 0;
    }
    // Animation steps change state only at the ends of the animation: the first step of a refresh
    // run starts loading and calls the listener on the UI thread, and reaching offset 0 returns to
    // idle.
    if (!swipe) {
      if (state == STATE_REFRESH_DONE) {
        state = STATE_LOADING;
        if (this.listener != null) {
          this.listener.onRefresh();
        }
      } else if (state == STATE_LOADING && scrollOffset == NO_OFFSET) {
        state = STATE_IDLE;
      } else if (state == STATE_PULL_CANCEL && (scrollOffset == NO_OFFSET)) {
        state = STATE_IDLE;
      } else if (state == STATE_LOADED && (scrollOffset == NO_OFFSET)) {
        state = STATE_IDLE;
      }
      invalidate();
      return true;
    }
    switch (state) {
      case STATE_IDLE:
        if (scrollOffset < NO_OFFSET) {
          state = STATE_PULL_DOWN;
        }
        break;
      case STATE_PULL_DOWN:
        // Passing the header height flips the arrow and arms the refresh for the release.
        if (Math.abs(scrollOffset) >= updateBarHeight) {
          state = STATE_REFRESH_READY;
          arrowView.clearAnimation();
          arrowView.startAnimation(rotateToRefresh);
        } else if (scrollOffset == NO_OFFSET) {
          state = STATE_IDLE;
        }
        break;
      case STATE_PULL_CANCEL:
      case STATE_REFRESH_DONE:
        if (swipe) {
          if (Math.abs(scrollOffset) >= updateBarHeight) {
            state = STATE_REFRESH_READY;
            arrowView.clearAnimation();
            arrowView.startAnimation(rotateToRefresh);
          } else if (Math.abs(scrollOffset) < updateBarHeight) {
            state = STATE_PULL_DOWN;
            arrowView.clearAnimation();
            arrowView.startAnimation(rotateBack);
          } else if (scrollOffset == NO_OFFSET) {
            state = STATE_IDLE;
          }
        } else {
          if (scrollOffset == NO_OFFSET) {
            state = STATE_IDLE;
          }
        }
        invalidate();
        break;
      case STATE_REFRESH_READY:
        // Pushing back under the header height disarms the refresh and turns the arrow back.
        if (Math.abs(scrollOffset) < updateBarHeight) {
          state = STATE_PULL_DOWN;
          arrowView.clearAnimation();
          arrowView.startAnimation(rotateBack);
        }
        break;
      case STATE_LOADING:
        if (scrollOffset == NO_OFFSET) {
          state = STATE_IDLE;
        }
        invalidate();
        break;
      default:
        break;
    }
    return true;
  }

  public interface OnRefreshListener {
    public void onRefresh();
  }

  /**
   * Moves the header and the list with offsetTopAndBottom to match scrollOffset without a new
   * layout pass. Example: bar 100 and offset -40 put the list top at 40 and the header top at -60.
   */
  final void updateHeaderViews() {
    View header = getChildAt(0);
    View content = getChildAt(1);
    if (lastUpdateText == null)
      lastUpdateText = "";
    if (header != null) {
      switch (state) {
        case STATE_IDLE:
          if (header.getVisibility() != View.INVISIBLE) {
            header.setVisibility(View.INVISIBLE);
          }
          // Idle snaps the list back to top 0.
          int curListTop = content.getTop();
          content.offsetTopAndBottom(-curListTop);
          break;
        case STATE_PULL_DOWN:
        case STATE_PULL_CANCEL:
          curListTop = content.getTop();
          content.offsetTopAndBottom(-scrollOffset - curListTop);
          if (header.getVisibility() != View.VISIBLE) {
            header.setVisibility(View.VISIBLE);
          }
          loadingView.setVisibility(View.INVISIBLE);
          arrowView.setVisibility(View.VISIBLE);
          int curHeaderTop = header.getTop();
          header.offsetTopAndBottom(-updateBarHeight - scrollOffset - curHeaderTop);
          titleText.setText(context.getResources().getString(R.string.pub_data_refresh_start));
          contentText.setText("上次刷新:" + TimeFormatter.format(lastUpdateText));
          break;
        case STATE_REFRESH_READY:
        case STATE_REFRESH_DONE:
          curListTop = content.getTop();
          content.offsetTopAndBottom(-scrollOffset - curListTop);
          if (header.getVisibility() != View.VISIBLE) {
            header.setVisibility(View.VISIBLE);
          }
          loadingView.setVisibility(View.INVISIBLE);
          arrowView.setVisibility(View.VISIBLE);
          curHeaderTop = header.getTop();
          header.offsetTopAndBottom(-updateBarHeight - scrollOffset - curHeaderTop);
          titleText.setText(context.getResources().getString(R.string.pub_data_refresh_end));
          contentText.setText("上次刷新:" + TimeFormatter.format(lastUpdateText));
          break;
        case STATE_LOADING:
        case STATE_LOADED:
          curListTop = content.getTop();
          content.offsetTopAndBottom(-scrollOffset - curListTop);
          curHeaderTop = header.getTop();
          loadingView.setVisibility(View.VISIBLE);
          arrowView.clearAnimation();
          arrowView.setVisibility(View.GONE);
          titleText.setText("正在加载" + '\n');
          contentText.setText("上次刷新:" + TimeFormatter.format(lastUpdateText));
          header.offsetTopAndBottom(-updateBarHeight - scrollOffset - curHeaderTop);
          if (header.getVisibility() != View.VISIBLE) {
            header.setVisibility(View.VISIBLE);
          }
          break;
      }
      invalidate();
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    try {
      // Places the children the same way updateHeaderViews does, so a layout pass keeps the
      // current pull.
      getChildAt(0).layout(0, -updateBarHeight - scrollOffset, getMeasuredWidth(), -scrollOffset);
      getChildAt(1).layout(0, -scrollOffset, getMeasuredWidth(), getMeasuredHeight() - scrollOffset);
    } catch (StringIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onShowPress(MotionEvent arg0) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent arg0) {
    return false;
  }

  public void setLastUpdate(String t) {
    lastUpdateText = t;
  }

  /**
   * If the header is open, the close animation carries LOADING or LOADED back to IDLE when it
   * reaches offset 0; otherwise the state is reset directly.
   */
  public void setLastUpdateAndHide(String t) {
    lastUpdateText = t;
    if (scrollOffset != 0) {
      animateClose();
    } else {
      state = STATE_IDLE;
    }
  }

  public void startRefreshing() {
    // Shows the header fully open at once, without animation. DelayedRefresh is posted 10 ms
    // later.
    scrollOffset = -updateBarHeight;
    // LOADED lets a finger push the header up but not pull it past its height.
    state = STATE_LOADED;
    updateHeaderViews();
    postDelayed(new DelayedRefresh(this), 10);
  }

  /**
   * Re-asserts LOADED after startRefreshing and redraws.
   */
  public void keepRefreshing() {
    state = STATE_LOADED;
    invalidate();
  }

  /**
   * Automatic scroller
   */
  private class AutoScroller implements Runnable {

    private boolean isScrolling;
    private Scroller scroller = new Scroller(getContext());
    private int lastX;

    public AutoScroller() {
      super();
    }

    private void cancelScroll() {
      WellChosenPullView.this.removeCallbacks(this);
    }

    /**
     * A zero distance becomes -1 so that a scroll still runs and its steps call moveOffset, which
     * makes the pending state change.
     */
    public void startScrolling(int distance, int duration) {
      if (distance == 0) {
        distance--;
      }
      cancelScroll();
      lastX = 0;
      // The Scroller's x is used as a one-dimensional counter. Example: distance 50 sends x from 0
      // to -50; each step's lastX - curr is positive, so moveOffset raises the offset by a total
      // of 50.
      scroller.startScroll(0, 0, -distance, 0, duration);
      animating = true;
      post(this);
    }

    @Override
    public void run() {
      Scroller s = this.scroller;
      boolean more = s.computeScrollOffset();

      int curr = s.getCurrX();

      int diff = lastX - curr;

      // The step is applied as a non-swipe move, then the views are repositioned.
      moveOffset(diff, false);
      updateHeaderViews();

      if (more) {
        lastX = curr;
        post(this);
      } else {
        animating = false;
        WellChosenPullView.this.removeCallbacks(this);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    Log.d("RecommendList_onTouchEvent", "000000000000000000000000");
    ev.getAction();
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(ev);
    return super.onTouchEvent(ev);
  }

  /** Shows the header in its refreshing state once the offset set by the start has been applied. */
  static class DelayedRefresh implements Runnable {
    private final WellChosenPullView view;

    DelayedRefresh(WellChosenPullView view) {
      this.view = view;
    }

    @Override
    public void run() {
      view.keepRefreshing();
    }
  }
}
