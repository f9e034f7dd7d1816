/*
 * A ListView that lets the user pull its content past the top or bottom and springs it back on
 * release. A GestureDetector's onScroll decides when a drag at either end should move the whole
 * list with scrollTo instead of scrolling the rows. When onScroll consumes an event,
 * dispatchTouchEvent sets outBound, which freezes the drag anchor and keeps later drags in pull
 * mode. On ACTION_UP or ACTION_CANCEL the offset is cleared and a 300 ms translate animation eases
 * the list back.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.Scroller;

import com.calbedor.club.Interface.IViewMoveEventListener;

public class TcListView extends ListView {
	private IViewMoveEventListener mIViewMoveEventListener;
	private GestureDetector mGestureDetector;
	private Context ctx;
	public int direction = 0;
	private int firstOut;// 第一次滑动点
	private int distance;// 距离
	public boolean needMove = false;
	public boolean show = true;
	private Scroller scroller;
	public boolean fling;
	private boolean outBound = false;
	private OnPanelOpenListener mPanelListener;

	public TcListView(Context context) {
		super(context);
		ctx = context;
		init();
	}

	public TcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init();
	}

	private void init() {
		scroller = new Scroller(ctx);
		mGestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				boolean result = false;
				int firstPos = getFirstVisiblePosition();
				int lastPos = getLastVisiblePosition();
				int count = getCount();
				// During a pull, if neither end of the data is visible any more, the pull is
				// dropped and the content is scrolled back to 0.
				if (outBound && firstPos != 0 && lastPos != count - 1) {
					scrollTo(0, 0);
					result = false;
				} else {

					View firstView = getChildAt(firstPos);
					if (!outBound) {
						// Before a pull starts, the anchor follows the latest raw Y, so the pull
						// distance counts only from the moment the edge was reached.
						firstOut = (int) e2.getRawY();
					}
					// 当列表在第一个位置且滑动到最上边或者滑动到最下边
					if (firstView != null && (outBound || (firstPos == 0 && firstView.getTop() == 0 && distanceY < 0))) {
						// For example, an anchor of 400 and a finger now at 480 give a distance of
						// -80, so scrollTo moves the content 80 px down and leaves a gap above the
						// first row.
						distance = firstOut - (int) e2.getRawY();// 这里必须是负值
						scrollTo(0, distance);
						result = true;// 消耗掉消息
					} else if (lastPos == count - 1) {
						// Child views are indexed from the first visible row, so the adapter
						// position is converted by subtracting firstPos.
						View lastView = getChildAt(lastPos - firstPos);// 所需要的值是相对值
						int GridHeight = getHeight();
						// The 8 px slack counts the last row as at the bottom when it ends up to 8
						// px above the list's bottom edge. distanceY > 0 means the finger moves
						// up, which gives a positive distance.
						if (lastView != null && (outBound || lastView.getBottom() + 8 >= GridHeight && distanceY > 0)) {
							distance = firstOut - (int) e2.getRawY();

							scrollTo(0, distance);
							result = true;// 消耗掉消息
						} else if (firstView != null && (outBound || lastPos == count - 1 && distanceY > 0)) {
							distance = firstOut - (int) e2.getRawY();
							scrollTo(0, distance);
							result = true;// 消耗掉消息
						}
					}

				}

				return result;

			}

		});
	}

	// 面板打开监听
	public interface OnPanelOpenListener {
		public void openPanel();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int act = event.getAction();
		if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			if (outBound) {
				outBound = false;
				Rect rect = new Rect();
				getLocalVisibleRect(rect);
				// The animation starts offset by -rect.top and ends at 0, while scrollTo resets
				// the content at once, so the list appears to slide back over 300 ms.
				TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
				am.setDuration(300);
				startAnimation(am);
				scrollTo(0, 0);
			}
		}
		// Any event the detector consumes marks the list as pulled. The flag is cleared only on up
		// or cancel above.
		if (mGestureDetector.onTouchEvent(event)) {
			outBound = true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting whenever onScroll consumes the event keeps the child rows from receiving
		// the rest of a pull gesture.
		return mGestureDetector.onTouchEvent(ev);
	}

}
