/*
 * Hosts the app's main screen as a tab container whose content pages are separate activities, with
 * a custom menu bar and a first-run guide overlay. Tab switches arrive three ways: other screens
 * call ChangeScreen or the login/logout hooks on the static instance, a broadcast goes through
 * MainReceiver and mHandler, or a finished child activity returns a GOSCREEN result. On creation a
 * CountTask fetches the reply count and server alerts in the background, prunes stored "noremind"
 * choices, and then shows the unsuppressed alerts as delayed dialogs. Back asks for confirmation,
 * then plays a collapse animation before the process exits.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.MenuToolBarPro;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.AlertRequest;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.api.ApiHelper;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.ClubDataMgr;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.RemindDB;
import com.calbedor.club.model.AlertEntity;
import com.calbedor.club.utility.PhoneHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity {

	public static final boolean DEBUG = false;

	protected MenuToolBarPro menuToolBar;// 菜单

	public TabHost mHost;// TabHost

	protected Context mContext;

	/**
	 * Shared across instances; each onCreate replaces it, and onResume registers it while
	 * onDestroy unregisters it.
	 */
	protected static MainReceiver receiver;

	/**
	 * Starts at 7 because ChangeScreen maps 7 to Recommend, the tab init opens first, so the first
	 * onResume highlights the matching menu item.
	 */
	private int last_tab_index = 7;

	private static ClubDataMgr dataHelper;

	/** The running main screen, told by the other version's screens when the user logs in or out. */
	public static MainActivity instance;

	/** The chosen-category guide (a tip over a mask) that HomeActivity shows until the mask is tapped. */
	public static View guideTipView, guideMaskView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		instance = this;
		// A layout failure is swallowed here, but the findViewById calls below would then return
		// null and fail.
		try {
			setContentView(R.layout.main);// 初始化界面布局
		} catch (Exception ex) {
			ex.toString();
		}
		guideTipView = findViewById(R.id.guide_tip);
		guideMaskView = findViewById(R.id.guide_mask);
		// Tapping the mask hides both guide views and stores a flag under "autohomeclub" so the
		// guide can be skipped later.
		guideMaskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideTipView.setVisibility(View.GONE);
				guideMaskView.setVisibility(View.GONE);
				PrefsUtil.putBoolean(mContext, "autohomeclub", "isClickWellChosenCategoryGuide", true);
			}
		});
		init();// 初始化
		// The empty string is passed through doInBackground as the result and is not otherwise
		// used.
		CountTask localCountTask = new CountTask();
		localCountTask.execute(new String[] { "" });
		
		Log.e("MainActivity","On Create ~");
		
		// Umeng reports errors and checks for updates, offering them on any network and popping up
		// the prompt by itself.
		MobclickAgent.onError(this);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false); 
		UmengUpdateAgent.update(this);

	}

	/**
	 * 初始化本页面数据
	 */
	private void init() {
		SharedPreferences shared = this.getSharedPreferences("small_model", 0);
		String mIsSmallModel = shared.getString("small_pic", "");
		
		
		
		// Small-picture mode is on for any stored value other than empty or "false", e.g. "true"
		// turns it on.
		if (mIsSmallModel == null || mIsSmallModel.equals("false")
				|| mIsSmallModel.equals(""))
			DataCache.mIsSmallMode = false;
		else
			DataCache.mIsSmallMode = true;
		
		
		// The sign flag defaults to 1 when "issign" has never been stored.
		DataCache.isSign = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohomeclub", Context.MODE_PRIVATE).getInt("issign", 1);
		
		
		menuToolBar = (MenuToolBarPro) findViewById(R.id.main_radio);
		menuToolBar.setBaseActivity(this);// 设置菜单要控制的主Activity（用于调用切换页面的方法）


		mHost = getTabHost();
		final TabHost localTabHost = mHost;
		mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				System.out.println("TabChanged:" + tabId);
			}
		});

		// Tabs are added in this order: Recommend, Selection, Category, mine, then minefirst
		// twice, history and More. ChangeScreen selects them by tag, not by position.
		localTabHost.addTab(buildTabSpec("Recommend", 0,
				R.drawable.item1, new Intent(this, RecommendActivity.class)));

		localTabHost.addTab(buildTabSpec("Selection",
				0, R.drawable.item1,
				new Intent(this, SelectionTabActivity.class)));

		localTabHost.addTab(buildTabSpec("Category", 0,
				R.drawable.item4, new Intent(this, CategoryTabActivity.class)));

		localTabHost.addTab(buildTabSpec("mine",   0,
				R.drawable.item4, new Intent(this, MineTabActivity.class)));//主页
		localTabHost.addTab(buildTabSpec("minefirst",   0,
		R.drawable.item4, new Intent(this, MineFirstTabActivity.class)));//主页
		localTabHost.addTab(buildTabSpec("minefirst",   0,
		R.drawable.item4, new Intent(this, MineFirstTabActivity.class)));//主页
		localTabHost.addTab(buildTabSpec("history", 0,
				R.drawable.item4, new Intent(this, HistoryActivity.class)));//历史
		localTabHost.addTab(buildTabSpec("More", 0,
				R.drawable.item4, new Intent(this, MoreTabActivity.class)));//更多


		// Position 0 is the Recommend tab.
		mHost.setCurrentTab(0);

		// 创建广播接收器
		receiver = new MainReceiver();
	}

	/**
	 * 生成TabSpec（resLabel未使用）
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mHost.newTabSpec(tag).setIndicator("",
				getResources().getDrawable(resIcon)).setContent(content);
	}

	/**
	 * 广播接收器，用于接收页面切换的消息
	 * 
	 * @category 切换页面广播接收器
	 * 
	 */
	public class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The index travels as arg1, but handleMessage only checks what, so every broadcast
			// selects the mine tab.
			int index = intent.getIntExtra("INTENT", 0);
			mHandler.sendMessage(mHandler.obtainMessage(0, index, 0));
		}

	}

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mHost.setCurrentTabByTag("mine");
				break;
			}
		}
	};

	/**
	 * Maps menu indexes to tab tags; 2 and unknown values change no tab but are still stored, so
	 * onResume highlights that menu item.
	 */
	public void ChangeScreen(int index) {
		switch (index) {
		case 0:
			mHost.setCurrentTabByTag("Selection");
			break;
		case 1:
			mHost.setCurrentTabByTag("Category");
			break;
		case 3:
			mHost.setCurrentTabByTag("mine");
			break;
		case 4:
			mHost.setCurrentTabByTag("More");
			break;
		case 5:
			mHost.setCurrentTabByTag("minefirst");
			break;
		case 6:
			mHost.setCurrentTabByTag("history");
			break;	
		case 7:
			mHost.setCurrentTabByTag("Recommend");
			break;
		default:
			break;
		}
		last_tab_index = index;
	}

	/** A user logged in on another screen: the mine tab shows him. */
	public void refreshUserCenter() {
		mHost.setCurrentTabByTag("mine");
	}

	/** The user changed: his clubs, topics and replies are read again at the next login. */
	public void refreshAttention() {
		DataCache.isChangeUser = true;
	}

	/** The settings screen closed: nothing here follows its settings. */
	public void onSettingsClosed() {
	}

	/** The user logged out on the settings screen: the session ends and the mine tab shows its logged-out page. */
	public void onLoggedOut() {
		DataCache.isLogin = false;
		DataCache.user = null;
		DataCache.isChangeUser = true;
		// Only a user looking at the mine tab is moved; other tabs stay as they are.
		if ("mine".equals(mHost.getCurrentTabTag()))
			mHost.setCurrentTabByTag("minefirst");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				// A null data Intent or missing extras throws, and the catch drops it, so the tab
				// stays unchanged.
				if (data.getExtras().getInt("GOSCREEN") == 3) {
					mHost.setCurrentTabByTag("mine");
				}

			}
		} catch (Exception ex) {
			ex.toString();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores the menu highlight to the last index passed to ChangeScreen.
		menuToolBar.setOnSelected(last_tab_index);
		MobclickAgent.onResume(this);

		try {
			// Broadcasts for action "com.calbedor.club" are delivered on mHandler's thread; a
			// failure to register is only logged.
			registerReceiver(receiver, new IntentFilter("com.calbedor.club"),
					null, mHandler);// 广播接收
		} catch (Exception e) {
			Log.e("MainonResume", e.toString());
		}
		// The badge follows DataCache.replyCount, which CountTask sets, so returning to this
		// screen keeps it in step with the last count.
		if (!DataCache.replyCount.equals("0")){
			menuToolBar.setIsShowCount(true);
		}else {
			menuToolBar.setIsShowCount(false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.e("MainonOnDestroy", e.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true and is consumed, not only back; a held back key (repeat count
		// above 0) opens no second dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("退出程序")
					.setMessage("确定要退出吗?").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Views are removed first so the animation runs on the emptied
									// host; the 500 ms timer outlasts the 300 ms animation before
									// finish and exit.
									mHost.removeAllViews();//移除组
									mHost.startAnimation(new TVOffAnimation());//设置移除动画
									Timer timer1 = new Timer();
									timer1.schedule(new TimerTask() {

										@Override
										public void run() {
											finish();
											System.exit(0);

										}

									}, 500);
								}
							}).setNegativeButton("取消", null).show();
		}
		// 返回true，不再传递按键事件
		return true;
	}

	// 结束退出动画
	public class TVOffAnimation extends Animation {

		private int halfWidth, halfHeight;

		// 初始化
		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			// Runs once the view size is known; the halves are the pivot so the view shrinks
			// toward its centre, and fill-after keeps the final flattened frame.
			super.initialize(width, height, parentWidth, parentHeight);
			this.setDuration(300);
			setFillAfter(true);
			halfWidth = width / 2;
			halfHeight = height / 2;
			this.setInterpolator(new AccelerateDecelerateInterpolator());//先加速后减速
		}
        //执行动画
		@Override
		protected void applyTransformation(float ratio, Transformation t) {
			final Matrix matrix = t.getMatrix();
			// Below 0.8 the view widens and flattens: at 0.4 the x scale is 1+0.625*0.4=1.25 and
			// the y scale is 1-0.4/0.8+0.01=0.51. From 0.8 on the height stays at 0.001 and the
			// width shrinks to zero: at 0.9 the x scale is 0.1.
			if (ratio < 0.8) {
				float offsety = 0.8f;
				float offsetx = 0.625f;
				matrix.preScale(1 + offsetx * ratio,
						1 - ratio / offsety + 0.01f, halfWidth,
						halfHeight);
			} else
				matrix.preScale(1 * (1 - ratio), 0.001f, halfWidth, halfHeight);
		} 
	}

	/**
	 * 回复数量获取
	 * 
	 */
	class CountTask extends AsyncTask<String, Void, String> {

		private String param;// 返回参数

		/**
		 * Stays "0" when LaunchCount throws, which hides the badge in onPostExecute.
		 */
		private String replyCount = "0";// 回复数
		
		/**
		 * Starts empty, so a failed fetch leaves onPostExecute with no dialogs to show.
		 */
		private ArrayList<AlertEntity> alertList=new ArrayList<AlertEntity>();
		
		private Map<String,String> localMap=new HashMap<String,String>();
		
		private RemindDB remindDB=new RemindDB(MainActivity.this);

		@Override
		public void onPreExecute() {
			// Fetched on the UI thread before doInBackground uses the static field.
			dataHelper = SystemFramework.getInstance().getClubDataMgr();
			super.onPreExecute();

		}

		/**
		 * 启动获取回复数量接口
		 */
		@Override
		public String doInBackground(String... params) {
			param = params[0];
			try {
				// The last feed time defaults to "0" when it has never been stored.
				String feedString= SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohomeclub", Context.MODE_PRIVATE).getString("feedtime", "0");
				replyCount = dataHelper.LaunchCount(PhoneHelper.getIMEI(),feedString);
				
				AlertRequest alertRequest=new AlertRequest();
				alertList=alertRequest.getAlert();
				localMap=remindDB.selectAll(1);
				

				// Deletes any stored reminder choice whose sign the server no longer sends. If
				// LaunchCount or getAlert throws, this step is skipped and nothing is deleted.
				ArrayList<String> list=new ArrayList<String>();
				for (int i=0;i<alertList.size();i++)
					list.add(alertList.get(i).getSign());
				for (Map.Entry<String, String> entry : localMap.entrySet()) { 
					if (list.indexOf(entry.getKey())==-1) 
						remindDB.del(entry.getKey(), 1);
				}

				
			} catch (MgrException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}

			// The reply count and alerts reach onPostExecute through fields, not through this
			// return value.
			return param;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			

			//数量大于0显示，否则隐藏
			DataCache.replyCount=replyCount;
			// Shows the badge for any count other than exactly "0".
			if (!replyCount.equals("0")){
				menuToolBar.setIsShowCount(true);
			}else {
				menuToolBar.setIsShowCount(false);
			}
			
			for (final AlertEntity alertEntity:alertList){
				// Alerts the user marked "noremind" on an earlier launch are skipped.
				if (localMap.containsKey(alertEntity.getSign()) && localMap.get(alertEntity.getSign()).equals("noremind"))
					continue;
				// Each dialog waits getDelayMinite()*1000 ms, e.g. 3 gives 3000 ms, counted from
				// this post.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final Dialog alertDialog = new Dialog(MainActivity.this,R.style.Theme_CustomDialogNoTitleFullScreen);
						alertDialog.setContentView(R.layout.alertdialog);
						TextView tvtitle=(TextView)alertDialog.findViewById(R.id.tvtitle);
						TextView tvmsg=(TextView)alertDialog.findViewById(R.id.tvmsg);
						LinearLayout btnlayout=(LinearLayout)alertDialog.findViewById(R.id.btnlayout);
						
						tvtitle.setText(alertEntity.getTitle());
						tvmsg.setText(alertEntity.getMessage());
						for (final AlertEntity.BtnEntity btnEntity:alertEntity.getBtnList()){
							final Button btn = new Button(MainActivity.this);
							btn.setText(btnEntity.getBtntitle());
							btn.setTextSize(15);
							btn.setGravity(Gravity.CENTER);
							// A weight of 1 on each button makes the buttons share the row's width
							// equally.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,1);
							btn.setLayoutParams(lp);
							btnlayout.addView(btn);
							// A non-empty openurl is opened with ACTION_VIEW by whatever app
							// handles the URI.
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//处理按钮事件
									if (!btnEntity.getOpenurl().equals("")){
										Uri apkUri = Uri.parse(btnEntity.getOpenurl());
										Intent returnIt = new Intent(Intent.ACTION_VIEW,apkUri);
										startActivity(returnIt);
									}
									// A non-empty backurl is requested on a new thread so the UI
									// thread does no network work, and failures are only logged.
									// Choosing the "noremind" action stores the alert's sign under
									// type 1, so later launches skip it.
									if (!btnEntity.getBackurl().equals("")){
										new Thread(){
											@Override
											public void run(){
												try {
													ApiHelper.getInstance().getURL(btnEntity.getBackurl(),false);
												} catch (Exception e) {
													Log.v("backurl",btnEntity.getBackurl()+e.toString());
												}												
											}
										}.start();
									}
									//如果不再弹出，保管起来
									if (btnEntity.getAction().equals("noremind"))
										remindDB.add(alertEntity.getSign(), btnEntity.getAction(), 1);
									alertDialog.dismiss();
								}
								
							});
						}
						
						alertDialog.show();
						
 					}
					
				}, alertEntity.getDelayMinite()*1000);
					
			}
			
		}
	}

}
