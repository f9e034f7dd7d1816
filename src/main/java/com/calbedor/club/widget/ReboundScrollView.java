/*
 * Extends ScrollView so that a downward drag with the content at the top moves the content at half
 * the finger distance and a separate rebound view at a quarter, then springs both back on release.
 * onInterceptTouchEvent records the drag start, moveContent shifts both views by layout calls, and
 * rebound restores them with 200 ms animations. rebound calls the listener when the rebound view
 * had moved more than REFRESH_THRESHOLD pixels. setReboundView must be called before the first
 * touch, since the intercept step reads that view's position.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.calbedor.club.R;

/**
 * 带回弹滚动效果的ScrollView, 且具备下拉刷新功能（需指定刷新区域的View）
 */
public class ReboundScrollView extends ScrollView {
	private static final float DRAG_RATIO = 0.5f;
	/**
	 * Measured on the rebound view, which moves a quarter of the finger distance, so a refresh
	 * needs a drag of more than 400 pixels.
	 */
	private static final int REFRESH_THRESHOLD = 100;

	private View contentView;

	private float downY; // 按下的Y值
	private int originTop; // 刷新区域初始top
	private int originBottom; // 刷新区域初始bottom
	private Rect originRect = new Rect(); // contentView原始坐标 (获取失败时为空的)
	private int currentTop; // 刷新区域top
	private int currentBottom; // 刷新区域bottom
	private int pullOffset; // 刷新区域最高最底的偏移值
	private int pullMaxTop; // 刷新区域内容最高的偏移值
	private boolean dragging = false;
	private boolean reboundActive = false;

	private OnReboundListener listener;

	private View reboundView; // 刷新区域的View

	private enum ScrollDirection {
		UP, DOWN, NORMAL
	}

