/*
 * Runs a one-second shrink-and-fade on a child view while also nudging its real layout position
 * toward its parent's centre, then moves it back at the end. The constructor records the parent's
 * centre and the view's starting left and top, and flags whether the view touches a parent edge.
 * applyTransformation scales the view about its own middle from 1 to 0 and fades alpha from 1 to
 * 0, and on every frame calls offSetX and offSetY to shift the view by mMoveSpace pixels. The
 * listener callbacks raise the parent at the start, and at the end shift the view back and raise
 * backgroundView.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/***
 * 
 * 自定义动画实现
 * 
 */

public class StyleAnimation extends Animation implements Animation.AnimationListener {

	/**
	 * 透明度变化百分比
	 */
	private float mFromalpha = 1.0f, mToAlpha = 0.0f;
	/**
	 *X变化百分比
	 */
	private float mFromX = 1.0f, mToX = 0.0f;
	/**
	 * Y变化百分比
	 */
	private float mFromY = 1.0f, mToY = 0.0f;

	/**
	 * 缩放支点
	 */
	private float mPivotX = 0.0f, mPivotY = 0.0f;
	/**
	 * 每次移动的距离
	 */
	private int mMoveSpace = 5;
	/**
	 * 父View的中心点坐标
	 */
	private int mCenterX = 0, mCenterY = 0;
	/**
	 * 需要改变坐标的View的当前坐标
	 */
	private int mComponentX = 0, mComponentY = 0;

	private int mOrientation = 1;
	/**
	 * 滑动view的默认X,Y
	 */
	private int mDefualtX = 0, mDefualtY = 0;
	/**
	 * isXBorder is set when the view's left is 0 or its right equals the parent's measured width,
	 * and isYBorder likewise for top and bottom. When either flag is set, offSetX and offSetY use
	 * the edge rule instead of the move-toward-centre rule.
	 */
	private boolean isXBorder = false, isYBorder = false;
	/**
	 * 需要添加动画的view；
	 */
	private View style = null;
	/**
	 * 动画结束后需要放到上层的view
	 */
	private ImageView backgroundView = null;
	private Context mContext = null;

