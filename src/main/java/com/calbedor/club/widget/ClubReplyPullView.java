/*
 * Pull-to-refresh container that keeps an inflated header as child 0 above an AdapterView as child
 * 1 and shifts both by offsetY, which is zero at rest and negative by the pixels pulled down.
 * dispatchTouchEvent feeds events to a GestureDetector whose onScroll turns downward drags at the
 * list's top into applyOffset calls. On release, handleRelease starts ScrollTask, which replays a
 * Scroller through applyOffset frame by frame. applyOffset moves the state field,
 * updateHeaderState and onLayout place both children from offsetY and state, and the
 * OnRefreshListener fires once a full pull settles at header height.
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
import com.calbedor.club.util.Logger;
import com.calbedor.club.util.TimeFormatter;

public class ClubReplyPullView extends FrameLayout implements GestureDetector.OnGestureListener {
    private final static int MAX_PULL_DURATION = 1000;
    /**
     * Arrow flips: rotateUpAnim turns it from 0 to -180 degrees when a pull reaches header height,
     * and rotateDownAnim turns it back when the pull drops below that.
     */
    private RotateAnimation rotateUpAnim;
    private RotateAnimation rotateDownAnim;
    private Context context;// 上下文对象
    private OnRefreshListener refreshListener;// 刷新监听器
    private GestureDetector gestureDetector = new GestureDetector(this);// 手势分析器
    private ScrollTask scrollTask = new ScrollTask();// 自动滚动器

    private VelocityTracker velocityTracker;// 速度追踪器

    /**
     * Zero when the header is hidden and negative by the pulled distance in pixels; applyOffset
     * clamps it so it never rises above zero.
     */
    private int offsetY;// 偏移量
    /**
     * Fraction of a pixel left after offsetY is truncated to int in applyOffset, carried into the
     * next step so drags of under a pixel per event still add up.
     */
    private float pendingOffset;
    /**
     * True while ScrollTask animates; dispatchTouchEvent then skips all pull handling and passes
     * events straight to the children.
     */
    private boolean scrolling;// 正在自动滑动
    private int state = STATE_IDLE;// 当前状态
    private LinearLayout headerLayout;
    private ImageView arrowView;
    private TextView titleView;
    private TextView contentView;
    private ProgressBar loadingBar;
    private FrameLayout container;
    /**
     * Static, so all instances share it and it holds the value read by the most recently
     * constructed one; it is both the pull distance that arms a refresh and the header's laid-out
     * height.
     */
    public static int HEADER_HEIGHT;
    private String lastUpdateTime;
    /**
     * System touch slop in pixels; a horizontal move larger than this since downX goes to the
     * children without pull handling.
     */
    private int touchSlop;
    private final static int STATE_NONE = -1;
    private final static int STATE_ZERO = 0;
    private final static int STATE_ONE = 1;
    public static final int STATE_IDLE = 1;// 空闲
    /**
     * PULLING is a held pull below header height, REFRESHING a held pull at or past it, RELEASED a
     * short pull let go and returning to 0, RETURNING a full pull let go and settling at header
     * height, LOADING the state after settling and notifying the listener, and LOAD_DONE the
     * loading view set by startRefresh or showLoading or by a touch during LOADING.
     */
    public static final int STATE_PULLING = 2;// 下拉中
    public static final int STATE_RELEASED = 3;// 拉到一半便松开
    public static final int STATE_REFRESHING = 4;// 释放刷新
    public static final int STATE_RETURNING = 5;// 已拉满高度，松开后
    public static final int STATE_LOADING = 6;// 刷新中
    public static final int STATE_LOAD_DONE = 7;// 恢复刷新中

    public interface OnRefreshListener {
        void onRefresh();
    }

    // 构造函数
    public ClubReplyPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化成员
        this.context = context;
        initConfig();
        // The header is added here, before any children from XML, so it is child 0 and the first
        // XML child becomes child 1, the index the rest of the class reads as content.
        initViews();
    }

    public ClubReplyPullView(Context context) {
        super(context);
        this.context = context;
        initConfig();
        initViews();
    }

    // 设置刷新监听器
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @SuppressWarnings("deprecation")
    private void initConfig() {
        HEADER_HEIGHT = this.getResources().getDimensionPixelSize(R.dimen.updatebar_height);
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        gestureDetector.setIsLongpressEnabled(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // 初始化头布局视图
    private void initViews() {
        // Rotates about the arrow's centre; fillAfter keeps the end angle after the 70 ms run, so
        // the arrow stays flipped until the opposite animation starts.
        rotateUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(70);
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(70);
        rotateDownAnim.setFillAfter(true);

        LayoutInflater factory = LayoutInflater.from(this.getContext());
        // Added with no parent and kept invisible, so nothing shows until updateHeaderState
        // reveals it in a pull or load state.
        View middleView = factory.inflate(R.layout.vw_update_bar, null);
        headerLayout = (LinearLayout) middleView.findViewById(R.id.layout);
        middleView.setVisibility(INVISIBLE);
        this.addView(middleView);

        arrowView = (ImageView) middleView.findViewById(R.id.ic_pull_arrow);
        loadingBar = (ProgressBar) middleView.findViewById(R.id.ic_load);
        titleView = (TextView) middleView.findViewById(R.id.tv_title);
        contentView = (TextView) middleView.findViewById(R.id.iv_content);
        updateBackground();
    }

    public void updateBackground() {
        // Modes 0 and 1 pick the two header backgrounds; any other mode leaves the current
        // background in place.
        if (BaseActivity.themeMode == 0) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
        } else if (BaseActivity.themeMode == 1) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
        }
    }

    /**
     * X of the last down, or of the last move that exceeded touchSlop; horizontal travel is
     * measured from it.
     */
    float downX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        // Created on the first event and kept; every dispatched event is added to it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        float eventX = ev.getX();
        boolean nallowDispatch = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move that itself exceeds touchSlop from downX bypasses the gesture
                // detector and goes to the children; downX then jumps to the new x, so smaller
                // moves in between still reach the pull handling.
                int xDiff = (int) Math.abs(eventX - downX);
                boolean moved = xDiff > touchSlop;
                if (moved) {
                    intercepted = 1;
                }
                if (intercepted == 1) {
                    if (moved) {
                        downX = eventX;
                        return super.dispatchTouchEvent(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (intercepted == 1) {
                    intercepted = 0;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                intercepted = 0;
                break;
        }

        // 正在滑动时
        if (scrolling) {
            return super.dispatchTouchEvent(ev);
        }
        if (gestureDetector != null) {
            // onScroll runs inside this call and may change offsetY and state before the branches
            // below read them.
            boolean consumed = gestureDetector.onTouchEvent(ev);// 手势识别器分析手势
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // On release the result of handleRelease replaces the detector's: true when
                    // the header was out and a settle animation started.
                    consumed = handleRelease();// 处理松开
                    break;
                case MotionEvent.ACTION_CANCEL:
                    consumed = handleRelease();// 处理松开
                    break;
            }
            // 正在加载
            if (state == ClubReplyPullView.STATE_LOADING
                    || state == ClubReplyPullView.STATE_LOAD_DONE) {
                // In a load state the header is repositioned and the event always reaches the
                // children, so the list stays usable during a refresh; an exception from the
                // header update drops the event.
                try {
                    updateHeaderState();
                } catch (Exception e) {
                    return nallowDispatch;
                }
                return super.dispatchTouchEvent(ev);// 分发到内部控件
            }
            // 手势已消耗或处于下拉相关状态，且内容已偏移
            if ((consumed || (state == ClubReplyPullView.STATE_PULLING
                    || state == ClubReplyPullView.STATE_REFRESHING
                    || state == ClubReplyPullView.STATE_RETURNING || state==ClubReplyPullView.STATE_RELEASED))
                    && getChildAt(1).getTop() != 0) {
                // 分发CANCEL事件到内部控件
                try {
                    // While a pull has displaced the content, the children get a CANCEL instead of
                    // the real event so any press or scroll in the list ends, and this view
                    // reports the event handled; the event object itself is changed to CANCEL.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    updateHeaderState();
                    return true;
                } catch (Exception e) {
                    return nallowDispatch;
                }
            } else {
                try {
                    // Otherwise the header is updated and the event dispatched normally; an
                    // exception in either leaves the result false.
                    updateHeaderState();
                    nallowDispatch = super.dispatchTouchEvent(ev);
                } catch (Exception e) {
                }
                return nallowDispatch;
            }
        }
        return nallowDispatch;
    }

    // 处理手指松开
    private boolean handleRelease() {
        // Acts only when the header is out; otherwise returns false. Example with HEADER_HEIGHT
        // 150: released at offsetY -80 while PULLING, it becomes RELEASED and scrolls to 0;
        // released at -200 while REFRESHING, it becomes RETURNING and scrolls to -150.
        if (offsetY < 0) {
            switch (state) {
                // 下拉中
                case STATE_PULLING:
                case STATE_RELEASED:
                    if (Math.abs(offsetY) < HEADER_HEIGHT) {
                        state = STATE_RELEASED;
                    }
                    // 返回
                    scrollToTop();
                    break;
                // 已拉完高度松开
                case STATE_REFRESHING:
                case STATE_RETURNING:
                    state = STATE_RETURNING;
                    // 返回刷新位置
                    scrollToRefreshHeight();
                    break;
            }
            return true;
        }
        return false;
    }

    private void scrollToRefreshHeight() {
        // Scrolls only by the excess past header height, so the header ends fully shown: offsetY
        // -200 with height 150 gives 50, and ScrollTask moves offsetY from -200 to -150.
        scrollTask.startScroll(-offsetY - HEADER_HEIGHT, 300);
    }

    // 返回
    private void scrollToTop() {
        // Scrolls back the whole pulled distance, ending at offsetY 0.
        scrollTask.startScroll(-offsetY, 300);
    }

    /**
     * Animates offsetY by posting itself to this view's message queue once per step until its
     * Scroller finishes, each step passing the change since the last step to applyOffset as a
     * program-driven move.
     */
    private class ScrollTask implements Runnable {
        public ScrollTask() {
        }

        private Scroller scroller = new Scroller(getContext());
        private int lastX;
        private boolean isScrolling;

        // 取消滑动
        private void cancelScroll() {
            removeCallbacks(this);
        }

        // 在指定时间内滚动指定距离
        public void startScroll(int offsetX, int duration) {
            // A zero distance becomes -1, moving offsetY one pixel further down, so the Scroller
            // still runs a frame that calls applyOffset; that lets transitions such as RETURNING
            // to LOADING happen when the header already sits at its target.
            offsetX = offsetX == 0 ? offsetX - 1 : offsetX;
            // Any pending run is removed first so two animations never drive offsetY at once.
            cancelScroll();
            lastX = 0;
            // The Scroller runs x from 0 to -offsetX; run() negates each step again, so the total
            // applied to offsetY is +offsetX.
            scroller.startScroll(0, 0, -offsetX, 0, duration);
            scrolling = true;
            post(this);// 投入消息队列
        }

        @Override
        public void run() {
            // 计算偏移量大小
            Scroller scroller = this.scroller;
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            // Positive diff lowers the pull: startScroll(120, 300) from offsetY -120 takes x from
            // 0 to -120, and the diffs add up to +120, leaving offsetY at 0.
            int diff = lastX - x;
            // 应用偏移量
            applyOffset(diff, false);
            // 修改状态
            updateHeaderState();
            // 没有更多
            if (!more) {
                // Clearing scrolling after the last step lets dispatchTouchEvent resume pull
                // handling.
                scrolling = false;
                removeCallbacks(this);
            } else {
                lastX = x;
                post(this);
            }
        }
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    private int intercepted = 0;

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // A move at least as horizontal as vertical counts as no vertical drag, so diagonal swipes
        // leave the header alone.
        float absDistanceX = distanceX > 0 ? distanceX : -distanceX;
        float absDistanceY = distanceY > 0 ? distanceY : -distanceY;
        if (absDistanceX >= absDistanceY) {
            distanceY = 0;
        }
        // Halved, so the header follows at half the finger's speed; negative means the finger
        // moved down, since the detector reports the previous position minus the current one.
        distanceY *= 0.5;// 限制滑动速度
        // Child 1 must be an AdapterView; the cast throws otherwise.
        AdapterView container = (AdapterView) getChildAt(1);// 获取子View
        // 没有数据
        if (container == null || container.getCount() == 0) {
            return false;// 不消耗手势
        }
        // 是否在顶部
        boolean isTop = container.getFirstVisiblePosition() == 0;
        // 第一项是否贴顶
        if (isTop) {
            // At the top only when the first item is the first visible row and its top edge sits
            // exactly at the list's top, so a partly scrolled first row does not start a pull.
            View v = container.getChildAt(0);
            if (v != null) {
                isTop = v.getTop() == 0;
            }
        }
        // 在顶部下拉，或头部已被拉出
        if (distanceY < 0 && isTop || offsetY < 0) {
            // 应用偏移量
            return applyOffset(distanceY, true);
        }
        return false;
    }

    // 应用偏移量
    private boolean applyOffset(float distanceY, boolean fromTouch) {
        // While LOADING, a further downward pull is swallowed without moving; any other touch move
        // switches to LOAD_DONE so the user can push the loading header back up.
        if (state == STATE_LOADING) {
            if (distanceY < 0) {
                return true;
            }
            if (fromTouch) {
                state = STATE_LOAD_DONE;
            }
        }
        // In LOAD_DONE a downward move applies only while less than the full header shows, so the
        // loading header cannot be pulled past its height; upward moves always apply.
        if (state != STATE_LOAD_DONE || distanceY >= 0
                || (-offsetY < HEADER_HEIGHT)) {
            // Fractions carry over: offsetY -10 with step -2.7 gives -12.7, stored as -12 with
            // -0.7 pending; a second -2.7 gives -15.4, stored as -15 with -0.4 pending.
            float exactOffset = offsetY + distanceY + pendingOffset;
            offsetY = (int) exactOffset;
            pendingOffset = exactOffset - offsetY;
            // 防止超过头部
            if (offsetY > 0) {
                offsetY = 0;
            }
            // 是否刷新中，由程序控制
            if (!fromTouch) {
                // 应该转换到刷新中
                if (state == STATE_RETURNING) {
                    // 正在刷新中
                    state = STATE_LOADING;
                    // 回调监听器
                    if (refreshListener != null) {
                        // Reached from ScrollTask's first frame after a full-height release; the
                        // state leaves RETURNING here, so later frames of that scroll do not call
                        // the listener again.
                        refreshListener.onRefresh();
                    }
                } else if (state == STATE_LOADING && offsetY == 0) {
                    // 转换到闲置
                    state = STATE_IDLE;
                } else if (state == STATE_RELEASED && offsetY == 0) {
                    // 转换到闲置
                    state = STATE_IDLE;
                } else if (state == STATE_LOAD_DONE && offsetY == 0) {
                    // 转换到闲置
                    state = STATE_IDLE;
                }
                invalidate();//刷新界面
            } else {
                // 判断状态
                switch (state) {
                    case STATE_IDLE://闲置
                        if (offsetY < 0) {
                            // 下拉中
                            state = STATE_PULLING;
                        }
                        break;
                    case STATE_PULLING://下拉中
                        // Crossing header height flips the arrow and arms the refresh;
                        // clearAnimation comes first so a half-finished flip does not carry over.
                        if (Math.abs(offsetY) >= HEADER_HEIGHT) {
                            // 释放刷新中
                            state = STATE_REFRESHING;
                            arrowView.clearAnimation();
                            arrowView.startAnimation(rotateUpAnim);
                        } else if (offsetY == 0) {
                            // 闲置
                            state = STATE_IDLE;
                        }
                        break;
                    case STATE_REFRESHING://释放刷新中
                        if (Math.abs(offsetY) < HEADER_HEIGHT) {
                            // 重新下拉
                            state = STATE_PULLING;
                            arrowView.clearAnimation();
                            arrowView.startAnimation(rotateDownAnim);
                        }
                        break;
                    case STATE_RELEASED:
                    case STATE_RETURNING: // 已拉满高度，松开后
                        if (fromTouch) {
                            if (Math.abs(offsetY) >= HEADER_HEIGHT) {
                                // 释放刷新中
                                state = STATE_REFRESHING;
                                arrowView.clearAnimation();
                                arrowView.startAnimation(rotateUpAnim);
                            } else if (Math.abs(offsetY) < HEADER_HEIGHT) {
                                // 重新下拉
                                state = STATE_PULLING;
                                arrowView.clearAnimation();
                                arrowView.startAnimation(rotateDownAnim);
                            } else if (offsetY == 0) {
                                // 闲置
                                state = STATE_IDLE;
                            }
                        } else {
                            if (offsetY == 0) {
                                // 闲置
                                state = STATE_IDLE;
                            }
                        }

                        invalidate();//更新
                        break;
                    case STATE_LOADING: // 正在刷新中

                        if (offsetY == 0) {
                            // 闲置
                            state = STATE_IDLE;
                        }
                        // 正在刷新中
                        invalidate();//更新
                        break;
                }
            }
        }
        // Always true: any move that reaches this method counts as consumed by the pull, even when
        // blocked.
        return true;
    }

    public void setLastUpdateTime(String time) {
        lastUpdateTime = time;
    }

    // 结束刷新
    public void finishRefresh(String time) {
        // The time text feeds the header's subtitle; if the header is out it animates back and
        // applyOffset turns LOADING or LOAD_DONE into IDLE on reaching 0, otherwise the state is
        // set directly.
        lastUpdateTime = time;
        if (offsetY != 0) {
            // 执行返回动画，回到顶部后转为STATE_IDLE
            this.scrollToTop();
        } else {
            state = STATE_IDLE;
        }
    }

    // 开始刷新
    public void startRefresh() {
        // 设置偏移量
        offsetY = -HEADER_HEIGHT;
        // 设置状态
        state = STATE_LOAD_DONE;
        // 延迟10毫秒，显示出刷新界面
        this.postDelayed(new RefreshStartRunnable(this), 10);
    }

    // 切换到刷新中状态
    public void showLoading() {
        state = STATE_LOAD_DONE;
        updateHeaderState();
    }

    // 更新头部UI
    final void updateHeaderState() {
        // 获取内容View
        final View header = getChildAt(0);
        final View content = getChildAt(1);

        // Replaced by an empty string so the formatter always gets a non-null value.
        if (null == lastUpdateTime) {
            lastUpdateTime = "";
        }
        if (header != null) {
            switch (state) {
                case STATE_IDLE: { // 闲置
                    if (header.getVisibility() != View.INVISIBLE) {
                        header.setVisibility(View.INVISIBLE);
                    }
                    // 恢复位置
                    content.offsetTopAndBottom(-content.getTop());
                    break;
                }
                case STATE_PULLING:
                case STATE_RELEASED: {// 下拉中
                    // Content top goes to -offsetY and header top to -HEADER_HEIGHT - offsetY, so
                    // the header's bottom meets the content: offsetY -60 with height 150 gives
                    // content top 60 and header top -90. Offsets are taken from the current tops,
                    // so repeated calls do not add up.
                    int top = content.getTop();
                    // 移动内容View
                    content.offsetTopAndBottom(-offsetY - top);
                    if(header.getVisibility()!=VISIBLE)
                    header.setVisibility(VISIBLE);
                    loadingBar.setVisibility(INVISIBLE);
                    arrowView.setVisibility(VISIBLE);
                    // 移动头部view
                    top = header.getTop();
                    int scollY = -HEADER_HEIGHT - offsetY - top;
                    header.offsetTopAndBottom(scollY);
                    titleView.setText(this.context.getResources().getString(
                            R.string.pub_data_refresh_start));
                    contentView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    break;
                }


                case STATE_REFRESHING:
                case STATE_RETURNING: { // 释放更新
                    int top = content.getTop();
                    // 移动内容View
                    content.offsetTopAndBottom(-offsetY - top);
                    if(header.getVisibility()!=VISIBLE)
                        header.setVisibility(VISIBLE);
                    loadingBar.setVisibility(INVISIBLE);
                    arrowView.setVisibility(VISIBLE);
                    // 移动头部view
                    top = header.getTop();
                    int scollY = -HEADER_HEIGHT - offsetY - top;
                    header.offsetTopAndBottom(scollY);
                    titleView.setText(this.context.getResources().getString(
                            R.string.pub_data_refresh_end));
                    contentView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    break;
                }
                case STATE_LOAD_DONE:
                case STATE_LOADING: { // 刷新中
                    int top = content.getTop();
                    // 移动内容View
                    content.offsetTopAndBottom(-offsetY - top);
                    top = header.getTop();
                    loadingBar.setVisibility(VISIBLE);
                    // The rotation kept by fillAfter is cleared before the arrow is hidden, so it
                    // reappears unrotated at the next pull.
                    arrowView.clearAnimation();
                    arrowView.setVisibility(GONE);
                    // 正在刷新
                    titleView.setText("正在加载" + "\n");
                    contentView.setText("上次刷新:" + TimeFormatter.format(lastUpdateTime));
                    // 移动头部view
                    int scollY = -HEADER_HEIGHT - offsetY - top;
                    header.offsetTopAndBottom(scollY);
                    if(header.getVisibility()!=VISIBLE)
                        header.setVisibility(VISIBLE);
                    break;
                }
            }
            this.invalidate();
        }
    }

    // 布局内容
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // 布局头部
            View header = getChildAt(0);
            // Same geometry as updateHeaderState, so a relayout during a pull or load keeps both
            // children where offsetY puts them.
            header.layout(0, -HEADER_HEIGHT - offsetY, this.getMeasuredWidth(),
                    -offsetY);
            // 布局内容
            View content = getChildAt(1);
            content.layout(0, -offsetY, this.getMeasuredWidth(),
                    this.getMeasuredHeight() - offsetY);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug(ClubReplyPullView.class, "000000000000000000000000");
        ev.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        return super.onTouchEvent(ev);
    }

    /** Shows the header in its refreshing state once the offset set by the start has been applied. */
    static class RefreshStartRunnable implements Runnable {
        private final ClubReplyPullView view;

        RefreshStartRunnable(ClubReplyPullView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.showLoading();
        }
    }
}
