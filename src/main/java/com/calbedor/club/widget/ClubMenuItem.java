/*
 * A list-row container whose child views are two divider lines, a left and a right text, a left
 * and a right image, and a right-hand group, found by id once inflation finishes. Every setter and
 * getter forwards to one of those children. So the row must come from a layout that holds all of
 * these ids, and no method may be called before onFinishInflate has filled the fields.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;

public class ClubMenuItem extends RelativeLayout {

	private TextView	leftText;
	private TextView	rightText;
	private View topLine;
	private View bottomLine;
	private ImageView leftImage;
	private ImageView rightImage;
	private RelativeLayout rightLayout;
	
	/**
	 * This is the only constructor, and it is the one layout inflation calls, so the row can only
	 * be built from XML.
	 */
	public ClubMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This runs once the children exist, so it is the first point where findViewById can see them.
	 * Until then every field below is null.
	 */
	@Override
	protected void onFinishInflate() {
		topLine=findViewById(R.id.top_line);
		bottomLine=findViewById(R.id.bottom_line);
		leftText = (TextView) findViewById(R.id.content_left_text);
		rightText = (TextView) findViewById(R.id.content_right_text);
		leftImage=(ImageView) findViewById(R.id.content_left_image);
		rightImage=(ImageView) findViewById(R.id.content_right_image);
		rightLayout=(RelativeLayout)findViewById(R.id.content_right_layout);
	}
	public void setLineColors(int top,int bottom){
		topLine.setBackgroundColor(top);
		bottomLine.setBackgroundColor(bottom);
	}
	public void setLineVisibility(int top,int bottom){
		topLine.setVisibility(top);
		bottomLine.setVisibility(bottom);
	}
	public void setLeftText(String text){
		leftText.setText(text);
	}
	public void setLeftTextRes(int res){
		leftText.setText(res);
	}
	/**
	 * The size is in density-independent pixels, so 16 gives 16dp whatever the user's font scale.
	 */
	public void setLeftTextSize(int size){
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	public void setLeftTextColor(int color){
		leftText.setTextColor(color);
	}
	public void setLeftTextLayoutParams(android.widget.RelativeLayout.LayoutParams lp){
		leftText.setLayoutParams(lp);
	}
	public void setRightText(CharSequence text){
		rightText.setText(text);
	}
	public void setRightTextRes(int res){
		rightText.setText(res);
	}
	/**
	 * The one-argument setTextSize reads the value as scaled pixels, so this size follows the
	 * user's font scale, unlike the left text.
	 */
	public void setRightTextSize(int size){
		rightText.setTextSize(size);
	}
	public void setRightTextColor(int color){
		rightText.setTextColor(color);
	}
	public void setRightTextLayoutParams(android.widget.RelativeLayout.LayoutParams lp){
		rightText.setLayoutParams(lp);
	}
	/**
	 * This affects only the right text; the right image and the right layout keep their own
	 * visibility.
	 */
	public void setRightVisibility(int visibility){
		rightText.setVisibility(visibility);
	}
	public void setRightBackgroundColor(int color){
		rightText.setBackgroundColor(color);
	}
	public void setRightBackgroundResource(int res){
		rightText.setBackgroundResource(res);
	}
	/**
	 * The cast holds only while the image's parent is a RelativeLayout. Callers can edit the
	 * returned params and pass them back through setLeftImageLayoutParams to lay the image out
	 * again.
	 */
	public LayoutParams getLeftImageLayoutParams(){
		return (LayoutParams) leftImage.getLayoutParams();
	}
	public LayoutParams getRightLayoutParams(){
		return (LayoutParams)rightLayout.getLayoutParams();
	}
	public void setRightLayoutParams(android.widget.RelativeLayout.LayoutParams lp){
		rightLayout.setLayoutParams(lp);
	}
	public void setLeftImageLayoutParams(android.widget.RelativeLayout.LayoutParams lp){
		leftImage.setLayoutParams(lp);
	}
	public void setLeftImageResource(int res){
		leftImage.setImageResource(res);
	}
	public void setLeftImageVisibility(int visibility){
		leftImage.setVisibility(visibility);
	}
	public void setRightImageResource(int res){
		rightImage.setImageResource(res);
	}
	public void setRightImageVisibility(int visibility){
		rightImage.setVisibility(visibility);
	}
	public LayoutParams getLeftTextLayoutParams() {
		return (LayoutParams)leftText.getLayoutParams();
	}
	/**
	 * Heights are raw pixels. setLayoutParams is called after the edit so each line asks for a new
	 * layout; setLineHeights(1, 0) gives a one-pixel top line and a zero-height bottom line.
	 */
	public void setLineHeights(int top,int bottom){
		LayoutParams lp=(LayoutParams)topLine.getLayoutParams();
		lp.height=top;
		LayoutParams lpn=(LayoutParams)bottomLine.getLayoutParams();
		lpn.height=bottom;
		topLine.setLayoutParams(lp);
		bottomLine.setLayoutParams(lpn);
	}
}
