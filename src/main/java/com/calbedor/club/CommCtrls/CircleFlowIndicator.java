package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.club.R;

/**
 * Row of dots under a gallery (after android-viewflow's CircleFlowIndicator): one dot for each of
 * count items, the one at the current index filled with the highlight colour.
 */
public class CircleFlowIndicator extends View {
	public int count;
	private int mCurrentIndex;
	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = mRadius * 3;
		float x = (getWidth() - step * count + mRadius) / 2 + mRadius;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrentIndex ? getResources().getColor(R.color.bluecoco) : Color.LTGRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, mRadius, mPaint);
		}
	}
}
