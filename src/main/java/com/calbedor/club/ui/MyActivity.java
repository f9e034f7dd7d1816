/*
 * Shows the user's personal page, switching between a logged-out panel with a login button and a
 * logged-in panel with avatar, gender, name, verification label, score and authority, plus rows
 * for collections, published topics, friends and settings. Each resume reads the login flag from
 * preferences and the stored user from UserDb, repaints every view for the inherited themeMode,
 * then fills the panels. UserRefreshThread fetches the user through ApiClient off the main thread,
 * copies the result into the shared userInfo, saves it to UserDb and posts message 0.
 * RefreshHandler turns that message into a reload and redraw on the main thread. Clicks on rows
 * and buttons open other activities after a transition animation is set.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.CommCtrls.ActivityAnimUtil;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as the click listener for every clickable view wired in initViews, so onClick has to
 * dispatch by view id.
 */
public class MyActivity extends BaseActivity implements View.OnClickListener {

	public final String tag = "MyActivity";
	/**
	 * Shared by all onClick branches; each branch replaces it with a fresh Intent before starting
	 * its target activity.
	 */
	private Intent intent;
	Context context;
	Resources resources;
	/**
	 * Current user as last read from UserDb in loadLoginState; UserRefreshThread overwrites its
	 * fields in place and saves it, and the handler then reloads a copy from the database.
	 */
	UserInfo userInfo;

	/**
	 * Created in initViews with the activity context; it supplies userInfo on each loadLoginState
	 * and stores the refreshed user from UserRefreshThread.
	 */
	private UserDb userDatabase;
	ApiClient apiClient;
	PrefsUtil prefsHelper;

	// 白天黑夜模式
	private LinearLayout rootLayout;
	private RelativeLayout topLayout;
	private TextView titleText;
	private Button loginButton;// 登录
	private RelativeLayout unloginLayout;// 未登录布局
	private RelativeLayout loginLayout;// 已登录布局
	private RelativeLayout loginInfoLayout;// 登录头像信息布局
	private RelativeLayout collectLayout;
	private RelativeLayout publishLayout;
	private RelativeLayout friendsLayout;
	private RelativeLayout settingLayout;
	private ImageButton signButton;// 签到
	private TextView moreInfoText;// 查看更多信息
	private ImageView loginHeadImage;
	private ImageView unloginHeadImage;
	private ImageView genderImage;// 性别标签
	private TextView nameText;// 昵称
	private TextView authText;// 认证标签
	private TextView scoreText;// 积分
	private TextView authorityText;// 权限
	private ImageView collectIcon;// 布局左边的小标签
	private ImageView publishIcon;
	private ImageView friendsIcon;
	private ImageView settingIcon;
	private TextView collectText;// 布局中间的说明文字
	private TextView publishText;
	private TextView friendsText;
	private TextView settingText;
	private TextView hintText1;// 文字说明
	private TextView hintText2;// 文字说明

	/**
	 * Separator lines: the day theme paints divider0, divider1 and divider5 to divider7 with one
	 * drawable and divider2 to divider4 with another, while the night theme gives all eight the
	 * same drawable.
	 */
	private ImageView divider0;
	private ImageView divider1;
	private ImageView divider2;
	private ImageView divider3;
	private ImageView divider4;
	private ImageView divider5;
	private ImageView divider6;
	private ImageView divider7;

	private ImageView arrowCollect;
	private ImageView arrowPublish;
	private ImageView arrowFriends;
	private ImageView arrowSetting;

