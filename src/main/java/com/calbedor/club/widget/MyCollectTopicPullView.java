/*
 * Lets the user drag an AdapterView down past its top to reveal a header bar and start a refresh.
 * The header is child 0 and the data view is child 1. scrollOffset is never positive and records
 * how far both are pulled; updateViews and onLayout place the children from it. Touches go through
 * dispatchTouchEvent to the GestureDetector, whose onScroll feeds moveBy, and moveBy keeps the
 * state machine and the arrow animation in step. On release, onRelease starts ScrollRunnable,
 * which animates scrollOffset frame by frame and fires RefreshListener.onRefresh on the way to the
 * open position; finishRefresh closes the header again.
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

public class MyCollectTopicPullView extends FrameLayout implements GestureDetector.OnGestureListener {

    private static final int NO_POSITION = -1;
    private static final int POSITION_TOP = 0;
    private static final int POSITION_BOTTOM = 1;

    private static final int DEFAULT_DURATION = 1000;

    /**
     * Pull states: IDLE at rest, PULLING short of the header height, READY_TO_REFRESH at or past
     * it, RELEASE_PENDING springing back, REFRESHING settling open, LOADING_MORE once onRefresh
     * has fired, and FINISHING when the open header is pushed up by hand or opened by code.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PULLING = 2;
    public static final int STATE_RELEASE_PENDING = 3;
    public static final int STATE_READY_TO_REFRESH = 4;
    public static final int STATE_REFRESHING = 5;
    public static final int STATE_LOADING_MORE = 6;
    public static final int STATE_FINISHING = 7;

    private FrameLayout contentFrame;
    private LinearLayout headerLayout;
    private ImageView arrowImage;
    private ProgressBar loadingProgress;
    private TextView titleText;
    private TextView contentText;

    private RotateAnimation rotateUpAnim;
    private RotateAnimation rotateDownAnim;

    /**
     * Static, so every instance shares the value most recently read in init(). All pull thresholds
     * and all header placement use it.
     */
    public static int headerHeight;

    private GestureDetector gestureDetector;
    private ScrollRunnable scrollRunnable = new ScrollRunnable();

    /**
     * How far the content is pulled down, as a non-positive pixel count: 0 is at rest and
     * -headerHeight shows the whole header.
     */
    private int scrollOffset;
    /**
     * Fraction lost when moveBy truncates to int, carried into the next call. Two moves of -0.5
     * first give scrollOffset 0 with -0.5 pending, then give -1.
     */
    private float pendingOffset;
    private int state = STATE_IDLE;
    private int touchSlop;

    private RefreshListener refreshListener;

    /**
     * True while ScrollRunnable is animating. During that time dispatchTouchEvent skips gesture
     * handling and passes events straight to the children.
     */
    private boolean isAutoScrolling;

    private String lastUpdateTime;

    private Context context;

    public MyCollectTopicPullView(Context context) {
        super(context);
        // Built before init(), because init() configures it.
        gestureDetector = new GestureDetector(this);
        // Set before initViews(), because applyTheme() reads it.
        this.context = context;
        init();
        initViews();
    }

    public MyCollectTopicPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(this);
        this.context = context;
        init();
        initViews();
    }

    private void init() {

        // Pull distance that switches the state to ready-to-refresh, and also the height the
        // header is laid out with.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);

        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);

        gestureDetector.setIsLongpressEnabled(true);

        final ViewConfiguration conf = ViewConfiguration.get(getContext());
        // Horizontal distance beyond which dispatchTouchEvent treats a move as sideways.
        touchSlop = conf.getScaledTouchSlop();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void initViews() {

        // Half turns of the arrow over 70 ms. fillAfter keeps the end angle, so rotateUpAnim shows
        // the ready state and rotateDownAnim undoes it.
        rotateUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(70);
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(70);
        rotateDownAnim.setFillAfter(true);

        // Added first, so the header is child 0. Children declared in layout XML are added after
        // construction and so start at index 1. updateViews, onScroll and onLayout all read
        // children by these indexes.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.vw_update_bar, null);
        headerView.setVisibility(View.INVISIBLE);

        addView(headerView);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.layout);
        arrowImage = (ImageView) headerView.findViewById(R.id.ic_pull_arrow);
        loadingProgress = (ProgressBar) headerView.findViewById(R.id.ic_load);
        titleText = (TextView) headerView.findViewById(R.id.tv_title);
        contentText = (TextView) headerView.findViewById(R.id.iv_content);

        //Theme
        applyTheme();
    }

    /**
     * 应用主题
     */
    public void applyTheme() {
        // Only themeMode 0 and 1 change the header background; any other value leaves it as
        // inflated.
        if (BaseActivity.themeMode == 0) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
        } else if (BaseActivity.themeMode == 1) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
        }
    }

    /**
     * x of the down event, or of the last move passed on as sideways.
     */
    float lastX;
    private boolean intercepted = false;
    private VelocityTracker velocityTracker;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        boolean flag = false;
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                break;

            case MotionEvent.ACTION_CANCEL:
                intercepted = false;
                break;

            case MotionEvent.ACTION_UP:
                if (intercepted == true) {
                    intercepted = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move that has drifted more than touchSlop sideways from lastX skips the
                // gesture detector and the pull logic and goes straight to the children. lastX
                // then moves on, so the next move is measured from here. flag and intercepted are
                // set together, so both parts of the test below hold for such a move.
                if ((int) Math.abs(x - lastX) > touchSlop) {
                    flag = true;
                }
                if (flag) {
                    intercepted = true;
                }
                if (intercepted == true && flag) {
                    lastX = x;
                    return super.dispatchTouchEvent(ev);
                }
                break;
        }

        boolean handled = false;
        // During an auto scroll the pull logic is skipped, so the animation is not disturbed.
        if (isAutoScrolling) {
            handled = super.dispatchTouchEvent(ev);
        } else if (gestureDetector != null) {
            // The detector may call onScroll, and so moveBy, before the checks below read state.
            // On up or cancel, the result of onRelease replaces the detector's result.
            handled = gestureDetector.onTouchEvent(ev);
            int eventAction = ev.getAction();
            if (eventAction == MotionEvent.ACTION_UP) {
                handled = onRelease();
            } else if (eventAction == MotionEvent.ACTION_CANCEL) {
                handled = onRelease();
            }
            // While a refresh is loading, the children are placed first and the list then gets
            // every event, so it stays usable under the open header.
            if (state == STATE_LOADING_MORE || state == STATE_FINISHING) {
                handled = false;
                try {
                    updateViews();
                } catch (Exception ex) {
                    // If repositioning throws, the event is reported as unhandled.
                    return handled;
                }
                handled = super.dispatchTouchEvent(ev);
            } else if ((handled || state == STATE_PULLING || state == STATE_READY_TO_REFRESH
                    || state == STATE_REFRESHING || state == STATE_RELEASE_PENDING) && this.getChildAt(1).getTop() != 0) {
                handled = false;
                try {
                    // While the header is pulled out and the data view is off its resting top, the
                    // event becomes a cancel for the children, so the list neither scrolls nor
                    // clicks under the drag. This changes the event object itself, and this view
                    // reports the event as handled.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    updateViews();
                    handled = true;
                } catch (Exception ex) {
                    return handled;
                }
            } else {
                handled = false;
                try {
                    // Not pulling: place the children for the current state, then dispatch
                    // normally.
                    updateViews();
                    handled = super.dispatchTouchEvent(ev);
                } catch (Exception ex) {
                    return handled;
                }
            }
        }

        return handled;
    }

    /**
     * Acts only while the content is pulled down, and in that case it consumes the up or cancel. A
     * PULLING or RELEASE_PENDING pull short of headerHeight becomes RELEASE_PENDING, and both
     * kinds spring back to 0. A ready or refreshing pull becomes REFRESHING and settles at the
     * header height; ScrollRunnable's first frame then moves it to LOADING_MORE and fires
     * onRefresh.
     */
    private boolean onRelease() {
        boolean handled = false;
        if (scrollOffset < 0) {
            handled = true;
            switch (state) {
                case STATE_PULLING:
                case STATE_RELEASE_PENDING:
                    if (Math.abs(scrollOffset) >= headerHeight)
                        ;
                    else {
                        state = STATE_RELEASE_PENDING;
                    }

                    scrollBackToTop();
                    break;
                case STATE_READY_TO_REFRESH:
                case STATE_REFRESHING:
                    state = STATE_REFRESHING;

                    scrollToRefreshHeight();
                    break;
            }
        }
        return handled;
    }

    /**
     * Distance from the current pull to the open position. With headerHeight 100 and scrollOffset
     * -160 this is 60, and the animation raises scrollOffset to -100.
     */
    private void scrollToRefreshHeight() {
        scrollRunnable.startScroll(-scrollOffset - headerHeight, 300);

    }

    /**
     * Distance back to rest. A scrollOffset of -40 gives 40, which the animation spends bringing
     * scrollOffset to 0.
     */
    private void scrollBackToTop() {
        scrollRunnable.startScroll(-scrollOffset, 300);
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
        // GestureDetector reports distanceY as previous y minus current y, so a downward drag is
        // negative. Only steps that are more vertical than horizontal count, and at half strength
        // as drag resistance: distanceY -12 with distanceX 3 gives -6.
        float oriDis = 0;

        int direction = 0;
        float absDistanceX = (distanceX > 0) ? distanceX : -distanceX;
        float absDistanceY = (distanceY > 0) ? distanceY : -distanceY;

        if (absDistanceY > absDistanceX) {
            direction = 1;
        }

        oriDis = (direction == 0 ? 0 : distanceY) * 0.5f;

        boolean handled = false;

        // Child 1 must be an AdapterView. An empty or absent list never pulls.
        final AdapterView<?> dataView = (AdapterView<?>) getChildAt(1);
        if (dataView == null || dataView.getCount() == 0) {
            // empty
        } else {
            boolean isFirstItemVisible = false;
            // The list is at its very top only when item 0 is the first visible row and that row's
            // top is exactly 0.
            if (dataView.getFirstVisiblePosition() == 0) {
                isFirstItemVisible = true;
            } else {
                isFirstItemVisible = false;
            }

            if (isFirstItemVisible) {
                View firstVisibleChild = dataView.getChildAt(0);
                if (firstVisibleChild != null) {
                    isFirstItemVisible = (firstVisibleChild.getTop() == 0);
                }
            } else {
                isFirstItemVisible = false;
            }

            // A pull begins only when dragging down at the top. Once pulled, any vertical move, up
            // or down, goes to moveBy; && binds tighter than ||.
            if (oriDis < 0 && isFirstItemVisible || scrollOffset < 0) {
                handled = moveBy(oriDis, true);
            }
        }
        return handled;
    }

    /**
     * Applies offset to scrollOffset and advances the state. touch is true for finger drags from
     * onScroll and false for ScrollRunnable frames. Returns true in every case.
     */
    private boolean moveBy(float offset, boolean touch) {

        // While a refresh is loading, downward pulls are swallowed. A finger pushing up turns the
        // state to FINISHING, so the header can be closed by hand.
        if (state == STATE_LOADING_MORE) {
            if (offset < 0) return true;
            if (touch) {
                state = STATE_FINISHING;
            }
        }

        // When finishing, downward moves stop once the whole header is shown.
        if (state == STATE_FINISHING && offset < 0) {
            if (-scrollOffset >= headerHeight) return true;
        }

        float exactOffset = scrollOffset + offset + pendingOffset;
        scrollOffset = (int) exactOffset;
        pendingOffset = exactOffset - scrollOffset;
        // Clamped at 0 so the content never moves above its resting place; pendingOffset keeps its
        // fraction.
        if (scrollOffset > 0) {
            scrollOffset = 0;
        }

        // Animation frame. The first frame after onRelease chose REFRESHING fires onRefresh once
        // and moves to LOADING_MORE. A frame that reaches 0 returns a loading, springing or
        // finishing pull to IDLE.
        if (!touch) {
            if (state == STATE_REFRESHING) {
                state = STATE_LOADING_MORE;

                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }

            } else if (state == STATE_LOADING_MORE && scrollOffset == 0) {
                state = STATE_IDLE;
            } else if (state == STATE_RELEASE_PENDING && scrollOffset == 0) {
                state = STATE_IDLE;
            } else if (state == STATE_FINISHING && scrollOffset == 0) {
                state = STATE_IDLE;
            }
            invalidate();

        } else {
            // Finger drag. Crossing headerHeight in either direction swaps between PULLING and
            // READY_TO_REFRESH and turns the arrow to match.
            switch (state) {
                case STATE_IDLE:
                    if (scrollOffset < 0) {
                        state = STATE_PULLING;
                    }
                    break;
                case STATE_PULLING:
                    if (Math.abs(scrollOffset) >= headerHeight) {
                        state = STATE_READY_TO_REFRESH;
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(rotateUpAnim);
                    } else if (scrollOffset == 0) {
                        state = STATE_IDLE;
                    }
                    break;
                case STATE_LOADING_MORE:
                    if (scrollOffset == 0) {
                        state = STATE_IDLE;
                    }
                    invalidate();
                    break;
                case STATE_READY_TO_REFRESH:
                    if (Math.abs(scrollOffset) < headerHeight) {
                        state = STATE_PULLING;

                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(rotateDownAnim);
                    }
                    break;
                // A drag during a spring-back or a settle re-judges the pull against headerHeight,
                // the same way PULLING and READY_TO_REFRESH do.
                case STATE_RELEASE_PENDING:
                case STATE_REFRESHING:
                    if (touch) {
                        if (Math.abs(scrollOffset) >= headerHeight) {
                            state = STATE_READY_TO_REFRESH;
                            arrowImage.clearAnimation();
                            arrowImage.startAnimation(rotateUpAnim);
                        } else if (Math.abs(scrollOffset) < headerHeight) {
                            state = STATE_PULLING;
                            arrowImage.clearAnimation();
                            arrowImage.startAnimation(rotateDownAnim);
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

            }

        }

        return true;
    }

    /**
     * Moves each child from its current top to where scrollOffset puts it: the data view's top
     * goes to -scrollOffset, and the header's top goes to -headerHeight - scrollOffset, just above
     * the data view. With headerHeight 100 and scrollOffset -40, the data top goes to 40 and the
     * header top to -60.
     */
    final void updateViews() {
        final View angLayoutView = (View) getChildAt(0);
        final View dataView = (View) getChildAt(1);

        // A null time becomes an empty string before it reaches TimeFormatter.format.
        if (lastUpdateTime == null) {
            lastUpdateTime = "";
        }
        if (angLayoutView != null) {

            switch (state) {
                case STATE_FINISHING:
                // Loading: the spinner replaces the arrow, and the header shows the loading title.
                case STATE_LOADING_MORE:

                    final int scrollTop_4 = dataView.getTop();
                    dataView.offsetTopAndBottom(-scrollOffset - scrollTop_4);
                    final int scrollTop_3 = angLayoutView.getTop();

                    loadingProgress.setVisibility(View.VISIBLE);
                    arrowImage.clearAnimation();
                    arrowImage.setVisibility(View.GONE);
                    titleText.setText("正在加载\n");
                    contentText.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));

                    angLayoutView.offsetTopAndBottom(-headerHeight - scrollOffset - scrollTop_3);
                    if (angLayoutView.getVisibility() != View.VISIBLE) {
                        angLayoutView.setVisibility(View.VISIBLE);
                    }
                    break;
                case STATE_REFRESHING:
                case STATE_READY_TO_REFRESH:

                    final int scrollTop_2 = dataView.getTop();
                    dataView.offsetTopAndBottom(-scrollOffset - scrollTop_2);
                    final int scrollTop = angLayoutView.getTop();

                    if (angLayoutView.getVisibility() != View.VISIBLE) {
                        angLayoutView.setVisibility(View.VISIBLE);
                    }

                    loadingProgress.setVisibility(View.INVISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);
                    titleText.setText(context.getString(R.string.pub_data_refresh_end));
                    contentText.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    angLayoutView.offsetTopAndBottom(-headerHeight - scrollOffset - scrollTop);

                    break;
                case STATE_PULLING:
                case STATE_RELEASE_PENDING:

                    final int scrollTop_1 = dataView.getTop();
                    dataView.offsetTopAndBottom(-scrollOffset - scrollTop_1);
                    if (angLayoutView.getVisibility() != View.VISIBLE) {
                        angLayoutView.setVisibility(View.VISIBLE);
                    }
                    loadingProgress.setVisibility(View.INVISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);
                    final int scrollTop_0 = angLayoutView.getTop();
                    titleText.setText(context.getString(R.string.pub_data_refresh_start));
                    contentText.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    angLayoutView.offsetTopAndBottom(-headerHeight - scrollOffset - scrollTop_0);
                    break;
                case STATE_IDLE:
                    // At rest the header is hidden and the data view returns to top 0.
                    if (angLayoutView.getVisibility() != View.INVISIBLE) {
                        angLayoutView.setVisibility(View.INVISIBLE);
                    }
                    dataView.offsetTopAndBottom(-dataView.getTop());
                    break;
                default:
                    break;
            }

            invalidate();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // Uses the same geometry as updateViews, so a layout pass keeps the pulled position.
            // It needs both children.
            getChildAt(0).layout(0, -headerHeight - scrollOffset, getMeasuredWidth(), -scrollOffset);
            getChildAt(1).layout(0, -scrollOffset, getMeasuredWidth(), getMeasuredHeight() - scrollOffset);
        }catch(StringIndexOutOfBoundsException e){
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

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Stores the time for the header text. When the content is pulled, the header springs back and
     * moveBy returns the state to IDLE as the offset reaches 0. Otherwise the state is set
     * straight to IDLE.
     */
    public void finishRefresh(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        if (scrollOffset != 0) {
            scrollBackToTop();
        } else {
            state = STATE_IDLE;
        }
    }

    /**
     * Opens the header fully in the FINISHING state without calling the listener. updateViews runs
     * 10 ms later from a posted StartRefreshRunnable.
     */
    public void startRefresh() {
        scrollOffset = -headerHeight;
        state = STATE_FINISHING;
        postDelayed(new StartRefreshRunnable(this), 10);
    }

    /**
     * Changes only the state. The children are not repositioned until updateViews next runs.
     */
    public void showLoading() {
        state = STATE_FINISHING;
        invalidate();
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

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Drives scrollOffset with a Scroller on the UI thread, one posted frame at a time.
     */
    private class ScrollRunnable implements Runnable {
        private Scroller scroller = new Scroller(getContext());
        /**
         * Scroller x at the previous frame, so each frame applies only the change since then.
         */
        int lastScrollX;
        boolean scrolling;

        public ScrollRunnable() {

        }

        private void cancelScroll() {
            removeCallbacks(this);
        }

        public void startScroll(int scrollX, int duration) {
            // A zero distance becomes -1. The scroller then moves one pixel and the frame hands
            // moveBy a delta of -1, so scrollOffset moves one pixel further down.
            int flag = scrollX == 0 ? scrollX - 1 : scrollX;

            // Drops a frame already posted, so two animations do not both feed moveBy.
            cancelScroll();

            lastScrollX = 0;
            // The scroller runs toward the negated distance. run() flips the sign back, so a
            // positive distance gives positive deltas and scrollOffset rises toward the target.
            scroller.startScroll(0, 0, -flag, 0, duration);
            isAutoScrolling = true;
            post(this);
        }

        @Override
        public void run() {
            Scroller scroller = this.scroller;
            boolean more = scroller.computeScrollOffset();
            int currentScrollX = scroller.getCurrX();
            // Change since the last frame, with the sign flipped back.
            int deltaX = lastScrollX - currentScrollX;

            moveBy(deltaX, false);
            updateViews();
            // Reposts until the scroller is done, then clears isAutoScrolling so touches reach the
            // pull logic again.
            if (more) {
                lastScrollX = currentScrollX;
                post(this);
            } else {
                isAutoScrolling = false;
                removeCallbacks(this);
            }
        }
    }


    /** Lays the opened header out once the views exist. */
    static class StartRefreshRunnable implements Runnable {
        final MyCollectTopicPullView view;

        StartRefreshRunnable(MyCollectTopicPullView view) {
            this.view = view;
        }

        public void run() {
            view.updateViews();
        }
    }
}
