/*
 * Runs the settings screen: a push switch with a start/end hour picker, a night-mode switch, a
 * picture-mode switch, cache clearing, feedback, about, an update check and logout. initViews
 * looks up the views, loads the saved push config into the switch and the hour wheels, applies the
 * day or night theme, and starts a background thread that measures the cache directory and posts
 * the formatted size back through a Handler. Clicks, toggles and dialog buttons go to small static
 * listener classes that hold the activity, change its fields and persist through PrefsUtil and
 * PushRequestSender. Wheel edits land in pending hour fields and only become the committed times,
 * sent to PushRequestSender, when the panel's OK button is pressed.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.R;
import com.calbedor.club.CommCtrls.ArrayWheelAdapter;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.OnWheelScrollListener;
import com.calbedor.club.CommCtrls.PictureModeSlipButton;
import com.calbedor.club.CommCtrls.PushSlipButton;
import com.calbedor.club.CommCtrls.SkinSlipButton;
import com.calbedor.club.CommCtrls.WheelView;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.model.UserRequest;
import com.calbedor.club.push.PushRequestSender;
import com.calbedor.club.util.Logger;
import com.calbedor.club.util.ServerClock;
import com.calbedor.club.utility.GetFileSizeUtil;
import com.storage.cache.util.CacheDirs;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SettingActivity";

	/**
	 * Set to this activity in initViews; it stays null until then, so nothing that reads it may
	 * run before initViews.
	 */
	Context context;

	private Resources resources;

	private LayoutInflater inflater;

	PushSlipButton pushSlipButton;

	private RelativeLayout settingsRoot, topBar, pushLayout, pushSetLayer,
			pushSetLayout, clearCacheLayout, skinLayout, pictureModeLayout,
			feedbackLayout, versionLayout, aboutLayout;

	private ImageView translucentView;

	private TextView pushSwitchText, pushSetText, clearCacheText, skinText,
			pictureModeText, feedbackText, versionText, aboutText;

	private ImageView divider1, divider2, divider3, divider4, divider5,
			divider6, divider7, divider8, divider9, divider10, arrow1, arrow2,
			arrow3, arrow4;

	private Button logoutButton;

	private ImageButton backButton;

	private TextView titleText;

	TextView pushTimeText;

	private SkinSlipButton skinSlipButton;
	private PictureModeSlipButton pictureModeSlipButton;

	private TextView versionNumberText;

	private ImageView versionUpdateIcon;

	private RelativeLayout pushSetBox;

	WheelView startWheel, endWheel;

	/**
	 * Snapshot of the stored push config, read in initViews; the push toggle listener replaces it
	 * with a fresh copy before changing the switch value and saving.
	 */
	UserRequest pushConfig;

	private Intent intent = null;

	/**
	 * Committed push window in "H:00" form, the form used by the wheel items; the literals are
	 * replaced in initTimeWheels by formatTime of the stored config hours, e.g. 800 becomes
	 * "8:00".
	 */
	private String startTime = "8:00", endTime = "23:00";

	/**
	 * Hours picked on the wheels but not yet confirmed; opening the panel resets them to the
	 * committed times, and OK copies them back into startTime and endTime.
	 */
	String pendingStartTime = "8:00", pendingEndTime = "23:00";

	private Animation slideInAnimation = null;
	private Animation slideOutAnimation = null;

	/**
	 * Set to true while CacheSizeTask measures the directory and to false by CacheSizeCallback
	 * once the size is shown.
	 */
	boolean cacheSizeLoading = true;

	/**
	 * Created with the activity, so runnables posted from CacheSizeTask run on that same thread,
	 * where the views may be touched.
	 */
	private Handler handler = new Handler();

	/**
	 * Mirrors the "isLogin" flag in the "autohomeclub" prefs; read in loadLoginState and re-read
	 * on every onResume, and it decides whether the logout button shows and acts.
	 */
	private boolean isLoggedIn = false;

	/**
	 * The listeners are built at field initialisation with a reference to this activity, and
	 * findViews and initTimeWheels attach them to the switches and wheels.
	 */
	PushSlipButton.OnToggleListener pushSwitchListener = new PushToggleListener(
			this);

	SkinSlipButton.OnCheckedChangeListener skinSwitchListener = new SkinCheckedListener(
			this);

	PictureModeSlipButton.OnToggleListener pictureModeSwitchListener = new PictureModeToggleListener(
			this);

	OnWheelScrollListener startWheelListener = new StartWheelListener(this),
			endWheelListener = new EndWheelListener(this);

	private TextView startTimeText, endTimeText;

	private Button pushOkButton, pushCancelButton;

	LinearLayout pushSetPanel;

	/**
	 * Both arrays hold the 24 labels "0:00" to "23:00", so a wheel index equals the hour, e.g.
	 * index 15 is "15:00".
	 */
	String[] startHours, endHours;

	private ImageView offlineImage;

	private RelativeLayout clearCacheItem;

	TextView clearCacheSizeText;

	private UserDb dbHelper;

	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set here, before initViews runs, since every findViewById in
		// findViews and initTimeWheels looks in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_settings);
	}

	@Override
	public void initViews() {
		// The order below matters: loadLoginState needs dbHelper, findViews needs isLoggedIn for
		// the logout button, initTimeWheels needs pushConfig and the views from findViews, and
		// applyTheme needs views from both.
		context = this;
		resources = context.getResources();
		dbHelper = new UserDb(context);
		loadLoginState();
		pushConfig = PushRequestSender.getConfig();
		Logger.debug(SettingActivity.class,
				"allowSystem" + pushConfig.getAllowSystem() + "   startTime:"
						+ pushConfig.getStartTime() + "   endTime:"
						+ pushConfig.getEndTime());
		inflater = LayoutInflater.from(context);
		findViews();
		initTimeWheels();
		applyTheme();
		// 获取缓存大小显示
		new CacheSizeTask().start();
	}

	private void loadLoginState() {
		// Reads the stored login flag, defaulting to false, and loads the saved user row from the
		// user database.
		isLoggedIn = PrefsUtil.getBoolean(context, "autohomeclub", "isLogin",
				false);
		userInfo = dbHelper.getUserInfo();
	}

	@Override
	public void loadData() throws ApiException {
		super.loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is read again here so the logout button follows the stored value each time the
		// screen returns to the front.
		isLoggedIn = PrefsUtil.getBoolean(SystemFramework.getInstance()
				.getContext(), "autohomeclub", "isLogin", false);
		updateLogoutButton();
		// Records the lifecycle stage in the shared AppState.activityState: 1 here, 2 in onStop
		// and 3 in finish.
		AppState.activityState = 1;
		Logger.debug(SettingActivity.class, "SettingActivity onResume()~");
	}

	@Override
	public void onStop() {
		AppState.activityState = 2;
		Logger.debug(SettingActivity.class, "SettingActivity->OnStop()");
		super.onStop();
	}

	@Override
	public void finish() {
		AppState.activityState = 3;
		super.finish();
		Logger.debug(SettingActivity.class, "SettingActivity->finish()");
	}

	/**
	 * 更新注销按钮显示
	 */
	public void updateLogoutButton() {
		// Hidden views take no space (GONE), so a logged-out screen shows no gap where the button
		// was.
		if (!isLoggedIn) {
			logoutButton.setVisibility(View.GONE);
		} else {
			logoutButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	/**
	 * 初始化滚动转盘
	 */
	private void initTimeWheels() {
		// Builds the 24 hour labels for each wheel; the index-to-hour match is what
		// updateWheelPositions and the wheel listeners depend on.
		startHours = new String[24];
		for (int i = 0; i < startHours.length; i++) {
			startHours[i] = i + ":00";
		}
		endHours = new String[24];
		for (int i = 0; i < endHours.length; i++) {
			endHours[i] = i + ":00";
		}
		// Vertical enter and exit animations shared by every open and close of the push time
		// panel.
		slideInAnimation = AnimationUtils
				.loadAnimation(this, R.anim.push_time_vertical_enter);
		slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_time_vertical_exit);
		startWheel = (WheelView) findViewById(R.id.push_wheelview_start);
		endWheel = (WheelView) findViewById(R.id.push_wheelview_end);
		offlineImage = (ImageView) findViewById(R.id.cutoffline);
		pushOkButton = (Button) findViewById(R.id.push_tv_set_ok);
		pushCancelButton = (Button) findViewById(R.id.push_tv_set_cancel);
		pushSetPanel = (LinearLayout) findViewById(R.id.push_llayout_set);
		pushOkButton.setOnClickListener(this);
		pushCancelButton.setOnClickListener(this);
		startTimeText = (TextView) findViewById(R.id.push_tv_set_start);
		endTimeText = (TextView) findViewById(R.id.push_tv_set_end);
		startWheel.addScrollingListener(startWheelListener);
		startWheel.setAdapter(new ArrayWheelAdapter<String>(startHours));
		startWheel.setVisibleItems(5);
		// The config keeps hours as integers such as 800 or 2300; formatTime turns them into the
		// "8:00"/"23:00" labels the wheels use.
		startTime = formatTime(String.valueOf(pushConfig.getStartTime()));
		endTime = formatTime(String.valueOf(pushConfig.getEndTime()));
		endWheel.addScrollingListener(endWheelListener);
		endWheel.setAdapter(new ArrayWheelAdapter<String>(endHours));
		endWheel.setVisibleItems(5);
		// A push switch value of 0 means on: the switch is checked, the time panel is enabled, and
		// the time text uses the active colour; any other value turns them off and greys the text.
		if (pushConfig.getPushSwitch() == 0) {
			pushSlipButton.setChecked(true);
			pushSetLayer.setEnabled(true);
			pushSetPanel.setEnabled(true);
			pushTimeText.setTextColor(getResources().getColor(
					R.color.color_117ACB));
		} else {
			pushSlipButton.setChecked(false);
			pushSetLayer.setEnabled(false);
			pushSetPanel.setEnabled(false);
			pushTimeText.setTextColor(getResources().getColor(
					R.color.color_CCCCCC));
		}
		// Restores the picture-mode switch from the stored flag, which defaults to false.
		boolean pictureChecked = PrefsUtil.getBoolean(
				"iamge_mode_key", false);
		pictureModeSlipButton.setChecked(pictureChecked);
		// Positions both wheels on the committed hours and fills in the time texts.
		updateWheelPositions();
	}

	private void findViews() {
		// The view with id relativelayout is the sliding push time panel, which onClick shows and
		// hides.
		pushSetLayer = (RelativeLayout) findViewById(R.id.relativelayout);
		settingsRoot = (RelativeLayout) findViewById(R.id.my_settings);
		topBar = (RelativeLayout) findViewById(R.id.setting_llayout_top);
		pushLayout = (RelativeLayout) findViewById(R.id.setting_rlayout_push);
		pushSetLayout = (RelativeLayout) findViewById(R.id.setting_rlayout_push_set);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.setting_ralyout_clear_cache);
		skinLayout = (RelativeLayout) findViewById(R.id.setting_rlayout_skin);
		pictureModeLayout = (RelativeLayout) findViewById(R.id.setting_rlayout_picture_mode);
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_rlayout_feedback);
		versionLayout = (RelativeLayout) findViewById(R.id.setting_rlayout_version);
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_rlayout_about);
		aboutLayout.setOnClickListener(this);
		translucentView = (ImageView) findViewById(R.id.translucent);
		translucentView.setOnClickListener(this);
		pushSetBox = (RelativeLayout) findViewById(R.id.push_set_layout);
		pushSwitchText = (TextView) findViewById(R.id.setting_tv_push_switch);
		pushSetText = (TextView) findViewById(R.id.setting_tv_push_set);
		clearCacheText = (TextView) findViewById(R.id.setting_tv_clear_cache);
		skinText = (TextView) findViewById(R.id.setting_tv_skin);
		pictureModeText = (TextView) findViewById(R.id.setting_tv_picture_mode);
		feedbackText = (TextView) findViewById(R.id.setting_tv_feedback);
		versionText = (TextView) findViewById(R.id.setting_tv_version);
		aboutText = (TextView) findViewById(R.id.setting_tv_about);
		divider1 = (ImageView) findViewById(R.id.line1);
		divider2 = (ImageView) findViewById(R.id.line111);
		divider3 = (ImageView) findViewById(R.id.line21);
		divider4 = (ImageView) findViewById(R.id.line22);
		divider5 = (ImageView) findViewById(R.id.line23);
		divider6 = (ImageView) findViewById(R.id.line24);
		divider7 = (ImageView) findViewById(R.id.line25);
		divider8 = (ImageView) findViewById(R.id.line26);
		divider9 = (ImageView) findViewById(R.id.line27);
		divider10 = (ImageView) findViewById(R.id.line28);
		arrow1 = (ImageView) findViewById(R.id.arrow1);
		arrow2 = (ImageView) findViewById(R.id.arrow2);
		arrow3 = (ImageView) findViewById(R.id.arrow3);
		arrow4 = (ImageView) findViewById(R.id.arrow4);
		logoutButton = (Button) findViewById(R.id.setting_logout);
		logoutButton.setOnClickListener(this);
		// Needs isLoggedIn, which loadLoginState has already set by the time initViews calls this
		// method.
		updateLogoutButton();
		titleText = (TextView) findViewById(R.id.setting_title);
		pushSlipButton = (PushSlipButton) findViewById(R.id.settings_push_slipbtn);
		pushSlipButton.setOnToggleListener(pushSwitchListener);
		pushSetLayout.setOnClickListener(this);
		pushTimeText = (TextView) findViewById(R.id.setting_tv_push_time);
		clearCacheSizeText = (TextView) findViewById(R.id.setting_tv_clear_cache_size);
		skinSlipButton = (SkinSlipButton) findViewById(R.id.setting_slipbtn_skin);
		skinSlipButton.setStateListener(skinSwitchListener);
		pictureModeSlipButton = (PictureModeSlipButton) findViewById(R.id.setting_slipbtn_picture_mode);
		pictureModeSlipButton.setOnToggleListener(pictureModeSwitchListener);
		clearCacheItem = (RelativeLayout) findViewById(R.id.setting_ralyout_clear_cache);
		clearCacheItem.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		versionNumberText = (TextView) findViewById(R.id.setting_tv_version_number);
		// The version row shows the name returned by ServerClock.getVersionName.
		versionNumberText.setText(ServerClock.getVersionName(this));
		versionUpdateIcon = (ImageView) findViewById(R.id.setting_iv_version_update);
		backButton = (ImageButton) findViewById(R.id.setting_btn_back);
		backButton.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		// Tells the main activity the settings screen is closing before the base class tears it
		// down.
		MainActivity.instance.onSettingsClosed();
		Logger.debug(SettingActivity.class, "SettingActivity onDestroy()~");
		super.onDestroy();
	}

	/**
	 * Compares the hours as numbers after toHourKey; e.g. "22:00" and "6:00" give 2200 >= 600,
	 * true, so the end is shown as next day. Equal hours also return true.
	 */
	public boolean isStartNotBeforeEnd(String start, String end) {
		int startHour = Integer.parseInt(toHourKey(start));
		int endHour = Integer.parseInt(toHourKey(end));
		return startHour >= endHour;
	}

	/**
	 * convert "8:00" to "800"
	 */
	public String toHourKey(String start) {
		// Only the ":00" suffix is handled; a label such as "8:30" is left unchanged and would
		// make the later Integer.parseInt throw.
		start = start.replace(":00", "00");
		return start;
	}

	/**
	 * convert "900" to "9:00", "1000" to "10:00"
	 */
	public String formatTime(String timeString) {
		// The three branches: "1000" or "2000" contain "000" and give "10:00" and "20:00"; "800"
		// or "2300" contain "00" and give "8:00" and "23:00"; a value without "00", such as "0",
		// gives "0:00".
		if (timeString.contains("000"))
			return timeString.replace("000", "0:00");
		else if(timeString.contains("00")) {
			return timeString.replace("00", ":00");
		}
		else {
			return timeString + ":00";
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_btn_back:
			finish();
			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_exit_left_right);
			break;
		case R.id.setting_rlayout_push_set:
			// Each opening starts from the committed times, so wheel moves left over from a
			// cancelled edit are dropped.
			pendingStartTime = startTime;
			pendingEndTime = endTime;
			updateWheelPositions();
			// The panel slides in only when it is hidden and enabled; the push toggle disables it
			// while push is off.
			if (!pushSetLayer.isShown() && pushSetLayer.isEnabled()) {
				pushSetLayer.setAnimation(slideInAnimation);
				slideInAnimation.start();
				pushSetLayer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.setting_ralyout_clear_cache:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认");
			builder.setMessage("确定清除缓存吗?");
			// The clear-cache action is attached to the negative button slot and the dismiss
			// listener to the positive slot, each with the label shown.
			builder.setNegativeButton("确定", new ClearCacheConfirmListener(this));
			builder.setPositiveButton("取消", new ClearCacheCancelListener(this));
			builder.show();
			break;
		case R.id.setting_rlayout_feedback:
			intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_enter_right_left,
					R.anim.activity_nomove);
			break;
		case R.id.setting_rlayout_version:
			// A dialog appears only when DataCache.newVersion differs from the literal version
			// string and DataCache.downURL is not empty; otherwise a toast reports that no new
			// version was found.
			if (!"2.4.0".equals(DataCache.newVersion)
					&& !DataCache.downURL.equals("")) {
				AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
				builder3.setTitle("检测到新版本")
						.setMessage("新版本:" + DataCache.newVersion)
						.setPositiveButton("立即更新",
								new UpdateConfirmListener(this))
						.setNeutralButton("取消", new UpdateCancelListener(this));
				builder3.create().show();
			} else {
				Toast.makeText(this, "暂未检测到新版本。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_rlayout_about:
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_enter_right_left,
					R.anim.activity_nomove);
			break;
		case R.id.setting_logout:
			// The dialog opens only when logged in; its confirm button runs logout through
			// LogoutConfirmListener, and the other button has no listener.
			if (isLoggedIn) {
				new AlertDialog.Builder(context).setTitle("退出登录")
						.setMessage("确定要退出登录吗?")
						.setNegativeButton("确定", new LogoutConfirmListener(this))
						.setPositiveButton("取消", null).show();
			}
			break;
		case R.id.translucent:
		case R.id.push_tv_set_cancel:
			// Tapping the dimmed backdrop or Cancel restores the texts to the committed times,
			// leaves the pending fields as they were, and slides the panel out.
			updateTimeText(startTime, endTime);
			pushSetLayer.setAnimation(slideOutAnimation);
			slideOutAnimation.start();
			pushSetLayer.setVisibility(View.INVISIBLE);
			break;
		case R.id.push_tv_set_ok:
			pushSetLayer.setAnimation(slideOutAnimation);
			slideOutAnimation.start();
			pushSetLayer.setVisibility(View.INVISIBLE);
			// OK commits the pending hours, refreshes the texts and sends them as integers through
			// toHourKey, e.g. "8:00" and "23:00" are sent as 800 and 2300.
			startTime = pendingStartTime;
			endTime = pendingEndTime;
			updateTimeText(startTime, endTime);
			PushRequestSender.updatePushTime(Integer.parseInt(toHourKey(startTime)),
					Integer.parseInt(toHourKey(endTime)));
			break;

		default:
			break;
		}
	}

	public void updateWheelPositions() {
		// Checks for an empty string or "000" (that is "0:00") before parsing, so "" never reaches
		// Integer.parseInt and hour zero goes to index 0; otherwise e.g. "15:00" gives 1500 / 100
		// = 15.
		if ("".equals(startTime) || "000".equals(toHourKey(startTime))) {
			startWheel.setCurrentItem(0);
		} else {
			startWheel.setCurrentItem(Integer.parseInt(toHourKey(startTime)) / 100);
		}
		if ("".equals(endTime) || "000".equals(toHourKey(endTime))) {
			endWheel.setCurrentItem(0);
		} else {
			endWheel.setCurrentItem(Integer.parseInt(toHourKey(endTime)) / 100);
		}
		updateTimeText(startTime, endTime);
	}

	/**
	 * Takes the times as arguments, so the wheel listeners can preview the pending hours and
	 * cancel can put back the committed ones, all without touching the fields.
	 */
	public void updateTimeText(String startTime, String endTime) {
		startTimeText.setText("每日" + startTime + " - ");
		String timeInOneDay = "当日" + startTime + " - ";
		// When the start is not before the end the window wraps past midnight, e.g. 22:00 to 6:00
		// shows "当日22:00 - 次日6:00"; otherwise both ends stay on the same day.
		if (isStartNotBeforeEnd(startTime, endTime)) {
			endTimeText.setText("次日" + endTime);
			timeInOneDay += "次日" + endTime;
		} else {
			endTimeText.setText(endTime);
			timeInOneDay += endTime;
		}
		pushTimeText.setText(timeInOneDay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 finishes the screen with the same exit animation as the back button; the
		// method returns false for every key.
		if (keyCode == 4) {
			finish();
			overridePendingTransition(R.anim.activity_nomove, R.anim.activity_exit_left_right);
		}
		return false;
	}

	/**
	 * 异步计算缓存大小
	 */
	public class CacheSizeTask extends Thread {
		/**
		 * Runs off the main thread because summing a directory can be slow; the result is posted
		 * to the Handler, and any exception is only printed, leaving the old size on screen.
		 */
		@Override
		public void run() {
			try {
				cacheSizeLoading = true;
				final long cacheSize = GetFileSizeUtil.getInstance()
						.getFileSize(CacheDirs.getCacheDir(context));
				handler.post(new CacheSizeCallback(this, cacheSize));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void applyTheme() {
		// Mode 0 applies day drawables and colours, mode 1 applies night ones, and any other value
		// leaves the views unchanged; each view touched here was found in findViews or
		// initTimeWheels.
		if (BaseActivity.themeMode == 0) {
			Logger.debug(SettingActivity.class, "切换到了白天模式");
			settingsRoot.setBackgroundDrawable(resources
					.getDrawable(R.drawable.public_gray_bg_day));
			topBar.setBackgroundDrawable(resources
					.getDrawable(R.drawable.public_bg_blue_day));
			backButton.setImageDrawable(resources
					.getDrawable(R.drawable.day_public_btn_back));
			titleText.setTextColor(resources
					.getColor(R.color.public_font_white_day));
			pushLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			pushSetLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_item_selector_ffffff));
			clearCacheLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_item_selector_ffffff));
			skinLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			pictureModeLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			feedbackLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_item_selector_ffffff));
			versionLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_item_selector_ffffff));
			aboutLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_item_selector_ffffff));
			pushSetBox.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_E6E6E6));
			pushSwitchText.setTextColor(resources
					.getColor(R.color.public_font_black_day));
			pushSetText.setTextColor(resources
					.getColor(R.color.public_font_black_day));
			clearCacheText.setTextColor(resources
					.getColor(R.color.public_font_black_day));
			skinText.setTextColor(resources
					.getColor(R.color.public_font_black_day));
			pictureModeText.setTextColor(resources
					.getColor(R.color.public_font_black_day));
			feedbackText.setTextColor(resources
					.getColor(R.color.public_font_black_day));
			versionText.setTextColor(resources
					.getColor(R.color.public_font_black_day));
			aboutText.setTextColor(resources
					.getColor(R.color.public_font_black_day));
			divider1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			divider2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			divider3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
			divider4.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
			divider5.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
			divider6.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
			divider7.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
			divider8.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
			divider9.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			divider10.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
			arrow1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_icon_arrow_right));
			arrow2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_icon_arrow_right));
			arrow3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_icon_arrow_right));
			arrow4.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_icon_arrow_right));
			// Lets each custom switch redraw for the current mode, then sets the skin switch to
			// unchecked so it matches day mode.
			pushSlipButton.applyTheme();
			skinSlipButton.refreshSkin();

			pictureModeSlipButton.applyTheme();
			skinSlipButton.setChecked(false);
			logoutButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_btn_bg_selector));
			logoutButton.setTextColor(resources
					.getColor(R.color.public_font_white_day));
			pushOkButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_btn_bg_gray_selector));
			pushCancelButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_btn_bg_gray_selector));
			pushCancelButton.setTextColor(resources
					.getColor(R.color.color_FFFFFF));
			pushOkButton.setTextColor(resources.getColor(R.color.color_FFFFFF));
			offlineImage.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
			startTimeText
					.setTextColor(resources.getColor(R.color.color_888888));
			endTimeText.setTextColor(resources.getColor(R.color.color_888888));
		} else if (BaseActivity.themeMode == 1) {
			// The night branch sets the same views as the day branch, in the same order, with
			// night resources, and checks the skin switch.
			Logger.debug(SettingActivity.class, "切换到了夜间模式");
			settingsRoot.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			topBar.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_0A4D80));
			backButton.setImageDrawable(resources
					.getDrawable(R.drawable.night_public_btn_back));
			titleText.setTextColor(resources
					.getColor(R.color.public_font_white_night));
			pushLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			pushSetLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_item_selector));
			clearCacheLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_item_selector));
			skinLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			pictureModeLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			feedbackLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_item_selector));
			versionLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_item_selector));
			aboutLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_item_selector));
			pushSetBox.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_333333));
			pushSwitchText.setTextColor(resources
					.getColor(R.color.public_font_black_night));
			pushSetText.setTextColor(resources
					.getColor(R.color.public_font_black_night));
			clearCacheText.setTextColor(resources
					.getColor(R.color.public_font_black_night));
			skinText.setTextColor(resources
					.getColor(R.color.public_font_black_night));
			pictureModeText.setTextColor(resources
					.getColor(R.color.public_font_black_night));
			feedbackText.setTextColor(resources
					.getColor(R.color.public_font_black_night));
			versionText.setTextColor(resources
					.getColor(R.color.public_font_black_night));
			aboutText.setTextColor(resources
					.getColor(R.color.public_font_black_night));
			divider1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider4.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider5.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider6.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider7.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider8.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider9.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			divider10.setBackgroundDrawable(resources
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			arrow1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_icon_arrow_right));
			arrow2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_icon_arrow_right));
			arrow3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_icon_arrow_right));
			arrow4.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_icon_arrow_right));
			pushSlipButton.applyTheme();
			skinSlipButton.refreshSkin();
			pictureModeSlipButton.applyTheme();
			skinSlipButton.setChecked(true);
			logoutButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_btn_bg_selector));
			logoutButton.setTextColor(resources
					.getColor(R.color.public_font_white_night));
			pushOkButton
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_btn_bg_gray_selector));
			pushCancelButton
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_btn_bg_gray_selector));
			pushCancelButton.setTextColor(resources
					.getColor(R.color.color_888888));
			pushOkButton.setTextColor(resources.getColor(R.color.color_888888));
			offlineImage.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
			startTimeText
					.setTextColor(resources.getColor(R.color.color_CCCCCC));
			endTimeText.setTextColor(resources.getColor(R.color.color_CCCCCC));
		}
	}

	public void logout() {
		// Clears the stored auto-login user, sets the shared refresh and reset flags read
		// elsewhere, and removes the login keys from the prefs.
		dbHelper.clearAutoLoginUser();
		BaseActivity.needRefresh = true;
		BaseActivity.userChanged = true;
		PageConfig.pushReset = true;
		PageConfig.cacheReset = true;
		userInfo = null;
		PrefsUtil.putBoolean(context, "autohomeclub", "isLogin", false);
		PrefsUtil.remove("user_authentication_key");
		PrefsUtil.remove("user_id_key");
		// Replaces the stored push config with switch 0 (on), allowSystem 0 and the window 800 to
		// 2300, the same 8:00 to 23:00 as the field defaults.
		UserRequest requestBean = new UserRequest();
		requestBean.setPushSwitch(0);
		requestBean.setAllowSystem(0);
		requestBean.setStartTime(800);
		requestBean.setEndTime(2300);
		PushRequestSender.saveConfig(requestBean);
		// Hides the button directly instead of calling updateLogoutButton, then tells the main
		// activity the user has logged out.
		logoutButton.setVisibility(View.GONE);
		Toast.makeText(context, "退出登录成功！", 3000).show();
		MainActivity.instance.onLoggedOut();
	}

	/** 缓存大小算好后显示 */
	class CacheSizeCallback implements Runnable {
		/**
		 * Byte count measured by CacheSizeTask, kept for display on the Handler's thread.
		 */
		private final long cacheSize;

		CacheSizeCallback(CacheSizeTask task, long cacheSize) {
			this.cacheSize = cacheSize;
		}

		@Override
		public void run() {
			// Runs on the Handler's thread, so it can write the formatted size into the cache
			// row's TextView.
			cacheSizeLoading = false;
			clearCacheSizeText.setText(GetFileSizeUtil.getInstance().FormetFileSize(cacheSize));
		}
	}

	/** 推送开关: 开(0)时可选时段, 关时置灰; 存下并发给推送服务器 */
	static class PushToggleListener implements PushSlipButton.OnToggleListener {
		private final SettingActivity activity;

		PushToggleListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onToggle(boolean checked) {
			// Reloads the stored config so only the switch value changes, mapping checked to 0 and
			// unchecked to 1, then enables or greys the time panel and saves the config.
			activity.pushConfig = PushRequestSender.getConfig();
			activity.pushConfig.setPushSwitch(checked ? 0 : 1);
			activity.pushSetLayer.setEnabled(checked);
			activity.pushSetPanel.setEnabled(checked);
			activity.pushTimeText.setTextColor(activity.getResources().getColor(
					checked ? R.color.color_117ACB : R.color.color_CCCCCC));
			PushRequestSender.saveConfig(activity.pushConfig);
		}
	}

	/** 夜间模式开关 */
	static class SkinCheckedListener implements SkinSlipButton.OnCheckedChangeListener {
		private final SettingActivity activity;

		SkinCheckedListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(boolean nowChoose) {
			// Checked selects night mode (1) and unchecked selects day mode (0) in the shared
			// BaseActivity.themeMode, then the screen is re-themed right away.
			BaseActivity.themeMode = nowChoose ? 1 : 0;
			activity.applyTheme();
		}
	}

	/** 无图模式开关 */
	static class PictureModeToggleListener implements PictureModeSlipButton.OnToggleListener {
		private final SettingActivity activity;

		PictureModeToggleListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onToggle(boolean checked) {
			// Stores the switch state under "iamge_mode_key" in the "autohomeclub" prefs;
			// initTimeWheels reads that key back when the screen is built.
			PrefsUtil.putBoolean(activity.context, "autohomeclub", "iamge_mode_key", checked);
		}
	}

	/** 开始时间转盘停下: 记下待定的开始时间 */
	static class StartWheelListener implements OnWheelScrollListener {
		/**
		 * Left package-private so EndWheelListener can use the same activity reference.
		 */
		final SettingActivity activity;

		StartWheelListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Turns the stopped wheel's index into its label, e.g. index 9 gives "9:00", and
			// previews it with the current pending end time.
			activity.pendingStartTime = activity.startHours[wheel.getCurrentItem()];
			activity.updateTimeText(activity.pendingStartTime, activity.pendingEndTime);
		}
	}

	/** 结束时间转盘停下: 记下待定的结束时间 */
	static class EndWheelListener extends StartWheelListener {
		/**
		 * Reuses the empty start callback and the activity reference from StartWheelListener and
		 * only changes what happens on stop.
		 */
		EndWheelListener(SettingActivity activity) {
			super(activity);
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Works like the start listener but fills pendingEndTime from endHours.
			activity.pendingEndTime = activity.endHours[wheel.getCurrentItem()];
			activity.updateTimeText(activity.pendingStartTime, activity.pendingEndTime);
		}
	}

	/** 清除缓存: 删掉缓存目录里的文件, 再算大小 */
	static class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
		private final SettingActivity activity;

		ClearCacheConfirmListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Deletes on the calling thread, then starts a new CacheSizeTask so the row shows the
			// size after deletion.
			delete(CacheDirs.getCacheDir(activity.context));
			activity.new CacheSizeTask().start();
		}

		private static void delete(File dir) {
			// Recurses into each entry before deleting it, so folders are empty by the time delete
			// is called on them; the top cache folder itself stays. listFiles returns null for
			// plain files, which ends the recursion.
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					delete(file);
					file.delete();
				}
			}
		}
	}

	static class ClearCacheCancelListener implements DialogInterface.OnClickListener {
		ClearCacheCancelListener(SettingActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the dialog; UpdateCancelListener reuses this for the update dialog's
			// cancel button.
			dialog.dismiss();
		}
	}

	static class UpdateCancelListener extends ClearCacheCancelListener {
		UpdateCancelListener(SettingActivity activity) {
			super(activity);
		}
	}

	/** 立即更新: 下载地址交给浏览器 */
	static class UpdateConfirmListener implements DialogInterface.OnClickListener {
		private final SettingActivity activity;

		UpdateConfirmListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Hands DataCache.downURL to any activity that can view it through an ACTION_VIEW
			// intent.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataCache.downURL)));
		}
	}

	static class LogoutConfirmListener implements DialogInterface.OnClickListener {
		private final SettingActivity activity;

		LogoutConfirmListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Runs the full logout in SettingActivity.logout when the user confirms.
			activity.logout();
		}
	}
}
