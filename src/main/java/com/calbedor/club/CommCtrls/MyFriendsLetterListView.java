/*
 * Draws a vertical index strip of strings, one per equal-height slot, and turns touches on the
 * strip into letter callbacks. setItems supplies the strings and redraws. dispatchTouchEvent maps
 * the touch Y to a slot index, stores it in selectedIndex and tells the OnLetterChangedListener.
 * onDraw highlights that slot and darkens the background while pressed is set. Lifting the finger
 * clears both the selection and the shading.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 字母列表控件
 * 
 */
public class MyFriendsLetterListView extends View {
	/**
	 * Strings shown top to bottom. Null or empty draws nothing, and null also leaves touches
	 * unconsumed.
	 */
	ArrayList<String> items = null; // 数据项
	OnLetterChangedListener listener; // 监听器
	/**
	 * Slot currently highlighted, or -1 for none; it also suppresses repeat callbacks while the
	 * finger stays in the same slot.
	 */
	int selectedIndex = -1; // 选择项索引
	Paint paint = new Paint();
	boolean pressed = false;
	Context context = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public MyFriendsLetterListView(Context context) {
		super(context);
		this.context = context;
	}

	public MyFriendsLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyFriendsLetterListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed)
			canvas.drawColor(Color.parseColor("#40000000"));
		int viewHeight = getHeight(); // 控件高度
		int viewWidth = getWidth(); // 控件宽度
		if (items == null || items.size() == 0)
			return;
		// Integer division: a height of 520 with 26 items gives 20 px per slot, and any remainder
		// is left blank at the bottom.
		int perItemHeight = viewHeight / items.size(); // 每个字符平均绘制高度
		for (int i = 0; i < items.size(); i++) {
			if (pressed)
				paint.setColor(Color.WHITE); // 文本颜色
			else
				paint.setColor(Color.GRAY); // 文本颜色
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);

			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff")); // 文本颜色
				paint.setFakeBoldText(true);
			}
			float textSize = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 12, this.getResources()
							.getDisplayMetrics());
			paint.setTextSize(textSize); // 文本大小
			float xPos = viewWidth / 2 - paint.measureText(items.get(i)) / 2;
			// The baseline sits at the slot's middle: slot 3 with 20 px slots gets y = 60 + 10 =
			// 70.
			float yPos = perItemHeight * i + perItemHeight / 2;
			canvas.drawText(items.get(i), xPos, yPos, paint);
			// Reset drops the highlight colour and fake bold so the next item starts from default
			// paint settings; antialias and typeface are set again at the top of the loop for that
			// reason.
			paint.reset(); // 重置画笔
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = false;
		int action = event.getAction();
		float currentY = event.getY(); // 当前Y位置
		int iPreIndex = this.selectedIndex; // 前一个选择的索引
		OnLetterChangedListener listener = this.listener;

		if (items != null) {
			// Scales Y to a slot index: Y 150 in a 520 px view with 26 items gives (int) 7.5 = 7.
			// A touch far enough above the view gives a negative index, and one at the bottom edge
			// gives items.size(), hence the bounds checks below.
			int iCurIndex = (int) (currentY / getHeight() * items.size());

			switch (action) {
			case MotionEvent.ACTION_UP:
				pressed = false;
				selectedIndex = -1;
				invalidate();

				ret = true;
				break;
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				// A callback fires only when the slot differs from the previous one and a listener
				// is set; with no listener the selection is not updated either.
				if (iPreIndex != iCurIndex && listener != null) {
					if (iCurIndex < items.size()) {
						listener.onLetterChanged(items.get(iCurIndex));
						selectedIndex = iCurIndex;
						invalidate();
					}
				}
				ret = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (iPreIndex != iCurIndex && listener != null) {
					if (iCurIndex < items.size() && iCurIndex >= 0) {
						listener.onLetterChanged(items.get(iCurIndex));
						selectedIndex = iCurIndex;
						invalidate();
					}
				}
				ret = true;
				break;
			// Other actions, such as cancel, are consumed without touching pressed or the
			// selection.
			default:
				ret = true;
				break;
			}
		}

		return ret;
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 字母改变监听器
	 * 
	 */
	public interface OnLetterChangedListener {
		void onLetterChanged(String letter);
	}
}
