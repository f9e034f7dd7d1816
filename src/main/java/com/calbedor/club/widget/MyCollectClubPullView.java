/*
 * Pull-to-refresh container that stacks an inflated header above a list child and moves both by
 * one shared scrollOffset, which is zero at rest and negative while the content is pulled down.
 * dispatchTouchEvent feeds each event to a GestureDetector whose onScroll calls moveContent to
 * shift the offset and step a state machine. On release, onPullRelease starts ScrollRunner, which
 * animates the offset either back to zero or to exactly one header height. Each animation frame
 * calls moveContent with fromTouch false, which calls the refresh listener on the first frame
 * after a release in the ready state, and updateHeaderViews repositions both children and sets the
 * header texts for the current state. Callers end a refresh with finishRefresh, which scrolls the
 * header closed so the state returns to idle.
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

public class MyCollectClubPullView extends FrameLayout implements GestureDetector.OnGestureListener {
    /**
     * Pulling and ready differ by whether the pull has reached headerHeight, released is ready
     * after the finger lifts, and pull back is a short pull sliding closed. Done shows the same
     * header as refreshing, but unlike refreshing it still lets touches drag the header both ways,
     * up to one header height open.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PULLING = 2;
    public static final int STATE_PULL_BACK = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_RELEASED = 5;
    public static final int STATE_REFRESHING = 6;
    public static final int STATE_DONE = 7;
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_UP = -1;
    private static final int DIRECTION_DOWN = 1;
    private static final int MAX_WAIT_MS = 1000;
    /**
     * Header height in pixels, read from a dimension resource in init; being static, it is shared
     * by every instance and rewritten by each construction.
     */
    public static int headerHeight;
    private int touchSlop;
    /**
     * X of the last touch used to judge sideways movement; set on down and moved forward each time
     * a move passes touchSlop.
     */
    float lastTouchX;
    private GestureDetector gestureDetector = new GestureDetector(this);
    private FrameLayout headerContainer;
    private LinearLayout headerLayout;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView timeView;
    private RotateAnimation arrowFlip;
    private RotateAnimation arrowReverse;
    private RefreshListener refreshListener;
    private ScrollRunner scrollRunner = new ScrollRunner();
    private Context context;
    private VelocityTracker velocityTracker;
    /**
     * Vertical pull in pixels: 0 when closed and negative when the content is pulled down;
     * moveContent never leaves it above 0, and -headerHeight means the header is fully shown.
     */
    private int scrollOffset;
    /**
     * Fraction lost when the float offset is cut to an int in moveContent, carried into the next
     * move so half-pixel steps still add up.
     */
    private float pendingOffset;
    private int state = STATE_IDLE;
    private String lastUpdateTime;
    /**
     * True while ScrollRunner animates; touches then go straight to the children so the pull logic
     * does not fight the animation.
     */
    private boolean scrolling;
    /**
     * Set to 1 once a move travels farther sideways than touchSlop, cleared on up or cancel.
     */
    private int intercepting = 0;


    public MyCollectClubPullView(Context context) {
        super(context);
        this.context = context;
        this.init();
        // initHeader adds the header during construction, so children added later, such as those
        // from the layout file, follow it and the content view is expected at index 1.
        this.initHeader();
    }

    public MyCollectClubPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
        this.initHeader();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    private void init() {
        // The distance a pull must reach to arm a refresh, and the height the header is held open
        // at while refreshing.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        gestureDetector.setIsLongpressEnabled(true);
        // Sideways movement up to this many pixels still counts as part of a vertical gesture in
        // dispatchTouchEvent.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setRefreshListener(RefreshListener l) {
        this.refreshListener = l;
    }

    private void initHeader() {
        // Both arrow rotations run for 70 ms and keep their end angle; arrowFlip plays when the
        // pull reaches headerHeight and arrowReverse when it drops back below.
        arrowFlip = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowFlip.setInterpolator(new LinearInterpolator());
        arrowFlip.setDuration(70);
        arrowFlip.setFillAfter(true);

        arrowReverse = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowReverse.setInterpolator(new LinearInterpolator());
        arrowReverse.setDuration(70);
        arrowReverse.setFillAfter(true);

        // Inflated without a parent and hidden until a pull makes updateHeaderViews show it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vw_update_bar, null);
        view.setVisibility(View.INVISIBLE);

        addView(view);

        headerLayout = (LinearLayout) view.findViewById(R.id.layout);
        arrowView = (ImageView) view.findViewById(R.id.ic_pull_arrow);
        progressBar = (ProgressBar) view.findViewById(R.id.ic_load);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        timeView = (TextView) view.findViewById(R.id.iv_content);
        applyTheme();
    }

    public void applyTheme() {
        // Only theme modes 0 and 1 set a background; any other value leaves the current one.
        if (BaseActivity.themeMode == 0) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
        } else if (BaseActivity.themeMode == 1) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
        }
    }

    /**
     * Decides for each event whether the pull logic or the children get it: sideways drags and
     * events during the animation pass straight through, while a pull that has moved the content
     * hands the children a cancel instead, so the list does not scroll or click at the same time.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        boolean handled = false;
        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with touchSlop 8: a move 12 pixels right of lastTouchX skips the gesture
                // detector entirely and becomes the new reference, while a 5 pixel shift falls
                // through to the pull handling.
                int diff = (int) Math.abs(x - lastTouchX);
                boolean moved = diff > touchSlop;
                if (moved) {
                    intercepting = 1;
                }
                if (intercepting == 1) {
                    if (moved) {
                        lastTouchX = x;
                        return super.dispatchTouchEvent(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (intercepting == 1) {
                    intercepting = 0;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                intercepting = 0;
                break;
            default:
                break;
        }
        if (scrolling) {
            return super.dispatchTouchEvent(ev);
        }
        if (gestureDetector != null) {
            // onScroll may move the content here; on up and cancel its result is replaced by
            // whether a pull was being released.
            boolean consumed = gestureDetector.onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    consumed = onPullRelease();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    consumed = onPullRelease();
                default:
                    break;
            }
            // While refreshing, the list stays usable: only the header is placed, and the event
            // goes on to the children unchanged.
            if (state == STATE_REFRESHING || state == STATE_DONE) {
                try {
                    updateHeaderViews();
                } catch (Exception e) {
                    return handled;
                }
                handled = super.dispatchTouchEvent(ev);
                return handled;
            }

            // A content top other than 0 means the pull has shifted it; the event's action is then
            // changed in place to cancel before the children see it, and the event counts as
            // handled.
            if (consumed || state == STATE_PULLING || state == STATE_READY || state == STATE_RELEASED || state == STATE_PULL_BACK) {
                if (getChildAt(1).getTop() != 0) {
                    try {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        updateHeaderViews();
                        handled = true;
                        return handled;
                    } catch (Exception e) {
                        return handled;
                    }
                }

            } else {
                handled = false;
            }
            // With nothing pulled, the header is still synced to the state and the children get
            // the event as it is.
            try {
                updateHeaderViews();
                handled = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                return handled;
            }
            return handled;
        }
        return false;
    }


    /**
     * Runs on up or cancel. With no pull (offset 0) it returns false, otherwise it starts the
     * closing or opening animation and returns true. Example with headerHeight 100: released at
     * -60 while pulling gives pull back and a scroll of 60 to 0; released at -150 while ready
     * gives released and a scroll of 50 to -100.
     */
    private boolean onPullRelease() {
        if (scrollOffset >= 0) {
            return false;
        }
        switch (state) {
            case STATE_PULLING:
            case STATE_PULL_BACK:
                if (Math.abs(scrollOffset) < headerHeight) {
                    state = STATE_PULL_BACK;
                }
                scrollBackToTop();
                break;
            case STATE_READY:
            case STATE_RELEASED:
                state = STATE_RELEASED;
                scrollToRefreshHeight();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Distance that brings the offset to exactly -headerHeight; it is positive when pulled beyond
     * that, so the content moves back up. ScrollRunner adds it to scrollOffset over 300 ms.
     */
    private void scrollToRefreshHeight() {
        int dist = -scrollOffset - headerHeight;
        scrollRunner.startScroll(dist, 300);
    }

    private void scrollBackToTop() {
        int dist = -scrollOffset;
        scrollRunner.startScroll(dist, 300);
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    /**
     * distanceY is positive when the finger moves up, so a downward drag gives a negative offsetY
     * that deepens the pull. A drag at least as wide as it is tall is ignored by zeroing its
     * vertical part.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if ((distanceX > 0 ? distanceX : -distanceX) >= (distanceY > 0 ? distanceY : -distanceY)) {
            distanceY = 0;
        }

        // The pull moves half as far as the finger: a 40 pixel downward drag changes scrollOffset
        // by -20.
        float offsetY = (float) (distanceY * 0.5);
        AdapterView contentView = (AdapterView) getChildAt(1);
        if (contentView == null || contentView.getCount() == 0) {
            return false;
        }
        // The list counts as at its top only when row 0 is visible and its top edge sits at 0; a
        // partly scrolled first row does not start a pull.
        boolean first = contentView.getFirstVisiblePosition() == 0;
        if (first) {
            View topChild = contentView.getChildAt(0);
            if (topChild != null) {
                first = topChild.getTop() == 0;
            }
        }
        // A new pull needs a downward drag at the top; once pulled, moves in either direction keep
        // adjusting it until the offset is back at 0.
        if (offsetY < 0 && first || scrollOffset < 0) {
            return moveContent(offsetY, true);
        }
        return false;
    }

    /**
     * Adds offsetY to scrollOffset and advances the state. fromTouch true comes from finger drags
     * and drives pulling, ready and the arrow; false comes from ScrollRunner frames and handles
     * the end of animations, including the start of a refresh.
     */
    private boolean moveContent(float offsetY, boolean fromTouch) {

        // While refreshing, further downward drags are swallowed; an upward drag switches to done,
        // so the header can be pushed away by hand.
        if (state == STATE_REFRESHING) {
            if (offsetY < 0) {
                return true;
            } else if (fromTouch) {
                state = STATE_DONE;
            }
        }
        // In done, the header can be dragged back down but not past one header height.
        if (state == STATE_DONE && offsetY < 0 && -scrollOffset >= headerHeight) {
            return true;
        }
        // Example: offset -20, pending 0 and a move of -7.5 give -27.5, stored as -27 with -0.5
        // pending; the next -7.5 then gives exactly -35.
        float exactOffset = scrollOffset + offsetY + pendingOffset;
        scrollOffset = (int) exactOffset;
        pendingOffset = exactOffset - scrollOffset;
        // The content never moves above its resting place: an upward drag past 0 is clamped and
        // the remainder dropped.
        if (scrollOffset > 0) {
            scrollOffset = 0;
            pendingOffset = 0;
        }

        if (fromTouch) {
            switch (state) {
                case STATE_IDLE:
                    if (scrollOffset < 0) {
                        state = STATE_PULLING;
                    }
                    break;
                case STATE_PULLING:
                    // Reaching headerHeight arms the refresh and flips the arrow; with
                    // headerHeight 100, an offset of -100 already counts.
                    if (Math.abs(scrollOffset) >= headerHeight) {
                        state = STATE_READY;
                        arrowView.clearAnimation();
                        arrowView.startAnimation(arrowFlip);
                    } else if (scrollOffset == 0) {
                        state = STATE_IDLE;
                    }
                    break;
                case STATE_PULL_BACK:
                case STATE_RELEASED:
                    if (fromTouch) {
                        if (Math.abs(scrollOffset) >= headerHeight) {
                            state = STATE_READY;
                            arrowView.clearAnimation();
                            arrowView.startAnimation(arrowFlip);
                        } else if (Math.abs(scrollOffset) < headerHeight) {
                            state = STATE_PULLING;
                            arrowView.clearAnimation();
                            arrowView.startAnimation(arrowReverse);
                        } else if (scrollOffset == 0) {
                            state = STATE_IDLE;
                        }
                    } else if (scrollOffset == 0) {
                        state = STATE_IDLE;
                    }
                    invalidate();
                    break;
                case STATE_READY:
                    if (Math.abs(scrollOffset) < headerHeight) {
                        state = STATE_PULLING;
                        arrowView.clearAnimation();
                        arrowView.startAnimation(arrowReverse);
                    }
                    break;
                case STATE_REFRESHING:
                    if (scrollOffset == 0) {
                        state = STATE_IDLE;
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
        } else {
            // The first animation frame after a release in ready starts the refresh, so the
            // listener runs on the UI thread while the header is still sliding to its resting
            // height.
            if (state == STATE_RELEASED) {
                state = STATE_REFRESHING;

                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else if (state == STATE_REFRESHING && scrollOffset == 0) {
                state = STATE_IDLE;
            } else if (state == STATE_PULL_BACK && scrollOffset == 0) {
                state = STATE_IDLE;
            } else if (state == STATE_DONE && scrollOffset == 0) {
                state = STATE_IDLE;
            }
            invalidate();
        }

        return true;
    }

    /**
     * Moves both children with offsetTopAndBottom so the content top lands at -scrollOffset and
     * the header sits right above it. Example with headerHeight 100 and scrollOffset -40: the
     * content top is 40 and the header top -60, so its bottom meets the content.
     */
    final void updateHeaderViews() {
        View headerView = getChildAt(0);
        View contentView = getChildAt(1);
        if (lastUpdateTime == null) {
            lastUpdateTime = "";
        }
        if (headerView != null) {
            switch (state) {
                case STATE_IDLE: {
                    if (headerView.getVisibility() != INVISIBLE) {
                        headerView.setVisibility(INVISIBLE);
                    }
                    // Idle puts the content back at top 0 and hides the header.
                    contentView.offsetTopAndBottom(-contentView.getTop());
                }
                break;
                case STATE_PULLING:
                case STATE_PULL_BACK: {
                    int offset = -contentView.getTop() - scrollOffset;
                    contentView.offsetTopAndBottom(offset);
                    if (headerView.getVisibility() != View.VISIBLE) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    headerView.offsetTopAndBottom(-headerHeight - scrollOffset - headerView.getTop());
                    titleView.setText(context.getResources().getString(R.string.pub_data_refresh_start));
                    timeView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                }
                break;
                case STATE_READY:
                case STATE_RELEASED: {
                    int offset = -contentView.getTop() - scrollOffset;
                    contentView.offsetTopAndBottom(offset);
                    if (headerView.getVisibility() != View.VISIBLE) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    headerView.offsetTopAndBottom(-headerHeight - scrollOffset - headerView.getTop());
                    titleView.setText(context.getResources().getString(R.string.pub_data_refresh_end));
                    timeView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                }
                break;
                case STATE_REFRESHING:
                case STATE_DONE: {
                    contentView.offsetTopAndBottom(-contentView.getTop() - scrollOffset);
                    progressBar.setVisibility(View.VISIBLE);
                    arrowView.clearAnimation();
                    arrowView.setVisibility(View.GONE);
                    titleView.setText("正在加载\n");
                    timeView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    headerView.offsetTopAndBottom(-headerHeight - scrollOffset - headerView.getTop());
                    if (headerView.getVisibility() != View.VISIBLE) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                default:
                    break;
            }
            invalidate();
        }
    }

    /**
     * Lays out by the same rule as updateHeaderViews, so a layout pass keeps the current pull: the
     * header spans -headerHeight - scrollOffset to -scrollOffset, and the content is shifted down
     * by -scrollOffset.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            View header = getChildAt(0);
            header.layout(0, -headerHeight - scrollOffset, getMeasuredWidth(), -scrollOffset);
            View content = getChildAt(1);
            content.layout(0, -scrollOffset, getMeasuredWidth(), getMeasuredHeight() - scrollOffset);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }


    public void onShowPress(MotionEvent e) {
    }


    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    public void setLastUpdateTime(String text) {
        lastUpdateTime = text;
    }

    /**
     * An open header animates closed, and the runner's last frame returns the state to idle; if
     * nothing is open, the state is reset at once.
     */
    public void finishRefresh(String time) {
        lastUpdateTime = time;
        if (scrollOffset != 0) {
            scrollBackToTop();
        } else {
            state = STATE_IDLE;
        }
    }

    /**
     * Opens the header to its full height in the done state without calling the refresh listener;
     * positioning is posted through RefreshRunnable 10 ms later instead of done now.
     */
    public void showRefreshingHeader() {
        scrollOffset = -headerHeight;
        state = STATE_DONE;
        postDelayed(new RefreshRunnable(this), 10);
    }

    /**
     * Only sets the state and redraws; header texts and positions follow on the next
     * updateHeaderViews call, from a touch or an animation frame.
     */
    public void setRefreshingState() {
        state = STATE_DONE;
        invalidate();
    }


    public boolean onTouchEvent(MotionEvent e) {
        Log.d("RecommendList_onTouchEvent", "000000000000000000000000");

        final int action = e.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        return super.onTouchEvent(e);
    }


    /**
     * Animates scrollOffset by replaying a Scroller's X position one posted frame at a time; X
     * serves only as a number line, and nothing scrolls sideways.
     */
    private class ScrollRunner implements Runnable {

        private Scroller scroller;
        private boolean pending;
        private int lastScrollX;

        public ScrollRunner() {
            scroller = new Scroller(getContext());
        }

        private void stopScroll() {
            removeCallbacks(this);
        }


        /**
         * The Scroller runs from 0 to -offset and run adds the negated steps, so scrollOffset
         * changes by +offset in total; with offset 0 replaced by -1, the total change is -1 pixel.
         */
        public void startScroll(int offset, int duration) {
            // a zero distance is nudged by one pixel
            if (offset == 0) {
                offset = offset - 1;
            }
            // Any scroll already under way is dropped, and lastScrollX restarts at 0 to match the
            // new Scroller origin.
            stopScroll();
            lastScrollX = 0;
            scroller.startScroll(0, 0, -offset, 0, duration);

            scrolling = true;
            post(this);
        }

        public void run() {
            Scroller scroller = this.scroller;
            // Example: a distance of 60 runs the Scroller X from 0 to -60, and frames at -20 and
            // -60 pass deltas of 20 and 40 to moveContent.
            boolean moreScroll = scroller.computeScrollOffset();
            int scrollX = scroller.getCurrX();
            int deltaX = lastScrollX - scrollX;
            moveContent(deltaX, false);
            updateHeaderViews();
            // The last frame is still applied before scrolling is cleared, so moveContent sees the
            // final offset and can return the state to idle.
            if (moreScroll) {
                lastScrollX = scrollX;
                post(this);
            } else {
                scrolling = false;
                removeCallbacks(this);
            }
        }
    }

    /** Lays the opened header out once the views exist. */
    static class RefreshRunnable implements Runnable {
        final MyCollectClubPullView view;

        RefreshRunnable(MyCollectClubPullView view) {
            this.view = view;
        }

        public void run() {
            view.updateHeaderViews();
        }
    }
}
