/*
 * Hosts the home screen: a two-page ViewPager (activity and groups fragments) under a tab bar,
 * with an underline cursor that slides between the tabs, a search button, and day/night colouring
 * taken from BaseActivity.themeMode. onCreate measures the cursor, binds views, then builds the
 * pager. Tab clicks only move the pager; PageChangeListener then recolours the tab texts and
 * animates the cursor, using currentPage to pick the direction. AppState.homeState, the static
 * viewPager and the static exitPending flag are shared with other classes, and the Timer clears
 * exitPending two seconds after a first back press.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.ActivityAnimUtil;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.TabVisibilityListener;
import com.calbedor.club.fragment.ActivityFragment;
import com.calbedor.club.fragment.GroupsFragment;
import com.calbedor.club.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends FragmentActivity implements View.OnClickListener,TabVisibilityListener{
	private static final String TAG = "HomeActivity";
	private ImageView cursorLine, topLine;
	private TextView activityTab, groupsTab;
	private ActivityFragment activityFragment;
	private GroupsFragment groupsFragment;
	/**
	 * Static so other classes can reach the pager without an instance; it is reassigned each time
	 * initViewPager runs.
	 */
	public static ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	/**
	 * Index of the last selected page; onPageSelected compares it with the new position to choose
	 * which way the cursor slides.
	 */
	private int currentPage = 0;
	private int cursorStart = 0;
	/**
	 * cursorOffset is half the screen width, the x distance the cursor travels from the first tab
	 * to the second.
	 */
	private int cursorWidth, cursorOffset;
	private Resources resources;
	private Context context;
	private RelativeLayout topBar,rootLayout;
	private LinearLayout tabLayout, toolbarLayout;
	private TextView titleView;
	private ImageView bottomLine, bottomLineSecond, searchButton, cutoffLine;

	private int dayTextColor, daySelectedColor;
	private int nightTextColor, nightSelectedColor;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must run before setContentView or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		context = this;
		resources = getResources();
		// 初始化cursor
		initCursor();
		initViews();
		initViewPager();
		
		// Loaded after the pager is built; that is enough because onPageSelected, their only
		// reader, does not run during onCreate.
		dayTextColor = resources.getColor(R.color.color_666666);
		daySelectedColor = resources.getColor(R.color.color_117ACB);
		nightTextColor = resources.getColor(R.color.color_4D4D4D);
		nightSelectedColor = resources.getColor(R.color.color_0A4D80);
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.layout);
		activityTab = (TextView) findViewById(R.id.tv_tab_activity);
		groupsTab = (TextView) findViewById(R.id.tv_tab_groups);
		searchButton = (ImageView) findViewById(R.id.home_search);
		topLine = (ImageView) findViewById(R.id.line1);
		bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		bottomLineSecond = (ImageView) findViewById(R.id.iv_bottom_line1);
		tabLayout = (LinearLayout)findViewById(R.id.linearlayout);
		toolbarLayout = (LinearLayout)findViewById(R.id.linearlayout1);

		cutoffLine = (ImageView)findViewById(R.id.cutoffline1);
		activityTab.setOnClickListener(new TabClickListener(0));
		groupsTab.setOnClickListener(new TabClickListener(1));
		searchButton.setOnClickListener(this);
		topBar = (RelativeLayout)findViewById(R.id.top);
		titleView = (TextView)findViewById(R.id.title);
	}
	/**
	 * @function 进入这个activity onResume中设置正在使用此界面
	 * */
	protected void onResume() {
		super.onResume();
		applyTheme();
		// homeState is 1 while resumed, 2 once paused, 3 when finishing.
		AppState.homeState = 1;
		// 统计时长
		MobclickAgent.onResume(context);
	};
	@Override
	public void onPause() {
		AppState.homeState = 2;
		super.onPause();
		MobclickAgent.onPause(context);
	};
	/**
	 * @function 退出这个activity finish中设置退出此界面
	 * */
	@Override
	public void finish() {
		AppState.homeState = 3;
		super.finish();
	};
	public void applyTheme() {
		// themeMode 0 is day and 1 is night; any other value leaves every view as it was.
		if (BaseActivity.themeMode == 0) {
			//整个布局背景
			rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_FFFFFF));
			//顶部背景
			topBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.public_bg_blue_day));
			//标题字体颜色
			titleView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
			//搜索图标
			searchButton.setImageDrawable(getResources().getDrawable(R.drawable.day_pub_btn_search_selector));
			//滚动的蓝色细线
			bottomLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_117ACB));
			//tab布局背景
			tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_FFFFFF));
			//两个tab切换条的下面线
			cutoffLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_CCCCCC));
			toolbarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_FFFFFF));
			topLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_999999));
		}else if (BaseActivity.themeMode == 1) {
			rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_1A1A1A));
			topBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_0A4D80));

			titleView.setTextColor(getResources().getColor(R.color.color_C8C9CA));
			//搜索图片
			searchButton.setImageDrawable(getResources().getDrawable(R.drawable.night_pub_btn_search_selector));
			//蓝色细线
			bottomLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_0A4D80));
			//tab布局背景
			tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_1A1A1A));
			//两个tab切换条下面的线
			cutoffLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_303030));
			toolbarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_1A1A1A));
			topLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_5B5B5B));
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		fragments = new ArrayList<Fragment>();
		activityFragment = new ActivityFragment();
		groupsFragment = new GroupsFragment();

		fragments.add(activityFragment);
		fragments.add(groupsFragment);
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),
				fragments));
		// Set before the listener is attached, so no onPageSelected fires for the initial page and
		// the tab colours stay as the layout defines them.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * @function 初始化滚动条
	 * */
	private void initCursor() {
		cursorLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// Taken from the layout parameters and used only in the log line below.
		cursorWidth = cursorLine.getLayoutParams().width;
		Logger.d(HomeActivity.class, "cursor imageview width=" + cursorWidth);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Truncated to int; a 1080-pixel-wide screen gives 540, a 1081-pixel one also gives 540.
		cursorOffset = (int) (dm.widthPixels / 2.0);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// If themeMode is neither 0 nor 1 both colours remain 0.
			int normalColor = 0, selectedColor = 0;
			if (BaseActivity.themeMode == 0) {
				normalColor = dayTextColor;
				selectedColor = daySelectedColor;
			} else if (BaseActivity.themeMode == 1) {
				normalColor = nightTextColor;
				selectedColor = nightSelectedColor;
			}
			
			Animation animation = null;
			switch (position) {
			case 0:
				// Coming from page 1, the cursor slides from cursorOffset back to 0; for example,
				// with a 540 offset it moves 540 pixels left.
				if (currentPage == 1) {
					animation = new TranslateAnimation(cursorOffset, 0, 0, 0);
					groupsTab.setTextColor(normalColor);
				}
				activityTab.setTextColor(selectedColor);
				// Called every time page 0 is selected, whatever the previous page.
				groupsFragment.onTabHidden();
				break;
			case 1:
				if (currentPage == 0) {
					animation = new TranslateAnimation(cursorStart,
							cursorOffset, 0, 0);
					activityTab.setTextColor(normalColor);
				}
				groupsTab.setTextColor(selectedColor);
				//未点过引导时显示引导
				if(!PrefsUtil.getBoolean(context, "autohomeclub", "isClickWellChosenCategoryGuide", false)){
					MainActivity.guideTipView.setVisibility(View.VISIBLE);
					MainActivity.guideMaskView.setVisibility(View.VISIBLE);
				}

				break;
			}
			// Updated before the animation starts so the next selection compares against this
			// page.
			currentPage = position;

			// setFillAfter keeps the cursor at its end position after the 200 ms slide instead of
			// snapping back.
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursorLine.startAnimation(animation);
		}
	}

	/**
	 * Serves pages from the list handed in, so page order equals list order: index 0 is
	 * activityFragment, index 1 is groupsFragment.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returns the default result, so the pager keeps existing fragments in place rather
			// than recreating them.
			return super.getItemPosition(object);
		}
	}

	/**
	 * @function tab栏的监听
	 * */
	public class TabClickListener implements View.OnClickListener {
		/**
		 * Pager index this listener jumps to: 0 for the activity tab, 1 for the groups tab.
		 */
		private int tabIndex = 0;

		public TabClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			// Only moves the pager; colours and cursor are updated by PageChangeListener reacting
			// to the change.
			viewPager.setCurrentItem(tabIndex);
			Logger.d(HomeActivity.class,tabIndex + "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_search:
				MobclickAgent.onEvent(context, "souye_search_click"); // 搜索按钮点击量
				Intent intent = new Intent(this, SearchActivity.class);
				// The transition is registered before startActivity so it applies to this launch.
				ActivityAnimUtil.setTransition(R.anim.activity_vertical_enter,R.anim.activity_nomove);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Static, so the pending-exit state is shared by every HomeActivity instance and survives
	 * recreation.
	 */
	static Boolean exitPending = false;

	// T键切换小组页面板；返回键需在两秒内连按两次才退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Toggles the groups panel without animation and returns false, so the key is not reported
		// as consumed.
		if(keyCode == KeyEvent.KEYCODE_T){
			GroupsFragment.panel.setExpanded(!GroupsFragment.panel.isExpanded(),false);
			return false;
		}else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// First back press: arm the flag, show the toast and schedule a fresh task that clears
			// the flag after 2000 ms.
			if (!exitPending) {
				exitPending = true;
				Toast.makeText(this, "再按一次退出星河社区", Toast.LENGTH_SHORT)
						.show();
				exitTask = null;
				exitTask = new ExitConfirmTask(this);
				timer.schedule(exitTask, 2000);
			} else {
				// Second press inside the window: finish sets homeState to 3, then System.exit
				// ends the whole process.
				finish();
				System.exit(0);
			}
		}
		// Repeated back presses are consumed here; every other key is passed to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * One timer per activity; each first back press schedules a new task on it.
	 */
	Timer timer = new Timer();
	TimerTask exitTask = new ResetExitTask(this);

	/**
	 * tab栏显示隐藏
	 */
	@Override
	public void hideTabs() {
		// GONE removes the tab bar from layout so the content below takes its space.
		tabLayout.setVisibility(View.GONE);
	}
	@Override
	public void showTabs() {
		tabLayout.setVisibility(View.VISIBLE);
	}

	/** Two seconds after the first back press: the next one asks again instead of exiting. */
	static class ExitConfirmTask extends TimerTask {
		/**
		 * The activity argument is accepted but not stored.
		 */
		ExitConfirmTask(HomeActivity activity) {
		}

		@Override
		public void run() {
			// Runs on the timer thread and only clears the shared flag.
			exitPending = false;
		}
	}

	/** The task in place before any back press; it does the same. */
	static class ResetExitTask extends ExitConfirmTask {
		ResetExitTask(HomeActivity activity) {
			super(activity);
		}
	}
}
