/*
 * Shows a message conversation with one other user, whose id and name arrive as the "otherid" and
 * "othername" intent extras. loadData fetches the first page of 20 messages into sessionData, and
 * updateView hands that list to the adapter and hides the spinner. After that the list view drives
 * paging through the MessageSessionDataSource callbacks. refresh and loadMore store the fetched
 * page in listView.items, and onRefreshFinished and onLoadMoreFinished copy it into the adapter,
 * with null items marking a failed fetch. Sending runs in MessageSendTask behind a loading dialog;
 * on success it reloads the list and clears the input box.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.adapter.MessageSessionAdapter;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.callback.MessageSessionDataSource;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.MessageItem2;
import com.calbedor.club.model.PublishResult;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.util.Logger;
import com.calbedor.club.widget.LoadingDialog;
import com.calbedor.club.widget.MessageSessionListView;
import com.calbedor.club.widget.MessageSessionPullView;
import com.devspark.appmsg.AppMsg;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as its own click listener for the title bar and send row, and as the paging data source for
 * its list view.
 */
public class MessageSessionActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MessageSessionDataSource<MessageSessionListView> {

	private RelativeLayout rootLayout;
	private RelativeLayout topLayout;

	private ImageButton backButton;
	private TextView titleView;

	private RelativeLayout sendLayout;
	private ImageView sendLine;
	EditText sendEditText;
	private Button sendButton;

	private ProgressBar loadingBar;
	private MessageSessionPullView pullView;
	private MessageSessionListView listView;
	MessageSessionAdapter adapter;

	private UserDb database;
	private UserInfo userInfo;
	private ApiClient service;

	private String otherId;
	private String otherName;

	public final String tag = "MessageSessionActivity";

	/**
	 * Holds the messages gathered by loadData and shown by updateView; paging after that works
	 * through the adapter's list instead.
	 */
	private PageResult<MessageItem2> sessionData = new PageResult<MessageItem2>();
	/**
	 * The most recent server response from loadData, refresh or loadMore; each call overwrites it.
	 */
	private PageResult<MessageItem2> fetchedData = new PageResult<MessageItem2>();
	