	/**
	 * The parent must already be measured and laid out: the centre comes from getMeasuredWidth and
	 * getMeasuredHeight, which are 0 before measuring, and the start point comes from getLeft and
	 * getTop. Both are in the parent's coordinates, so they can be compared directly.
	 */
	public StyleAnimation(Context context, View style_, ImageView backgroundView) {
		this.setDuration(1000);
		View parentView = ((View) style_.getParent());
		this.backgroundView = backgroundView;
		this.style = style_;
		this.mContext = context;
		this.mCenterX = parentView.getMeasuredWidth() / 2;
		this.mCenterY = parentView.getMeasuredHeight() / 2;
		this.mComponentX = style_.getLeft();
		this.mComponentY = style_.getTop();
		setAnimationListener(this);
		this.mDefualtX = style_.getLeft();
		this.mDefualtY = style_.getTop();
		if (mDefualtX == 0 || parentView.getMeasuredWidth() == style_.getRight()) {
			this.isXBorder = true;
		}
		if (mDefualtY == 0 || parentView.getMeasuredHeight() == style_.getBottom()) {
			this.isYBorder = true;
		}
	}

	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// 0.5的支点
		mPivotX = resolveSize(Animation.RELATIVE_TO_SELF, 0.5f, width, parentWidth);
		mPivotY = resolveSize(Animation.RELATIVE_TO_SELF, 0.5f, height, parentHeight);
	}

	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float alpha = mFromalpha;
		float x = 1.0f, y = 1.0f;
		Matrix matrix = t.getMatrix();
		// With the field values set here, this branch always runs. At interpolatedTime 0.25, x = 1
		// + (0 - 1) * 0.25 = 0.75, and alpha follows the same line to 0.75.
		if (mFromX != 1.0f || mToX != 1.0f) {
			x = mFromX + ((mToX - mFromX) * interpolatedTime);
		}
		if (mFromY != 1.0f || mToY != 1.0f) {
			y = mFromY + ((mToY - mFromY) * interpolatedTime);
		}
		matrix.setScale(x, y, mPivotX, mPivotY);
		t.setAlpha(alpha + ((mToAlpha - mFromalpha) * interpolatedTime));
		// The layout offsets are applied once per frame and are not scaled by time, so the total
		// travel depends on how many frames fit into the 1000 ms duration.
		this.offSetX();
		this.offSetY();
	}

	private void offSetX() {
		this.mComponentX = style.getLeft();
		boolean direction = false;
		boolean isOffSet = false;
		// If only the Y edge flag is set, no X move happens. If the X flag is set, the view always
		// moves: +mMoveSpace while it is left of centre and -mMoveSpace once it is at or past
		// centre. Otherwise it moves toward the centre only while it is still on its starting
		// side, and it stops after crossing.
		if (this.isXBorder || this.isYBorder) {
			if (this.isXBorder) {
				if (this.mComponentX < this.mCenterX) {
					direction = false;
					isOffSet = true;
				} else {
					direction = true;
					isOffSet = true;
				}
			}
		} else if (mDefualtX < mCenterX && this.mComponentX < this.mCenterX) {
			direction = false;
			isOffSet = true;
		} else if (mDefualtX > mCenterX && this.mComponentX > this.mCenterX) {
			direction = true;
			isOffSet = true;
		}
		if (isOffSet) {
			int offSetX = this.mMoveSpace;
			if (direction) {
				offSetX = -offSetX;
			}
			style.offsetLeftAndRight(offSetX);
			invalidateComponent();
		}
	}

	private void offSetY() {
		this.mComponentY = style.getTop();
		boolean direction = false;
		boolean isOffSet = false;
		if (this.isYBorder || this.isXBorder) {
			if (this.isYBorder) {
				if (this.mComponentY < this.mCenterY) {
					direction = false;
					isOffSet = true;
				} else {
					direction = true;
					isOffSet = true;
				}
			}
		} else if (mDefualtY < mCenterY && this.mComponentY < this.mCenterY) {
			direction = false;
			isOffSet = true;
		} else if (mDefualtY > mCenterY && this.mComponentY > this.mCenterY) {
			direction = true;
			isOffSet = true;
		}
		if (isOffSet) {
			int offSetY = this.mMoveSpace;
			if (direction) {
				offSetY = -offSetY;
			}
			style.offsetTopAndBottom(offSetY);
			invalidateComponent();
		}
	}

	/**
	 * Undoes the accumulated drift. For a default left of 100 and a current left of 130, xSpace is
	 * 30 and becomes -30 - 5 = -35, so the view is shifted by -35. Each nonzero axis gets one
	 * extra mMoveSpace in its return direction.
	 */
	private void defaultXY() {
		int xSpace = style.getLeft() - this.mDefualtX;
		int ySpace = style.getTop() - this.mDefualtY;
		if (xSpace != 0) {
			if (-xSpace > 0) {
				xSpace = -xSpace + mMoveSpace;
			} else {
				xSpace = -xSpace - mMoveSpace;
			}
		}
		if (ySpace != 0) {
			if (-ySpace > 0) {
				ySpace = -ySpace + mMoveSpace;
			} else {
				ySpace = -ySpace - mMoveSpace;
			}
		}
		style.offsetLeftAndRight(xSpace);
		style.offsetTopAndBottom(ySpace);
		invalidateComponent();
	}

	/**
	 * Invalidates the parent so that the area the child moved across is redrawn.
	 */
	private void invalidateComponent() {
		View parentView = ((View) style.getParent());
		parentView.invalidate();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs after the last frame: it moves the view back toward its starting point and then
		// raises backgroundView above its siblings.
		defaultXY();
		backgroundView.bringToFront();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Raises the animating view's parent above the parent's own siblings, so the moving,
		// shrinking view is drawn over them.
		View parentView = ((View) style.getParent());
		parentView.bringToFront();
	}
}
