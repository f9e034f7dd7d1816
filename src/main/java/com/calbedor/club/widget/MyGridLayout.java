/*
 * A support GridLayout whose only changes are setColumnNum, an alias for setColumnCount, and a
 * guarded layout pass that prints the stack trace and returns when the parent throws.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;

/**
 * gridlayout有BUG的处理，布局时捕获数组越界异常
 */
public class MyGridLayout extends GridLayout {

	private static final String TAG="MyGridLayout";

	public MyGridLayout(Context context){
		super(context);
	}

	public MyGridLayout(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}

	public MyGridLayout(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	public void setColumnNum(int columns){
		setColumnCount(columns);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Only forwards; measuring is not guarded, only layout.
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		try{
			super.onLayout(changed,left,top,right,bottom);
		}catch(java.lang.ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}
}