	private ScrollDirection scrollDirection = ScrollDirection.NORMAL;
	/**
	 * Set when scrolling reaches the top; the next move then restarts measuring from the finger's
	 * position there.
	 */
	private boolean scrolledToTop = false;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getScrollY() == 0) {
			scrolledToTop = true;
		}
	}

	public interface OnReboundListener {
		/**
		 * 松开手之后刷新
		 */
		void onRefresh();
	}

	public ReboundScrollView(Context context) {
		super(context);
		initAttrs(context, null);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public ReboundScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	/**
	 * Turns off the platform over-scroll effect and reads two dimensions by index from the
	 * styleable, each -1 when absent.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		setOverScrollMode(OVER_SCROLL_NEVER);
		if (attrs == null) {
			return;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.h);
		if (typedArray == null) {
			return;
		}
		pullMaxTop = (int) typedArray.getDimension(1, -1);
		pullOffset = (int) typedArray.getDimension(2, -1);
		typedArray.recycle();
	}

	/**
	 * 设置需要回弹的View
	 */
	public void setReboundView(View reboundView) {
		this.reboundView = reboundView;
	}

	/**
	 * 设置回弹事件
	 */
	public void setOnReboundListener(OnReboundListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the first child is taken as content; without one, touches go to ScrollView untouched.
	 */
	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			currentTop = originTop = reboundView.getTop();
			currentBottom = originBottom = reboundView.getBottom();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (contentView != null) {
			handleTouch(event);
		}
		// While dragging, ScrollView never sees the event, so it does not scroll under the pulled
		// content.
		return dragging || super.onTouchEvent(event);

	}

	private void handleTouch(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			moveContent(event);
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// 如果正在回弹，则恢复原位，超过刷新距离时进行刷新
			if (isRebounding()) {
				rebound();
			}
			if (getScrollY() == 0) {
				scrollDirection = ScrollDirection.NORMAL;
			}
			reboundActive = false;
			dragging = false;
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Direction is decided afresh on each move while scrollY is 0 and kept once the view has
	 * scrolled away. Up drags end any rebound; down drags start one once the finger has moved
	 * further than the current scroll.
	 */
	private void moveContent(MotionEvent event) {
		// 拖动时的向下偏移距离
		float scrollTargetOffset = 0;
		// 拖动时的向上偏移距离
		float scrollOffset = 0;
		if (getScrollY() == 0) {
			scrollDirection = ScrollDirection.NORMAL;
			if (scrolledToTop) {
				scrolledToTop = false;
				downY = event.getY();
			}
		}
		float offsetY = event.getY() - downY;
		if (offsetY < 0 && scrollDirection == ScrollDirection.NORMAL) {
			scrollDirection = ScrollDirection.UP;
		} else if (offsetY > 0 && scrollDirection == ScrollDirection.NORMAL) {
			scrollDirection = ScrollDirection.DOWN;
		}
		if (scrollDirection == ScrollDirection.UP) {
			scrollOffset = (offsetY < 0) ? offsetY : 0;
			reboundActive = dragging = false;
		} else if (scrollDirection == ScrollDirection.DOWN) {
			if (getScrollY() <= offsetY) {
				dragging = reboundActive = true;
			}
			scrollTargetOffset = (offsetY < 0) ? 0 : offsetY;
		}
		if (!reboundActive) {
			return;
		}
		// 保存View位置坐标
		if (originRect.isEmpty()) {
			// Captured only on the first rebound move and cleared in rebound, so a non-empty
			// rectangle marks a drag in progress.
			originRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
		}
		// 移动 回弹区域
		float reboundOffset = scrollTargetOffset * DRAG_RATIO
				* DRAG_RATIO;// 加一个缩小因子（*DRAG_RATIO），增加下拉阻力
		// Example: a 200 pixel drag moves the rebound view 50 pixels and the content 100.
		currentTop = (int) (originTop + reboundOffset);
		currentBottom = (int) (originBottom + reboundOffset);
		// 移动 内容区域
		reboundOffset = scrollTargetOffset * DRAG_RATIO;
		int contentTop = (int)(originRect.top + reboundOffset);
		int contentBottom = (int)(originRect.bottom + reboundOffset);
		// The move is applied only while the content top stays at or above the rebound view's
		// bottom less pullOffset; currentTop is updated either way, and rebound uses it for the
		// refresh test.
		if (contentTop <= currentBottom - pullOffset) {
			contentView.layout(originRect.left, contentTop, originRect.right, contentBottom);
			// 移动 回弹区域
			reboundView.layout(reboundView.getLeft(), currentTop, reboundView.getRight(), currentBottom);
		}
	}

	// 重置位置&刷新
	private void rebound() {
		// 重置回弹View位置
		TranslateAnimation topTa = new TranslateAnimation(0f, 0f, Math.abs(originTop - currentTop), 0f);
		topTa.setDuration(200);
		reboundView.startAnimation(topTa);
		// Layout is restored at once; the animation only draws the view sliding back from its
		// dragged position over 200 ms.
		reboundView.layout(reboundView.getLeft(), originTop, reboundView.getRight(), originBottom);
		// 重置内容View位置
		TranslateAnimation contentTa = new TranslateAnimation(0f, 0f, (float) contentView.getTop(), (float) originRect.top);
		contentTa.setDuration(200);
		contentView.startAnimation(contentTa);
		contentView.layout(originRect.left, originRect.top, originRect.right, originRect.bottom);
		// Clearing the rectangle ends the drag for isRebounding and lets the next drag capture
		// fresh coordinates.
		originRect.setEmpty();
		// Example: a 500 pixel drag moves the rebound view 125 pixels and refreshes, while a 400
		// pixel drag gives exactly 100 and does not.
		if (currentTop > originTop + REFRESH_THRESHOLD) {
			if (listener != null) {
				listener.onRefresh(); // 事件刷新
			}
		}
	}

	/**
	 * 判断是否正在回弹
	 */
	private boolean isRebounding() {
		return originRect.isEmpty() == false && reboundActive;
	}

}
