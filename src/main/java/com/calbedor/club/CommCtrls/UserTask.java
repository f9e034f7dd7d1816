/*
 * Logs a user in on a background thread and then routes the login screen onward. onPreExecute
 * shows a cancelable progress dialog. doInBackground calls login, which fills user and profile and
 * returns an empty string on success or the exception message on failure. onPostExecute either
 * records the login through initialize and leaves the screen, or shows the message; the dialog is
 * dismissed in both cases.
 */
package com.calbedor.club.CommCtrls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.ClubDataMgr;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.model.MUserEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.ui.LoginTabActivity;
import com.calbedor.club.ui.NewPublishTabActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 用户登录
 */
public class UserTask extends AsyncTask<String, Void, String> {
	private LoginTabActivity mActivity;
	private String userName;
	private String pwd;
	private MUserEntity user;
	private UserInfo profile;
	private Intent intent;
	private TopicEntity topic;
	private int mfloor;
	private String replyName;
	/**
	 * When the four-argument constructor is used, this stays "0" and floor, replyName and topic
	 * stay at 0 or null. They are still copied into the intent if backScreen is 2.
	 */
	private String targetReplyId = "0";
	private LoginCombox userComBox;
	private ProgressDialog progressDialog = null;

	public UserTask(LoginTabActivity activity, LoginCombox loginCombox, String username, String pwd) {
		this.mActivity = activity;
		this.userName = username;
		this.pwd = pwd;
		this.userComBox = loginCombox;
	}

	public UserTask(LoginTabActivity activity, LoginCombox loginCombox, String username, String pwd, int floor, String replyname, String targetReplyId, TopicEntity topic) {
		this.mActivity = activity;
		this.userName = username;
		this.pwd = pwd;
		this.userComBox = loginCombox;
		this.topic = topic;
		this.targetReplyId = targetReplyId;
		mfloor = floor;
		replyName = replyname;
	}

	public UserTask(LoginTabActivity activity, String uin) {
		this.mActivity = activity;
	}

	@Override
	public void onPreExecute() {

		super.onPreExecute();
		progressDialog = ProgressDialog.show(mActivity, null, "正在读取用户信息...", true);
		progressDialog.setCancelable(true);
	}

	@Override
	public String doInBackground(String... arg0) {
		return login();
	}

	@Override
	public void onPostExecute(String err) {
		super.onPostExecute(err);

		// If getUserInfo fails after Login succeeded, user is set but err is non-empty, so this
		// still takes the error branch. DataCache.user has already been replaced by then.
		if (err.equals("") && user != null) {
			initialize();

			MobclickAgent.onEvent(mActivity, "LoginUserNum");
			this.intent = mActivity.getIntent();
			// backScreen 2 forwards to the publish screen with the reply context. A value of 3
			// also broadcasts "com.calbedor.club" with INTENT 0 before returning RESULT_OK. Any
			// other value only returns RESULT_OK.
			if (mActivity.backScreen == 2) {
				intent.putExtra("floor", mfloor);
				intent.putExtra("replyName", replyName);
				intent.putExtra("targetReplyId", targetReplyId);
				intent.putExtra("topic", topic);
				intent.setClass(mActivity, NewPublishTabActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			} else {
				if (mActivity.backScreen == 3) {
					Intent intentBroadcast = new Intent("com.calbedor.club");
					intentBroadcast.putExtra("INTENT", 0);
					mActivity.sendBroadcast(intentBroadcast);
				}
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		} else {
			Toast.makeText(mActivity, err, 2000).show();
		}
		progressDialog.dismiss();
	}

	/**
	 * 登录
	 */
	public String login() {
		String err = "";
		// 获取mgr
		ClubDataMgr dataHelper = SystemFramework.getInstance().getClubDataMgr();
		try {
			user = dataHelper.Login(userName, pwd, 1);
			DataCache.user = this.user;
			// 其他版本的屏幕读的用户: 令牌所属用户的资料
			PrefsUtil.putString(mActivity, "autohomeclub", "user_authentication_key", user.getKey());
			profile = SystemFramework.getInstance().getApiClient().getUserInfo("", true, true);
			// 是否用户更改
			if (DataCache.isChangeUser) {
				DataCache.topicList = dataHelper.getUserTopicList(user.getKey(), 1, 10, "postDate", true, true);

				// 更新用户回复列表
				DataCache.replyList = dataHelper.getUserReplyList(user.getKey(), 1, 10, "postDate", true, true);
			}

		} catch (MgrException ex) {
			err = ex.getMessage();
		} catch (ApiException ex) {
			err = ex.getMessage();
		}
		return err;
	}

	public void initialize() {
		DataCache.isLogin = true;
		// 保存用户社区到历史记录
		if (user.getClubList() != null) {
			HistoryDb db = new HistoryDb(mActivity);
			for (int i = 0; i < user.getClubList().size(); i++) {
				ClubEntity i_Club = (ClubEntity) user.getClubList().get(i);

				// Clubs already stored under history type "3" are skipped, so repeated logins do
				// not duplicate entries.
				if (!db.isExist("3", i_Club.getBbsId()))
					db.add(new HistoryEntity(i_Club.getBbsId(), i_Club.getBbsName(), i_Club.getBbsId(), i_Club.getBbsType(), "3"));
			}
		}
		if (userComBox != null) {
			userComBox.AddUser(user);

			// 设置自动登陆
			UserDb db = new UserDb(mActivity);
			// Clearing first leaves this user as the only auto-login entry.
			db.clearAutoLoginUser();
			db.setAutoLoginUser(user);
		}
		// 与绑定帐号时一样, 保存为其他版本的屏幕的当前用户 (在清除自动登录用户之后)
		profile.setAuthKey(user.getKey());
		PrefsUtil.putString(mActivity, "autohomeclub", "user_id_key", profile.getUserId());
		new UserDb(mActivity).saveLoginUser(profile);
		PrefsUtil.putBoolean(mActivity, "autohomeclub", "isLogin", true);
	}
}
