/*
 * Shows a friend's profile header above a paged list of the topics that friend published. initView
 * reads the friend from the launching intent, inflates the profile header into the topic list and
 * wires the adapter and click handlers. loadData fetches the first topic page and the profile
 * through the API client, and refreshUi then binds them, so loadData must finish before refreshUi
 * because bindUserInfo reads userInfo. Pull-to-refresh and paging go through refresh with
 * onPageLoaded and loadMore with appendNextPage, which pass results to each other through fields
 * on the list view (items, currentPage, loadedCount, totalCount). applyTheme recolours every view
 * for theme mode 0 or 1 on each resume.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.listener.DataLoader2;
import com.calbedor.club.util.Logger;
import com.calbedor.club.widget.MyFriendPublishTopicListView;
import com.calbedor.club.widget.MyFriendPublishTopicPullView;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as the click listener for the back and send-message buttons, and as the DataLoader2 that
 * the topic list view is given in initView through setDataLoader(this, 0, pullView).
 */
public class MyFriendInfoActivity extends BaseActivity implements
		View.OnClickListener, DataLoader2 {
	public final String logTag = "MyFriendActivity";

	private LinearLayout rootLayout;
	private RelativeLayout topBar;
	private TextView titleView;
	private ImageButton backButton;

	private RelativeLayout loginContainer;
	private RelativeLayout infoContainer;
	private LinearLayout headerContainer;
	private RelativeLayout hintContainer;
	private ImageView headImage;
	private TextView nameText;
	private ImageView genderImage;
	private ImageView authImage;
	private Button sendMsgButton;
	private TextView scoreText;
	private TextView authorityText;
	private TextView registerTimeText;
	private TextView registerLocationText;
	private TextView publishTopicText;
	/**
	 * userInfo is the full profile fetched in loadData and used only for display, while friend
	 * comes from the intent and supplies the user id for every fetch and the extras for the
	 * message screen.
	 */
	private UserInfo userInfo;
	private UserInfo friend;
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;
	private ImageView line4;
	private ImageView vline1;
	private ImageView vline2;
	private ImageView vline3;
	private TextView labelText1;
	private TextView labelText2;
	private TextView labelText3;
	private TextView labelText4;

	private MyFriendPublishTopicPullView pullView;
	private MyFriendPublishTopicListView listView;
	public String topicTag = "MyPublishTopic";

	Context context;

	private ApiClient forumApi;

	private Intent launchIntent;
	private Resources resources;

	/**
	 * topicPage holds the list that loadData appends to and that refreshUi and the item click
	 * handler read; fetchedPage only keeps the last raw response from whichever fetch ran most
	 * recently.
	 */
	private PageResult<TopicEntity> topicPage = new PageResult<TopicEntity>();
	private PageResult<TopicEntity> fetchedPage = new PageResult<TopicEntity>();

	TopicListAdapter adapter;

	@Override
	public void initView() {
		// The "friend" extra must be present, because every API call and the send-message intent
		// dereference friend.
		friend = (UserInfo) getIntent().getSerializableExtra("friend");
		context = this;
		resources = getResources();
		forumApi = SystemFramework.getInstance().getApiClient();

		rootLayout = (LinearLayout) findViewById(R.id.linearlayout);

		topBar = (RelativeLayout) findViewById(R.id.top);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.myfriendinfo_btn_back);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated with no parent and then added to the list, so the profile scrolls
		// together with the topics.
		View header = inflater.inflate(R.layout.myfriend_info_header, null);
		headerContainer = (LinearLayout) header.findViewById(R.id.linearlayout);
		infoContainer = (RelativeLayout) header
				.findViewById(R.id.myfriendinfo_rlayout);
		hintContainer = (RelativeLayout) header
				.findViewById(R.id.myfriendinfo_rlayout_hint2);
		loginContainer = (RelativeLayout) header
				.findViewById(R.id.myfriendinfo_rlayout_login);
		headImage = (ImageView) header.findViewById(R.id.myfriendinfo_iv_head);
		genderImage = (ImageView) header
				.findViewById(R.id.myfriendinfo_iv_gender);
		nameText = (TextView) header.findViewById(R.id.myfriendinfo_tv_name);
		authImage = (ImageView) header.findViewById(R.id.myfriendinfo_iv_auth);
		sendMsgButton = (Button) header
				.findViewById(R.id.myfriendinfo_btn_sendmsg);
		scoreText = (TextView) header.findViewById(R.id.myfriendinfo_tv_score);
		authorityText = (TextView) header
				.findViewById(R.id.myfriendinfo_tv_authority);
		registerTimeText = (TextView) header
				.findViewById(R.id.myfriendinfo_tv_registertime);
		registerLocationText = (TextView) header
				.findViewById(R.id.myfriendinfo_tv_registerlocation);
		publishTopicText = (TextView) header
				.findViewById(R.id.myfriendsinfo_publishtopic);

		line1 = (ImageView) header.findViewById(R.id.line1);
		line2 = (ImageView) header.findViewById(R.id.line2);
		line3 = (ImageView) header.findViewById(R.id.line3);
		line4 = (ImageView) header.findViewById(R.id.line4);
		vline1 = (ImageView) header.findViewById(R.id.vline1);
		vline2 = (ImageView) header.findViewById(R.id.vline2);
		vline3 = (ImageView) header.findViewById(R.id.vline3);
		labelText1 = (TextView) header.findViewById(R.id.tv1);
		labelText2 = (TextView) header.findViewById(R.id.tv2);
		labelText3 = (TextView) header.findViewById(R.id.tv3);
		labelText4 = (TextView) header.findViewById(R.id.tv4);

		pullView = (MyFriendPublishTopicPullView) this
				.findViewById(R.id.myfriendpublish_pullview);
		listView = (MyFriendPublishTopicListView) this
				.findViewById(R.id.myfriendpublish_list);
		// The 0 and the pull view are passed to the list view as they stand; from here the list
		// view calls back into refresh, loadMore and the page callbacks below.
		listView.setDataLoader(this, 0, pullView);

		// The header is added before setAdapter is called, which older platform versions require
		// for list headers.
		listView.addHeaderView(header);
		// The send button appears only when the stored login flag is true (default false); GONE
		// also removes its space from the header.
		boolean isLogin = PrefsUtil.getBoolean(context, "autohomeclub",
				"isLogin", false);
		if (isLogin) {
			sendMsgButton.setVisibility(View.VISIBLE);
			sendMsgButton.setText("发私信");
		} else {
			sendMsgButton.setVisibility(View.GONE);
			sendMsgButton.setText("");
		}

		sendMsgButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		adapter = new TopicListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.myfriend_info);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the views follow the current BaseActivity.themeMode each time
		// the screen comes back to the front.
		applyTheme();

		// Writes 1 to the shared AppState.activityState; onStop writes 2 and finish writes 3.
		AppState.activityState = 1;
		Logger.log(MyFriendInfoActivity.class, logTag + "->OnResume()");

		// Paired with MobclickAgent.onPause in onPause so the analytics session covers only the
		// time this screen is in the foreground.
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
		Logger.log(MyFriendInfoActivity.class, logTag + "->OnStop()");

		super.onStop();
	}

	@Override
	public void finish() {
		AppState.activityState = 3;
		Logger.log(MyFriendInfoActivity.class, logTag + "->finish()");

		super.finish();
	}

	/**
	 * Mode 0 uses the day drawables and colours and mode 1 the night ones; for any other value
	 * neither branch runs and only the trailing list and adapter refresh happens.
	 */
	private void applyTheme() {
		if (BaseActivity.themeMode == 0) {
			rootLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			infoContainer.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			hintContainer.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			headerContainer.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			pullView.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			listView.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			topBar.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.public_bg_blue_day));
			titleView.setTextColor(this.getResources().getColor(
					R.color.color_FFFFFF));
			backButton.setImageDrawable(resources
					.getDrawable(R.drawable.day_public_btn_back));
			loginContainer.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));

			line1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			line2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			line3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_979A9C));
			line4.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_979A9C));
			vline1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			vline2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			vline3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_999999));
			labelText1.setTextColor(resources.getColor(R.color.color_BBBBBB));
			labelText2.setTextColor(resources.getColor(R.color.color_BBBBBB));
			labelText3.setTextColor(resources.getColor(R.color.color_BBBBBB));
			labelText4.setTextColor(resources.getColor(R.color.color_BBBBBB));

			nameText.setTextColor(resources.getColor(R.color.color_555555));
			scoreText.setTextColor(resources.getColor(R.color.color_555555));
			authorityText
					.setTextColor(resources.getColor(R.color.color_555555));
			registerTimeText.setTextColor(resources
					.getColor(R.color.color_555555));
			registerLocationText.setTextColor(resources
					.getColor(R.color.color_555555));
			publishTopicText.setTextColor(resources
					.getColor(R.color.color_555555));
		} else if (BaseActivity.themeMode == 1) {
			rootLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			infoContainer.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			hintContainer.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			headerContainer.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			pullView.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			listView.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			topBar.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.drawable_0A4D80));
			titleView.setTextColor(this.getResources().getColor(
					R.color.color_C8C9CA));
			backButton.setImageDrawable(resources
					.getDrawable(R.drawable.night_public_btn_back));
			loginContainer.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));

			line1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_313131));
			line2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_313131));
			line3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_323232));
			line4.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_323232));
			vline1.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			vline2.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			vline3.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			labelText1.setTextColor(resources.getColor(R.color.color_5D5D5D));
			labelText2.setTextColor(resources.getColor(R.color.color_5D5D5D));
			labelText3.setTextColor(resources.getColor(R.color.color_5D5D5D));
			labelText4.setTextColor(resources.getColor(R.color.color_5D5D5D));

			nameText.setTextColor(resources.getColor(R.color.color_909090));
			scoreText.setTextColor(resources.getColor(R.color.color_909090));
			authorityText
					.setTextColor(resources.getColor(R.color.color_909090));
			registerTimeText.setTextColor(resources
					.getColor(R.color.color_909090));
			registerLocationText.setTextColor(resources
					.getColor(R.color.color_909090));
			publishTopicText.setTextColor(resources
					.getColor(R.color.color_909090));
		}

		// These run for every mode, so the pull view and list view restyle themselves and the
		// adapter redraws its rows in the current theme.
		pullView.updateBackground();
		listView.applyTheme();

		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载数据
	 * 
	 * @throws ApiException
	 */
	@Override
	public void loadData() throws ApiException {
		// Requests page 1 with 10 topics; an ApiException propagates to the caller, and because
		// topics are fetched first, a failure there leaves userInfo unset.
		fetchedPage = forumApi.getUserTopics(friend.getUserId(), 1,
				10, true, true);
		// Items are appended rather than replacing the list, while totalCount takes the server's
		// count of all the friend's topics, not just this page.
		topicPage.items.addAll(fetchedPage.items);
		topicPage.totalCount = fetchedPage.totalCount;

		userInfo = forumApi.getUserInfo(friend.getUserId(), true,
				true);
	}

	/**
	 * 刷新UI
	 */
	@Override
	public void refreshUi() {
		// Binds the profile first, then shows the topic total in the header label and hands
		// topicPage.items to the adapter.
		bindUserInfo();
		publishTopicText.setText("帖子(" + topicPage.totalCount + ")");
		adapter.setList(topicPage.items);
		adapter.notifyDataSetChanged();

		// totalCount here is the server's topic count, and the next statement turns it into pages:
		// 23 topics with pageSize 10 give 23 % 10 = 3, so 2 + 1 = 3 pages, while 20 give exactly 2
		// and 0 give 0.
		listView.loadedCount = topicPage.totalCount;
		// number of pages, rounded up
		listView.totalCount = topicPage.totalCount
				% listView.pageSize == 0 ? topicPage.totalCount
				/ listView.pageSize : topicPage.totalCount
				/ listView.pageSize + 1;
		listView.updateFooter();
		listView.refresh();
	}

	/**
	 * Needs userInfo already fetched by loadData; gender and auth status are matched against the
	 * string "1", and any other value takes the else branch.
	 */
	public void bindUserInfo() {
		if (BaseActivity.themeMode == 0) {
			// The default head is set as the background, and imageLoader draws the image from
			// getHeadUrl over it.
			headImage
					.setBackgroundResource(R.drawable.day_public_default_head);
		} else {
			headImage
					.setBackgroundResource(R.drawable.night_public_default_head);
		}
		imageLoader.displayImage(userInfo.getHeadUrl(), headImage);

		// Mode 0 uses the day drawables; every other mode, not just 1, uses the night ones here.
		if (BaseActivity.themeMode == 0) {
			if (userInfo.getGender().equals("1")) {
				genderImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nan));
			} else {
				genderImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nv));
			}
			authImage.setImageDrawable(getResources().getDrawable(
					R.drawable.day_icon_auth));
			nameText.setTextColor(resources.getColor(R.color.color_333333));
			sendMsgButton.setTextColor(resources.getColor(R.color.color_9A9A9A));
			sendMsgButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.my_icon_send_private_message));
		} else {
			if (userInfo.getGender().equals("1")) {
				genderImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.night_nan));
			} else {
				genderImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.night_nv));
			}
			authImage.setImageDrawable(getResources().getDrawable(
					R.drawable.night_icon_auth));
			nameText.setTextColor(resources.getColor(R.color.color_999999));
			sendMsgButton.setTextColor(resources.getColor(R.color.color_606060));
			sendMsgButton
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_my_icon_send_private_message));
		}

		nameText.setText(userInfo.getUserName());

		if (userInfo.getAuthStatus().equals("1")) {
			authImage.setVisibility(View.VISIBLE);
		} else {
			authImage.setVisibility(View.GONE);
		}

		scoreText.setText(userInfo.getScore());
		authorityText.setText(userInfo.getAuthority());
		registerTimeText.setText(userInfo.getRegisterTime());
		// The location label is the province and city joined by one space.
		registerLocationText.setText(userInfo.getProvince() + " "
				+ userInfo.getCity());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit animation as the back button; the method returns false
		// for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_exit_left_right);
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.myfriendinfo_btn_back: {
			finish();

			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_exit_left_right);

			break;
		}
		case R.id.myfriendinfo_btn_sendmsg: {

			// Records the send-message click as an analytics event before opening the conversation
			// screen.
			MobclickAgent.onEvent(context, "fashixin_click");

			Intent intent = new Intent();
			intent.setClass(context, MessageSessionActivity.class);
			// The conversation screen gets the friend's id and name from the intent extra rather
			// than from the fetched userInfo.
			intent.putExtra("otherid", friend.getUserId());
			intent.putExtra("othername",  friend.getUserName());

			startActivity(intent);
		}
		}
	}

	@Override
	public void onScrollEvent(AbsListView view) {

	}

	/**
	 * Reloads page 1 with the list view's page size and stores the items and counts on the list
	 * view without touching the adapter; onPageLoaded copies listView.items into the adapter
	 * afterwards.
	 */
	@Override
	public void refresh(MyFriendPublishTopicListView listView) {

		if (listView != null && listView.adapter != null) {
			// currentPage is reset to 1 before the request, so later loadMore calls count onward
			// from the first page.
			listView.currentPage = 1;

			try {
				fetchedPage = forumApi
						.getUserTopics(friend.getUserId(),
								listView.currentPage, listView.pageSize, true,
								true);
				listView.items = fetchedPage.items;

				listView.loadedCount = fetchedPage.totalCount;
				// Same rounded-up page count as refreshUi, e.g. 11 topics with pageSize 10 give 1
				// + 1 = 2 pages.
				listView.totalCount = fetchedPage.totalCount
						% listView.pageSize == 0 ? fetchedPage.totalCount
						/ listView.pageSize : fetchedPage.totalCount
						/ listView.pageSize + 1;
			} catch (ApiException e) {
				// A failed request goes to handleException, and listView.items and the counts keep
				// their previous values.
				handleException(e);
			}
		}
	}

	@Override
	public void onPageLoaded(MyFriendPublishTopicListView listView) {
		// Replaces the adapter's whole list with listView.items, so a refresh shows only the newly
		// fetched first page.
		if (listView.items != null && listView.items.size() >= 0) {
			// The adapter is cast to ArrayListAdapter to reach its items list.
			ArrayListAdapter adapter = (ArrayListAdapter) listView.adapter;
			if (adapter.mList != null) {
				adapter.mList.clear();
				adapter.mList.addAll(listView.items);
				listView.adapter.notifyDataSetChanged();
				listView.updateFooter();
			}
			// The header label shows loadedCount, which refresh set to the server's total topic
			// count.
			publishTopicText.setText("帖子(" + listView.loadedCount + ")");
		}
	}

	@Override
	public void loadMore(MyFriendPublishTopicListView listView) {
		// Requests the page after currentPage without changing currentPage itself, and leaves the
		// new page in listView.items for appendNextPage.
		if (listView != null && listView.adapter != null) {

			try {
				fetchedPage = forumApi
						.getUserTopics(friend.getUserId(),
								listView.currentPage + 1,
								listView.pageSize, true, true);
				listView.items = fetchedPage.items;

			} catch (ApiException e) {
				handleException(e);
			}

		}
	}

	@Override
	public void appendNextPage(MyFriendPublishTopicListView listView) {
		// An empty or missing page changes nothing; otherwise the page is appended after the rows
		// already shown.
		if (listView.items != null && listView.items.size() > 0) {
			ArrayListAdapter adapter = (ArrayListAdapter) listView.adapter;
			adapter.mList.addAll(listView.items);
			listView.adapter.notifyDataSetChanged();
			listView.updateFooter();
		}
	}

	/**
	 * 列表单击事件处理
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Rows before startTopicIndex + 1 belong to the header and are ignored, as are the footer
		// and positions past the adapter's count; e.g. with startTopicIndex 0, position 1 maps to
		// topic 0 and position 0 is the profile header.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (view == listView.footerView
					|| position < listView.startTopicIndex + 1
					|| position - (listView.startTopicIndex + 1) >= listView.adapter
							.getCount()) {
				return;
			}

			// The topic is read from topicPage.items, the list filled by loadData, not from the
			// adapter's own list.
			TopicEntity info = topicPage.items.get(position
					- (listView.startTopicIndex + 1));
			Intent intent = new Intent();
			intent.setClass(context, TopicActivity.class);
			Bundle b = new Bundle();

			b.putSerializable("topicinfo", info);
			intent.putExtras(b);
			// "pos" is the raw list position, header offset included, not the topic index used
			// above.
			intent.putExtra("pos", position);
			context.startActivity(intent);
		}
	};

}
