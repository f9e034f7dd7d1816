/*
 * Provides a search box widget that switches between club search and topic search, shows a
 * per-mode history of past searches, and lists matching results. Each text change starts a
 * background LoaderThread that queries the club data manager from SystemFramework, parks the
 * answer in a temp field and then posts a message to the main-thread handler. The handler copies
 * the temp data into the lists bound to the adapters and switches which ListView is shown. Topic
 * results are paged twenty at a time through a clickable footer that runs MoreDataTask. Tapping a
 * result saves the typed text into a comma-joined history string in SharedPreferences before
 * opening the club or topic screen. setActivity must be called after construction and before any
 * results arrive, since it creates the adapters.
 */
package com.calbedor.club.CommCtrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.ListAdapter.SearchSuggestAdapter;
import com.calbedor.club.ListAdapter.SearchTopicAdapter;
import com.calbedor.club.ListAdapter.SearchTopicHistoryAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.TopicActivity;
import com.calbedor.club.ui.TopicListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchRelativeLayout extends RelativeLayout implements
		View.OnTouchListener, AdapterView.OnItemClickListener {

	public EditText editText;
	private ListView clubListView;
	private ListView topicListView;
	private Context mContext;
	/**
	 * Message codes for the handler; 0 and 1 also serve as LoaderThread states, and 2 means fresh
	 * search results are waiting in the temp fields.
	 */
	protected final int RESULT_LIST_VISIBLE = 0;
	protected final int RESULT_LIST_INVISIBLE = 1;
	protected final int DATABAND = 2;
	private SearchSuggestAdapter clubAdapter;
	private SearchTopicAdapter topicAdapter;
	private String searchKey;
	/**
	 * 0 is club search and 1 is topic search; the loader thread and the handler both read it to
	 * pick the list and the history file.
	 */
	private int searchType = 0;
	private ListView historyListView;
	private LayoutInflater mInflater;
	private SearchTopicHistoryAdapter searchTopicHistoryAdapter;
	private Activity mActivity;
	/**
	 * Paging state for topic search: currentPage starts at 1 and is reset to 1 for each new query,
	 * while totalPage is derived from totalNum in the handler.
	 */
	private int PAGE_SIZE = 20;
	private int totalPage = 0;
	private int currentPage = 1;
	private int totalNum = 0;
	private RelativeLayout footView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private LinearLayout typeLayout;
	private ImageView clubline;
	private ImageView topicline;
	private Button btclub;
	private Button bttopic;
	private ArrayList<ClubEntity> clubDataList = new ArrayList<ClubEntity>();
	/**
	 * Bound to clubAdapter in setActivity; only the handler refills it, on the main thread, from
	 * tempClubSearchResult, which the loader thread replaces.
	 */
	private ArrayList<ClubEntity> clubSearchResult = new ArrayList<ClubEntity>();
	private ArrayList<ClubEntity> tempClubSearchResult = new ArrayList<ClubEntity>();
	private ArrayList<TopicEntity> topicDataList = new ArrayList<TopicEntity>();
	/**
	 * Holds the last topic page fetched off the main thread: its resourceList and the Total hit
	 * count used for paging.
	 */
	private ListDataResult<TopicEntity> tempTopicDataList = new ListDataResult<TopicEntity>();
	/**
	 * History entries for the current mode, newest first, bound to the history adapter.
	 */
	private ArrayList<String> searchlist = new ArrayList<String>();

	public SearchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Creates the three adapters and binds them to the list fields, so that later code only has to
	 * refill those lists and call notifyDataSetChanged. It must run before any search result or
	 * item click, since both use the adapters.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
		clubAdapter = new SearchSuggestAdapter(mActivity);
		clubListView.setAdapter(clubAdapter);
		clubAdapter.setList(clubSearchResult);
		topicAdapter = new SearchTopicAdapter(mActivity);
		topicListView.setAdapter(topicAdapter);
		topicAdapter.setList(topicDataList);
		searchTopicHistoryAdapter = new SearchTopicHistoryAdapter(mActivity);
		historyListView.setAdapter(searchTopicHistoryAdapter);
		searchTopicHistoryAdapter.setList(searchlist);
	}

	/**
	 * Returns the trimmed text; saveSearchhistory stores the untrimmed text instead.
	 */
	public String getEditText() {
		return editText.getText().toString().trim();
	}

	public void setEditText(String text) {
		editText.setText(text);
	}

	public EditText getEditTextObj() {
		return editText;
	}

	public void setEditTextOnTouchListener(OnTouchListener listener) {
		editText.setOnTouchListener(listener);
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.search_group, this);
		editText = (EditText) findViewById(R.id.searchedit);
		clubListView = (ListView) findViewById(R.id.suggestion_list);
		topicListView = (ListView) findViewById(R.id.topic_list);
		typeLayout = (LinearLayout) findViewById(R.id.typelayout);
		btclub = (Button) findViewById(R.id.clubbt);
		bttopic = (Button) findViewById(R.id.topicbt);
		clubline = (ImageView) findViewById(R.id.club_line);
		topicline = (ImageView) findViewById(R.id.topic_line);

		mInflater = LayoutInflater.from(getContext());
		// The footer is added here, before setActivity sets an adapter on topicListView, because
		// older Android versions require footers to be added before setAdapter.
		footView = (RelativeLayout) mInflater
				.inflate(R.layout.f_item_list, null);
		footerProgress = (ProgressBar) footView.findViewById(R.id.floading);
		footerText = (TextView) footView.findViewById(R.id.loadstate);
		footerProgress.setVisibility(View.INVISIBLE);
		footerText.setVisibility(View.VISIBLE);
		topicListView.addFooterView(footView);
		footView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Disabling the footer blocks repeated loads while a page is in flight; setIsEnd
				// enables it again only when more pages remain.
				footView.setEnabled(false);
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setText("正在加载...");
				new MoreDataTask().execute();
			}
		});

		historyListView = (ListView) findViewById(R.id.history_list);
		final View headerView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.search_history_header, null);
		// The header cannot be selected but still takes position 0, so onItemClick reads history
		// entries at position minus one.
		historyListView.addHeaderView(headerView, null, false);
		historyListView.setOnItemClickListener(this);

		MyWatcher watcher = new MyWatcher();
		editText.addTextChangedListener(watcher);

		clubListView.setOnItemClickListener(this);
		clubListView.setVisibility(View.GONE);
		topicListView.setOnItemClickListener(this);
		btclub.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchType = 0;
				loadHistoryData(0);
				// Clearing the text fires MyWatcher with an empty key, which posts
				// RESULT_LIST_INVISIBLE and reloads the club history once more.
				editText.setText("");
				clubListView.setVisibility(View.GONE);
				topicListView.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
				clubline.setVisibility(View.VISIBLE);
				topicline.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
			}
		});
		bttopic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchType = 1;
				loadHistoryData(1);
				// As with the club button, clearing the text makes MyWatcher post
				// RESULT_LIST_INVISIBLE, which shows the topic history again.
				editText.setText("");
				clubListView.setVisibility(View.GONE);
				topicListView.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
				clubline.setVisibility(View.GONE);
				topicline.setVisibility(View.VISIBLE);
				// The footer is shown only in topic mode, because paging exists only for topic
				// results.
				footView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * clears the club data list
	 */
	public void loadData() {

		clubDataList.clear();
	}

	/**
	 * Reads the comma-joined history for the mode and adds it in reverse order, so a stored
	 * "a,b,c" becomes c, b, a with the newest first. A type other than 0 or 1, or no saved string,
	 * leaves the list empty.
	 */
	private void loadHistoryData(int type) {
		searchlist.clear();
		String s = "";
		SharedPreferences searchLog = null;
		switch (type) {
		case 0:
			searchLog = mContext.getSharedPreferences("clubsearchlog",
					Context.MODE_PRIVATE);
			s = searchLog.getString("searchName", "");
			break;
		case 1:
			searchLog = mContext.getSharedPreferences("topicsearchlog",
					Context.MODE_PRIVATE);
			s = searchLog.getString("searchName", "");
			break;
		}
		if (!s.equals("")) {
			String[] search = s.split(",");
			for (int i = 0; i < search.length; ++i) {
				searchlist.add(search[search.length - 1 - i]);
			}
		}
		if (searchTopicHistoryAdapter != null) {
			searchTopicHistoryAdapter.notifyDataSetChanged();
		}
	}

	public void hideSuggestionList() {
		clubListView.setVisibility(View.GONE);
		topicListView.setVisibility(View.GONE);
		historyListView.setVisibility(View.GONE);
		typeLayout.setVisibility(View.GONE);
	}

	public void showSuggestionList() {
		// Always resets to club mode and its history and shows the type tabs, then forces the soft
		// keyboard up for the search box.
		searchType = 0;// 默认搜车系
		loadHistoryData(0);
		clubListView.setVisibility(View.GONE);
		historyListView.setVisibility(View.VISIBLE);
		topicListView.setVisibility(View.GONE);
		footView.setVisibility(View.GONE);
		clubline.setVisibility(View.VISIBLE);
		topicline.setVisibility(View.GONE);
		typeLayout.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_LIST_VISIBLE:
				showSuggestionList();
				break;
			// Posted when the text becomes empty: hides the result list for the current mode and
			// shows its history again.
			case RESULT_LIST_INVISIBLE:
				if (searchType==1) {
					topicListView.setVisibility(View.GONE);
					historyListView.setVisibility(View.VISIBLE);
					loadHistoryData(1);
				}else if(searchType==0){
					clubListView.setVisibility(View.GONE);
					topicListView.setVisibility(View.GONE);
					historyListView.setVisibility(View.VISIBLE);
					loadHistoryData(0);
				}
				break;

			case DATABAND:
				// If the user cleared the box while the search was running, the results are
				// dropped and the history view set by RESULT_LIST_INVISIBLE stays in place.
				if (editText.getText().length() == 0)
					break;
				if (searchType == 0) {
					historyListView.setVisibility(View.GONE);
					clubListView.setVisibility(View.VISIBLE);
					clubSearchResult.clear();
					// The copy happens on the main thread, so the adapter's list only changes on
					// the thread where the UI reads it.
					clubSearchResult.addAll(tempClubSearchResult);
					if (clubAdapter != null)
						clubAdapter.notifyDataSetChanged();
				} else if (searchType == 1) {
					historyListView.setVisibility(View.GONE);
					topicListView.setVisibility(View.VISIBLE);
					topicDataList.clear();
					topicDataList.addAll(tempTopicDataList.resourceList);
					topicAdapter.notifyDataSetChanged();
					// Scrolls back to the top, since a new query replaces the previous results.
					topicListView.setSelection(0);
					totalNum = tempTopicDataList.Total;
					// Rounds the page count up: a Total of 45 gives 45 / 20 + 1 = 3 pages, 40
					// gives exactly 2, and 0 gives 0.
					totalPage = ((totalNum % PAGE_SIZE == 0) ? totalNum
							/ PAGE_SIZE : (totalNum / PAGE_SIZE + 1));
					setIsEnd();
				}
				break;
			default:
				break;
			}
		}
	};

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		Intent intent = new Intent();
		// arg3 is the row id; the range checks keep getItem inside the adapter. The id is turned
		// into an int by way of its string form.
		if (arg0.getId() == clubListView.getId()
				&& arg3 < clubAdapter.getCount() && clubAdapter.getCount() > 0
				&& arg3 > -1) {
			ClubEntity club = (ClubEntity) clubAdapter.getItem(Integer
					.parseInt(arg3 + ""));
			// History is saved from the current box text just before leaving, so only searches
			// that led to a tap are recorded.
			saveSearchhistory("clubsearchlog");
			intent.putExtra("clubinfo", club);
			intent.setClass(mContext, TopicListActivity.class);
			mContext.startActivity(intent);
		} else if (arg0.getId() == topicListView.getId()
				&& arg3 < topicAdapter.getCount() && topicAdapter.getCount() > 0
				&& arg3 > -1) {
			saveSearchhistory("topicsearchlog");
			TopicEntity topicEntity = (TopicEntity) topicAdapter
					.getItem(Integer.parseInt(arg3 + ""));
			intent.putExtra("topicinfo", topicEntity);
			intent.putExtra("fromHistory", true);
			intent.putExtra("refferTopicKey", "帖子列表");
			intent.setClass(mContext, TopicActivity.class);
			mContext.startActivity(intent);
		} else if (arg0.getId() == historyListView.getId()
				&& arg3 < searchTopicHistoryAdapter.getCount()
				&& searchTopicHistoryAdapter.getCount() > 0 && arg3 > -1) {
			// Position 0 is the header row and does nothing. Setting the text fires MyWatcher,
			// which runs a new search for the chosen entry in the current mode.
			if (position != 0) {
				String s = (String) searchTopicHistoryAdapter
						.getItem(position - 1);
				editText.setText(s);
				historyListView.setVisibility(View.GONE);
				if (searchType == 1) {
					topicListView.setVisibility(View.VISIBLE);
				} else {
					clubListView.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private class MoreDataTask extends AsyncTask<String, Void, String> {
		public void onPreExecute() {
			// The page number is advanced on the main thread before the fetch and rolled back in
			// doInBackground if the request throws, so a failed load asks for the same page next
			// time.
			currentPage++;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			tempTopicDataList = new ListDataResult<TopicEntity>();
			try {
				tempTopicDataList = SystemFramework.getInstance()
						.getClubDataMgr()
						.SearchTopicList(searchKey, currentPage, PAGE_SIZE);
			} catch (MgrException e) {
				currentPage--;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(String dtype) {
			super.onPostExecute(dtype);
			// If the request threw, tempTopicDataList keeps the empty list set above, so nothing
			// is appended.
			topicDataList.addAll(tempTopicDataList.resourceList);
			topicAdapter.notifyDataSetChanged();
			footerProgress.setVisibility(View.GONE);
			setIsEnd();
		}

	}

	/**
	 * Picks the footer text from the paging state. With totalPage 3, pages 1 and 2 show the
	 * load-more prompt and keep the footer clickable. Page 3 shows the total count and disables
	 * the footer. Zero pages shows the no-results message.
	 */
	private void setIsEnd() {
		footerProgress.setVisibility(View.GONE);
		if (totalPage > 1 && currentPage < totalPage) {
			footerText.setText("点击查看更多");
			footView.setEnabled(true);
		} else if (totalPage == 1 || currentPage == totalPage) {
			footerText.setText("共" + totalNum + "条信息");
			footView.setEnabled(false);
		} else if (totalPage == 0) {
			footerText.setText("没有查找到相关信息");
			footView.setEnabled(false);
		}
	}

	/**
	 * 把当前搜索内容存入搜索记录
	 * 
	 * @param recordListName 存放搜索记录的SharedPreferences文件名
	 */
	public void saveSearchhistory(String recordListName) {
		String searchContent = editText.getText().toString();
		SharedPreferences searchLog = mContext.getSharedPreferences(
				recordListName, Context.MODE_PRIVATE);
		// The history is one comma-joined string under the key searchName, with the oldest entry
		// first.
		String s = searchLog.getString("searchName", "");
		// On the first save the content is stored as it is, even when it is empty.
		if (s == null || s.equals("")) {
			SharedPreferences.Editor editor = searchLog.edit();
			editor.putString("searchName", searchContent);
			editor.commit();
		} else {
			String[] search = s.split(",");
			int flag = 0;
			// An entry that is already present is neither moved nor stored again.
			for (int i = 0; i < search.length; i++) {
				if (search[i].equals(searchContent)) {
					flag = 1;
					break;
				}
			}
			if (flag == 0) {
				// 添加
				if (search.length < 20) {
					StringBuffer sb = new StringBuffer();
					if (!searchContent.equals("")) {
						sb.append(s + "," + searchContent);
						SharedPreferences.Editor editor = searchLog.edit();
						// Clearing wipes every key in this preferences file before the new string
						// is written back; searchName is the only key this code reads.
						editor.clear().commit();
						editor.putString("searchName", sb.toString());
						editor.commit();
					}
				}
				// 替换
				else {
					StringBuffer sb = new StringBuffer();
					if (!searchContent.equals("")) {
						// At 20 or more entries the oldest entry is dropped and the new one
						// appended: a0 to a19 plus x becomes a1 to a19 followed by x.
						for (int i = 0; i < search.length - 1; i++) {
							sb.append(search[i + 1] + ",");
						}
						sb.append(searchContent);
						SharedPreferences.Editor editor = searchLog.edit();
						editor.clear().commit();
						editor.putString("searchName", sb.toString());
						editor.commit();
					}
				}
			}
		}
	}

	private class MyWatcher implements TextWatcher {

		public MyWatcher() {
		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The raw, untrimmed text becomes the key that LoaderThread and MoreDataTask search
			// for.
			searchKey = editText.getText().toString();
			// Keeps the cursor at the end of the text.
			editText.setSelection(searchKey.length());
			if (searchKey.length() > 0) {
				// A new thread starts on every change, so several searches can run at once, and
				// each one posts its own message when it finishes.
				Thread thread = new Thread(new LoaderThread(RESULT_LIST_VISIBLE));
				thread.start();
			} else {
				Thread thread = new Thread(new LoaderThread(
						RESULT_LIST_INVISIBLE));
				thread.start();
			}
		}

	}

	/**
	 * Used as a Runnable: the state chooses either a search that ends by posting DATABAND or a
	 * plain RESULT_LIST_INVISIBLE post.
	 */
	private class LoaderThread extends Thread {
		private int listState;

		public LoaderThread(int state) {
			listState = state;
		}

		public void run() {
			// 搜索结果先存入临时列表，再通知界面刷新
			switch (listState) {
			case RESULT_LIST_VISIBLE:
				if (searchType == 0) {
					// Results are collected in a local list and replace tempClubSearchResult in
					// one assignment, so the handler never copies a half-filled list; any
					// exception leaves the result empty.
					ArrayList<ClubEntity> result = new ArrayList<ClubEntity>();
					try {
						if (!searchKey.equals("")) {
							result.addAll(SystemFramework
									.getInstance().getClubDataMgr()
									.SearchClubList(searchKey));
						}
						// Logs an analytics event with the search key through the Umeng
						// MobclickAgent.
						MobclickAgent.onEvent(mContext, "clubSelect",searchKey);
					} catch (Exception e) {
					}
					tempClubSearchResult = result;
				} else if (searchType == 1) {
					if (!searchKey.equals("")) {
						try {
							// A new query always starts again from page 1; on MgrException,
							// tempTopicDataList stays the empty result created just before the
							// call.
							currentPage = 1;
							tempTopicDataList = new ListDataResult<TopicEntity>();

							tempTopicDataList = SystemFramework.getInstance()
									.getClubDataMgr()
									.SearchTopicList(searchKey, currentPage,
											PAGE_SIZE);
						} catch (MgrException e) {
							e.printStackTrace();
						}
					}
				}
				// Sent in both modes, even when the key is empty or the request failed; the
				// handler then shows whatever the temp fields hold.
				handler.sendEmptyMessage(DATABAND);
				break;
			case RESULT_LIST_INVISIBLE:
				handler.sendEmptyMessage(RESULT_LIST_INVISIBLE);
				break;
			}
		}
	};

	public interface SearchListener {
		
		public void search();
		
	}

}
