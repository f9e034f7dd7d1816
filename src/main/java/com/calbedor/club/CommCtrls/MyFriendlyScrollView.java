/*
 * Extends ScrollView so that each touch event is also handed to a GestureDetector supplied by the
 * caller, while normal scrolling continues. setGestureDetector must be called before the first
 * touch, because both touch overrides call the detector directly.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView
 * 
 */
public class MyFriendlyScrollView extends ScrollView {
	GestureDetector gestureDetector;

	public MyFriendlyScrollView(Context context) {
		super(context);
	}

	public MyFriendlyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFriendlyScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		super.onTouchEvent(me);
		return gestureDetector.onTouchEvent(me);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// The detector sees every event before it is dispatched to children, and returning true
		// keeps the rest of the gesture coming to this view whatever the children report.
		this.gestureDetector.onTouchEvent(me);

		super.dispatchTouchEvent(me);
		return true;
	}

}
