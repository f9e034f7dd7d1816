package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关: 开/关背景和滑块由setImageResource给出; 点击切换, 滑动则停在松手的一侧, 状态改变时通知OnSwitchListener。
 */
public class MySlipSwitch extends View {

	private Bitmap switchOnBkg, switchOffBkg, slipBtn;
	private boolean isSwitchOn = false;
	private boolean isSlipping = false;
	private float previousX, currentX;
	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		this.switchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		this.switchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		this.slipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		requestLayout();
	}

	/** 设置状态, 不通知监听器 */
	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (switchOnBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(switchOnBkg.getWidth(), Math.max(switchOnBkg.getHeight(), slipBtn.getHeight()));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (switchOnBkg == null) {
			return;
		}
		int max = switchOnBkg.getWidth() - slipBtn.getWidth();
		float left = isSlipping ? currentX - slipBtn.getWidth() / 2 : (isSwitchOn ? max : 0);
		left = Math.max(0, Math.min(max, left));
		canvas.drawBitmap((isSlipping ? left * 2 >= max : isSwitchOn) ? switchOnBkg : switchOffBkg, 0, 0, null);
		canvas.drawBitmap(slipBtn, left, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			previousX = currentX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			isSlipping = isSlipping || Math.abs(currentX - previousX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			break;
		case MotionEvent.ACTION_UP:
			boolean tap = !isSlipping;
			isSlipping = false;
			if (tap || (event.getX() * 2 >= getWidth()) != isSwitchOn) {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isSlipping = false;
			break;
		}
		invalidate();
		return true;
	}

	/** 切换状态并通知监听器 */
	@Override
	public boolean performClick() {
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		super.performClick();
		return true;
	}
}
