/*
 * A horizontally scrolling row of buttons: init inflates categorynavibar into this view, finds the
 * scroll view and its inner LinearLayout, and fills the row with twelve fixed labels through
 * addItemAll. Buttons are kept in mButtons in display order, and setFocusedButton moves the
 * highlighted style between them by index while remembering the last focus other than the final
 * button. The arrow helpers show or hide the right arrow button, and the scroll observer callbacks
 * do nothing.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbedor.club.Interface.IOnOverScrolledObserver;
import com.calbedor.club.R;

import java.util.ArrayList;

/**
 * 频道浏览类别条
 */
public class CategoryBar extends LinearLayout implements IOnOverScrolledObserver {
	private MyHorizontalScrollView mHScrollview;
	private LinearLayout mLinearLayout;
	private ArrayList<String> mNameList;
	public ArrayList<Button> mButtons;
	public int mFocusedButtonIndex;
	private static final String TAG = "Category";
	private Context mContext;
	protected OnSubItemClickListener subItemClickListener;
	private Button mBtnArrowRight;
	private boolean IsRightArrowButtonshow = true;

	public int mLastPosition = 0;
	
	public String mLastPositionString = "testss";
	
	public void refreshItemAll(ArrayList<String> names) {
		
	}

	public CategoryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CategoryBar(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adds 0.5 before the int cast to round: at density 2.0, 5 dp gives 10.5 and so 10 px,
		// while -1 dp gives -1.5, which the cast truncates toward zero to -1.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void init(Context context) {

		mContext = context;
		mButtons = new ArrayList<Button>();
		mButtons.clear();
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.categorynavibar, this, true);
		mHScrollview = (MyHorizontalScrollView) findViewById(R.id.pagerefreshbt);
		mLinearLayout = (LinearLayout) findViewById(R.id.category_list);

		MyHorizontalScrollView owner = (MyHorizontalScrollView) mHScrollview;

		ArrayList<String> testdata = new ArrayList<String>();

		testdata.add("sss1s");
		testdata.add("sss2s");
		testdata.add("sss3s");
		testdata.add("sss4s");
		testdata.add("sss5s");
		testdata.add("sss6s");

		testdata.add("sss1s");
		testdata.add("sss2s");
		testdata.add("sss3s");
		testdata.add("sss4s");
		testdata.add("sss5s");
		testdata.add("sss6s");
		
		this.addItemAll(testdata);

	}

	/**
	 * Appends buttons after any already present and replaces mNameList with the given list, so a
	 * call after init extends the twelve labels rather than replacing them.
	 */
	public void addItemAll(ArrayList<String> names) {
		mNameList = names;
		int itemcount = mNameList.size();
		for (int i = 0; i < names.size(); i++) {
			Button localButton = new Button(mContext);
			// -1 is LayoutParams.MATCH_PARENT, so each button takes the parent's width and height,
			// with a 5 dp left margin and a top margin of dip2px(-1).
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					 -1 ,-1);
			CharSequence abc = names.get(i);
			localButton.setText(abc);
			layoutParams.leftMargin = dip2px(mContext, 5.0f);
			layoutParams.topMargin = dip2px(mContext, -1);
			mLinearLayout.addView(localButton, layoutParams);
			mButtons.add(localButton);
		}

	}

	public Button getButton(int index) {
		return mButtons.get(index);
	}

	public ArrayList<Button> getButtonList() {
		return mButtons;
	}

	public void setOnSubItemClickListener(OnSubItemClickListener listener) {
		this.subItemClickListener = listener;
	}

	/**
	 * pos must be 0 or more, and a pos at or past the size is ignored. With 12 buttons, moving
	 * focus from 0 to 3 gives button 0 the icon background and #b5b5b5 text, gives button 3 the
	 * bm_bluerounded_halfitem_bg background and #ffffff text, and sets mLastPosition to 3, while a
	 * later move to 11 restyles the same way but leaves mLastPosition at 3.
	 */
	public void setFocusedButton(int pos) {
		int size = this.mButtons.size();
		int Lastposition = size-1;
		if (pos < size) {
			this.mButtons.get(this.mFocusedButtonIndex).setBackgroundResource(
					R.drawable.icon);
			
			this.mButtons.get(this.mFocusedButtonIndex).setTextColor(Color.parseColor("#b5b5b5"));
			this.mFocusedButtonIndex = pos;
			this.mButtons.get(pos).setBackgroundResource(
					R.drawable.bm_bluerounded_halfitem_bg);
			this.mButtons.get(pos).setTextColor(Color.parseColor("#ffffff"));
			
			
			// 最后一项之外的选中位置记为上次位置
			if (pos != Lastposition ){
				this.mLastPosition = pos;
				this.mLastPositionString = this.mButtons.get(pos).getText().toString();
			
			}
		}
	}

	public interface OnSubItemClickListener {
		public void onSubItemClickListener(int pos);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {

	}

    public void showArrowButton()
    {
    	if (IsRightArrowButtonshow == true) {
    		 showRightArrowButton(true);
		} else {
			showRightArrowButton(false);
		}
    }

	/**
	 * mBtnArrowRight is never assigned in this class, so calls do nothing unless it is set
	 * elsewhere.
	 */
	public void showRightArrowButton(boolean show) {
		if (mBtnArrowRight == null) {
			return;
		}
		if (show) {
			mBtnArrowRight.setVisibility(View.VISIBLE);
		} else {
			mBtnArrowRight.setVisibility(View.INVISIBLE);
		}
	}
	
	
	void showshowArrowButton(int l , int t)
	{
		if (l >= 1070) {
			 showRightArrowButton(false);
			} else {
			 showRightArrowButton(true);
			}
	}
	        
	@Override
	public void onOverScrolled(int scrollX, int scrollY) {

	}
}
