/*
 * Builds the "more" tab: login and logout, drafts, feedback, about, app recommendations, an update
 * check, cache clearing and a small-image-mode switch. FillStaticUIData binds the rows to onClick
 * and starts cacheThread, which measures the image cache directory on its own thread and posts the
 * formatted size back through mHandler. onResume refreshes the login label and the draft badge,
 * and rescans the cache only once the previous scan has reported. Login state is read from and
 * cleared in the static DataCache fields. onActivityResult refreshes the label after the login
 * screen returns.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.MySlipSwitch;
import com.calbedor.club.Constants;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.RoughDraftDb;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.utility.GetFileSizeUtil;
import com.calbedor.club.widget.ClearCacheTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 更多
 */
public class MoreTabActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout loginLayout;
	private RelativeLayout feedLayout;
	private RelativeLayout roughLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout versionLayout;
	private LinearLayout clearCacheLayout;
	private TextView tvMemoryShow;
	/**
	 * Created while the activity is constructed on the UI thread, so the Runnable that cacheThread
	 * posts runs there and may update tvMemoryShow.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True while a cache scan is running. It starts true so that onResume does not start a second
	 * scan before the first one reports. Only the posted Runnable sets it back to false, so a scan
	 * that throws leaves it true and onResume starts no more scans.
	 */
	private boolean mCaculatingCache = true;
	private RoughDraftDb db;

	/**
	 * Draft count read from db by LoadData and onResume, and shown by FillUI.
	 */
	private int draftsCounts = 0;
	private TextView txtdraftsCounts;
	private TextView txtlogin;
	//图片模式
	private RelativeLayout small_img_layout;
	private MySlipSwitch  small_pic_mod;
	private RelativeLayout fineLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.more);
	}

	@Override
	public void FillStaticUIData() {
		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
		txtlogin = (TextView) findViewById(R.id.login_txt);
		loginLayout.setOnClickListener(this);
		// Sets the login row label from DataCache.isLogin, so txtlogin must already be bound.
		isLogin();

		// Read by LoadData and onResume; onResume skips the draft badge while db is still null.
		db = new RoughDraftDb(this);
		roughLayout = (RelativeLayout) findViewById(R.id.rough_layout);
		txtdraftsCounts = (TextView) findViewById(R.id.drafts_counts);
		roughLayout.setOnClickListener(this);

		feedLayout = (RelativeLayout) findViewById(R.id.feed_layout);
		feedLayout.setOnClickListener(this);

		fineLayout = (RelativeLayout) findViewById(R.id.fine_layout);
		fineLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(this);

		versionLayout = (RelativeLayout) findViewById(R.id.version_layout);
		versionLayout.setOnClickListener(this);

		clearCacheLayout = (LinearLayout) findViewById(R.id.clear_cache_layout);
		clearCacheLayout.setOnClickListener(this);
		tvMemoryShow = (TextView) findViewById(R.id.memory_show_name);

		small_img_layout = (RelativeLayout)findViewById(R.id.small_img_layout);
		small_pic_mod = (MySlipSwitch)findViewById(R.id.small_pic_mod);
		small_pic_mod.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch, R.drawable.btn_slip);
		// The switch starts in the state held by DataCache.mIsSmallMode.
		if(DataCache.mIsSmallMode){small_pic_mod.setSwitchState(true);}
		else{small_pic_mod.setSwitchState(false);}
		small_pic_mod.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {		
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if(isSwitchOn){//true
					// Stores the choice as the string "true" under key small_pic in the
					// small_model preferences; commit writes synchronously, and the in-memory flag
					// is updated afterwards.
					SharedPreferences small_pic = getSharedPreferences("small_model",MODE_PRIVATE);
					SharedPreferences.Editor spf = small_pic.edit();
					spf.putString("small_pic", "true");
					spf.commit();
					DataCache.mIsSmallMode = true;
				}
				else{
					SharedPreferences small_pic = getSharedPreferences("small_model",MODE_PRIVATE);
					SharedPreferences.Editor spf = small_pic.edit();
					spf.putString("small_pic", "false");
					spf.commit();
					DataCache.mIsSmallMode = false;
				}
			}
		});



		// Measures the image cache directory off the UI thread.
		cacheThread cacheTd = new cacheThread();
		cacheTd.start();
	}

	/**
	 * Computes the size of the image cache directory, then posts the formatted size and the
	 * label's visibility to the UI thread.
	 */
	public class cacheThread extends Thread {

		public cacheThread() {

		}
		@Override
		public void run() {
			try {
				mCaculatingCache = true;
				File file = new File(Constants.SaveDir.getSDCARDVcloudImg().getPath());
				final long fileSize = GetFileSizeUtil.getInstance().getFileSize(file);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						tvMemoryShow.setText(GetFileSizeUtil.getInstance().FormetFileSize(fileSize));
						// Megabytes rounded down by integer division: 52,428,800 bytes gives 50
						// and shows the label, while 52,428,799 bytes gives 49 and hides it.
						if((fileSize / 1024 / 1024) >= 50) {//缓存空间大于50M时才显示
							tvMemoryShow.setVisibility(View.VISIBLE);
						} else {
							tvMemoryShow.setVisibility(View.GONE);
						}
						// Cleared on the UI thread after the label is set, which lets the next
						// onResume start a rescan.
						mCaculatingCache = false;
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResume() {

		// Refreshes the label because login state may have changed while another screen was in
		// front.
		isLogin();
		// Does not rescan while an earlier scan has not yet posted its result.
		if (!mCaculatingCache) {
			cacheThread cacheTd = new cacheThread();
			cacheTd.start();
		}
		if (db != null) {
			// Re-reads the count on every resume; a count of zero hides the badge.
			draftsCounts = db.getCount();
			if (draftsCounts > 0) {
				txtdraftsCounts.setVisibility(View.VISIBLE);
				txtdraftsCounts.setText(new StringBuilder().append(draftsCounts)
						.toString());
			} else {
				txtdraftsCounts.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	private void isLogin() {

		if (DataCache.isLogin) {
			txtlogin.setText("退出登录");

		} else {
			txtlogin.setText("登录");
		}

	}

	@Override
	public void LoadData() throws MgrException {

		// Requires db to have been created in FillStaticUIData. It only stores the count; FillUI
		// displays it.
		draftsCounts = db.getCount();

	}

	protected void onActivityResult
	(int requestCode, int resultCode, android.content.Intent data) {
		// 1234 is the request code used when onClick opens LoginTabActivity; only a RESULT_OK
		// return refreshes the label.
		if (requestCode == 1234) {
			if (resultCode == RESULT_OK) {
				isLogin();
			}
		}
	};

	@Override
	public void FillUI() {
		// Shows the badge only for a positive count; a count of zero leaves the badge's visibility
		// as set in the layout.
		if (draftsCounts > 0) {
			txtdraftsCounts.setVisibility(View.VISIBLE);
			txtdraftsCounts.setText(new StringBuilder().append(draftsCounts)
					.toString());
		}
small_img_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and does not call super, so Activity's default key
		// handling does not run here.
		return false;
	}

	@Override
	public void onClick(View v) {
		// One Intent, reused by whichever case opens another screen.
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.login_layout:

			if (DataCache.isLogin) {
				MobclickAgent.onEvent(this, "MoreCancelClick");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("退出登录")
				.setMessage("确定要退出登录吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Logout clears the in-memory login state, the auto-login user in UserDb,
						// the saved login flag and the stored user keys, then sets
						// DataCache.isChangeUser.
						DataCache.isLogin = false;
						DataCache.user = null;
						UserDb userDb = new UserDb(MoreTabActivity.this);
						userDb.clearAutoLoginUser();
						PrefsUtil.putBoolean(MoreTabActivity.this, "autohomeclub", "isLogin", false);
						PrefsUtil.remove("user_authentication_key");
						PrefsUtil.remove("user_id_key");
						Toast.makeText(MoreTabActivity.this, "退出登录成功！", 3000).show();
						txtlogin.setText("登录");
						DataCache.isChangeUser = true;
					}
				})
				.setNegativeButton("取消",null).show();

			} else {
				MobclickAgent.onEvent(this, "MoreLgoinClick");
				in.setClass(this, LoginTabActivity.class);
				// Request code 1234 lets onActivityResult refresh the label when login succeeds.
				startActivityForResult(in, 1234);
			}
			break;
		case R.id.rough_layout:
			in.setClass(this, DraftsActivity.class);
			startActivity(in);
			MobclickAgent.onEvent(this, "DraftsClick");
			break;
		case R.id.feed_layout:
			in.setClass(this, FeedbackActivity.class);
			startActivity(in);
			MobclickAgent.onEvent(this, "AdviceClick");
			break;
		case R.id.clear_cache_layout:
			AlertDialog.Builder cache_builder = new AlertDialog.Builder(this);
			cache_builder.setTitle("确认");
			cache_builder.setMessage("确定清除缓存吗?");
			cache_builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The task receives tvMemoryShow together with this activity and runs with one
					// empty-string argument; the dialog closes once the task has started.
					ClearCacheTask clearTask = new ClearCacheTask(MoreTabActivity.this,tvMemoryShow);
					clearTask.execute("");
					dialog.dismiss();
				}

			});
			cache_builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){


				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			cache_builder.show();
			break;
		case R.id.version_layout://检查更新
			// No update is offered when the published version equals "1.3.3", the string
			// MoreaboutActivity shows, or when downURL is empty; otherwise a dialog names the new
			// version.
			if ("1.3.3".equals(DataCache.newVersion) || DataCache.downURL.equals("")) {
				Toast toast = Toast.makeText(this, "暂未检测到新版本。", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("检测到新版本").setMessage("新版本:" + DataCache.newVersion).setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						 // Opens the download URL with ACTION_VIEW, so whatever app handles the
						 // link performs the download.
						 Uri apkUri =Uri.parse(DataCache.downURL);
						 Intent returnIt = new Intent(Intent.ACTION_VIEW, apkUri);
						 startActivity(returnIt);// 执行动作 
						dialog.dismiss();
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.id.about_layout://关于社区界面
			in.setClass(this, MoreaboutActivity.class);
			startActivity(in);
			MobclickAgent.onEvent(this, "AboutClick");
			break;
		case R.id.fine_layout:
			in.setClass(this, AppRecommandActivity.class);
			startActivity(in);
			MobclickAgent.onEvent(this, "apprecommandNum");
			break;
		default:
			break;
		}
	}
}
