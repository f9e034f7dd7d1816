/*
 * Shows a personal page whose colours follow BaseActivity.themeMode and whose content follows the
 * stored isLogin preference, both checked again on every onResume. When the user is logged in and
 * no profile is held yet, LoadUserInfoTask fetches it through the shared ApiClient, stores it in
 * UserDb and binds it to the login view; otherwise the profile is read from UserDb. Tapping the
 * settings icon opens SettingActivity, and tapping the not-logged-in panel opens LoginTabActivity,
 * each after setting an animation pair. MobclickAgent page tracking starts in onResume and ends in
 * onStop.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.ActivityAnimUtil;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.widget.LoadingDialog;
import com.calbedor.club.widget.OneSelfMenuView;
import com.calbedor.club.widget.ReboundScrollView;
import com.calbedor.club.widget.UserLoginInfoView;
import com.umeng.analytics.MobclickAgent;

public class OneSelfActivity extends BaseActivity implements View.OnClickListener {

	private ImageView settingButton;
	private ImageView backgroundImage;
	private RelativeLayout oneSelfLayout;
	private RelativeLayout notLoginLayout;
	private ReboundScrollView scrollView;
	private UserLoginInfoView loginInfoView;
	/**
	 * Stays null until a profile is loaded; whether it is null decides if onResume fetches from
	 * the network.
	 */
	private UserInfo userInfo = null;
	private ApiClient dataManager;
	private TextView appNameTip;
	private OneSelfMenuView menuView;
	public final static int LOGIN_REQUEST_CODE = 10000001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_self_activity);
		backgroundImage = (ImageView)findViewById(R.id.background_img);
		settingButton = (ImageView)findViewById(R.id.setting);
		oneSelfLayout = (RelativeLayout)findViewById(R.id.one_self_layout);
		scrollView = (ReboundScrollView)findViewById(R.id.scroll_view);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setReboundView(backgroundImage);
		notLoginLayout = (RelativeLayout)findViewById(R.id.not_login);
		notLoginLayout.setOnClickListener(this);
		appNameTip = (TextView)findViewById(R.id.app_name_tip);
		loginInfoView = (UserLoginInfoView)findViewById(R.id.login_layout);
		menuView = (OneSelfMenuView)findViewById(R.id.self_menu);
		settingButton.setOnClickListener(this);
		// This is the shared ApiClient that LoadUserInfoTask uses on its background thread.
		dataManager = SystemFramework.getInstance().getApiClient();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A themeMode of 0 means day mode; any other value selects the dark resources.
		boolean isDayMode = BaseActivity.themeMode == 0 ? true : false;
		// The default is false, so a missing preference counts as logged out.
		boolean isLoggedIn = PrefsUtil.getBoolean(this, "autohomeclub", "isLogin", false);
		oneSelfLayout.setBackgroundResource(isDayMode ? R.drawable.drawable_F0F3F5
				: R.drawable.drawable_262626);
		appNameTip.setTextColor(isDayMode ? 0xFF333333 : 0xFF949494);
		// The header image and the login info view show only when logged in; the not-logged-in
		// panel shows only when logged out.
		backgroundImage.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		notLoginLayout.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
		notLoginLayout.setBackgroundDrawable(getResources().getDrawable(
				isDayMode ? R.drawable.day_public_item_selector_ffffff
						: R.drawable.day_item_selector_404040_383838));
		loginInfoView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		// The network fetch runs at most once per instance as long as it succeeds. After that
		// userInfo is set, so later resumes take the else branch and read UserDb, which the task
		// wrote. The else branch also runs when logged out and binds whatever UserDb returns.
		if (isLoggedIn && userInfo == null) {
			new LoadUserInfoTask().execute();
		} else {
			userInfo = new UserDb(this).getUserInfo();
			loginInfoView.bindUser(userInfo);
		}
		// The menu is rebuilt on every resume, so it reflects the current login and theme state.
		menuView.refreshMenu();
		// 银库统计
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "wode_pv");
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		// The analytics session ends here in onStop, not in onPause, and pairs with
		// MobclickAgent.onResume.
		MobclickAgent.onPause(this);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			MobclickAgent.onEvent(this, "wode_shezhi_click");
			Intent intent  = new Intent();
			intent.setClass(this, SettingActivity.class);
			// The transition is set before each startActivity call.
			ActivityAnimUtil.setTransition(R.anim.activity_enter_right_left, R.anim.activity_nomove);
			startActivity(intent);
			break;
		case R.id.not_login:
			Intent loginIntent = new Intent();
			loginIntent.setClass(this, LoginTabActivity.class);
			ActivityAnimUtil.setTransition(R.anim.activity_vertical_enter, R.anim.activity_nomove);
			startActivity(loginIntent);
			break;
		default:
			break;
		}
	}

	private class LoadUserInfoTask extends AsyncTask<Void, Void, UserInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is dismissed in onPostExecute whatever the outcome.
			LoadingDialog.getInstance(OneSelfActivity.this).show("正在获取数据,请稍后...");
		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			UserInfo userInfo = null;
			try {
				// The user id comes from preferences, with "0" when it is absent. The two true
				// flags are passed as they are.
				UserInfo userRecord = dataManager.getUserInfo(PrefsUtil.getString(
						"user_id_key", "0"), true, true);
				// Thirteen fields of the returned record are copied into a fresh UserInfo; any
				// other fields keep their defaults.
				userInfo = new UserInfo();
				userInfo.setGender(userRecord.getGender());
				userInfo.setRegisterTime(userRecord.getRegisterTime());
				userInfo.setRegistPlace(userRecord.getRegistPlace());
				userInfo.setPoints(userRecord.getPoints());
				userInfo.setPrestige(userRecord.getPrestige());
				userInfo.setAuthStatus(userRecord.getAuthStatus());
				userInfo.setCity(userRecord.getCity());
				userInfo.setSignature(userRecord.getSignature());
				userInfo.setAuthority(userRecord.getAuthority());
				userInfo.setScore(userRecord.getScore());
				userInfo.setName(userRecord.getName());
				userInfo.setHeadUrl(userRecord.getHeadUrl());
				userInfo.setUserName(userRecord.getUserName());
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			LoadingDialog.getInstance(OneSelfActivity.this).dismiss();
			// On success the profile is saved to UserDb before it is bound, so later resumes can
			// read it. On failure the stored profile is bound; if that is also null, the next
			// resume tries the network again.
			if (result != null) {
				new UserDb(OneSelfActivity.this).saveUserInfo(result);
				loginInfoView.bindUser(result);
				userInfo = result;
			} else {
				userInfo = new UserDb(OneSelfActivity.this).getUserInfo();
				loginInfoView.bindUser(userInfo);
			}
		}
	}
}
