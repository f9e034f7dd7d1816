/*
 * Adds pull-to-refresh to a list. The constructor adds an inflated header as child 0, so the list
 * placed next becomes child 1, which onScroll casts to AdapterView. dispatchTouchEvent feeds
 * touches to a GestureDetector, whose onScroll turns vertical drags into moveHeader calls.
 * moveHeader changes the shared offset (zero or negative, its size the pulled distance) and steps
 * the state machine; updateHeaderView and onLayout then place the header and content from offset.
 * On release, handleRelease starts ScrollRunnable, which replays the bounce frame by frame through
 * moveHeader and fires RefreshListener.onRefresh on entering STATE_LOADING. The host ends a
 * refresh with setRefreshTimeAndFinish, which scrolls the header back out.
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

public class MyFriendPublishTopicPullView extends FrameLayout implements
        GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;
    /**
     * Animates offset after a release or when a refresh finishes; the one instance is reused, and
     * each startScroll cancels the run in progress.
     */
    private ScrollRunnable scrollRunner;
    private static final int SCROLL_DURATION = 1000;
    private static final int NO_VALUE = -1;
    private static final int ZERO_VALUE = 0;
    private static final int ONE_VALUE = 1;

    // 下拉刷新的状态
    public static final int STATE_NORMAL = 1; // 通常状态
    public static final int STATE_PULL = 2; // 往下拉的状态
    public static final int STATE_PULL_BACK = 3; // 松手回去的状态
    public static final int STATE_RELEASE = 4; // 超过差不多刷新位置开始释放的状态
    public static final int STATE_REFRESHING = 5; // 松手后回弹到刷新位置的状态
    public static final int STATE_LOADING = 6; // 加载状态
    public static final int STATE_LOADING_FIXED = 7; // 固定加载状态

    private int state = STATE_NORMAL;
    /**
     * Distance the content is pushed down, stored negated: 0 is at rest and -headerHeight shows
     * the whole header. moveHeader clamps it to at most 0.
     */
    private int offset;
    /**
     * Fraction lost when offset is truncated to int, carried into the next moveHeader so that
     * half-speed drags don't drop pixels.
     */
    private float pendingOffset;

    private FrameLayout headerFrame;
    private ProgressBar progressBar;
    private ImageView arrowView;
    private TextView titleView;
    private TextView timeView;
    private RotateAnimation flipUpAnim;
    private RotateAnimation flipDownAnim;

    /**
     * True while ScrollRunnable animates; dispatchTouchEvent then skips pull handling and hands
     * every touch straight to the children.
     */
    private boolean scrolling;
    /**
     * Static, so every instance shares the value loaded by the most recent constructor; it is the
     * pull distance that arms a refresh and the height the header is laid out with.
     */
    public static int headerHeight;

    private VelocityTracker velocityTracker;

    // 上一次的拖动位置
    float lastTouchX;

    /**
     * A horizontal move beyond this many pixels goes directly to the children, bypassing pull
     * handling.
     */
    private int touchSlop;

    private String lastRefreshTime;
    private RefreshListener listener;

    public static interface RefreshListener {
        public void onRefresh();
    }

    /**
     * 拖动状态
     */
    private int dragState = 0;
    private Context context;
    private LinearLayout headerLayout;

    public MyFriendPublishTopicPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        // Adding the header during construction makes it child 0, ahead of any child inflated from
        // XML, which the rest of the class reads as getChildAt(1).
        initViews();

    }

    public MyFriendPublishTopicPullView(Context context) {
        super(context);
        this.context = context;
        init();
        initViews();
    }

    private void init() {
        headerHeight = getResources().getDimensionPixelSize(
                R.dimen.updatebar_height);
        scrollRunner = new ScrollRunnable();
        gestureDetector = new GestureDetector(this);

        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);

        gestureDetector.setIsLongpressEnabled(true);

        // 初始化最小滑动距离
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // The arrow turns 180 degrees about its centre in 70 ms and keeps its end pose. flipUpAnim
        // plays when a pull passes headerHeight, and flipDownAnim when it falls back under it.
        flipUpAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnim.setInterpolator(new LinearInterpolator());
        flipUpAnim.setDuration(70);
        flipUpAnim.setFillAfter(true);

        flipDownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnim.setInterpolator(new LinearInterpolator());
        flipDownAnim.setDuration(70);
        flipDownAnim.setFillAfter(true);

        View header = LayoutInflater.from(getContext()).inflate(
                R.layout.vw_update_bar, null);
        // Stays hidden until a pull starts; updateHeaderView sets its visibility for each state.
        header.setVisibility(View.INVISIBLE);
        addView(header);

        headerLayout = (LinearLayout) header.findViewById(R.id.layout);

        arrowView = (ImageView) header.findViewById(R.id.ic_pull_arrow);
        progressBar = (ProgressBar) header.findViewById(R.id.ic_load);
        titleView = (TextView) header.findViewById(R.id.tv_title);
        timeView = (TextView) header.findViewById(R.id.iv_content);

        updateBackground();
    }

    /**
     * 修改刷新控件背景
     */
    public void updateBackground() {
        // Only theme modes 0 and 1 are handled; any other value leaves the current background in
        // place.
        if (BaseActivity.themeMode == 0) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
        } else if (BaseActivity.themeMode == 1) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent mv) {

        final int action = mv.getAction();

        if (velocityTracker == null) {
            // 初始化速度跟踪类
            velocityTracker = VelocityTracker.obtain();
        }
        // 将当前触摸事件添加到VelocityTracker类
        velocityTracker.addMovement(mv);

        // 当前触摸位置
        float curTouchX = mv.getX();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = curTouchX;
            break;
        case MotionEvent.ACTION_MOVE:
            // dx is measured from the down point, or from the last move handed straight to the
            // children, not from the previous move. For example, with touchSlop 8, a finger
            // drifting 3, 6 then 9 px sideways is pull-handled twice, and the third move goes
            // straight to the children.
            float dx = curTouchX - lastTouchX;
            float adx = Math.abs(dx);

            // 拖动距离超过设定距离为true，否则为false
            boolean dragState2 = ((int) adx > touchSlop) ? true : false;
            if (dragState2) {
                dragState = 1;
            }
            // 横向拖动超过设定距离时直接分发给子View
            if (dragState == 1 && dragState2) {
                lastTouchX = curTouchX;
                return super.dispatchTouchEvent(mv);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            dragState = 0;
            break;
        case MotionEvent.ACTION_UP:
            if (dragState == 1) {
                dragState = 0;
            }
            break;
        }

        boolean handled = false;
        // During a bounce animation no pull tracking happens.
        if (scrolling) {
            handled = super.dispatchTouchEvent(mv);
        } else {
            if (gestureDetector != null) {
                boolean onTouchEventIsHandled;

                // The detector must see every event, UP included, so that onScroll receives
                // correct distances.
                onTouchEventIsHandled = gestureDetector.onTouchEvent(mv);

                final int actionMasked = mv.getAction();

                switch (actionMasked) {
                // Releasing or cancelling ends the pull: handleRelease picks a bounce and returns
                // true when the header was out.
                case MotionEvent.ACTION_UP:
                    handled = handleRelease();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handled = handleRelease();
                    break;
                default:
                    handled = onTouchEventIsHandled;
                    break;
                }

                // While loading, the header is repositioned but the event still reaches the
                // children, so the list stays usable; if repositioning throws, the event is
                // dropped.
                if (state == STATE_LOADING || state == STATE_LOADING_FIXED) {
                    handled = false;
                    try {
                        updateHeaderView();
                    } catch (Exception e) {
                        return handled;
                    }
                    handled = super.dispatchTouchEvent(mv);
                    return handled;
                } else {
                    // A pull is in progress and the content has moved down. The children receive a
                    // CANCEL instead of the real event, so a pressed row or the list's own scroll
                    // is abandoned, and the event is consumed here.
                    if ((handled
                            || state == STATE_PULL
                            || state == STATE_RELEASE
                            || state == STATE_REFRESHING || state == STATE_PULL_BACK)
                            && getChildAt(1).getTop() != 0) {
                        handled = false;
                        try {
                            mv.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(mv);

                            updateHeaderView();
                            handled = true;
                        } catch (Exception e) {
                        }
                    } else {
                        // Otherwise the header is synced and the event reaches the children as
                        // usual.
                        handled = false;
                        try {
                            updateHeaderView();
                            handled = super.dispatchTouchEvent(mv);
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }

        return handled;
    }

    /**
     * Returns false when the header is hidden (offset 0), so the release reaches the children
     * normally. STATE_PULL and STATE_PULL_BACK always bounce to 0. A pull armed past headerHeight
     * bounces to exactly headerHeight and will start the refresh. A state with no case, such as
     * loading, returns true without animating.
     */
    private boolean handleRelease() {
        if (offset < 0) {

            switch (state) {
            case STATE_PULL_BACK:
            case STATE_PULL:
                if (Math.abs(offset) < headerHeight) {
                    state = STATE_PULL_BACK;
                }
                animateBackToTop();
                break;
            case STATE_RELEASE:
            case STATE_REFRESHING:
                state = STATE_REFRESHING;
                animateToHeaderHeight();
                break;

            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 刷新时回弹到headerheight
     */
    private void animateToHeaderHeight() {
        // startScroll moves offset by its argument in total; for example, offset -150 with
        // headerHeight 100 gives 50, ending at -100.
        scrollRunner.startScroll(-offset - headerHeight, 300);
    }

    /**
     * 回弹到顶部
     */
    private void animateBackToTop() {
        // For example, offset -150 gives 150, ending at 0.
        scrollRunner.startScroll(-offset, 300);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
            float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    /**
     * GestureDetector distances are the previous position minus the current one, so a downward
     * drag gives a negative distanceY and a negative deltaY, which moveHeader adds to offset. For
     * example, distanceX 2 and distanceY -10 give deltaY -5, while distanceX 12 and distanceY -10
     * give 0 because the move is mostly sideways.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        boolean handled = false;
        // 只处理纵向滑动，移动距离减半
        float deltaY = (float) (((distanceX > 0.0F ? distanceX : -distanceX) >= (distanceY > 0.0F ? distanceY
                : -distanceY) ? 0.0F : distanceY) * 0.5);
        // Child 1 must be an AdapterView; an empty list never starts a pull.
        AdapterView<?> content = (AdapterView<?>) getChildAt(1);
        if (content != null && content.getCount() != 0) {
            // The list counts as at the top only when item 0 is first visible and its view's top
            // edge is at 0, so the list cannot scroll further up.
            boolean atTop = content.getFirstVisiblePosition() == 0;
            if (atTop) {
                View firstChild = content.getChildAt(0);
                if (firstChild != null) {
                    atTop = firstChild.getTop() == 0;
                }
            }
            // A new pull needs a downward drag at the top. Once the header is out (offset < 0),
            // drags in either direction keep moving it, so pushing up closes it.
            if (deltaY < 0.0F && atTop || offset < 0) {
                handled = moveHeader(deltaY, true);
            }
        }
        return handled;
    }

    /**
     * Drives a Scroller on the UI thread by reposting itself each frame and turning the Scroller's
     * position into per-frame deltas for moveHeader.
     */
    private class ScrollRunnable implements Runnable {

        private int lastScrollX;
        private boolean scrolling = false;
        private Scroller scroller;

        public ScrollRunnable() {
            scroller = new android.widget.Scroller(getContext());
        }

        private void stopScroll() {
            removeCallbacks(this);

        }

        public void startScroll(int offset, int duration) {
            // A zero distance becomes -1, so a run still animates; for example, offset -100 with
            // headerHeight 100 ends at -101.
            int distance = (offset == 0) ? (offset - 1) : offset;

            stopScroll();

            lastScrollX = 0;
            // The Scroller runs x from 0 to -distance, and run applies lastScrollX - x each frame,
            // so the deltas add up to distance.
            scroller.startScroll(0, 0, -distance, 0, duration);
            // The view's flag blocks pull handling until run sees the Scroller finish.
            MyFriendPublishTopicPullView.this.scrolling = true;

            post(this);
        }

        @Override
        public void run() {
            Scroller scroller = this.scroller;
            boolean more = scroller.computeScrollOffset();

            int x = scroller.getCurrX();
            int delta = lastScrollX - x;

            // With pulling false, moveHeader applies the non-drag transitions, including starting
            // the refresh on the first frame from STATE_REFRESHING.
            moveHeader(delta, false);
            updateHeaderView();

            if (more) {
                lastScrollX = x;

                post(this);
            } else {
                // Cleared only when the Scroller is done; stopScroll on a restart leaves it set
                // for the new run.
                MyFriendPublishTopicPullView.this.scrolling = false;

                removeCallbacks(this);
            }
        }
    }

    /**
     * 移动header，pulling为true表示由手指拖动
     */
    private boolean moveHeader(float delta, boolean pulling) {
        // Any negative delta, dragged or animated, is dropped while in STATE_LOADING. A drag with
        // a non-negative delta switches to STATE_LOADING_FIXED, so the header can be pushed away
        // but not pulled past headerHeight.
        if (state == STATE_LOADING) {
            if (delta < 0) {
                return true;
            }

            if (pulling) {
                state = STATE_LOADING_FIXED;
            }
        }

        // Once the header is fully shown it cannot be pulled further; for example, with
        // headerHeight 100 and offset -100, a delta of -5 is dropped and +5 moves it to -95.
        if (state == STATE_LOADING_FIXED && delta < 0
                && Math.abs(offset) >= headerHeight) {
            return true;
        }

        // 移动填充view的位置
        float exactOffset = offset + delta + pendingOffset;
        offset = (int) exactOffset;
        pendingOffset = exactOffset - offset;
        if (offset > 0) {
            offset = 0;
        }

        if (!pulling) {
            // Runs on the first animation frame after a release past headerHeight, so onRefresh
            // fires on the UI thread as the bounce starts.
            if (state == STATE_REFRESHING) {
                state = STATE_LOADING;
                // 通知开始刷新
                if (listener != null) {
                    listener.onRefresh();
                }
            } else if (state == STATE_LOADING && offset == 0) {
                state = STATE_NORMAL;
            } else if (state == STATE_PULL_BACK && offset == 0) {
                state = STATE_NORMAL;
            } else if (state == STATE_LOADING_FIXED && offset == 0) {
                state = STATE_NORMAL;
            }

            invalidate();
        } else {
            // 刷新指示器的指向方向
            switch (state) {
            // The arrow flips only on crossing headerHeight: up on entering STATE_RELEASE and down
            // on leaving it.
            case STATE_NORMAL:
                if (offset < 0) {
                    state = STATE_PULL;
                }
                break;
            case STATE_PULL:
                if (Math.abs(offset) >= headerHeight) {
                    state = STATE_RELEASE;
                    arrowView.clearAnimation();
                    arrowView.startAnimation(flipUpAnim);
                } else if (offset == 0) {
                    state = STATE_NORMAL;
                }
                break;
            case STATE_LOADING_FIXED:
                break;
            case STATE_LOADING:
                if (offset == 0) {
                    state = STATE_NORMAL;
                }
                invalidate();
                break;
            // A drag in STATE_PULL_BACK or STATE_REFRESHING re-enters STATE_PULL or STATE_RELEASE
            // according to the distance.
            case STATE_PULL_BACK:
            case STATE_REFRESHING:
                if (pulling) {
                    if (Math.abs(offset) >= headerHeight) {
                        state = STATE_RELEASE;
                        arrowView.clearAnimation();
                        arrowView.startAnimation(flipUpAnim);

                    } else if (Math.abs(offset) < headerHeight) {
                        state = STATE_PULL;
                        arrowView.clearAnimation();
                        arrowView.startAnimation(flipDownAnim);
                    } else if (offset == 0) {
                        state = STATE_NORMAL;
                    }
                } else {
                    if (offset == 0) {
                        state = STATE_NORMAL;
                    }
                }
                invalidate();
                break;
            case STATE_RELEASE:
                if (Math.abs(offset) < headerHeight) {
                    state = STATE_PULL;
                    arrowView.clearAnimation();
                    arrowView.startAnimation(flipDownAnim);
                }
                break;

            }
        }
        return true;
    }

    /**
     * 更新header
     */
    final void updateHeaderView() {
        // offsetTopAndBottom shifts by a difference, so each case subtracts the current top first.
        // For example, offset -60 and headerHeight 100 put the content top at 60 and the header
        // top at -40, leaving the header's bottom 60 px visible. A content child is assumed
        // whenever the header exists.
        View header = getChildAt(0);
        View content = getChildAt(1);

        if (lastRefreshTime == null) {
            lastRefreshTime = "";
        }
        if (header != null) {
            switch (state) {
            // Hides the header and returns the content to top 0, whatever offset holds.
            case STATE_NORMAL: { // 正常
                if (header.getVisibility() != View.INVISIBLE) {
                    header.setVisibility(View.INVISIBLE);
                }
                content.offsetTopAndBottom(-content.getTop());
                break;
            }
            case STATE_PULL_BACK:
            case STATE_PULL: { // 拉取
                int oldTop = content.getTop();
                content.offsetTopAndBottom(-offset - oldTop); // 改变content的位置

                if (header.getVisibility() != View.VISIBLE) {
                    header.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.INVISIBLE);
                arrowView.setVisibility(View.VISIBLE);

                int headOldTop = header.getTop();
                header.offsetTopAndBottom(-headerHeight - offset - headOldTop); // 改变header的位置
                titleView.setText(context.getResources().getString(
                        R.string.pub_data_refresh_start));
                timeView.setText("上次刷新:"
                        + TimeFormatter.format(lastRefreshTime));
                break;
            }
            case STATE_RELEASE: // 释放手指
            case STATE_REFRESHING: { // 加载,
                int oldTop = content.getTop();
                content.offsetTopAndBottom(-offset - oldTop);

                if (header.getVisibility() != View.VISIBLE) {
                    header.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.INVISIBLE);
                arrowView.setVisibility(View.VISIBLE);

                int headOldTop = header.getTop();
                header.offsetTopAndBottom(-headerHeight - offset - headOldTop);

                titleView.setText(context.getResources().getString(
                        R.string.pub_data_refresh_end));
                timeView.setText("上次刷新:"
                        + TimeFormatter.format(lastRefreshTime));
                break;
            }
            // Shows the spinner in place of the arrow; clearing the animation drops the arrow's
            // kept rotation.
            case STATE_LOADING_FIXED:
            case STATE_LOADING:
                int oldTop = content.getTop();
                content.offsetTopAndBottom(-offset - oldTop);

                int headOldTop = header.getTop();
                progressBar.setVisibility(View.VISIBLE);
                arrowView.clearAnimation();
                arrowView.setVisibility(View.GONE);
                titleView.setText("正在加载\n");
                timeView.setText("上次刷新:"
                        + TimeFormatter.format(lastRefreshTime));
                header.offsetTopAndBottom(-headerHeight - offset - headOldTop);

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
            // Lays the children out where updateHeaderView puts them, so a layout pass keeps the
            // pulled position; for example, offset -60 places the content from 60 to the measured
            // height plus 60.
            getChildAt(0).layout(0, -headerHeight - offset, getMeasuredWidth(),
                    -offset);
            getChildAt(1).layout(0, -offset, getMeasuredWidth(),
                    getMeasuredHeight() - offset);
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

    /**
     * Takes effect at the next updateHeaderView.
     */
    public void setLastRefreshTime(String lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    /**
     * With the header out, offset animates back to 0 and moveHeader returns the loading states to
     * STATE_NORMAL on arrival; with offset already 0, the state is reset directly.
     */
    public void setRefreshTimeAndFinish(String lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
        if (offset != 0) {
            animateBackToTop();
        }else{
            state = STATE_NORMAL;
        }
    }

    /**
     * Opens the header fully without a drag; RefreshListener is not called here.
     */
    public void startRefreshing() {
        offset = -headerHeight;
        state = STATE_LOADING_FIXED;
        postDelayed(new StartRefreshRunnable(this), 10);
    }

    /** Places the header, opened by startRefreshing, once the layout pass is over. */
    static class StartRefreshRunnable implements Runnable {
        private final MyFriendPublishTopicPullView view;

        StartRefreshRunnable(MyFriendPublishTopicPullView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.updateHeaderView();
        }
    }

    /**
     * Changes only the state; offset and the header views stay as they are until the next
     * updateHeaderView.
     */
    public void showLoadingState() {
        state = STATE_LOADING_FIXED;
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

}
