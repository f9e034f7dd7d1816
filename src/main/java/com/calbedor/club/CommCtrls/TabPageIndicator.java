package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.club.R;

/**
 * Scrollable row of tabs over a ViewFlow (fork of ViewPagerIndicator's TabPageIndicator): one tab
 * per page titled by the adapter's TitleProvider, the current page's tab highlighted. Tapping another
 * tab selects its page; tapping the current tab is reported to the SelectedItemOnclickListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private final LinearLayout mTabLayout;
	private ViewFlow mViewFlow;
	private ViewFlow.OnPageChangeListener mListener;
	private SelectedItemOnclickListener mSelectedItemOnclickListener;
	private int mSelectedTabIndex;

	public interface SelectedItemOnclickListener {
		void SelectedItemOnclick(int position);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setmSelectedItemOnclickListener(SelectedItemOnclickListener listener) {
		mSelectedItemOnclickListener = listener;
	}

	@Override
	public void setViewPager(ViewFlow view) {
		mViewFlow = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewFlow view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewFlow.setSelection(item);
	}

	@Override
	public void setOnPageChangeListener(ViewFlow.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		Adapter adapter = mViewFlow.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(((TitleProvider) adapter).getTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(20, 0, 20, 0);
			tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} }, new int[] {
					getResources().getColor(R.color.bluecoco), tab.getTextColors().getDefaultColor() }));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index == mSelectedTabIndex) {
						if (mSelectedItemOnclickListener != null) {
							mSelectedItemOnclickListener.SelectedItemOnclick(index);
						}
					} else {
						setCurrentItem(index);
						if (mSelectedItemOnclickListener != null) {
							mSelectedItemOnclickListener.SelectedItemOnclick(-1);
						}
					}
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		selectTab(Math.min(mSelectedTabIndex, adapter.getCount() - 1));
	}

	private void selectTab(int position) {
		mSelectedTabIndex = position;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			if (i == position) {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
