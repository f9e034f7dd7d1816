/*
 * Wraps a header bar and an AdapterView content child, letting a downward drag at the top of the
 * list pull both down and running a refresh when the drag is released past the bar's height.
 * dispatchTouchEvent feeds events to a GestureDetector whose onScroll calls moveContent, which
 * changes pullOffset and the pull state; updateViews and onLayout then place the header and
 * content from pullOffset. On release, handleRelease starts a ScrollRunner that animates
 * pullOffset back to zero or to the bar height through moveContent, and the first animated step
 * from the armed state calls the RefreshListener. finishRefresh ends a refresh by scrolling the
 * header away.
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

/**
 * 下拉刷新
 */
public class MessageSessionPullView extends FrameLayout implements GestureDetector.OnGestureListener {
    private static final int MAX_SCROLL_DURATION = 1000;
    // 横向移动标记的取值
    private static final int INVALID_STATE = -1;
    private static final int NONE = 0;
    private static final int FLAG_SET = 1;
    // 下拉的状态
    public static final int STATE_NORMAL = 1;
    public static final int STATE_PULLING = STATE_NORMAL + 1;
    public static final int STATE_RELEASE_PENDING = STATE_PULLING + 1;
    public static final int STATE_READY = STATE_RELEASE_PENDING + 1;
    public static final int STATE_REFRESH_ARMED = STATE_READY + 1;
    public static final int STATE_LOADING = STATE_REFRESH_ARMED + 1;
    /**
     * STATE_PULLING + 5 gives 7, one past STATE_LOADING's 6, so all seven states stay distinct.
     */
    public static final int STATE_REFRESHING = STATE_PULLING + 5;
    /**
     * Header height in pixels; it is static, so every instance shares it and each constructor
     * overwrites it with the same dimension. Pulling at least this far arms a refresh, and a
     * refresh holds the content this far down.
     */
    public static int updateBarHeight;
    private Context context;
    /**
     * X of the last down event or of the last move that passed the horizontal slop check; the next
     * move is measured against it.
     */
    float lastX;
    private GestureDetector gestureDetector = new GestureDetector(this);
    private LinearLayout headerLayout;
    private ImageView arrowView;
    private ProgressBar loadingBar;
    private FrameLayout headerFrame;
    private TextView titleView;
    private TextView contentView;
    /**
     * True while ScrollRunner animates; dispatchTouchEvent then hands every event straight to the
     * children and the pull logic sees none of them.
     */
    private boolean passThrough;
    private int touchSlop;
    private ScrollRunner scrollRunner = new ScrollRunner();
    private RotateAnimation flipDownAnimation;
    private RotateAnimation flipUpAnimation;
    /**
     * How far the content is pulled down, kept as a negative number of pixels and clamped to at
     * most 0; the content top sits at -pullOffset and the header just above it.
     */
    private int pullOffset;
    /**
     * Fractional remainder left after truncating to pullOffset, carried into the next move so
     * half-pixel steps are not lost.
     */
    private float pendingOffset;
    private RefreshListener listener;
    /**
     * Current pull state, one of the STATE_ constants; moveContent and handleRelease change it and
     * updateViews picks the header's look from it.
     */
    private int state = STATE_NORMAL;
    private String lastUpdateTime;
    private VelocityTracker mVelocityTracker;
    private int horizontalLock = NONE;

    public MessageSessionPullView(Context context) {
        super(context);
        this.context = context;
        initView();
        initHeader();
    }