	private Resources resources;
	Context context;
	/**
	 * Null until initViews runs; the long-press listener writes copied message text into it.
	 */
	ClipboardManager clipboard = null;
	InputMethodManager inputMethodManager;
	private boolean isLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.message_session);
	}

	@Override
	public void initViews() {
		super.initViews();
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		context = MessageSessionActivity.this;
		resources = getResources();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// database must exist before loadPreferences runs, because that method reads the user
		// record from it.
		database = new UserDb(context);
		// Fills userInfo, whose user id every later fetch and send uses.
		loadPreferences();
		otherId = this.getIntent().getStringExtra("otherid");
		otherName = this.getIntent().getStringExtra("othername");
		service = SystemFramework.getInstance().getApiClient();

		rootLayout = (RelativeLayout) findViewById(R.id.relativelayout);
		topLayout = (RelativeLayout) findViewById(R.id.top);

		backButton = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(otherName);
		backButton.setOnClickListener(this);
		sendLayout = (RelativeLayout) findViewById(R.id.send_layout);

		sendLine = (ImageView) findViewById(R.id.send_line);
		sendEditText = (EditText) findViewById(R.id.send_edittext);
		sendEditText.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		pullView = (MessageSessionPullView) findViewById(R.id.msg_session_pullview);
		listView = (MessageSessionListView) findViewById(R.id.msg_session_list);
		loadingBar = (ProgressBar) findViewById(R.id.msg_session_poploading);
		loadingBar.setVisibility(View.VISIBLE);

		// Registers this activity as the list's data source, so the list calls back into refresh,
		// loadMore and their Finished methods.
		listView.bindDataSource(this, 0, pullView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this.longClickListener);
		listView.setOnScrollListener(new SessionScrollListener(this));
		// imageLoader comes from BaseActivity; the adapter is attached only after the data source
		// and listeners are in place.
		adapter = new MessageSessionAdapter((Activity) context, imageLoader);
		listView.setAdapter(adapter);

	}

	/**
	 * 主题
	 */
	private void applyTheme() {
		// themeMode 0 picks the day drawables and 1 the night ones. Any other value changes no
		// colors but still refreshes the pull view, list and adapter below.
		if (themeMode == 0) {
			rootLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));

			topLayout.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.public_bg_blue_day));
			titleView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
			backButton.setImageDrawable(resources.getDrawable(R.drawable.day_public_btn_back));
			sendLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_FFFFFF));

			sendEditText.setBackgroundDrawable(resources.getDrawable(R.drawable.day_send_msg));
			sendEditText.setTextColor(resources.getColor(R.color.color_000000));
			sendButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_btn_bg_selector));
			sendLine.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_999999));
		}

		else if (themeMode == 1) {
			rootLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));

			topLayout.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.drawable_0A4D80));
			titleView.setTextColor(getResources().getColor(R.color.color_C8C9CA));
			backButton.setImageDrawable(resources.getDrawable(R.drawable.night_public_btn_back));

			sendEditText.setBackgroundDrawable(resources.getDrawable(R.drawable.night_send_msg));
			sendEditText.setTextColor(resources.getColor(R.color.color_FFFFFF));

			sendButton.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_btn_bg_selector));
			sendLine.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			sendLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_1A1A1A));
		}

		pullView.updateTheme();
		listView.updateBackground();
		// Redraws rows that were already built, so they pick up the new theme.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the login flag and user record on each resume, so fetches and sends after
		// returning use the current database record.
		this.loadPreferences();
		this.applyTheme();
		// messageSessionState is 1 while this screen is in front, 2 after onPause and 3 once
		// finish is called.
		AppState.messageSessionState = 1;
		Logger.log(MessageSessionActivity.class, "MessageSessionActivity->OnResume()");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(MessageSessionActivity.class, "MessageSessionActivity->onPause()");
		AppState.messageSessionState = 2;
		MobclickAgent.onPause(context);
	}

	@Override
	public void onStop() {
		Logger.log(MessageSessionActivity.class, "MessageSessionActivity->OnStop()");
		super.onStop();
	}

	@Override
	public void finish() {
		AppState.messageSessionState = 3;
		Logger.log(MessageSessionActivity.class, "MessageSessionActivity->finish()");
		super.finish();
	}

	@Override
	public void loadData() throws ApiException {
		// Asks for page 1 with 20 per page. A null response or null item list leaves sessionData
		// unchanged.
		fetchedData = service.getSessionMessages(otherId, this.userInfo.getUserId(), 1, 20, false, false);
		if (fetchedData != null && fetchedData.items != null) {
			sessionData.items.addAll(fetchedData.items);
			sessionData.totalCount = fetchedData.totalCount;
		}
	}

	@Override
	public void updateView() {
		super.updateView();
		listView.unreadCount = sessionData.totalCount;
		// Turns the message count into a page count by rounding up. For example, 45 messages at 20
		// per page gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages; 40 gives exactly 2, and 0 gives 0.
		listView.totalCount = sessionData.totalCount % listView.pageSize == 0 ? sessionData.totalCount
				/ listView.pageSize : sessionData.totalCount / listView.pageSize + 1;
		adapter.setList(sessionData.items);
		listView.onLoadFinished();
		listView.refresh();
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Receives its four parameters in this order: sender user id, other user id, other user name,
	 * message text.
	 */
	private class MessageSendTask extends AsyncTask<String, Integer, PublishResult> {

		@Override
		protected PublishResult doInBackground(String... arg0) {
			return this.sendMessage(arg0);
		}

		@Override
		protected void onPostExecute(PublishResult result) {
			this.handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(context).show("正在发送消息,请稍后...");
		}

		protected PublishResult sendMessage(String... arg0) {
			PublishResult resultData = null;
			try {
				// An ApiException is printed and the task returns null, which handleResult treats
				// as a failure with nothing to show.
				resultData = service.sendMessage(arg0[0], arg0[1], arg0[2], arg0[3]);
			} catch (ApiException e1) {
				e1.printStackTrace();
			}

			return resultData;
		}

		protected void handleResult(PublishResult result) {
			// Called from onPostExecute, so it runs on the UI thread and can touch the dialog and
			// views.
			super.onPostExecute(result);
			LoadingDialog.getInstance(context).dismiss();
			// sending failed with an exception, nothing to show
			if (result == null) {
				return;
			}
			// Status 0 counts as success. Any other status shows the server's message text in a
			// sticky notice and keeps the typed text.
			if (result.getStatus() == 0) {
				listView.refresh();
				sendEditText.setText("");
			} else {
				showMessage(result.getMessage());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view) {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.send_edittext:
			MobclickAgent.onEvent(context, "xiaoxi_shixin_duihua_textbox_click");
			break;
		case R.id.send_btn:
			// Only an empty string is held back; text made only of spaces is still sent.
			if (sendEditText.getText() != null && !"".equals(sendEditText.getText().toString())) {
				// Each tap builds a new task, because an AsyncTask instance can be executed only
				// once.
				new MessageSendTask().execute(userInfo.getUserId(), otherId, otherName, sendEditText
						.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(MessageSessionListView listView) {
		if (listView == null || listView.adapter == null) {
			return;
		}

		// A refresh always starts again from page 1 and replaces the list; the page is handed over
		// through listView.items for onRefreshFinished to apply.
		listView.currentPage = 1;
		try {
			fetchedData = service.getSessionMessages(otherId, userInfo.getUserId(), listView.currentPage,
					listView.pageSize, true, true);
			listView.items = fetchedData.items;
			listView.unreadCount = fetchedData.totalCount;
			// Uses the same round-up page count as updateView.
			listView.totalCount = fetchedData.totalCount % listView.pageSize == 0 ? fetchedData.totalCount
					/ listView.pageSize : fetchedData.totalCount / listView.pageSize + 1;
		} catch (ApiException e) {
			// Null items tell onRefreshFinished to skip the update after a failed refresh.
			listView.items = null;
			handleException(e);
		}
	}

	@Override
	public void onRefreshFinished(MessageSessionListView listView) {
		if (listView.items == null) {
			return;
		}
		// The cast assumes the list's adapter is an ArrayListAdapter. Any other adapter type
		// throws ClassCastException.
		ArrayListAdapter messageAdapter = (ArrayListAdapter) listView.adapter;
		// Clears the adapter's list before adding the refreshed page, so rows from earlier pages
		// are dropped.
		messageAdapter.mList.clear();
		messageAdapter.mList.addAll(listView.items);
		listView.adapter.notifyDataSetChanged();
		listView.onLoadFinished();
	}

	@Override
	public void loadMore(MessageSessionListView listView) {
		if (listView == null || listView.adapter == null) {
			return;
		}
		try {
			// Requests the page after currentPage; this method does not advance currentPage
			// itself.
			fetchedData = service.getSessionMessages(otherId, userInfo.getUserId(), listView.currentPage + 1,
					listView.pageSize, true, true);
			listView.items = fetchedData.items;
			listView.unreadCount = fetchedData.totalCount;
			listView.totalCount = fetchedData.totalCount % listView.pageSize == 0 ? fetchedData.totalCount
					/ listView.pageSize : fetchedData.totalCount / listView.pageSize + 1;
		} catch (ApiException e) {
			// Null items make onLoadMoreFinished skip the update.
			listView.items = null;
			e.printStackTrace();
			handleException(e);
		}
	}

	@Override
	public void onLoadMoreFinished(MessageSessionListView listView) {
		if (listView.items == null) {
			return;
		}
		// An empty page adds nothing and does not call onLoadFinished.
		if (listView.items.size() > 0) {
			ArrayListAdapter messageAdapter = (ArrayListAdapter) listView.adapter;
			messageAdapter.mList.addAll(listView.items);
			listView.adapter.notifyDataSetChanged();
			listView.onLoadFinished();
		}
	}

	private void showMessage(String strMessage) {
		// The notice stays up for 3000 ms on a transparent background, using the sticky layout.
		AppMsg.Style config = new AppMsg.Style(3000, R.color.transparent);

		AppMsg stickyToast = AppMsg.makeText((Activity) context, strMessage, config, R.layout.sticky);

		RelativeLayout stickyLayout = (RelativeLayout) stickyToast.getView().findViewById(
				R.id.sticky_layout);

		ImageView stickyIVArrow = (ImageView) stickyToast.getView().findViewById(R.id.sticky_iv_arrow);
		stickyToast.show();

	}

	/**
	 * 加载配置信息
	 */
	private void loadPreferences() {
		// Falls back to false when the flag has never been stored.
		isLogin = PrefsUtil.getBoolean(context, "autohomeclub", "isLogin", false);
		userInfo = database.getUserInfo();
	}

	/**
	 * 会话框对消息长按点击监听
	 */
	AdapterView.OnItemLongClickListener longClickListener = new SessionLongClickListener(this);

	/** A long press on a message copies its text. */
	private static class SessionLongClickListener implements AdapterView.OnItemLongClickListener {
		private final MessageSessionActivity activity;

		SessionLongClickListener(MessageSessionActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long press is consumed only when the row holds a MessageItem2. Any other row
			// returns false, so the press is not consumed.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof MessageItem2)
				activity.clipboard.setText(((MessageItem2) item).getContent());
			return item instanceof MessageItem2;
		}
	}

	/** Tells the activity of scroll state changes and passes the scrolling on to the list, which pages by it. */
	private static class SessionScrollListener implements AbsListView.OnScrollListener {
		private final MessageSessionActivity activity;

		SessionScrollListener(MessageSessionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Passes on only the view; the scroll state value is not forwarded.
			activity.onScrollStateChanged(view);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			activity.listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
