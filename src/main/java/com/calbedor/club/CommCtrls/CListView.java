/*
 * A LinearLayout that keeps an adapter and listeners, where setting the adapter reads no rows from
 * it but inserts one fixed white 300 by 40 px TextView at the front carrying the stored touch
 * listener.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class CListView extends LinearLayout{
	
	private View.OnClickListener onClickListener = null;
	public View.OnTouchListener onTouchListener = null;
	
	private  ListAdapter adapter;  
	
	Context ctx;

	public CListView(Context context) {
		super(context);
		ctx=context;
	}
	
	public CListView(Context context,AttributeSet attrs) {
		super(context,attrs);
		ctx=context;
	}
	
	public void bindLinearLayout(){
		TextView text = new TextView(ctx);
		text.setText("sssssssssssss");
		text.setBackgroundResource(android.R.color.white);
		text.setLayoutParams(new LinearLayout.LayoutParams(300,40));
		// Uses the listener stored at this moment, so setOnTouchListener must come before
		// setAdapter to reach the text.
		text.setOnTouchListener(onTouchListener);
		text.setId(0);
		addView(text,0);
	}
	public ListAdapter getAdpater() {
		return adapter;
	}
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		bindLinearLayout();
	}
	public View.OnClickListener getOnclickListner (){
		return onClickListener;
	}
	public void setOnclickLinstener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public View.OnTouchListener getOnTouchListener() {
		return onTouchListener;
	}
	/**
	 * Only stores the listener without calling super, so the layout itself gets no touch listener.
	 */
	@Override
	public void setOnTouchListener(View.OnTouchListener OnTouchListener) {
		this.onTouchListener = OnTouchListener;
	}
	
}
