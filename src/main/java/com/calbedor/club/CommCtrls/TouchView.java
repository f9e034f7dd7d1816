/*
 * A plain View that keeps the Context it was built with and an IViewMoveEventListener passed to
 * SetViewMoveEventListener. It overrides no drawing or touch callbacks, so it behaves as an empty
 * View.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.calbedor.club.Interface.IViewMoveEventListener;

public class TouchView extends View {
	private IViewMoveEventListener mIViewMoveEventListener;
	private GestureDetector mGestureDetector;
	private Context ctx;
	public int direction = 0;
	public boolean needMove = false;
	public boolean show = true;
	private Scroller scroller;
	public boolean fling;

	public TouchView(Context context) {
		super(context);
		ctx = context;
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public void SetViewMoveEventListener(IViewMoveEventListener lis) {
		mIViewMoveEventListener = lis;
	}
}
