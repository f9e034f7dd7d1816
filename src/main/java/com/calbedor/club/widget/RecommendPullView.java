/*
 * Hosts a pull-to-refresh header above one AdapterView. Child 0 is the header inflated in
 * initHeader and child 1 is the content, and both are placed from offsetY, which is 0 when closed
 * and negative by the pulled distance. dispatchTouchEvent feeds each event to a GestureDetector
 * whose onScroll calls moveHeader to shift offsetY and advance the state machine. On release,
 * handleRelease starts AutoScroller, which snaps the header closed or to headerHeight. The first
 * step of a snap to headerHeight enters STATE_LOADING and calls OnRefreshListener.onRefresh;
 * setLastRefreshTimeAndReset later scrolls the header shut. Mostly horizontal moves go straight to
 * the children.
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
 * 刷新列表
 *
 * 横向滑动超过阈值时直接把事件交给子视图处理，避免横向滚动与纵向列表之间的事件冲突
 */
public class RecommendPullView extends FrameLayout implements
		GestureDetector.OnGestureListener {
	/**
	 * startRefresh posts after DELAY_MS / 100, which is 10 ms.
	 */
	private static final int DELAY_MS = 1000;

    /**
     * While dragging, the state is PULLING below headerHeight and REFRESH_START at or past it;
     * after release it is READY while closing and REFRESH_END while snapping to headerHeight;
     * LOADING follows the refresh callback, and LOADING_HOLD is the loading look with pull-down
     * limited.
     */
    private static final int NO_STATE          = -1;
    public  static final int STATE_IDLE        = 1;
    public  static final int STATE_PULLING     = 2;
    public  static final int STATE_READY       = 3;
    public  static final int STATE_REFRESH_START  = 4;
    public  static final int STATE_REFRESH_END  = 5;
    public  static final int STATE_LOADING     = 6;
    public  static final int STATE_LOADING_HOLD= 7;
	private static final int ONE_VALUE = 1;
	private static final int ZERO_VALUE = 0;

	/**
	 * True while AutoScroller runs; dispatchTouchEvent then passes touches to the children without
	 * moving the header.
	 */
	private boolean scrolling;
	private GestureDetector gestureDetector;//手势监听类
	private boolean horizontalLock=false;//是否处于横向滚动中
	private AutoScroller autoScroller = new AutoScroller();
	/**
	 * Header offset in pixels: 0 when closed, negative by the pulled distance; moveHeader clamps
	 * it to at most 0.
	 */
	private int offsetY;
	private float pendingOffset;
	/**
	 * Static, so every instance shares it; each constructor rewrites it from the updatebar_height
	 * dimension.
	 */
	public static int headerHeight;

	/** load刷新中的状态 */
	private int state = 1;
	// 布局对象
	private TextView titleView;
	private TextView timeView;
	private ImageView arrowView; //刷新箭头
	private ProgressBar loadingBar; //刷新progress
	private LinearLayout headerLayout;
	private FrameLayout contentFrame;
	// 箭头旋转动画
	private RotateAnimation rotateUp;
	private RotateAnimation rotateDown;

	private String lastRefreshTime; //上次加载的时间
	private OnRefreshListener refreshListener;
	private VelocityTracker velocityTracker;//追踪滑屏速度
	private Context context;

	public RecommendPullView(Context context){
		super(context);
		this.gestureDetector = new GestureDetector(this);
		this.context = context;
		init();
		initHeader();
	}

	public RecommendPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gestureDetector = new GestureDetector(this);
		this.context = context;
		init();
		initHeader();
	}

	/**
	 * Reset on each horizontally forwarded move, so touchSlop is measured from the last forwarded
	 * x.
	 */
	float downX;//按下时的横坐标，用于区分横向与纵向滚动
	private int touchSlop;

	private void init() {
		headerHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		gestureDetector.setIsLongpressEnabled(true);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * 设置刷新监听器
	 * @param refreshListener 刷新监听器
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 解析布局配置
	 */
	private void initHeader() {
		// 70 ms linear half-turns; fillAfter keeps the arrow turned after each animation ends.
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(70);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(70);
		rotateDown.setFillAfter(true);

		// Added in the constructor, so the header is child 0 and the list content is expected at
		// index 1.
		View header = LayoutInflater.from(getContext()).inflate(R.layout.vw_update_bar, null);
		header.setVisibility(View.INVISIBLE);
		addView(header);

		// 背景布局
        headerLayout = (LinearLayout)header.findViewById(R.id.layout);
		// 箭头
		arrowView = (ImageView)header.findViewById(R.id.ic_pull_arrow);
		// 进度条
        loadingBar = (ProgressBar)header.findViewById(R.id.ic_load);
		// 刷新状态
        titleView = (TextView)header.findViewById(R.id.tv_title);
		// 上次刷新时间
        timeView = (TextView)header.findViewById(R.id.iv_content);
        updateBackground();
	}

    public void updateBackground() {
        if (BaseActivity.themeMode == 0) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
        } else if (BaseActivity.themeMode == 1) {
            headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int	action = event.getAction();
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        boolean ret = false;
        float x= event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN://按下屏幕
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE://滑动屏幕
                // Example with touchSlop 16: down at x 100 and a move to 120 gives 20, so
                // horizontalLock is set and the event goes to the children directly; a following
                // move to 125 differs by only 5 from the new downX and takes the normal path
                // below.
                int xDiff = (int) Math.abs(x - downX);
                boolean xMoved = xDiff > touchSlop;
                if (xMoved) {
                    horizontalLock = true;
                }
                if (horizontalLock == true && xMoved) {
                    downX = x;
                    return super.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP://离开屏幕
                // The lock lasts until the finger lifts or the gesture is cancelled.
                if (horizontalLock == true) {
                    horizontalLock = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL://手势被取消
                horizontalLock = false;
                break;
            default:
                break;
        }

        try {
            // 自动滚动中直接交给父类处理
            if (scrolling) {
                return super.dispatchTouchEvent(event);
            }
        } catch (Exception e) {

        }
        // The detector's onScroll drives moveHeader, and its result tells whether the header
        // consumed this move.
        if (gestureDetector != null) {
            // 处理手势
            boolean handled = gestureDetector.onTouchEvent(event);
            action = event.getAction();
            // A release re-settles the header through handleRelease, whose result replaces the
            // detector's.
            if (action == MotionEvent.ACTION_UP) {
                // 处理当手指离开屏幕的状态
                handled = handleRelease();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                handled = handleRelease();
            }
            // While loading, events still reach the children, so the list can scroll under the
            // open header.
            if (state == STATE_LOADING || state == STATE_LOADING_HOLD) {
                try {
                    // 正在加载中，更新头部后交给父类处理
                    updateHeaderViews();
                } catch (Exception e) {
                    return ret;
                }
                ret = super.dispatchTouchEvent(event);
            } else if (!handled && state != STATE_PULLING && state != STATE_REFRESH_START
                    && state != STATE_REFRESH_END && state != STATE_READY || getChildAt(1).getTop()==0) {
                // 交给父类处理
                try {
                    // Reached when the move was not handled and none of PULLING, READY,
                    // REFRESH_START or REFRESH_END is active, or whenever the content's top is 0,
                    // since the && terms bind before ||; with the content at top 0, children get
                    // every event.
                    updateHeaderViews();
                    ret = super.dispatchTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // 拦截列表内容
                try {
                    // The children get this event as ACTION_CANCEL, so the list drops its own
                    // press or scroll while the header takes the drag; the event object itself is
                    // changed.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(event);
                    updateHeaderViews();
                    ret = true;
                } catch (Exception e) {
                }

            }
        }
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		if(velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		return super.onTouchEvent(event);
	}


	// ======================================================================================================================
	// OnGestureListener

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean yScoll = false;

		// Mostly horizontal moves do not move the header: distanceX 10 and distanceY -6 give a
		// vertical step of 0.
		if (Math.abs(distanceX) >= Math.abs(distanceY)) {
			distanceY = 0;
		}

		distanceY *= 0.5; // use a damping factor to reduce list touch
							// sensitivity

		AdapterView listView = (AdapterView) getChildAt(ONE_VALUE);

		if (listView != null) {
			if (listView.getCount() != 0) {
				// The list counts as at the top only when position 0 is first and its view's top
				// is exactly 0; an empty list never opens the header.
				boolean isAtTop = listView.getFirstVisiblePosition() == ZERO_VALUE;

				if (isAtTop) {
					View first = listView.getChildAt(ZERO_VALUE);
					if (first != null) {
						isAtTop = first.getTop() == 0;
					}
				}

				// distanceY < 0 is a downward drag; once the header is open (offsetY < 0), moves
				// in either direction go to moveHeader, so it can be pushed back closed.
				if ((distanceY < 0 && isAtTop)|| offsetY < 0) {
					yScoll = moveHeader(distanceY, true);
				}
			}
		}

		return yScoll;
	}

	/**
	 * 根据偏移滚动头布局
	 */
	private boolean moveHeader(float offset, boolean lockHeader) {
		// 处于正在更新，不往上拖
		if (state == STATE_LOADING) {
			// While LOADING, a further downward pull is swallowed; an upward drag switches to
			// LOADING_HOLD, and in that state pulls past the full header height are swallowed too.
			if (offset < 0) {
				return true;
			}
			if (lockHeader) {
				state = STATE_LOADING_HOLD;
			}
		}
		// 处于持有更新状态，不再往上拖
		if (state == STATE_LOADING_HOLD && offset < 0 && -offsetY >= headerHeight) {
			return true;
		}
		// 移动加载布局
		float exactOffset = offsetY + offset + pendingOffset;
		// pendingOffset carries the fraction the int drops: offsetY -10 with offset -2.5 gives
		// -12.5, stored as -12 with -0.5 pending; a second -2.5 step gives exactly -15.
		offsetY = (int) exactOffset;
		pendingOffset = exactOffset - offsetY;
		// Pushing up past closed stops at 0, so the content never rises above its resting place.
		if (offsetY > 0) {
			offsetY = 0;
		}
		if (!lockHeader) {//自动滚动时
			if (state == STATE_REFRESH_END) {
				// The first auto-scroll step after a release past the threshold switches to
				// LOADING and fires onRefresh once; later steps find LOADING and only check
				// whether offsetY has reached 0.
				state = STATE_LOADING;
				// 调用回调
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == STATE_LOADING && offsetY == 0) {
				state = STATE_IDLE;
			} else if (state == STATE_READY && offsetY == 0) {
				state = STATE_IDLE;
			} else if (state == STATE_LOADING_HOLD && offsetY == 0) {
				state = STATE_IDLE;
			}
			invalidate();
		} else {
			// During a drag the state follows the offset: IDLE opens to PULLING, PULLING crosses
			// headerHeight into REFRESH_START with the arrow turning up, and falling back below it
			// turns the arrow down again.
			switch (state) {
                case STATE_IDLE:// 闲置状态，下拉后转成下拉状态
                    if (offsetY < 0) {
                        state = STATE_PULLING;
                    }
                    break;
                case STATE_PULLING:
                    // 拉到头部高度时进入可刷新状态
                    if (Math.abs(offsetY) >= headerHeight) {
                        state = STATE_REFRESH_START;
                        // 更新headview
                        arrowView.clearAnimation();
                        arrowView.startAnimation(rotateUp);
                    } else if (offsetY == 0) {
                        state = STATE_IDLE;
                    }
                    break;
                case STATE_READY:
                case STATE_REFRESH_END:
                    if (lockHeader) {
                        if (Math.abs(offsetY) >= headerHeight) {
                            state = STATE_REFRESH_START;
                            arrowView.clearAnimation();
                            arrowView.startAnimation(rotateUp);
                        } else if (Math.abs(offsetY) < headerHeight) {
                            state = STATE_PULLING;
                            arrowView.clearAnimation();
                            arrowView.startAnimation(rotateDown);
                        } else if (offsetY == 0) {
                            state = STATE_IDLE;
                        }
					} else {
						if (offsetY == 0) {
							state = STATE_IDLE;
						}
					}
					invalidate();
					break;
                case STATE_REFRESH_START:// 回到头部高度以内时恢复下拉状态
                    if (Math.abs(offsetY) < headerHeight) {
                        state = STATE_PULLING;
                        arrowView.clearAnimation();
                        arrowView.startAnimation(rotateDown);
					}
					break;
                case STATE_LOADING:
                    if (offsetY == 0) {
                        state = STATE_IDLE;
                    }
					invalidate();
					break;
				default:
					break;
			}
		}
		return true;
	}

	/**
	 * 下拉视图变化的过程
	 */
	final void updateHeaderViews() {
		// Each case moves views by offsetTopAndBottom relative to their current top, so the
		// content's top ends at -offsetY and the header's at -headerHeight - offsetY.
		View header = getChildAt(ZERO_VALUE);
		final View content = getChildAt(ONE_VALUE);
        if (lastRefreshTime == null) {
            lastRefreshTime = "";
        }

		if (header != null) {
			int contentTop;
			switch (state) {
				// 处于闲置状态时，则对内容进行恢复原位初始化
				case STATE_IDLE:
					if (header.getVisibility() != View.INVISIBLE) {
						header.setVisibility(View.INVISIBLE);
					}
					contentTop = content.getTop();
					// IDLE hides the header and puts the content back at top 0.
					content.offsetTopAndBottom(-contentTop);
					break;
				case STATE_PULLING:
					// 下拉
				case STATE_READY:// 准备
					// 算偏移
					contentTop = content.getTop();
					content.offsetTopAndBottom(-offsetY-contentTop);

                    if (header.getVisibility() != View.VISIBLE) {
                        header.setVisibility(View.VISIBLE);
                    }

					// 显示箭头
					loadingBar.setVisibility(View.INVISIBLE);
					arrowView.setVisibility(View.VISIBLE);

					// 初始自定义头部的偏移
					int headerTop = header.getTop();
					// Example: headerHeight 100 and offsetY -40 place the header from -60 to 40
					// and the content top at 40, so 40 px of header show.
					header.offsetTopAndBottom(-headerHeight-offsetY-headerTop);

                    titleView.setText(context.getResources().getString(R.string.pub_data_refresh_start));
					timeView.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));

					break;
				case STATE_REFRESH_START:
				case STATE_REFRESH_END:
					contentTop = content.getTop();
					content.offsetTopAndBottom(-offsetY-contentTop);

					if (header.getVisibility() != View.VISIBLE) {
						header.setVisibility(View.VISIBLE);
					}
					// 显示箭头
					loadingBar.setVisibility(View.INVISIBLE);
					arrowView.setVisibility(View.VISIBLE);

					headerTop = header.getTop();
					header.offsetTopAndBottom(-headerHeight-offsetY-headerTop);

					titleView.setText(context.getResources().getString(R.string.pub_data_refresh_end));
					timeView.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));
					break;
				// Loading states swap the arrow for the progress bar; the header keeps the same
				// offset-based position as in the other states.
				case STATE_LOADING:
				case STATE_LOADING_HOLD:
					contentTop = content.getTop();
					content.offsetTopAndBottom(-offsetY-contentTop);
					headerTop = header.getTop();
					loadingBar.setVisibility(View.VISIBLE);
					arrowView.clearAnimation();
					arrowView.setVisibility(View.GONE);
					// 显示正在刷新
					titleView.setText("正在加载\n");
					timeView.setText("上次刷新:" + TimeFormatter.format(lastRefreshTime));

					header.offsetTopAndBottom(-headerHeight-offsetY-headerTop);
					if(header.getVisibility() != View.VISIBLE) {
						header.setVisibility(View.VISIBLE);
					}
					break;
			}
			invalidate();
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * 处理手指松开后的状态
     * @return
     */
    private boolean handleRelease() {
        // only handle when panel is open
        if (offsetY < 0) {

            // Example with headerHeight 100: release at -60 in PULLING sets READY and scrolls
            // closed; release at -130 in REFRESH_START sets REFRESH_END and scrolls to -100. Other
            // states are left as they are, but an open panel still returns true.
            switch (state) {
                case STATE_PULLING:
                case STATE_READY:
                    // 下拉时停止时数据归位
                    if (Math.abs(offsetY) < headerHeight) {
                        state = STATE_READY;
                    }
                    animateToTop();
                    break;
                case STATE_REFRESH_END:
                case STATE_REFRESH_START:
                    state = STATE_REFRESH_END;
                    animateToRefreshHeight();
                    break;
            }

            return true;
        }

        return false;
    }


    /**
     * 滚动到刷新中的头部位置
     */
    private void animateToRefreshHeight() {
        // Example: offsetY -150 and headerHeight 100 give distance 50, and AutoScroller adds +50
        // in steps, ending at -100.
        int distance = -offsetY - headerHeight;
        int duration = 300;
        autoScroller.startScroll(distance, duration);
    }

    /**
     * 滚动回顶部
     */
    private void animateToTop() {
        // Scrolls by -offsetY, so offsetY returns to 0 and moveHeader moves LOADING, READY or
        // LOADING_HOLD to IDLE.
        autoScroller.startScroll(-offsetY, 300);
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			View header = getChildAt(ZERO_VALUE);
			// Matches updateHeaderViews: with headerHeight 100, offsetY -60 puts the header at
			// -40..60 and the content from 60 down. A missing child's NullPointerException is
			// caught and printed.
			header.layout(0, -headerHeight-offsetY, getMeasuredWidth(), -offsetY);

			View content = getChildAt(ONE_VALUE);
			content.layout(0, -offsetY, getMeasuredWidth(), getMeasuredHeight()-offsetY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置上次刷新的时间
	 *
	 * @param time 时间文本
	 */
	public void setLastRefreshTime(String time) {
		lastRefreshTime = time;
	}

	/**
	 * 设置上次更新时间，并把头部滚回原位
	 *
	 * @param time 上次刷新时间
	 */
	public void setLastRefreshTimeAndReset(String time) {
		lastRefreshTime = time;
		// An open header snaps shut through AutoScroller, which sets IDLE from a loading or READY
		// state when offsetY reaches 0; a closed one becomes IDLE at once.
		if (offsetY != ZERO_VALUE) {
			animateToTop();
		} else {
            state = STATE_IDLE;
		}
	}

	/**
	 * 开始刷新
	 */
	public void startRefresh() {
		// Opens the header to full height in LOADING_HOLD without calling the refresh listener;
		// RecommendListView.refresh starts its load itself.
		offsetY = -headerHeight;
		state = STATE_LOADING_HOLD;
        // The header views update 10 ms later through StartRefreshRunnable, on the UI thread.
        postDelayed(new StartRefreshRunnable(this), DELAY_MS / 100);
	}

	/*******************
	 * 停止刷新
	 ********************/
	public void stopRefresh() {
		// Only sets LOADING_HOLD and redraws; offsetY is unchanged, so the header stays where it
		// is.
		state = STATE_LOADING_HOLD;
		invalidate();
	}


	// ======================================================================================================================
	// Scroll

	private class AutoScroller implements Runnable {
		private Scroller scroller = new Scroller(getContext());

		private boolean finished;

		private int lastScrollX;

		private void cancelScroll() {
			// Removing pending posts before a new scroll stops two scroll runs from stepping
			// offsetY at the same time.
			RecommendPullView.this.removeCallbacks(this);
		}

		public void startScroll(int distance, int duration) {
			// A zero distance becomes -1, so the scroller moves +1 px and the header ends one
			// pixel further open than the target.
			if (distance == ZERO_VALUE) {
				distance--;
			}

			cancelScroll();

			lastScrollX = 0;
			// The scroller's x runs from 0 to -distance; run turns each change of x into a step of
			// the opposite sign, so x moving from 0 to -20 adds +20 to offsetY.
			scroller.startScroll(0, 0, -distance, 0, duration);
			scrolling = true;
			RecommendPullView.this.post(this);
		}

		@Override
		public void run() {
			Scroller scroller = this.scroller;
			boolean more = scroller.computeScrollOffset();

			final int x = scroller.getCurrX();
			final int scrollX = lastScrollX - x;

			// Auto steps pass lockHeader false, which takes moveHeader's release branch of state
			// changes.
			moveHeader(scrollX, false);
			updateHeaderViews();

			if (more) {
				lastScrollX = x;
				RecommendPullView.this.post(this);
			} else {
				scrolling = false;
				RecommendPullView.this.removeCallbacks(this);
			}
		}
	}

	/**
	 * Called on the UI thread from an auto-scroll step when a release past headerHeight starts a
	 * refresh.
	 */
	public interface OnRefreshListener {

		void onRefresh();
	}

	/** Shows the header in its refreshing state once the offset set by the start has been applied. */
	static class StartRefreshRunnable implements Runnable {
		private final RecommendPullView view;

		StartRefreshRunnable(RecommendPullView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.updateHeaderViews();
		}
	}
}
