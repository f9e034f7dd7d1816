/*
 * A draggable, pinch-zoomable image view that moves itself by setting its own frame. onTouchEvent
 * switches mode between DRAG and ZOOM and keeps the finger coordinates in shared fields. Dragging
 * repositions the view through setPosition. Each pinch step calls setScale, which grows or shrinks
 * all four edges by a fixed fraction. When the last finger lifts, adjustmentLayout pulls stray
 * edges back to the screen bounds and plays a TranslateAnimation so the jump looks like a slide.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class ImageTouchView extends ImageView {
	private TranslateAnimation trans;
	/**
	 * Holds NONE, DRAG or ZOOM; BIGGER and SMALLER are only flags passed to setScale.
	 */
	private int mode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	/**
	 * Fraction of the current size that each edge moves per zoom step: a 500 px wide view moves
	 * each side 20 px, so its width changes by 40.
	 */
	private float scale = 0.04f;
	private float beforeLenght;// 两触点距离
	private float afterLenght;// 两触点距离
	/**
	 * start_x/start_y are the touch offset inside the view; stop_x/stop_y are the last raw screen
	 * point, so stop minus start is the left/top that keeps the finger over the same pixel.
	 */
	private int start_x, start_y, stop_x, stop_y;
	/**
	 * Set by setScale when a shrink was refused, and read when a second finger lifts.
	 */
	private boolean isToBig = false;
	private int screenW, screenH, ImageWidth, imageHeight;

	public ImageTouchView(Context mcontext, int w, int h, int pWidth,
			int pheight) {
		super(mcontext);
		setPadding(0, 0, 0, 0);
		this.screenW = w;
		this.screenH = h;
		this.imageHeight = pheight;
		this.ImageWidth = pWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			start_x = (int) event.getX();
			// Taken as raw Y minus the view's top: with raw Y 300 and top 100, start_y is 200.
			start_y = (int) stop_y - this.getTop();
			Log.i("dsm", "start_x>>>>>" + start_x + ">>>>>>>start_y>>>>>>"
					+ start_y + ">>>>>>>>stop_x>>>>>>>>" + stop_x
					+ ">>>>>>>>>stop_y>>>>>>>>>>" + stop_y);
			if (event.getPointerCount() == 2) {
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Fingers 10 px apart or closer do not start a pinch, which also leaves beforeLenght
			// unchanged.
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (isToBig) {
				int i, j, t, l;
				// Resets the view to the image size clipped to the screen and centred: with screen
				// 480x800 and image 300x1000, i=300, j=800, l=90, t=0.
				i = ImageWidth > screenW ? screenW : ImageWidth;
				j = imageHeight > screenH ? screenH : imageHeight;
				l = i == screenW ? 0 : (screenW - i) / 2;
				t = j == screenH ? 0 : (screenH - j) / 2;
				setLayoutParams(new AbsoluteLayout.LayoutParams(i, j, l, t));
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			adjustmentLayout();
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				Log.i("ImageView", "Height:" + this.getHeight() + " Width:"
						+ this.getWidth() + " Top:" + this.getTop() + " Bottom:"
						+ this.getBottom() + " Left:" + this.getLeft()
						+ " Right:" + this.getRight());
				Log.i("MOVE",
						"layoutOUT LEFT:" + (stop_x - start_x) + " TOP:"
								+ (stop_y - start_y) + " RIGHT:"
								+ (stop_x + this.getWidth() - start_x)
								+ " BOTTOM:"
								+ (stop_y - start_y + this.getHeight()));
				// Skips the move when the target left or top is 40 px or more from the current
				// position.
				if (Math.abs(stop_x - start_x - this.getLeft()) < 40
						&& Math.abs(stop_y - start_y - this.getTop()) < 40) {
					// Dragging only happens when the view is wider or taller than the screen.
					if (this.getHeight() > screenH || this.getWidth() > screenW) {
						setPosition(stop_x - start_x, stop_y - start_y, stop_x
								+ this.getWidth() - start_x, stop_y - start_y
								+ this.getHeight());
						// stop_x/stop_y are updated after layout, so each move applies the
						// previous event's point.
						stop_x = (int) event.getRawX();
						stop_y = (int) event.getRawY();
					}
				}
				break;

			} else if (mode == ZOOM) {
				if (spacing(event) > 10f) {
					afterLenght = spacing(event);
					// beforeLenght only changes when a step is taken, so small changes add up:
					// from 200, a spread of 203 does nothing and 206 zooms in and becomes the new
					// baseline.
					float gapLenght = afterLenght - beforeLenght;
					if (gapLenght == 0) {
						break;
					} else if (Math.abs(gapLenght) > 5f) {
						if (gapLenght > 0) {
							setScale(scale, BIGGER);
						} else {
							setScale(scale, SMALLER);
						}

						beforeLenght = afterLenght;
					}
				}
				break;
			}
		}
		return true;
	};

	/**
	 * Handles vertical, then horizontal. A view that fits on screen is pushed fully inside it. A
	 * larger view has any edge that lies inside the screen aligned to that screen edge. For
	 * example, height 1000, screen 800 and top -300 give bottom 700, so disY = 1000-(800+300) =
	 * -100 and the new top is -200. disX/disY hold the difference between the old and new
	 * positions.
	 */
	private void adjustmentLayout() {
		int disX = 0, disY = 0;
		if (this.getHeight() <= screenH) {// 小图时,上下左右都有空白
			if (this.getTop() < 0) {// 上边有空白
				disY = this.getTop();
				this.layout(getLeft(), 0, getRight(), getHeight() + 0);
			} else if (this.getBottom() > screenH) {// 下边有空白
				disY = this.getHeight() - (screenH - this.getTop());
				this.layout(getLeft(), screenH - this.getHeight(), getRight(),
						screenH);
			}
		} else { // 大图时,上下边至少有一个边在屏幕内
			if (this.getBottom() <= screenH) {// 下边界在屏幕内,调回时,下边界对齐

				disY = this.getHeight() - (screenH - this.getTop());
				this.layout(getLeft(), screenH - this.getHeight(), getRight(),
						screenH);
			} else if (this.getTop() > 0) {// 上边界在屏幕内,调回时,上边界对齐
				disY = this.getTop();
				this.layout(getLeft(), 0, getRight(), getHeight() + 0);
			}
		}
		if (this.getWidth() <= screenW) {// 小图时,上下左右都有空白
			if (this.getLeft() < 0) {// 左边有空白
				disX = this.getLeft();
				this.layout(0, getTop(), 0 + getWidth(), getBottom());

			} else if (this.getRight() > screenW) {// 右边有空白
				disX = this.getWidth() - screenW + getLeft();

				this.layout(screenW - this.getWidth(), getTop(), screenW,
						getBottom());
			}
		} else { // 大图时,左右边至少有一条边在屏幕内
			if (this.getRight() <= screenW) {// 右边界在屏幕内,调回时,右边界对齐
				disX = this.getWidth() - screenW + getLeft();

				this.layout(screenW - this.getWidth(), getTop(), screenW,
						getBottom());
			} else if (this.getLeft() > 0) {// 左边界在屏幕内,调回时,左边界对齐

				disX = this.getLeft();
				this.layout(0, getTop(), getWidth(), getBottom());
			}
		}
		if (disX != 0 || disY != 0) {
			System.out.println("disX:"
					+ disX
					+ " disY:"
					+ disY
					+ " getHeight:" + getHeight());
			// Starts drawing at the old position (offset disX/disY) and slides to the new one in
			// 400 ms.
			trans = new TranslateAnimation(disX, 0f, disY, 0f);
			trans.setDuration(400);
			startAnimation(trans);
		}

	}

	/**
	 * 触碰两点间距离
	 */
	private float spacing(MotionEvent event) {
		// Uses only pointers 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 根据图片的缩放比例计算4个点的位置。
	 */
	private void setScale(float temp, int flag) {
		// Zooming in always applies and clears isToBig. Zooming out applies only while both
		// current dimensions exceed the image size; otherwise it sets isToBig and leaves the frame
		// alone.
		if (flag == BIGGER) {

			isToBig = false;
			setFrame(this.getLeft() - (int) (this.getWidth() * temp),
					this.getTop() - (int) (this.getHeight() * temp),
					this.getRight() + (int) (this.getWidth() * temp),
					this.getBottom() + (int) (this.getHeight() * temp));

		} else if (flag == SMALLER) {
			if (this.imageHeight < this.getHeight()
					&& ImageWidth < this.getWidth()) {
				isToBig = false;
				setFrame(this.getLeft() + (int) (this.getWidth() * temp),
						this.getTop() + (int) (this.getHeight() * temp),
						this.getRight() - (int) (this.getWidth() * temp),
						this.getBottom() - (int) (this.getHeight() * temp));
			} else {
				isToBig = true;
			}
		}
	}

	// 根据触碰移动控件
	private void setPosition(int left, int top, int right, int bottom) {
		// Calls layout directly without changing LayoutParams, so a later layout pass of the
		// parent can put the view back.
		layout(left, top, right, bottom);
	}


}
