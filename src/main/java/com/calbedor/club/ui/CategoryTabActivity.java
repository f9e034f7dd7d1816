/*
 * Activity that shows four pages in a ViewFlipper: saved favorites in an expandable list backed by
 * a local history database, series clubs and area clubs as sectioned lists each with a letter
 * index sidebar, and theme clubs as a plain list. The calls must run in order: FillStaticUIData
 * finds views, creates the database helper, overlay and store adapter and wires listeners;
 * LoadData fills the club maps and favorites; FillUI binds adapters and starts a background update
 * task. seriesClubMap and areaMap are shared by the bind methods, the letter-index lookup and
 * pull-to-refresh. reloadListData fetches fresh lists and reloadComplete rebinds them.
 * searchBarVisible swaps the tab area and the search bar.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calbedor.club.CommCtrls.AFListView3;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.MyFriendsLetterListView;
import com.calbedor.club.CommCtrls.PinnedHeaderAFListView;
import com.calbedor.club.CommCtrls.PullView;
import com.calbedor.club.CommCtrls.SearchRelativeLayout;
import com.calbedor.club.Interface.IRefeshListData3;
import com.calbedor.club.ListAdapter.AreaClubAdapter;
import com.calbedor.club.ListAdapter.AreaClubMainAdapter;
import com.calbedor.club.ListAdapter.ClubAdapter;
import com.calbedor.club.ListAdapter.SeriesClubAdapter;
import com.calbedor.club.ListAdapter.SeriesClubMainAdapter;
import com.calbedor.club.ListAdapter.StoreExpandAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.MyApplication;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.ClubDataMgr;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.model.TopicEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onClick handles the tab and search buttons, onItemClick opens a club's topic list, and the
 * IRefeshListData3 callbacks drive pull-to-refresh for the three club lists.
 */