	private long timeoutSeconds = 30;
	/**
	 * Set from the preferences flag in loadLoginState; it decides which panel refreshUserView
	 * shows and whether onRefresh starts a fetch.
	 */
	private boolean isLoggedIn = false;
	/**
	 * Built once in onCreate and reused for every avatar load in refreshUserView.
	 */
	DisplayImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One drawable serves as the loading, empty-URI and failure image, and
		// RoundedBitmapDisplayer(5) rounds corners with a 5-pixel radius; memory and disk caching
		// let a repeated head URL load without the network.
		super.setContentView(R.layout.my);
		// 头像显示选项：默认头像、缓存、圆角
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.day_public_default_head)
				.showImageForEmptyUri(R.drawable.day_public_default_head)
				.showImageOnFail(R.drawable.day_public_default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
	}

	@Override
	public void initViews() {
		// These helpers are stored first because applyTheme, refreshUserView and loadLoginState
		// read them, so initViews must have run before onResume or those calls meet null fields.
		context = MyActivity.this;
		resources = getResources();
		prefsHelper = new PrefsUtil();
		apiClient = SystemFramework.getInstance().getApiClient();
		userDatabase = new UserDb(context);
		rootLayout = (LinearLayout) findViewById(R.id.linearlayout);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		titleText = (TextView) findViewById(R.id.title);
		loginButton = (Button) findViewById(R.id.my_btn_unlogin_login);
		// Any view given this listener needs a matching case in onClick; a click on an id with no
		// case does nothing.
		loginButton.setOnClickListener(this);
		unloginLayout = (RelativeLayout) findViewById(R.id.my_rlayout_unlogin);
		loginLayout = (RelativeLayout) findViewById(R.id.my_rlayout_login);
		loginInfoLayout = (RelativeLayout) findViewById(R.id.my_rlayout_login1);
		collectLayout = (RelativeLayout) findViewById(R.id.my_ralyout_collect);
		collectLayout.setOnClickListener(this);
		publishLayout = (RelativeLayout) findViewById(R.id.my_ralyout_publish_topic);
		publishLayout.setOnClickListener(this);
		friendsLayout = (RelativeLayout) findViewById(R.id.my_ralyout_friends);
		friendsLayout.setOnClickListener(this);
		settingLayout = (RelativeLayout) findViewById(R.id.my_ralyout_setting);
		settingLayout.setOnClickListener(this);
		signButton = (ImageButton) findViewById(R.id.sign);
		signButton.setOnClickListener(this);
		unloginHeadImage = (ImageView) findViewById(R.id.my_iv_unlogin_head);
		loginHeadImage = (ImageView) findViewById(R.id.my_iv_login_head);
		genderImage = (ImageView) findViewById(R.id.my_iv_login_gender);
		nameText = (TextView) findViewById(R.id.my_tv_login_name);
		authText = (TextView) findViewById(R.id.my_iv_login_auth);
		scoreText = (TextView) findViewById(R.id.my_tv_login_score);
		authorityText = (TextView) findViewById(R.id.my_tv_login_authority);
		moreInfoText = (TextView) findViewById(R.id.my_tv_login_moreinfo);
		moreInfoText.setOnClickListener(this);

		// The icons, texts, dividers and arrows below get no listeners; they are only repainted by
		// applyTheme and refreshUserView.
		collectIcon = (ImageView) findViewById(R.id.myicon1);
		publishIcon = (ImageView) findViewById(R.id.myicon2);
		friendsIcon = (ImageView) findViewById(R.id.myicon3);
		settingIcon = (ImageView) findViewById(R.id.myicon4);
		collectText = (TextView) findViewById(R.id.mytv1);
		publishText = (TextView) findViewById(R.id.mytv2);
		friendsText = (TextView) findViewById(R.id.mytv3);
		settingText = (TextView) findViewById(R.id.mytv4);

		divider0 = (ImageView) findViewById(R.id.line0);
		divider1 = (ImageView) findViewById(R.id.line01);
		divider2 = (ImageView) findViewById(R.id.line10);
		divider3 = (ImageView) findViewById(R.id.line11);
		divider4 = (ImageView) findViewById(R.id.line12);

		arrowCollect = (ImageView) findViewById(R.id.arrow1);
		arrowPublish = (ImageView) findViewById(R.id.arrow2);
		arrowFriends = (ImageView) findViewById(R.id.arrow3);
		arrowSetting = (ImageView) findViewById(R.id.arrow4);

		hintText1 = (TextView) findViewById(R.id.tv1);
		hintText2 = (TextView) findViewById(R.id.tv2);
		divider5 = (ImageView) findViewById(R.id.line21);
		divider6 = (ImageView) findViewById(R.id.line22);
		divider7 = (ImageView) findViewById(R.id.line23);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: loadLoginState comes first because refreshUserView reads isLoggedIn and
		// userInfo, and applyTheme comes before refreshUserView because applyTheme always paints
		// the publish and friends rows in their logged-in look, which refreshUserView then greys
		// out when logged out; swapped, a logged-out user would see those rows looking active.
		loadLoginState();
		applyTheme();
		refreshUserView();
		// needRefresh is a static flag on BaseActivity; clearing it right after starting the
		// thread gives one fetch per time it is set, whether or not that fetch succeeds.
		if (BaseActivity.needRefresh) {
			UserRefreshThread thread = new UserRefreshThread();
			thread.start();
			BaseActivity.needRefresh = false;
		}
		// pageState becomes 1 here, 2 in onStop and 3 in finish, recording this page's lifecycle
		// stage.
		AppState.pageState = 1;
		// MobclickAgent.onResume is paired with onPause in onPause, and one page-view event is
		// logged on every resume.
		MobclickAgent.onResume(context);
		MobclickAgent.onEvent(context, "wode_pv");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public void onStop() {
		AppState.pageState = 2;
		super.onStop();
	}

	@Override
	public void finish() {
		// Set before super.finish, so pageState reads 3 as soon as finishing starts, ahead of
		// onStop setting it.
		AppState.pageState = 3;
		super.finish();
	}

	/**
	 * Repaints backgrounds, text colors, icons, dividers, arrows and default heads for themeMode 0
	 * (day) or 1 (night); any other value leaves every view unchanged. It ignores login state, so
	 * the publish and friends rows stay in their logged-in look until refreshUserView adjusts
	 * them.
	 */
	private void applyTheme() {
		// 白天模式
		if (themeMode == 0) {
			rootLayout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.drawable_F0F3F5));
			topLayout.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.public_bg_blue_day));
			titleText.setTextColor(getResources().getColor(
					R.color.color_FFFFFF));
			unloginLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			loginLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			loginInfoLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			loginButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_btn_bg_selector));
			signButton.setImageDrawable(resources
					.getDrawable(R.drawable.day_my_sign_selector));
			loginButton.setTextColor(resources
					.getColor(R.color.color_FFFFFF));
			collectText.setTextColor(resources.getColor(R.color.color_515151));
			publishText.setTextColor(resources.getColor(R.color.color_515151));
			friendsText.setTextColor(resources.getColor(R.color.color_515151));
			settingText.setTextColor(resources.getColor(R.color.color_515151));

			collectIcon.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_my_icon_collect));
			publishIcon.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_login_my_publish_topic));
			friendsIcon.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_login_my_friends));
			settingIcon.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_my_icon_setting));

			collectLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.day_public_item_selector_ffffff));
			publishLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.day_public_item_selector_ffffff));
			friendsLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.day_public_item_selector_ffffff));
			settingLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.day_public_item_selector_ffffff));

			divider0.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			divider1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			divider2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F0F0));
			divider3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F0F0));
			divider4.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F0F0));
			divider5.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			divider6.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			divider7.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));

			arrowCollect.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_icon_arrow_right));
			arrowPublish.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_icon_arrow_right));
			arrowFriends.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_icon_arrow_right));
			arrowSetting.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_icon_arrow_right));

			hintText1.setTextColor(resources.getColor(R.color.color_999999));
			hintText2.setTextColor(resources.getColor(R.color.color_999999));
			moreInfoText.setTextColor(resources.getColor(R.color.color_0F80D7));

			unloginHeadImage.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_default_head));
			loginHeadImage.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_default_head));
		}
		// 夜间模式
		else if (themeMode == 1) {
			rootLayout.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.drawable_262626));
			topLayout.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.drawable_0A4D80));
			titleText.setTextColor(getResources().getColor(
					R.color.color_C8C9CA));
			loginButton.setTextColor(resources.getColor(R.color.color_C8C9CA));
			signButton.setImageDrawable(resources
					.getDrawable(R.drawable.night_my_sign_selector));
			unloginLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			loginLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			loginInfoLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			loginButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_btn_bg_selector));

			collectText.setTextColor(resources.getColor(R.color.color_888888));
			publishText.setTextColor(resources.getColor(R.color.color_888888));
			friendsText.setTextColor(resources.getColor(R.color.color_888888));
			settingText.setTextColor(resources.getColor(R.color.color_888888));

			collectIcon.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_my_icon_collect));
			publishIcon.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_login_my_publish_topic));
			friendsIcon.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_login_my_friends));
			settingIcon.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_my_icon_setting));

			collectLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_item_selector));
			publishLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_item_selector));
			friendsLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_item_selector));
			settingLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_item_selector));

			divider0.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));
			divider1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));
			divider5.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));
			divider6.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));
			divider7.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));
			divider2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));
			divider3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));
			divider4.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));

			arrowCollect.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_icon_arrow_right));
			arrowPublish.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_icon_arrow_right));
			arrowFriends.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_icon_arrow_right));
			arrowSetting.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_icon_arrow_right));

			hintText1.setTextColor(resources.getColor(R.color.color_535353));
			hintText2.setTextColor(resources.getColor(R.color.color_535353));
			moreInfoText.setTextColor(resources.getColor(R.color.color_3A6293));

			unloginHeadImage.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_default_head));
			loginHeadImage.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_default_head));
		}
	}

	// 加载数据
	@Override
	public void onLoadData() throws ApiException {
	}

	// 刷新页面
	@Override
	public void onRefresh() {
		// Redraws at once from the current fields, then, only when logged in, starts a fetch whose
		// result arrives later as handler message 0.
		refreshUserView();
		if (isLoggedIn) {
			UserRefreshThread thread = new UserRefreshThread();
			thread.start();
		}
	}

	// Background thread that refreshes the current user's profile
	public class UserRefreshThread extends Thread {

		@Override
		public void run() {
			// Runs on a worker thread and touches no views; it reads userInfo, which must already
			// hold the user loaded by loadLoginState, for the id to fetch.
			try {
				// The fetched user only supplies values: twelve fields are copied into the
				// existing userInfo, which keeps anything else it held, and that object is what
				// gets saved.
				UserInfo userItem = apiClient.getUserInfo(
						userInfo.getUserId(), true, true);
				userInfo.setGender(userItem.getGender());
				userInfo.setRegisterTime(userItem.getRegisterTime());
				userInfo.setRegistPlace(userItem.getRegistPlace());
				userInfo.setPoints(userItem.getPoints());
				userInfo.setPrestige(userItem.getPrestige());
				userInfo.setAuthStatus(userItem.getAuthStatus());
				userInfo.setCity(userItem.getCity());
				userInfo.setSignature(userItem.getSignature());
				userInfo.setAuthority(userItem.getAuthority());
				userInfo.setScore(userItem.getScore());
				userInfo.setName(userItem.getName());
				userInfo.setHeadUrl(userItem.getHeadUrl());
				// Saving before sending the message lets the handler's loadLoginState read the new
				// values back from UserDb.
				userDatabase.saveUserInfo(userInfo);
				handler.sendEmptyMessage(0);
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets the avatar to the theme's default head first, so no old picture stays shown after
	 * logout or while a new URL loads. Logged out, it shows the unlogged panel, greys the publish
	 * and friends rows and disables them so their clicks never reach onClick; logged in, it
	 * enables them and fills the user fields. Here any non-zero themeMode gets the night
	 * resources.
	 */
	public void refreshUserView() {
		if (themeMode == 0) {
			loginHeadImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.day_public_default_head));
		} else {
			loginHeadImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.night_public_default_head));
		}
		if (!isLoggedIn) {
			if (themeMode == 0) {
				publishIcon.setBackgroundDrawable(resources
						.getDrawable(R.drawable.day_unlogin_my_publish_topic));
				friendsIcon.setBackgroundDrawable(resources
						.getDrawable(R.drawable.day_unlogin_my_friends));

				publishText.setTextColor(resources
						.getColor(R.color.color_CCCCCC));
				friendsText.setTextColor(resources
						.getColor(R.color.color_CCCCCC));

			} else {
				publishIcon.setBackgroundDrawable(resources
						.getDrawable(R.drawable.night_unlogin_my_publish_topic));
				friendsIcon.setBackgroundDrawable(resources
						.getDrawable(R.drawable.night_unlogin_my_friends));

				publishText.setTextColor(resources
						.getColor(R.color.color_717171));
				friendsText.setTextColor(resources
						.getColor(R.color.color_717171));
			}

			unloginLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			publishLayout.setEnabled(false);
			friendsLayout.setEnabled(false);

		} else {

			if (themeMode == 0) {
				publishIcon.setBackgroundDrawable(resources
						.getDrawable(R.drawable.day_login_my_publish_topic));
				friendsIcon.setBackgroundDrawable(resources
						.getDrawable(R.drawable.day_login_my_friends));

				publishText.setTextColor(resources
						.getColor(R.color.color_515151));
				friendsText.setTextColor(resources
						.getColor(R.color.color_515151));
				nameText.setTextColor(resources.getColor(R.color.color_333333));
				authText.setTextColor(resources.getColor(R.color.color_333333));
				authText.setBackgroundDrawable(resources
						.getDrawable(R.drawable.day_icon_auth));
				scoreText
						.setTextColor(resources.getColor(R.color.color_333333));
				authorityText.setTextColor(resources
						.getColor(R.color.color_333333));

			} else {
				publishIcon.setBackgroundDrawable(resources
						.getDrawable(R.drawable.night_login_my_publish_topic));
				friendsIcon.setBackgroundDrawable(resources
						.getDrawable(R.drawable.night_login_my_friends));

				publishText.setTextColor(resources
						.getColor(R.color.color_888888));
				friendsText.setTextColor(resources
						.getColor(R.color.color_888888));
				nameText.setTextColor(resources.getColor(R.color.color_999999));
				authText.setTextColor(resources.getColor(R.color.color_999999));
				authText.setBackgroundDrawable(resources
						.getDrawable(R.drawable.night_icon_auth));
				scoreText
						.setTextColor(resources.getColor(R.color.color_999999));
				authorityText.setTextColor(resources
						.getColor(R.color.color_999999));
			}

			loginLayout.setVisibility(View.VISIBLE);
			unloginLayout.setVisibility(View.GONE);
			publishLayout.setEnabled(true);
			friendsLayout.setEnabled(true);
			// Loads the avatar from headUrl with imageOptions, whose loading and failure image is
			// the day default head whatever the theme.
			imageLoader.displayImage(userInfo.getHeadUrl(), loginHeadImage, imageOptions);
			genderImage.setVisibility(View.VISIBLE);
			// Gender "1" shows the nan drawable and "2" the nv drawable, each in a day or night
			// variant; any other value hides the icon with INVISIBLE, which keeps its space in the
			// layout. Example: gender "2" with themeMode 1 gives night_nv.
			if (userInfo.getGender().equals("1")) {
				if (themeMode == 0) {
					genderImage.setBackgroundDrawable(resources
							.getDrawable(R.drawable.nan));
				} else {
					genderImage.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_nan));
				}
			} else if (userInfo.getGender().equals("2")) {
				if (themeMode == 0) {
					genderImage.setBackgroundDrawable(resources
							.getDrawable(R.drawable.nv));
				} else {
					genderImage.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_nv));
				}
			} else {
				genderImage.setVisibility(View.INVISIBLE);
			}
			nameText.setText(userInfo.getName());
			// Only an authStatus of "1" shows the verification label; any other value hides it but
			// keeps its space, so the texts beside it do not shift.
			if (userInfo.getAuthStatus().equals("1")) {
				authText.setVisibility(View.VISIBLE);
			} else {
				authText.setVisibility(View.INVISIBLE);
			}
			scoreText = (TextView) findViewById(R.id.my_tv_login_score);
			scoreText.setText(userInfo.getScore());
			authorityText.setText(userInfo.getAuthority());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this screen consumes no key press and the
		// framework's default onKeyDown handling is skipped.
		return false;
	}

	@Override
	public void onClick(View view) {
		// Each case opens one activity, setting its transition through ActivityAnimUtil just
		// before startActivity: the login button uses the vertical enter animation and the rest
		// the right-to-left one. Every case except the login button and sign logs a click event
		// first.
		switch (view.getId()) {
		case R.id.my_btn_unlogin_login:
			intent = new Intent();
			intent.setClass(MyActivity.this, LoginTabActivity.class);
			ActivityAnimUtil.setTransition(
					R.anim.activity_vertical_enter, R.anim.activity_nomove);
			startActivity(intent);
			break;
		case R.id.sign:
			intent = new Intent();
			intent.setClass(MyActivity.this, SignActivity.class);
			ActivityAnimUtil.setTransition(
					R.anim.activity_enter_right_left, R.anim.activity_nomove);
			startActivity(intent);
			break;
		case R.id.my_tv_login_moreinfo:
			MobclickAgent.onEvent(context, "wode_gengduozhiliao_click");
			intent = new Intent();
			intent.setClass(MyActivity.this, MyInfoMoreActivity.class);
			ActivityAnimUtil.setTransition(
					R.anim.activity_enter_right_left, R.anim.activity_nomove);
			startActivity(intent);
			break;
		case R.id.my_ralyout_collect:
			MobclickAgent.onEvent(context, "wode_wodeshouchang_click");
			intent = new Intent();
			intent.setClass(context, MyCollectActivity.class);
			ActivityAnimUtil.setTransition(
					R.anim.activity_enter_right_left, R.anim.activity_nomove);
			startActivity(intent);
			break;
		case R.id.my_ralyout_publish_topic:
			MobclickAgent.onEvent(context, "wode_wodezhutie_click");
			intent = new Intent();
			intent.setClass(MyActivity.this, MineTabActivity.class);
			ActivityAnimUtil.setTransition(
					R.anim.activity_enter_right_left, R.anim.activity_nomove);
			startActivity(intent);
			break;
		case R.id.my_ralyout_friends:
			MobclickAgent.onEvent(context, "wode_wodehaoyou_click");
			intent = new Intent();
			intent.setClass(MyActivity.this, MyFriendsActivity.class);
			ActivityAnimUtil.setTransition(
					R.anim.activity_enter_right_left, R.anim.activity_nomove);
			startActivity(intent);
			break;
		case R.id.my_ralyout_setting:
			MobclickAgent.onEvent(context, "wode_shezhi_click");
			intent = new Intent();
			intent.setClass(MyActivity.this, SettingActivity.class);
			ActivityAnimUtil.setTransition(
					R.anim.activity_enter_right_left, R.anim.activity_nomove);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Reads the isLogin flag from the "autohomeclub" preferences, false when the key is absent,
	 * and the stored user from UserDb; refreshUserView relies on both being current.
	 */
	private void loadLoginState() {
		isLoggedIn = PrefsUtil.getBoolean(context, "autohomeclub", "isLogin",
				false);
		userInfo = userDatabase.getUserInfo();
	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the main thread on which
	 * Android constructs activities; UserRefreshThread posts to it so the redraw runs there
	 * instead of on the worker thread.
	 */
	Handler handler = new RefreshHandler(this);

	/** Message 0 from UserRefreshThread: shows the user as saved. */
	static class RefreshHandler extends Handler {
		private final MyActivity activity;

		RefreshHandler(MyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled: it rereads the login flag and user from storage rather
			// than using the worker's in-memory object, then redraws.
			if (msg.what == 0) {
				activity.loadLoginState();
				activity.refreshUserView();
			}
		}
	}
}
