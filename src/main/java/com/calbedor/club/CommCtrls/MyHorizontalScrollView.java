/*
 * A horizontal scroll view that reports each scroll change to an IOnOverScrolledObserver before
 * the superclass handles it; fling passes straight through.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.calbedor.club.Interface.IOnOverScrolledObserver;

public class MyHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Set through setOnOverScrolledObserver. onScrollChanged calls it without a check, so it must
	 * be set before the view scrolls.
	 */
	IOnOverScrolledObserver mObserver;
	Context mContext;

	void init(Context paramContext) {
		this.mContext = paramContext;
	}

	@Override
	public void fling(int paramInt) {
		super.fling(paramInt);
	}

	public MyHorizontalScrollView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		init(paramContext);
	}

	public MyHorizontalScrollView(Context paramContext) {
		super(paramContext);
		init(paramContext);
	}

	public MyHorizontalScrollView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		init(paramContext);
	}

	@Override
	protected void onScrollChanged(int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) {
		// The observer receives the new x/y and the old x/y in HorizontalScrollView's order.
		this.mObserver.onScrollChanged(paramInt1, paramInt2, paramInt3,
				paramInt4);
		super.onScrollChanged(paramInt1, paramInt2, paramInt3, paramInt4);
	}

	public void setOnOverScrolledObserver(
			IOnOverScrolledObserver paramIOnOverScrolledObserver) {
		this.mObserver = paramIOnOverScrolledObserver;
	}
}