public class CategoryTabActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,IRefeshListData3 {
	private ExpandableListView storeListView;
	private MyFriendsLetterListView letterListView1;
	private MyFriendsLetterListView letterListView2;
	private Button btnSeries, btnArea, btnTheme,btnStore;
	private PinnedHeaderAFListView seriesClubView;
	private PullView seriesClubPullView;
	private PinnedHeaderAFListView areaClubView;
	private PullView areaClubPullView;
	private AFListView3 themeClubView;
	private PullView themeClubPullView;
	private SearchRelativeLayout searchLayout;
	private TextView btnClearText,overlay;
	private ClubAdapter themeAdapter;
	private OverlayThread overlayThread;
	private ViewFlipper clubflipper;
	private RelativeLayout flipperLayout,mainLayout,search_layout,Loadinglayout;
	private SeriesClubMainAdapter seriesClubMainAdapter;
	private AreaClubMainAdapter areaClubMainAdapter;
	private StoreExpandAdapter storeAdapter;	
	private Handler handler;
	private ClubDataMgr dataHelper;
	/**
	 * Favorite group titles; index 0 holds forums and index 1 holds topics, matching the childMap
	 * keys and the switch in onChildClick.
	 */
	private ArrayList<String> groupDataList = new ArrayList<String>();// 列组
	/**
	 * Maps a favorite group index to its history rows. It is cleared and refilled in place and
	 * never reassigned, so the object passed to storeAdapter.setChildMap stays the one being
	 * updated.
	 */
	private Map<Integer, ArrayList<HistoryEntity>> childMap = new HashMap<Integer, ArrayList<HistoryEntity>>();
	/**
	 * The first onResume only clears this flag; later ones reload favorites when the favorites
	 * page is showing.
	 */
	private boolean isfirst = true;// 第一次刷新
	private ListDataResult<ClubEntity> themeList;//主题俱乐部
	private SeriesClubAdapter seriesClubAdapter = new SeriesClubAdapter(this);
	/**
	 * Section key to its club list. The raw List values are cast to ArrayList<ClubEntity> when
	 * bound, and the first character of each key is its index letter.
	 */
	private Map<String, List> seriesClubMap = new HashMap<String, List>();
	/**
	 * Flattened clubs of all series sections in map iteration order; cleared and refilled on every
	 * bind.
	 */
	private ArrayList<ClubEntity> seriesClubDataList=new ArrayList<ClubEntity>();
	private AreaClubAdapter areaClubAdapter= new AreaClubAdapter(this);
	private Map<String, List> areaMap = new HashMap<String, List>();
	private ArrayList<ClubEntity> areaClubDataList=new ArrayList<ClubEntity>();
	/**
	 * Holds a theme refresh result from reloadListData until reloadComplete copies it into
	 * themeAdapter.
	 */
	ListDataResult<ClubEntity> themeList_Temp;//用于主题俱乐部刷新
	private HistoryDb db;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// dataHelper is fetched before the layout is set, so every later step can load club data.
		super.onCreate(savedInstanceState);
		dataHelper = SystemFramework.getInstance().getClubDataMgr();
		super.setContentView(R.layout.category);
	}

	@Override
	public void FillStaticUIData() {
		// The history database serves LoadData, onResume, the store tab and long-press delete.
		db = new HistoryDb(this);
		mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		searchLayout = (SearchRelativeLayout) findViewById(R.id.searchbar);
		searchLayout.setActivity(this);
		flipperLayout = (RelativeLayout) findViewById(R.id.flipperLayout);
		clubflipper = (ViewFlipper) findViewById(R.id.clubflipper);
		Loadinglayout=(RelativeLayout)findViewById(R.id.loadinglayout);

		// 车系俱乐部
		seriesClubView = (PinnedHeaderAFListView) findViewById(R.id.seriesClubView);
		seriesClubPullView = (PullView) findViewById(R.id.seriesClubPullView);
		// The club lists are loaded in one go (reloadListData sets totalPage to 1), so no paging
		// footer is shown.
		seriesClubView.setShowFooterListSize(false);
		seriesClubView.showFooterView(false);

		// 地区俱乐部
		areaClubPullView = (PullView) findViewById(R.id.areaClubPullView);
		areaClubView = (PinnedHeaderAFListView) findViewById(R.id.areaClubView);
		areaClubView.setShowFooterListSize(false);
		areaClubView.showFooterView(false);

		// 主题俱乐部
		themeClubPullView = (PullView) findViewById(R.id.themeClubPullView);
		themeClubView = (AFListView3) findViewById(R.id.themeClubView);
		themeClubView.setShowFooterListSize(false);
		themeClubView.showFooterView(false);

		// 收藏
		storeListView = (ExpandableListView) findViewById(R.id.storelistview);
		// Stays hidden until FillUI attaches storeAdapter and shows it.
		storeListView.setVisibility(View.GONE);

		// 为ExpandableListView的子目录添加监听事件
		storeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// groupPosition follows groupDataList: group 0 builds a ClubEntity and opens
				// TopicListActivity, group 1 builds a TopicEntity and opens TopicActivity with
				// fromHistory set. Any other group only consumes the click.
				HistoryEntity history = (HistoryEntity) storeAdapter.getChild(
						groupPosition, childPosition);
				Intent intent = new Intent();

				switch (groupPosition) {
				case 0:
					ClubEntity club = new ClubEntity();
					club.setId(history.getId());
					club.setBbsId(history.getBbsId());
					club.setBbsType(history.getBbsType());
					club.setBbsName(history.getTitle());
					intent.putExtra("clubinfo", club);
					intent.putExtra("refferClubListKey", "收藏论坛列表");
					intent.setClass(CategoryTabActivity.this,
							TopicListActivity.class);
					startActivity(intent);
					break;
				case 1:
					TopicEntity topic = new TopicEntity();
					topic.setBbsId(history.getBbsId());
					topic.setBbsType(history.getBbsType());
					topic.setTopicId(history.getId());
					topic.setTitle(history.getTitle());
					intent.setClass(CategoryTabActivity.this,
							TopicActivity.class);
					intent.putExtra("topicinfo", topic);
					intent.putExtra("refferTopicKey", "收藏帖子列表");
					intent.putExtra("fromHistory", true);
					startActivity(intent);
					break;
				}
				return true;
			}
		});

		// 长按删除
		storeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// The id is read as a packed position. Group rows return false so the
						// press is not consumed, and only child rows get the delete dialog.
						long packedPosition = id;
						if (ExpandableListView.getPackedPositionType(packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
							final int groupPosition = ExpandableListView
									.getPackedPositionGroup(packedPosition);
							int childPosition = ExpandableListView
									.getPackedPositionChild(packedPosition);

							// groupPosition and history are final so the dialog's click listener
							// can use them after this method returns.
							final HistoryEntity history = (HistoryEntity) storeAdapter
									.getChild(groupPosition, childPosition);

							new AlertDialog.Builder(
									CategoryTabActivity.this)
									.setMessage("删除该收藏信息吗？")
									.setNegativeButton("取消", null)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int which) {

											// Removes the row from the in-memory list and from the
											// database by id and type id, then redraws; both must
											// happen or the row would come back on the next
											// reload.
											childMap.get(
															groupPosition)
													.remove(history);
											db.delete(
													history.getId() + "",
													history.getTypeId()
															+ "");
											storeAdapter
													.notifyDataSetChanged();
												}
											}).show();
							return true;
						}
						return false;
					}
				});

		// 车系俱乐部依赖LetterListview
		letterListView1 = (MyFriendsLetterListView) findViewById(R.id.MyLetterListView01);
		// Letter changes on this sidebar jump within the series list; the sidebar only shows on
		// the series page.
		letterListView1
				.setOnLetterChangedListener(new Letter1ListViewListener());

		// 城市俱乐部依赖LetterListview
		letterListView2 = (MyFriendsLetterListView) findViewById(R.id.MyLetterListView02);
		letterListView2
				.setOnLetterChangedListener(new Letter2ListViewListener());

		btnSeries = (Button) findViewById(R.id.btnSeries);
		btnArea = (Button) findViewById(R.id.btnArea);
		btnTheme = (Button) findViewById(R.id.btnTheme);
		btnStore = (Button) findViewById(R.id.btnStore);
		btnClearText = (TextView) searchLayout.findViewById(R.id.btnClearText);
		// All tab buttons, the clear button and the search button share the single onClick switch.
		btnClearText.setOnClickListener(this);
		btnSeries.setOnClickListener(this);
		btnArea.setOnClickListener(this);
		btnTheme.setOnClickListener(this);
		btnStore.setOnClickListener(this);
		findViewById(R.id.search_button).setOnClickListener(this);

		seriesClubView.setOnItemClickListener(this);
		areaClubView.setOnItemClickListener(this);
		themeClubView.setOnItemClickListener(this);
		

		
		seriesClubView.setRefeshListListener(this, 0, seriesClubPullView);
		areaClubView.setRefeshListListener(this, 0, areaClubPullView);
		themeClubView.setRefeshListListener(this, 0, themeClubPullView);

		// Runs on the thread that creates the activity; onLetterChanged uses it to hide the
		// overlay 1500 ms after the last letter change.
		handler = new Handler();
		overlayThread = new OverlayThread();
		
		// The overlay window must exist before any letter listener fires, since both listeners set
		// its text.
		initOverlay();
		storeAdapter = new StoreExpandAdapter(this);
		storeAdapter.setGroupList(groupDataList);
		storeAdapter.setChildMap(childMap);
		storeListView.setGroupIndicator(null);
		storeListView.setDivider(null);
		storeListView.setCacheColorHint(0);
		// Passes the expanded group's index straight to setSelection to scroll the list.
		storeListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPosition) {
				storeListView.setSelection(groupPosition);
			}});
	}

	@Override
	public void LoadData() throws MgrException {

		// The startup load passes false, false; pull-to-refresh passes true, true.
		seriesClubMap = dataHelper.getSeriesClubList(false, false);
		areaMap = dataHelper.getAreaClubList(false, false);
		themeList = dataHelper.getThemeClubList(false, false);
		searchLayout.loadData();
		groupDataList.add("收藏的论坛"); //0
		groupDataList.add("收藏的帖子"); //1
		// The pairing key 0 with Search("3") and key 1 with Search("4") is repeated in onResume
		// and the store tab and must stay consistent with onChildClick.
		this.childMap.put(0, db.Search("3"));
		this.childMap.put(1, db.Search("4"));
	}

	@Override
	public void FillUI() {
		// The adapter is attached before the list is made visible, so the list never shows without
		// data.
		storeListView.setAdapter(storeAdapter);
		Loadinglayout.setVisibility(View.GONE);
		storeListView.setVisibility(View.VISIBLE);
		seriesAdapterBind();
		areaAdapterBind();
		themeAdapter = new ClubAdapter(this);
		themeClubView.setAdapter(themeAdapter);
		// themeList comes from LoadData; FillUI would throw if LoadData had not run first.
		themeAdapter.setList(themeList.resourceList);	
		
		//开辟一个线程执行更新操作
		getUpdateTast gettask=new getUpdateTast();
		gettask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Child 0 is the favorites page; other pages skip the database reload.
		if (!isfirst && clubflipper.getDisplayedChild() == 0) {
			childMap.clear();
			childMap.put(0, db.Search("3"));
			childMap.put(1, db.Search("4"));
			this.storeAdapter.notifyDataSetChanged();
		}
		isfirst = false;
	}
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if (keyCode == KeyEvent.KEYCODE_BACK)
	   {	 
		   // Back returns true only when an open search bar was closed. Otherwise it returns
		   // false, as every other key does, marking the event as not handled here.
		   return this.searchBarVisible(false);
	   }	   
	    return false;
	 }

	@Override
	public void onClick(View v) {
		// Buttons map to flipper children: store 0, series 1, area 2, theme 3. Pages 0 and 1 slide
		// in with the push_right animations and pages 2 and 3 with push_left. Only the series and
		// area pages show their own letter sidebar.
		switch (v.getId()) {
		
		// Store
		case R.id.btnStore:
			Animation p_right_in01=AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_right_in);
			Animation p_right_out01=AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_right_out);
			clubflipper.setInAnimation(p_right_in01);
			clubflipper.setOutAnimation(p_right_out01);
			clubflipper.setDisplayedChild(0);
			letterListView1.setVisibility(View.GONE);
			letterListView2.setVisibility(View.GONE);
			btnStore.setBackgroundResource(R.color.transparent);
			btnSeries.setBackgroundResource(R.color.transparent);
			btnArea.setBackgroundResource(R.color.transparent);
			btnTheme.setBackgroundResource(R.color.transparent);
			// Switching to favorites reloads both groups from the database, so entries added on
			// other screens appear.
			this.childMap.clear();
			this.childMap.put(0, db.Search("3"));
			this.childMap.put(1, db.Search("4"));
			this.storeAdapter.notifyDataSetChanged();
			break;
			
		// 车系俱乐部
		case R.id.btnSeries:
			Animation p_right_in=AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_right_in);
			Animation p_right_out=AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_right_out);
			clubflipper.setInAnimation(p_right_in);
			clubflipper.setOutAnimation(p_right_out);
			clubflipper.setDisplayedChild(1);
			letterListView1.setVisibility(View.VISIBLE);
			letterListView2.setVisibility(View.GONE);
			btnStore.setBackgroundResource(R.color.transparent);
			btnSeries.setBackgroundResource(R.color.transparent);
			btnArea.setBackgroundResource(R.color.transparent);
			btnTheme.setBackgroundResource(R.color.transparent);
			break;
			
		// 地区俱乐部
		case R.id.btnArea:
			Animation p_left_in=AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_left_in);
			Animation p_left_out=AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_left_out);
			clubflipper.setInAnimation(p_left_in);
			clubflipper.setOutAnimation(p_left_out);
			clubflipper.setDisplayedChild(2);
			letterListView1.setVisibility(View.GONE);
			letterListView2.setVisibility(View.VISIBLE);
			btnStore.setBackgroundResource(R.color.transparent);
			btnSeries.setBackgroundResource(R.color.transparent);
			btnArea.setBackgroundResource(R.color.transparent);
			btnTheme.setBackgroundResource(R.color.transparent);
			break;
			
		// 主题俱乐部
		case R.id.btnTheme:
			Animation p_left_in_02=AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_left_in);
			Animation p_left_out_02=AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_left_out);
			clubflipper.setInAnimation(p_left_in_02);
			clubflipper.setOutAnimation(p_left_out_02);
			clubflipper.setDisplayedChild(3);
			letterListView1.setVisibility(View.GONE);
			letterListView2.setVisibility(View.GONE);
			btnStore.setBackgroundResource(R.color.transparent);
			btnSeries.setBackgroundResource(R.color.transparent);
			btnArea.setBackgroundResource(R.color.transparent);
			btnTheme.setBackgroundResource(R.color.transparent);
			break;
			
		case R.id.search_button:
			searchBarVisible(true);
			break;
		case R.id.btnClearText:
			searchBarVisible(false);
			// Hides the soft keyboard using the token of the focused view; this needs some view to
			// hold focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}
	}

	/**
	 * hight is 0, so both translate animations move nothing and act only as 500 ms timers whose
	 * listeners swap layouts. Showing needs the flipper visible and hiding needs it gone;
	 * otherwise nothing happens and false is returned. For example, a second show call finds the
	 * flipper GONE and returns false.
	 */
	private boolean searchBarVisible(boolean isShow) {
		boolean isVisible = false ;
		int hight=0;
		if (isShow && this.flipperLayout.getVisibility() == View.VISIBLE) {
			this.flipperLayout.setVisibility(View.GONE);
			isVisible = true;
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -hight);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {

				}
				public void onAnimationRepeat(Animation animation) {
				}
				
				/*动画结束后触发*/
				public void onAnimationEnd(Animation animation) {					
					// Once the timer ends, the normal search row is hidden, the search bar is
					// raised and focused, and its suggestion list opens.
					CategoryTabActivity.this.search_layout.setVisibility(View.GONE);	
					CategoryTabActivity.this.searchLayout.bringToFront();
					CategoryTabActivity.this.searchLayout.setVisibility(View.VISIBLE);
					CategoryTabActivity.this.searchLayout.editText.setFocusable(true);
					CategoryTabActivity.this.searchLayout.editText.requestFocus();
					CategoryTabActivity.this.searchLayout.showSuggestionList();
				}
			});		
			mainLayout.startAnimation(animation); 

		} else if (!isShow && this.flipperLayout.getVisibility() == View.GONE) {
			
			this.flipperLayout.setVisibility(View.VISIBLE);
			isVisible = true;
			TranslateAnimation animation = new TranslateAnimation(0, 0, -hight, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// The layouts are swapped back at the start of the animation, not the end, so
					// the tab area returns at once.
					CategoryTabActivity.this.search_layout.setVisibility(View.VISIBLE);
					CategoryTabActivity.this.searchLayout.setVisibility(View.GONE);
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			mainLayout.startAnimation(animation);

			// Clears the query so the next open starts empty.
			this.searchLayout.getEditTextObj().setText("");
		}
		return isVisible;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		Intent intent = new Intent();
		// The source list is found by its view id. The bounds check keeps id within 0 to count-1
		// before the long is turned into an int index into the section adapter.
		if (parent.getId() == seriesClubView.getId()) {
			if (id < seriesClubMainAdapter.getCount()
					&& seriesClubMainAdapter.getCount() > 0 && id > -1) {
				ClubEntity club = (ClubEntity) seriesClubMainAdapter
						.getItem(Integer.parseInt(id + ""));
				intent.putExtra("clubinfo", club);
				intent.putExtra("refferClubListKey", "车系论坛列表");
				intent.setClass(CategoryTabActivity.this,
						TopicListActivity.class);
				startActivity(intent);
			}

		} else if (parent.getId() == areaClubView.getId()) {
			if (id < areaClubMainAdapter.getCount()
					&& areaClubMainAdapter.getCount() > 0 && id > -1) {
				ClubEntity club = (ClubEntity) areaClubMainAdapter
						.getItem(Integer.parseInt(id + ""));
				intent.putExtra("clubinfo", club);
				intent.putExtra("refferClubListKey", "地区论坛列表");
				intent.setClass(CategoryTabActivity.this,
						TopicListActivity.class);
				startActivity(intent);
			}
		} else if (parent.getId() == themeClubView.getId()) {
			if (id < themeAdapter.getCount() && themeAdapter.getCount() > 0
					&& id > -1) {
				ClubEntity club = (ClubEntity) themeAdapter.getItem(Integer
						.parseInt(id + ""));
				intent.putExtra("clubinfo", club);
				intent.putExtra("refferClubListKey", "主题论坛列表");
				intent.setClass(CategoryTabActivity.this,
						TopicListActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Walks the map in iteration order, adding each section's size plus one header row until a key
	 * whose first character equals word. For example, sections A with 3 clubs and B with 2 clubs,
	 * followed by C, give (3+1)+(2+1)=7 for "C", the flat position of C's header. Only the first
	 * matching key is found. An unknown letter yields 0, the top. The result is right only while
	 * the map's order matches the order the bind method added sections, which holds because both
	 * iterate the same map.
	 */
	private int searchIndex(String word, Map<String, List> mp) {
		int index = 0;
		boolean isFount = false;
		for (Map.Entry<String, List> entry : mp.entrySet()) {
			if (word.equals(entry.getKey().substring(0, 1))) {
				isFount = true;
				break;
			} else {
				index = index + entry.getValue().size() + 1;
			}
		}
		if (!isFount) {
			index = 0;
		}
		return index;

	}

	/**
	 * The overlay is a separate application window that is neither touchable nor focusable, so it
	 * floats over the lists without taking input; it starts invisible.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Despite the name this is a Runnable posted to handler, not a thread; it hides the overlay.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private class Letter1ListViewListener implements
			MyFriendsLetterListView.OnLetterChangedListener {

		@Override
		public void onLetterChanged(String key) {
			// The index found by searchIndex is both the scroll target and the item whose text
			// feeds the overlay.
			int index = searchIndex(key,seriesClubMap);
			seriesClubView.setSelection(index);
			// Shows only the first character of the item's text.
			overlay.setText(seriesClubMainAdapter.getItem(index).toString().substring(0, 1));
			overlay.setVisibility(View.VISIBLE);
			// Removing the pending hide first restarts the 1500 ms countdown, so quick letter
			// changes keep the overlay up.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1500);
		}

	}

	private class Letter2ListViewListener implements
			MyFriendsLetterListView.OnLetterChangedListener {

		@Override
		public void onLetterChanged(String key) {
			int index = searchIndex(key,areaMap);
			areaClubView.setSelection(index);
			// Unlike the series listener, this shows the item's whole text.
			overlay.setText(areaClubMainAdapter.getItem(index).toString());
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1500);
		}

	}

	/**
	 * Builds a new section adapter on each call but reuses seriesClubAdapter. For each map entry
	 * it appends the clubs to the flat list, adds a section with that size, records a (key, size)
	 * pair for mAll and collects the key's first letter once, in first-seen order, for the
	 * sidebar. Keys must be non-empty or substring(0, 1) throws.
	 */
	private void seriesAdapterBind() {
			
		ArrayList<Pair<String, Integer>> res = new ArrayList<Pair<String, Integer>>();
		ArrayList<String> seriesPy = new ArrayList<String>();
		seriesClubMainAdapter = new SeriesClubMainAdapter(this);
		
		seriesClubDataList.clear();
		
		// 车系俱乐部依赖LetterListview
		for (Map.Entry<String, List> entry : seriesClubMap.entrySet()) {
			
			seriesClubDataList.addAll((ArrayList<ClubEntity>)entry.getValue());
			
			seriesClubMainAdapter.addSection(entry.getKey(), ((ArrayList<ClubEntity>) entry.getValue()).size());
			res.add(new Pair<String, Integer>(entry.getKey(), ((ArrayList<ClubEntity>) entry.getValue()).size()));

			String firstLetter = entry.getKey().substring(0, 1);
			if (!seriesPy.contains(firstLetter)) {
				seriesPy.add(firstLetter);
			}
		}
		
		seriesClubAdapter.setList(seriesClubDataList);
		seriesClubMainAdapter.addChildAdatper(seriesClubAdapter);
		seriesClubMainAdapter.mAll=res;
		
		// The adapter is attached only after all sections and the child adapter are set, so the
		// list is never drawn half built.
		seriesClubView.setAdapter(seriesClubMainAdapter);	
				
		// 设置悬浮类别名称
		seriesClubView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.group_list_header, seriesClubView, false));					

		letterListView1.setItems(seriesPy);

	}

	/**
	 * Same steps as seriesAdapterBind, applied to areaMap, the area adapters and letterListView2.
	 */
	private void areaAdapterBind() {

		ArrayList<Pair<String, Integer>> res = new ArrayList<Pair<String, Integer>>();
		ArrayList<String> areaPy = new ArrayList<String>();
		areaClubMainAdapter = new AreaClubMainAdapter(this);
		
		areaClubDataList.clear();
		
		// 城市俱乐部依赖LetterListview
		for (Map.Entry<String, List> entry : areaMap.entrySet()) {
			
			areaClubDataList.addAll((ArrayList<ClubEntity>)entry.getValue());
			
			areaClubMainAdapter.addSection(entry.getKey(), ((ArrayList<ClubEntity>) entry.getValue()).size());
			res.add(new Pair<String, Integer>(entry.getKey(),((ArrayList<ClubEntity>) entry.getValue()).size()));
			
			String firstLetter = entry.getKey().substring(0, 1);
			if (!areaPy.contains(firstLetter)) {
				areaPy.add(firstLetter);
			}
		}
		
		areaClubAdapter.setList(areaClubDataList);
		areaClubMainAdapter.addChildAdatper(areaClubAdapter);
		areaClubMainAdapter.mAll=res;
		
		areaClubView.setAdapter(areaClubMainAdapter);	
		// 设置悬浮类别名称
		areaClubView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.group_list_header, seriesClubView, false));		

		letterListView2.setItems(areaPy);

	}

	//下拉刷新
	@Override
	public void reloadListData(AFListView3 lv) {
		lv.page = 1;
		try {
			if(lv.getId()==R.id.seriesClubView)
				seriesClubMap=dataHelper.getSeriesClubList(true, true);
			if(lv.getId()==R.id.areaClubView)
				areaMap=dataHelper.getAreaClubList(true, true);
			if(lv.getId()==R.id.themeClubView)
				themeList_Temp=dataHelper.getThemeClubList(true, true);
			lv.totalPage = 1;
		} catch (MgrException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void reloadComplete(AFListView3 lv) {
		// Each list is rebound only when its new data is non-empty, so an empty or failed refresh
		// keeps what is on screen.
		try {			
			if (lv.getId() == R.id.seriesClubView) {
				if(seriesClubMap!=null && seriesClubMap.size()>0)
					seriesAdapterBind();				
			}
			if (lv.getId() == R.id.areaClubView && areaMap != null && areaMap.size() > 0)
				areaAdapterBind();
			if (lv.getId() == R.id.themeClubView) {
				if(themeList_Temp!=null && themeList_Temp.resourceList.size()>0){
					// Copies into the adapter's own list in place, then empties and drops the temp
					// result so it is applied only once.
					themeAdapter.mList.clear();				
					themeAdapter.mList.addAll(themeList_Temp.resourceList);						
					themeAdapter.notifyDataSetChanged();
					themeList_Temp.resourceList.clear();
					themeList_Temp.resourceList=null;
				}
			}		
			// Reloads the search bar data after any list refresh.
			searchLayout.loadData();
			lv.setIsEnd(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Called again outside the try so the list leaves its refresh state even when rebinding
		// throws.
		lv.setIsEnd(true);
	}

	@Override
	public void refeshListData(AFListView3 lv) {
		if (null == lv)
			return;
		if (null == lv.adapter) {
		}
	}

	@Override
	public void refeshListUI(AFListView3 lv) {
		if (null == lv)
			return;
		if (null == lv.adapter) {
		}
	}

	@Override
	public void beginListData(AFListView3 lv) {

	}
	
	/**
	 * Refreshes the series and theme club lists in the background when enough time has passed
	 * since the last stored refresh; the area list is not part of it.
	 */
	class getUpdateTast extends AsyncTask<String,Void,String>
	{
		  @Override
		  public void onPreExecute() {
		    super.onPreExecute();
		  }
		  @Override
		  protected String doInBackground(String... params) {
			    Date d = new Date();
		        DateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		        String ReturnString1 = sdf1.format(d);
		        // The date is turned into a yyyyMMdd number, so the difference below is in those
		        // digits, not in days. It counts days within one month and is larger across a
		        // month or year boundary.
		        int temp=Integer.parseInt(ReturnString1);		    
			    SharedPreferences sharedPreferences2=SystemFramework.getInstance().getGlobalContext().getSharedPreferences("usedcar", MODE_PRIVATE);				
			    // The default is 0, so the first run always refreshes.
			    int last_refesh_date=sharedPreferences2.getInt("club_refesh_date",0);
			    //两次更新的日期数值(yyyyMMdd)相差大于4时，执行更新操作
				if(temp-last_refesh_date>4)
				{									
					try {
						// The returned lists are not kept here; only the fetch calls themselves
						// matter to this task.
						dataHelper.getSeriesClubList(true, true);
					    dataHelper.getThemeClubList(true, true);	
						SharedPreferences.Editor editor = sharedPreferences2.edit();
						// The date is stored only after both fetches succeed. A swallowed
						// MgrException leaves the old date, so the next run tries again.
						editor.putInt("club_refesh_date", temp);
						editor.commit();
					} catch (MgrException e) {
						
					}					 
				}	
		    return "";
		  }
		  @Override
		  public void onPostExecute(String result) {
		    super.onPostExecute(result);		    
		  }
	}
}