    public MessageSessionPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initHeader();
    }

    /**
     * Stores the bar height in the shared static field and the scaled touch slop that
     * dispatchTouchEvent uses to spot a horizontal drag.
     */
    private void initView() {
        updateBarHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        gestureDetector.setIsLongpressEnabled(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Builds two 70 ms linear flips of the arrow about its center, up from 0 to -180 degrees and
     * back down, with fillAfter so the arrow keeps its end angle between flips.
     */
    private void initHeader() {
        flipUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(70);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(70);
        flipDownAnimation.setFillAfter(true);
        // The header is added here, in the constructor, so it is child 0; the rest of the class
        // treats child 1 as the content list, which onScroll casts to AdapterView.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.vw_update_bar, null);
        // Hidden until a pull starts; updateViews shows it in every state but STATE_NORMAL.
        header.setVisibility(View.INVISIBLE);
        addView(header);
        headerLayout = (LinearLayout) header.findViewById(R.id.layout);
        arrowView = (ImageView) header.findViewById(R.id.ic_pull_arrow);
        loadingBar = (ProgressBar) header.findViewById(R.id.ic_load);
        titleView = (TextView) header.findViewById(R.id.tv_title);
        contentView = (TextView) header.findViewById(R.id.iv_content);
        updateTheme();
    }

    /**
     * Picks the header background for theme modes 0 and 1; any other mode leaves the current
     * background.
     */
    public void updateTheme() {
        if (BaseActivity.themeMode == 0) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
        } else if (BaseActivity.themeMode == 1) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
        }
    }

    /**
     * Routes each event to the children, to the pull logic, or to both. A horizontal move beyond
     * the touch slop goes straight to the children and skips the gesture detector, so sideways
     * swipes are not taken as pulls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean isHandled = false;
        int action = ev.getAction();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Distance since lastX, which only advances when it exceeds the slop, so slow
                // sideways drift adds up until it crosses the slop.
                boolean xMoved = (int) Math.abs(x - lastX) > touchSlop;
                if (xMoved) {
                    // 记录当前的触摸模式，是否是在横向移动
                    horizontalLock = FLAG_SET;
                }
                if (horizontalLock == FLAG_SET && xMoved) {
                    lastX = x;
                    return super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (horizontalLock == FLAG_SET) {
                    // 手指抬起或取消时清除横向移动标记
                    horizontalLock = NONE;
                }
                break;

            default:
                break;
        }
        // During a ScrollRunner animation events skip the gesture detector entirely.
        if (passThrough) {
            return super.dispatchTouchEvent(ev);
        }
        if (gestureDetector != null) {
            // onScroll, called inside this call, moves the content; for ACTION_UP and
            // ACTION_CANCEL the result is replaced by handleRelease, which starts the settle
            // animation.
            isHandled = gestureDetector.onTouchEvent(ev);
            action = ev.getAction();
            if (action == MotionEvent.ACTION_UP) {
                isHandled = handleRelease();
            } else if (action == MotionEvent.ACTION_CANCEL)
                // 如果是取消
                isHandled = handleRelease();
            // 如果正在读取下一页或者刷新,更新控件显示后照常分发
            if (state != STATE_LOADING && state != STATE_REFRESHING) {
                // While the header is out (child 1's top is not 0), the event is rewritten in
                // place to ACTION_CANCEL before the children get it, so the list drops any press
                // or scroll it had begun, and only the header and content positions are refreshed.
                if (isHandled || state == STATE_PULLING || state == STATE_READY || state == STATE_REFRESH_ARMED || state == STATE_RELEASE_PENDING) {
                    // 下拉头已经露出时，取消子控件的事件，只更新控件显示
                    if (getChildAt(1).getTop() != 0) {
                        isHandled = false;
                        boolean _handled = false;
                        try {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);
                            updateViews();
                            _handled = true;
                        } catch (Exception exc) {
                            _handled = false;
                        }
                        isHandled = _handled;
                        return isHandled;
                    }
                }
                // Not pulled: update positions, then dispatch normally and return what the
                // children report; an exception from either leaves the result false.
                isHandled = false;
                try {
                    updateViews();
                    isHandled = super.dispatchTouchEvent(ev);
                } catch (Exception exc) {

                }
                return isHandled;
            } else {
                // While loading or refreshing the header stays out, but touches still reach the
                // list after the positions are updated.
                try {
                    updateViews();
                } catch (Exception exc) {
                    return false;
                }
                isHandled = super.dispatchTouchEvent(ev);
            }
        }
        return isHandled;
    }

    /**
     * Settles the pull when the finger lifts and returns false if nothing is pulled. Below the bar
     * height the state becomes STATE_RELEASE_PENDING and the header scrolls away; at or past it
     * the state becomes STATE_REFRESH_ARMED and the content scrolls to rest exactly one bar height
     * down. Any other pulled state returns true without starting a scroll.
     */
    private boolean handleRelease() {
        if (pullOffset >= 0) {
            return false;
        }
        switch (state) {
            case STATE_PULLING:
            case STATE_RELEASE_PENDING:
                if (Math.abs(pullOffset) < updateBarHeight)
                    state = STATE_RELEASE_PENDING;
                scrollBackToTop();
                break;
            case STATE_READY:
            case STATE_REFRESH_ARMED:
                state = STATE_REFRESH_ARMED;
                scrollToRefreshPosition();
                break;
        }
        return true;
    }

    /**
     * Example: bar 100 and pullOffset -150 give dx 50; ScrollRunner feeds +50 in total to
     * moveContent, leaving pullOffset at -100.
     */
    private void scrollToRefreshPosition() {
        scrollRunner.startScroll(-pullOffset - updateBarHeight, 300);
    }

    /**
     * dx is the whole pull, so the animation ends with pullOffset at 0; with pullOffset -60 it
     * feeds +60 in total.
     */
    private void scrollBackToTop() {
        scrollRunner.startScroll(-pullOffset, 300);
    }

    /**
     * Returning false keeps the detector from reporting a down as handled, so dispatchTouchEvent
     * passes it to the children unless the header is already out.
     */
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

    /**
     * distanceY is the previous minus the current position, so a downward drag gives a negative
     * value; halving it makes the content follow at half the finger's speed. A drag more
     * horizontal than vertical contributes 0.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = false;
        float offset = (float) ((Math.abs(distanceX) >= Math.abs(distanceY)) ? 0 : distanceY * .5);
        // Child 1 must be an AdapterView or this cast throws.
        AdapterView list = (AdapterView) getChildAt(1);
        if (list != null && list.getCount() != 0) {
            // A pull may start only when the first item is the first visible row and its top is
            // flush with the list's top.
            boolean handlePull = list.getFirstVisiblePosition() == 0;
            if (handlePull) {
                View firstView = list.getChildAt(0);
                if (firstView != null)
                    handlePull = firstView.getTop() == 0;
            }
            // Once pulled (pullOffset < 0), moves in both directions are taken, so the user can
            // push the header back up; an empty list never pulls.
            if (offset < 0 && handlePull || pullOffset < 0)
                handled = moveContent(offset, true);
        }
        return handled;
    }

    /**
     * Applies one step of offset to pullOffset and advances the state. scrolling is true for
     * finger drags from onScroll and false for ScrollRunner steps; only the latter fire the
     * refresh and settle back to STATE_NORMAL, while drags flip the arrow as the bar height is
     * crossed. Returns true on every path.
     */
    private boolean moveContent(float offset, boolean scrolling) {
        // While loading, further downward drags are ignored; an upward drag turns the state into
        // STATE_REFRESHING and is then applied like any refreshing move.
        if (state == STATE_LOADING) {
            if (offset < 0)
                return true;
            if (scrolling)
                state = STATE_REFRESHING;
        }


        // While refreshing, pulling down stops at one bar height.
        if (state == STATE_REFRESHING && offset < 0) {
            int offset2 = -pullOffset;
            if (offset2 >= updateBarHeight) {
                return true;
            }
        }
        // Example: pullOffset 0 and offset -2.5 give -2.5, truncated to -2 with -0.5 pending; a
        // second -2.5 then gives exactly -5 with nothing pending.
        float exactOffset = pullOffset + offset + pendingOffset;
        pullOffset = (int) exactOffset;
        pendingOffset = exactOffset - pullOffset;
        // Clamped so the content is never pushed above its rest position.
        if (pullOffset > 0)
            pullOffset = 0;
        if (!scrolling) {
            // The first animation step after an armed release starts the load and calls the
            // listener; the state is STATE_LOADING from then on, so later steps do not call it
            // again.
            if (state == STATE_REFRESH_ARMED) {
                state = STATE_LOADING;
                if (listener != null)
                    listener.onRefresh();
            } else if (state == STATE_LOADING && pullOffset == 0) {
                state = STATE_NORMAL;
            } else if (state == STATE_RELEASE_PENDING && pullOffset == 0) {
                state = STATE_NORMAL;
            } else if (state == STATE_REFRESHING && pullOffset == 0) {
                state = STATE_NORMAL;
            }
            invalidate();
        } else
            switch (state) {
                case STATE_NORMAL:
                    if (pullOffset < 0)
                        state = STATE_PULLING;
                    break;
                // A drag that arrives in one of these release states re-picks STATE_READY or
                // STATE_PULLING from the distance and flips the arrow to match.
                case STATE_RELEASE_PENDING:
                case STATE_REFRESH_ARMED:
                    if (scrolling) {
                        if (Math.abs(pullOffset) >= updateBarHeight) {
                            state = STATE_READY;
                            arrowView.clearAnimation();
                            arrowView.startAnimation(flipUpAnimation);
                        } else if (Math.abs(pullOffset) < updateBarHeight) {
                            state = STATE_PULLING;
                            arrowView.clearAnimation();
                            arrowView.startAnimation(flipDownAnimation);
                        } else if (pullOffset == 0) {
                            state = STATE_NORMAL;
                        }
                    } else if (pullOffset == 0) {
                        state = STATE_NORMAL;
                    }
                    invalidate();
                    break;
                // Crossing the bar height while dragging arms the refresh and turns the arrow up;
                // back at 0 the pull ends.
                case STATE_PULLING:
                    if (Math.abs(pullOffset) >= updateBarHeight) {
                        state = STATE_READY;
                        arrowView.clearAnimation();
                        arrowView.startAnimation(flipUpAnimation);
                    } else if (pullOffset == 0) {
                        state = STATE_NORMAL;
                    }
                    break;
                // Dropping below the bar height disarms the refresh and turns the arrow down.
                case STATE_READY:
                    if (Math.abs(pullOffset) < updateBarHeight) {
                        state = STATE_PULLING;
                        arrowView.clearAnimation();
                        arrowView.startAnimation(flipDownAnimation);
                    }
                    break;
                case STATE_LOADING:
                    if (pullOffset == 0) {
                        state = STATE_NORMAL;
                    }
                    invalidate();
                    break;
            }
        return true;
    }

    /**
     * Moves the header and content to match pullOffset and sets the header's text for the state.
     * offsetTopAndBottom takes a delta, so each case subtracts the current top: content top 10 and
     * pullOffset -40 give a delta of 30 and a new top of 40, and with a 100-pixel bar the header's
     * top becomes -60.
     */
    final void updateViews() {
        View header = getChildAt(0);
        View content = getChildAt(1);
        // A null time is shown as the formatted empty string.
        if (lastUpdateTime == null) {
            lastUpdateTime = "";
        }
        if (header != null) {
            switch (state) {
                case STATE_NORMAL:
                    if (header.getVisibility() != View.INVISIBLE)
                        header.setVisibility(View.INVISIBLE);
                    // Puts the content back at top 0.
                    content.offsetTopAndBottom(-content.getTop());
                    break;
                case STATE_PULLING:
                case STATE_RELEASE_PENDING:
                    int contentOffset = (-pullOffset - content.getTop());
                    content.offsetTopAndBottom(contentOffset);
                    if (header.getVisibility() != View.VISIBLE)
                        header.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.INVISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    int headerOffset = (-updateBarHeight - pullOffset - header.getTop());
                    header.offsetTopAndBottom(headerOffset);
                    titleView.setText(context.getResources().getString(R.string.pub_data_refresh_start));
                    contentView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    break;
                case STATE_READY:
                case STATE_REFRESH_ARMED:
                    contentOffset = (-pullOffset - content.getTop());
                    content.offsetTopAndBottom(contentOffset);
                    if (header.getVisibility() != View.VISIBLE)
                        header.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.INVISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    headerOffset = (-updateBarHeight - pullOffset - header.getTop());
                    header.offsetTopAndBottom(headerOffset);
                    titleView.setText(context.getResources().getString(R.string.pub_data_refresh_end));
                    contentView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    break;
                // Loading and refreshing show the spinner instead of the arrow; clearAnimation
                // drops the arrow's held flip angle before it is hidden.
                case STATE_REFRESHING:
                case STATE_LOADING:
                    contentOffset = (-pullOffset - content.getTop());
                    content.offsetTopAndBottom(contentOffset);
                    headerOffset = (-updateBarHeight - pullOffset - header.getTop());
                    loadingBar.setVisibility(View.VISIBLE);
                    arrowView.clearAnimation();
                    arrowView.setVisibility(View.GONE);
                    titleView.setText("正在加载\n");
                    contentView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    header.offsetTopAndBottom(headerOffset);
                    if (header.getVisibility() != View.VISIBLE)
                        header.setVisibility(View.VISIBLE);
                    break;
            }
            invalidate();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out both children from pullOffset alone, so a relayout keeps the pulled position:
        // with pullOffset -40 and a 100-pixel bar the header spans -60 to 40 and the content
        // starts at 40, keeping the view's full height.
        try {
            getChildAt(0).layout(0, -updateBarHeight - pullOffset, getMeasuredWidth(), -pullOffset);
            getChildAt(1).layout(0, -pullOffset, getMeasuredWidth(), getMeasuredHeight() - pullOffset);
        } catch (StringIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Only stored; it appears in the header on the next updateViews.
     */
    public void setLastUpdateTime(String text) {
        lastUpdateTime = text;
    }

    /**
     * Stores the new time and, if the header is out, animates it away; moveContent returns the
     * state to STATE_NORMAL when pullOffset reaches 0. With nothing pulled the state resets at
     * once.
     */
    public void finishRefresh(String text) {
        lastUpdateTime = text;
        if (pullOffset != 0) {
            scrollBackToTop();
        } else {
            state = STATE_NORMAL;
        }
    }

    /**
     * Opens the header one bar height down in STATE_REFRESHING with no animation; updateViews runs
     * 10 ms later through StartRefreshTask.
     */
    public void startRefresh() {
        pullOffset = -updateBarHeight;
        state = STATE_REFRESHING;
        postDelayed(new StartRefreshTask(this), 10);
    }

    /** Places the header, opened by startRefresh, once the layout pass is over. */
    static class StartRefreshTask implements Runnable {
        private final MessageSessionPullView view;

        StartRefreshTask(MessageSessionPullView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.updateViews();
        }
    }

    /**
     * 设置加载状态
     */
    public void setLoadingState() {
        // Unlike startRefresh it leaves pullOffset where it is; a later downward drag then stops
        // at one bar height.
        state = STATE_REFRESHING;
        invalidate();
    }

    /**
     * Records the event in the velocity tracker and leaves handling to FrameLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        return super.onTouchEvent(event);
    }

    /**
     * Called from moveContent during a ScrollRunner step, which post runs on the UI thread, once
     * per armed release.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Animates pullOffset by turning the Scroller's x position into per-frame deltas. The Scroller
     * runs from 0 to -dx, and each step passes lastScrollX - currX to moveContent, so the deltas
     * add up to dx.
     */
    private class ScrollRunner implements Runnable {
        private Scroller scroller = new Scroller(getContext());
        private int lastScrollX;
        private boolean running;

        public ScrollRunner() {
        }

        private void cancelScroll() {
            removeCallbacks(this);
        }

        public void startScroll(int dx, int duration) {
            // dx为0时改为-1
            if (dx == 0) {
                dx = dx - 1;
            }
            // Drops any step still posted from an earlier scroll, so only the new scroll keeps
            // stepping.
            cancelScroll();

            lastScrollX = 0;
            scroller.startScroll(0, 0, -dx, 0, duration);
            // Set before the first step is posted, so touches skip the pull logic for the whole
            // animation.
            passThrough = true;
            post(this);
        }

        @Override
        public void run() {
            // computeScrollOffset advances to the current time and returns false once the scroll
            // has finished; the last position is still applied before stopping.
            boolean more = scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            int delta = lastScrollX - currX;
            moveContent(delta, false);
            updateViews();
            if (more) {
                lastScrollX = currX;
                post(this);
            } else {
                passThrough = false;
                removeCallbacks(this);
            }
        }
    }
}
