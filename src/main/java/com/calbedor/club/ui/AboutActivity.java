/*
 * Shows a static about screen whose colors and images switch between a day set and a night set
 * each time it resumes. The views are looked up once in initViews and kept in fields, and
 * applyTheme reads those fields, so initViews must have run before onResume. Like the other
 * screens here, it writes the shared AppState.pageState as it moves through its lifecycle: 1 on
 * resume, 2 on stop and 3 on finish. The title back button and the hardware back key both close it
 * with the same exit animation.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.common.AppState;
import com.umeng.analytics.MobclickAgent;

// 关于
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	public final String tag = "AboutActivity";

	/**
	 * Set to this activity in initViews. The analytics calls in onResume and onPause pass it, so
	 * they also depend on initViews having run first.
	 */
	private Context context;
	private ImageButton backButton;
	private TextView titleView;
	private ImageView iconView;
	private ImageView shadowView;
	private TextView firstText, secondText, thirdText;

	private Resources resources;
	private RelativeLayout rootLayout, contentLayout;
	
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	@Override
	public void initViews() {
		context = this;
		resources = getResources();

		rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		contentLayout = (RelativeLayout) findViewById(R.id.layout);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.title);
		iconView = (ImageView) findViewById(R.id.icon);
		shadowView = (ImageView) findViewById(R.id.shadow);
		firstText = (TextView) findViewById(R.id.tv1);
		secondText = (TextView) findViewById(R.id.tv2);
		thirdText = (TextView) findViewById(R.id.tv3);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the colors always follow the current themeMode rather than the
		// value it had when the screen was created.
		applyTheme();
		AppState.pageState = 1;
		MobclickAgent.onResume(context); //友盟
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
	@Override
	public void onStop() {
		// Set before super.onStop(), so the shared state already reads 2 while the base class
		// handles the stop.
		AppState.pageState = 2;
		super.onStop();
	}
	
	@Override
	public void finish() {
		// Written when closing is requested, before the pause and stop callbacks run; the later
		// onStop call still writes 2 over it.
		AppState.pageState = 3;
		super.finish();
	}

	// 应用主题
	private void applyTheme() {
		// Only modes 0 (day) and 1 (night) are handled. Any other value leaves every view with the
		// drawables and colors it already had.
		if (themeMode == 0) {// day
			rootLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
			contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.public_bg_blue_day));
			titleView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
			backButton.setImageDrawable(resources.getDrawable(R.drawable.day_public_btn_back));
			
			iconView.setBackgroundDrawable(resources.getDrawable(R.drawable.luncher_icon_140));
			shadowView.setBackgroundDrawable(resources.getDrawable(R.drawable.about_shadow));
			firstText.setTextColor(resources.getColor(R.color.color_666666));
			secondText.setTextColor(resources.getColor(R.color.color_666666));
			thirdText.setTextColor(resources.getColor(R.color.color_999999));
		} else if (themeMode == 1) {// night
			rootLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
			contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_0A4D80));
			titleView.setTextColor(getResources().getColor(R.color.color_C8C9CA));
			backButton.setImageDrawable(resources.getDrawable(R.drawable.night_public_btn_back));
			
			iconView.setBackgroundDrawable(resources.getDrawable(R.drawable.night_luncher_icon_140));
			shadowView.setBackgroundDrawable(resources.getDrawable(R.drawable.night_about_shadow));
			firstText.setTextColor(resources.getColor(R.color.color_CCCCCC));
			secondText.setTextColor(resources.getColor(R.color.color_666666));
			thirdText.setTextColor(resources.getColor(R.color.color_666666));
		}
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			// Called right after finish() so these two animations replace the default ones for
			// this close.
			overridePendingTransition(R.anim.activity_nomove, R.anim.activity_exit_left_right);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AboutActivity.this.finish();
			overridePendingTransition(R.anim.activity_nomove, R.anim.activity_exit_left_right);
		}
		// Returns false for every key code, including back after the screen has already been asked
		// to finish.
		return false;
	}
}
