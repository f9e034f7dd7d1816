/*
 * Shows the signed-in user's friends as letter-grouped sections in a pull-to-refresh list, with a
 * side letter bar that jumps to a group and briefly shows that letter in a floating overlay.
 * Friend groups are fetched through the shared API client into friendGroups, then updateFriendList
 * flattens them into friendItems and rebuilds the section and friend adapters, the letter bar and
 * the title count. A pull refresh runs reloadListData, and reloadComplete then rebuilds the list
 * only if groups came back. The overlay is added to the window in initViews and removed in
 * onDestroy, and a handler hides it after each letter change.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.CommCtrls.AFListView3;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.MyFriendsLetterListView;
import com.calbedor.club.CommCtrls.PinnedHeaderAFListView;
import com.calbedor.club.CommCtrls.PullView;
import com.calbedor.club.Interface.IRefeshListData3;
import com.calbedor.club.adapter.FriendListAdapter;
import com.calbedor.club.adapter.SectionAdapter;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.db.FriendDbHelper;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyFriendsActivity extends BaseActivity implements View.OnClickListener,
		IRefeshListData3 {

	private String tag = "MyFriendsActivity";

	Context context;
	Resources resources;

	WindowManager windowManager;

	Intent intent = new Intent();

	private RelativeLayout rootLayout;
	private RelativeLayout topBar;

	private ImageButton backButton;
	private TextView titleView;

	// 俱乐部好友浮动字母条
	private MyFriendsLetterListView letterListView;
	// 选中字母时弹出的浮动提示
	private TextView overlayView;
	private Handler handler;
	/**
	 * Posted after each letter change and removed before reposting, so only the latest pending
	 * hide runs.
	 */
	private HideOverlayTask hideOverlayTask;

	SectionAdapter sectionAdapter;
	// 好友数据接口
	private ApiClient friendsLoader;
	// 我的好友列表
	private PinnedHeaderAFListView friendListView;
	private FriendListAdapter friendAdapter = new FriendListAdapter(
			MyFriendsActivity.this, imageLoader);
	// 拉到顶部进行刷新的列表框
	private PullView pullView;

	// 保存数据库数据，即缓存数据
	private FriendDbHelper friendDbHelper;
	private UserDb userDao;

	/**
	 * Maps group keys, whose first character serves as the jump letter, to that group's friends.
	 * The whole map is replaced on each load or reload, and its iteration order sets both the list
	 * row order and the offsets in getSectionPosition.
	 */
	private Map<String, List> friendGroups = new HashMap<String, List>();
	/**
	 * Flat list of every friend across all groups, cleared and refilled on each rebuild; its size
	 * drives the title count and the letter bar's visibility.
	 */
	private ArrayList<UserInfo> friendItems = new ArrayList<UserInfo>();

	// 当前用户状态
	private boolean isLoggedIn = false;
	private UserInfo userSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.myfriends);

	}

	@Override
	public void initViews() {

		context = MyFriendsActivity.this;
		resources = getResources();

		// The loader must exist before loadLoginState and before any loadData call, since fetching
		// needs both it and the current user.
		friendsLoader = SystemFramework.getInstance().getApiClient();

		friendDbHelper = FriendDbHelper.getInstance(context);
		userDao = new UserDb(context);
		loadLoginState();

		rootLayout = (RelativeLayout) findViewById(R.id.relativelayout);
		topBar = (RelativeLayout) findViewById(R.id.top);

		backButton = (ImageButton) findViewById(R.id.myfriends_btn_back);
		titleView = (TextView) findViewById(R.id.myfriends_title);

		backButton.setOnClickListener(this);

		pullView = (PullView) findViewById(R.id.myfriends_pullview);

		friendListView = (PinnedHeaderAFListView) findViewById(R.id.myfriends_listview);

		letterListView = (MyFriendsLetterListView) findViewById(R.id.myfriends_letterlist);
		letterListView.setOnLetterChangedListener(new LetterSelectHandler());
 
		friendListView.showFooterView(false);
		friendListView.setAutoLoadMoreEnabled(false);
		friendListView.setOnItemClickListener(itemClickListener);
		// Registers this activity as the refresh callback, so a pull on pullView leads to
		// reloadListData and reloadComplete.
		friendListView.setRefeshListListener(this, 0, pullView);

		sectionAdapter = new SectionAdapter(MyFriendsActivity.this);

		// 右侧字母监听事件
		handler = new Handler();
		hideOverlayTask = new HideOverlayTask();

		// Runs last because addOverlay fills overlayView, which the letter handler and the hide
		// task both use.
		addOverlay();
	}

	/**
	 * 初始化用户信息
	 */
	private void loadLoginState() {
		// Reads the login flag from preferences, defaulting to false, and the stored user whose id
		// the friend requests use.
		isLoggedIn = PrefsUtil.getBoolean(context, "autohomeclub",
				"isLogin", false);
		this.userSession = userDao.getUserInfo();
	}

	/**
	 * 应用日间/夜间模式
	 */
	private void applyTheme() {

		// Mode 0 applies the day palette and mode 1 the night palette; any other value leaves
		// backgrounds unchanged but still refreshes the pull view and both adapters.
		if (themeMode == 0) {
			rootLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			topBar.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.public_bg_blue_day));
			titleView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
			backButton
					.setImageDrawable(resources
							.getDrawable(R.drawable.day_public_btn_back));
		} else if (themeMode == 1) {
			rootLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			topBar.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.drawable_0A4D80));
			titleView.setTextColor(getResources().getColor(R.color.color_C8C9CA));
			backButton
					.setImageDrawable(resources
							.getDrawable(R.drawable.night_public_btn_back));
		}
		pullView.updateTheme();
		sectionAdapter.notifyDataSetChanged();
		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化好友列表
	 */
	@Override
	public void loadData() throws ApiException {

		// loadData and reloadListData call getFriendGroups with different last two flags; the user
		// is read before the load starts and again on every resume.
		friendGroups = friendsLoader.getFriendGroups(userSession.getUserId(), 1, 1, false,
				false);
	}

	@Override
	public void refreshUi() {

		updateFriendList();
		friendListView.completeRefresh(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the user on every resume, so a later reload asks for the friends of whoever is
		// signed in now.
		loadLoginState();
		applyTheme();

		// Resume sets 1, stop sets 2 and finish sets 3 in the shared activity state.
		AppState.activityState = 1;

		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public void onStop() {
		AppState.activityState = 2;
		super.onStop();
	}

	@Override
	public void finish() {
		AppState.activityState = 3;
		super.finish();
	}

	/**
	 * 选择组头部对应的条目位置
	 */
	private int getSectionPosition(String sign, Map<String, List> testFiles) {

		boolean finded = false;

		int position = 0;
		// Walks groups in the same map order that updateFriendList used to lay out rows.
		Iterator iterator = testFiles.entrySet().iterator();
		while (iterator.hasNext()) {

			Map.Entry entry = (Map.Entry) iterator.next();
			if (sign.equals(((String) entry.getKey()).substring(0, 1))) {
				finded = true;
				break;
			}

			// Each earlier group takes one header row plus one row per friend. With groups A of 3
			// and B of 2, letter B gives 0 + 3 + 1 = 4.
			position += ((List) entry.getValue()).size() + 1;
		}

		// A letter with no matching group falls back to the top row.
		return finded ? position : 0;
	}

	/**
	 * 给 按住字母浮动窗口 添加 窗口装饰元素层
	 */
	private void addOverlay() {

		overlayView = (TextView) LayoutInflater.from(MyFriendsActivity.this)
				.inflate(R.layout.overlay, null);
		overlayView.setVisibility(View.INVISIBLE);

		// The overlay window is not focusable or touchable, so touches still reach the list
		// underneath, and it wraps its content over a translucent pixel format.
		WindowManager.LayoutParams windowManagerLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayView, windowManagerLayoutParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay that addOverlay attached, so it does not outlive the activity.
		windowManager.removeView(overlayView);
	}

	/**
	 * 刷新好友分组列表和标题中的好友数量
	 */
	private void updateFriendList() {

		List<Pair<String, Integer>> sectionList = new ArrayList<Pair<String, Integer>>();
		ArrayList<String> sectionNameList = new ArrayList<String>();

		friendItems.clear();

		for (Map.Entry<String, List> entry : friendGroups.entrySet()) {
			friendItems
					.addAll((ArrayList<UserInfo>) entry.getValue());
			// Each group adds its key and friend count, so the section adapter can put a header
			// row before that group's friends.
			sectionAdapter.addSection((String) entry.getKey(),
					((ArrayList<UserInfo>) entry.getValue()).size());
			sectionList.add(new Pair<String, Integer>(
					(String) entry.getKey(), ((ArrayList<UserInfo>) entry
							.getValue()).size()));

			// Several keys may share a first character, so each letter is added to the bar only
			// once.
			String sign = entry.getKey().substring(0, 1);

			if (!sectionNameList.contains(sign)) {
				sectionNameList.add(sign);
			}
		}

		friendAdapter.setList(friendItems);
		sectionAdapter.setContentAdapter(friendAdapter);
		sectionAdapter.sections = sectionList;
		
		// The adapter and pinned header are set again on every rebuild, not just once, so the list
		// shows the newly built sections.
		friendListView.setAdapter(sectionAdapter);
		friendListView.setPinnedHeaderView(LayoutInflater.from(MyFriendsActivity.this).inflate(
				R.layout.group_list_header, friendListView, false));
		letterListView.setItems(sectionNameList);

		titleView.setText("我的好友(" + friendItems.size() + ")");
		// Hides the letter bar for short lists: 6 friends hides it, 7 shows it.
		if (friendItems.size() < 7) {
			letterListView.setVisibility(View.GONE);
		} else {
			letterListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 主动刷新列表适配器
	 */
	public void refreshAdapters() {

		sectionAdapter.notifyDataSetChanged();
		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * View元素点击事件的触发
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myfriends_btn_back:
			finish();
			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_exit_left_right);
			break;

		}
	}

	/**
	 * ListView条目点击事件的触发
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 字母行不是好友, 不打开
			Object item = parent.getItemAtPosition(position);
			// Section header rows are not UserInfo objects, so taps on them are ignored.
			if (item instanceof UserInfo) {
				Intent intent = new Intent(context, MyFriendInfoActivity.class);
				// Passes the whole tapped UserInfo to the detail screen under the key "friend".
				intent.putExtra("friend", (UserInfo) item);
				startActivity(intent);
			}
		}
	};

	/**
	 * 手机物理键返回点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same exit animation as the on-screen back button; every
		// key returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_exit_left_right);
		}
		return false;
	}

	@Override
	public void beginListData(AFListView3 listView) {
		if (listView != null) {
			if (listView.headerView == null) {

			}
		}
	}

	@Override
	public void refeshListData(AFListView3 listView) {
		if (listView != null) {
			if (listView.headerView == null) {

			}
		}
	}

	@Override
	public void refeshListUI(AFListView3 listView) {
	}

	/**
	 * 刷新时重新获取好友数据
	 */
	@Override
	public void reloadListData(AFListView3 listView) {
		try {
			// Runs as the refresh step; on ApiException the trace is printed and friendGroups
			// keeps its earlier value.
			friendGroups = friendsLoader.getFriendGroups(
					userSession.getUserId(), 1, 1, true, true);
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reloadComplete(AFListView3 listView) {

		// A null or empty result leaves the current list on screen instead of clearing it.
		if (friendGroups != null) {
			if (friendGroups.size() > 0) {
				updateFriendList();
			}
		}
	}

	/**
	 * ListView中字母切换的触发事件
	 */
	private class LetterSelectHandler implements
			MyFriendsLetterListView.OnLetterChangedListener {
		/**
		 * 字母切换显示触发事件
		 */
		@Override
		public void onLetterChanged(String letter) {

			// Scrolls to the first row of the first group whose key starts with the chosen letter.
			int position = getSectionPosition(letter, friendGroups);
			friendListView.setSelection(position);
			// Takes the first character of the item at the target row, which for a matched group
			// is its header.
			overlayView.setText(sectionAdapter.getItem(position).toString()
					.substring(0, 1));

			overlayView.setVisibility(View.VISIBLE);
			handler.removeCallbacks(hideOverlayTask);
			// Each new letter restarts the 1500 ms timer, so the overlay stays up until 1.5
			// seconds after the last change.
			handler.postDelayed(hideOverlayTask, 1500);
		}

	}

	/**
	 * 用来在1500毫秒后隐藏字母浮动窗口
	 */
	private class HideOverlayTask implements Runnable {

		@Override
		public void run() {
			// Uses GONE, while the overlay starts out INVISIBLE; onLetterChanged sets it back to
			// VISIBLE either way.
			overlayView.setVisibility(View.GONE);
		}
	}

}
