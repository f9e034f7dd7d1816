/*
 * A compound view with a top text, a bottom text and two line views, all looked up by id in
 * onFinishInflate. It has to be inflated from a layout containing those ids before any setter
 * runs; until then each setter throws NullPointerException on its null field.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;

public class UserBaseDataView extends RelativeLayout {

	private View leftLine;

	private View rightLine;

	private TextView topTip;

	private TextView bottomTip;

	private Context context;

	/**
	 * 设置左右线条显示可见性
	 * 
	 * @param leftVisible
	 * @param rightVisible
	 */
	public void setLinesVisible(boolean leftVisible, boolean rightVisible) {
		// Hidden lines use GONE, so they take up no space in the layout.
		leftLine.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
		rightLine.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置线条颜色
	 * 
	 * @param leftLineColor
	 * @param rightLineColor
	 */
	public void setLineColors(int leftLineColor, int rightLineColor) {
		leftLine.setBackgroundColor(leftLineColor);
		rightLine.setBackgroundColor(rightLineColor);
	}

	/**
	 * 设置顶部文字颜色
	 */
	public void setTopTextColor(int color) {
		topTip.setTextColor(color);
	}

	/**
	 * 设置底部文字颜色
	 */
	public void setBottomTextColor(int color) {
		bottomTip.setTextColor(color);
	}

	/**
	 * 设置顶部文字大小
	 */
	public void setTopTextSize(int size) {
		// The value goes through TextView.setTextSize(float), which reads it as scaled pixels
		// (sp).
		topTip.setTextSize(size);
	}

	/**
	 * 设置底部文字大小
	 */
	public void setBottomTextSize(int size) {
		bottomTip.setTextSize(size);
	}

	/**
	 * 设置顶部文字资源
	 */
	public void setTopTextRes(int resid) {
		// context.getText keeps any styling in the string resource.
		topTip.setText(context.getText(resid));
	}

	/**
	 * 设置底部文字资源
	 */
	public void setBottomTextRes(int resid) {
		bottomTip.setText(context.getText(resid));
	}

	/**
	 * 设置顶部文字
	 */
	public void setTopText(CharSequence text) {
		topTip.setText(text);
	}

	/**
	 * 设置底部文字
	 */
	public void setBottomText(CharSequence text) {
		bottomTip.setText(text);
	}

	public UserBaseDataView(Context context) {
		super(context);
		this.context = context;
	}

	public UserBaseDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public UserBaseDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		// The children are looked up once, after the layout's children have been attached.
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		topTip = (TextView) findViewById(R.id.top_tip);
		bottomTip = (TextView) findViewById(R.id.bottom_tip);
	}

}
