package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件（android-wheel v1 风格）：拖动或甩动改变当前项，停下时对齐到一项并通知滚动监听器。
 */
public class WheelView extends View implements Runnable {
	/** 文字大小（像素） */
	public int TEXT_SIZE = 24;
	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int offset = 0;
	private int lastY;
	private boolean scrolling, justifying;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector detector;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(WheelView.this);
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				startScrolling();
				doScroll((int) -dy);
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				lastY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, (int) -vy, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postDelayed(WheelView.this, 16);
				return true;
			}
		});
		detector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			offset = 0;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		return TEXT_SIZE * 2;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingStarted(this);
		}
	}

	/** 内容移动 delta 像素（正数向下），越过整项时换当前项；到两端时返回 true */
	private boolean doScroll(int delta) {
		int h = itemHeight(), n = adapter == null ? 0 : adapter.getItemsCount();
		if (n == 0)
			return true;
		offset += delta;
		int pos = Math.max(0, Math.min(n - 1, currentItem - offset / h));
		offset -= (currentItem - pos) * h;
		currentItem = pos;
		boolean end = (pos == 0 && offset > h / 2) || (pos == n - 1 && offset < -h / 2);
		if (end)
			offset = offset > 0 ? h / 2 : -h / 2;
		invalidate();
		return end;
	}

	/** 松手后对齐到最近的一项 */
	private void justify() {
		int h = itemHeight(), n = adapter == null ? 0 : adapter.getItemsCount();
		int target = offset > h / 2 && currentItem > 0 ? h : offset < -h / 2 && currentItem < n - 1 ? -h : 0;
		if (target == offset) {
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingFinished(this);
			}
			return;
		}
		lastY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, offset - target, 300);
		postDelayed(this, 16);
	}

	public void run() {
		boolean more = scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		boolean end = doScroll(lastY - y);
		lastY = y;
		if (more && !(end && !justifying)) {
			postDelayed(this, 16);
		} else {
			scroller.forceFinished(true);
			if (justifying)
				offset = 0;
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null)
			return true;
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
			justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int len = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		setMeasuredDimension(resolveSize((int) paint.measureText("0") * len + TEXT_SIZE * 2, widthMeasureSpec),
				resolveSize(visibleItems * itemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		int h = itemHeight(), mid = getHeight() / 2, half = visibleItems / 2 + 1;
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(0x3F1E6FD9);
		canvas.drawRect(0, mid - h / 2, getWidth(), mid + h / 2, paint);
		float base = mid + offset - (paint.ascent() + paint.descent()) / 2;
		for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < adapter.getItemsCount(); i++) {
			String text = adapter.getItem(i);
			if (text == null)
				continue;
			paint.setColor(i == currentItem ? 0xFF000000 : 0xFF888888);
			canvas.drawText(text, getWidth() / 2f, base + (i - currentItem) * h, paint);
		}
	}
}
