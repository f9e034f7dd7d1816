/*
 * Shows the forum club browser as four swipeable pages under a tab bar with a sliding indicator
 * line: a store view, series clubs, area clubs and theme clubs. initViews wires the tabs, pager,
 * lists and overlay. loadData fetches the three club sets, and onDataLoaded binds them into
 * sectioned adapters and then starts LoadClubDataTask, which refetches when the stored sync day is
 * stale and rebinds everything. On the series and area pages a side letter bar maps a letter to a
 * flat row through findLetterPosition and flashes it in a window overlay. Toggling an item's
 * favourite writes to ClubDbHelper under category "3" and sets PageConfig.favoritesChanged, while
 * currIndex decides which page is refreshed and highlighted.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.CommCtrls.ActivityAnimUtil;
import com.calbedor.club.CommCtrls.AFListView3;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.MyFriendsLetterListView;
import com.calbedor.club.CommCtrls.PinnedHeaderAFListView;
import com.calbedor.club.ListAdapter.AreaClubMainAdapter;
import com.calbedor.club.ListAdapter.SeriesClubMainAdapter;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.adapter.AreaIndexAdapter;
import com.calbedor.club.adapter.SeriesIndexAdapter;
import com.calbedor.club.adapter.ThemeAdapter;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.data.ClubLoadListener;
import com.calbedor.club.db.ClubDbHelper;
import com.calbedor.club.model.ClubHistory;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.util.Logger;
import com.calbedor.club.widget.CategoryStoreView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 论坛
 */
public class ClubActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ClubLoadListener,SeriesIndexAdapter.SeriesToggleListener,ThemeAdapter.ThemeToggleListener,AreaIndexAdapter.AreaToggleListener{
	public final String tag = "CategoryTabActivity";
	private Context context;
	private TextView overlayText;
	private ImageView indicatorLine;
	private ViewPager viewPager;
	private ClubDbHelper	dbHelper;
	/**
	 * Created with the activity and reused across rebinds; bindSeriesList hands it the flattened
	 * series list each time.
	 */
	private SeriesIndexAdapter seriesIndexAdapter = new SeriesIndexAdapter(this);
	/**
	 * Group key to its clubs. bindSeriesList builds rows in this map's iteration order and
	 * findLetterPosition walks the same order, so letter positions only line up while both read
	 * the same map instance.
	 */
	private Map<String, List> seriesGroups = new HashMap<String, List>();
	/**
	 * Flat concatenation of all series groups in map order; onSeriesItemToggle indexes into it, so
	 * it is cleared and refilled on every bindSeriesList call.
	 */
	private ArrayList<ClubEntity> seriesDatas = new ArrayList<ClubEntity>();
	private AreaIndexAdapter areaIndexAdapter = new AreaIndexAdapter(this);
	private Map<String, List> areaGroups = new HashMap<String, List>();
	private ArrayList<ClubEntity> areaDatas = new ArrayList<ClubEntity>();
	/**
	 * Its items list feeds the theme adapter and is indexed directly by onThemeItemToggle.
	 */
	private PageResult<ClubEntity> allThemeClubs = new PageResult<ClubEntity>();
	/**
	 * Selected pager page: 0 store, 1 series, 2 area, 3 theme, matching the order the page views
	 * are added in initViews.
	 */
	private int currIndex = 0;
	private Resources resources;
	private RelativeLayout topLayout;
	private TextView titleView;
	private ImageView dividerLine;
	private LinearLayout tabBar;
	private ImageButton searchButton;
	private Button seriesButton,areaButton,themeButton,storeButton;
	private ImageView verticalDivider1,verticalDivider2,verticalDivider3;
	private int grayColor,selectedColor,nightGrayColor,nightSelectedColor;
	int seriesLoadState = 0;
	int areaLoadState = 0;
	int pageLimit = 200;
	public boolean loaded = true;
	/**
	 * Kept as text and parsed with Integer.parseInt whenever a favourite record is built; reloaded
	 * from preferences on every resume.
	 */
	private String user_id = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {	 
		super.onCreate(savedInstanceState);
		// Only the layout is set here; the views are looked up later in initViews.
		setContentView(R.layout.category);
	}
	Animation pageAnimation = null;
	@Override
	public void initViews() {
		// Every other method that touches views, adapters, the handler or the overlay relies on
		// the fields assigned here.
		context = this;
		resources = getResources();
		dbHelper = ClubDbHelper.getInstance(context);
		clubManager = SystemFramework.getInstance().getApiClient();
		mainLayout =  (RelativeLayout) findViewById(R.id.MainLayout);
		indicatorLine = (ImageView) findViewById(R.id.iv_bottom_line);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		searchButton = (ImageButton) findViewById(R.id.search);
		topLayout = (RelativeLayout) findViewById(R.id.category_llayout_top);
		titleView = (TextView) findViewById(R.id.title);
		dividerLine = (ImageView) findViewById(R.id.line1);
		tabBar = (LinearLayout) findViewById(R.id.linearlayout);

		
		seriesButton  = (Button) findViewById(R.id.btnSeries);
		areaButton	   = (Button) findViewById(R.id.btnArea);
		themeButton   = (Button) findViewById(R.id.btnTheme);
		storeButton   = (Button) findViewById(R.id.btnStore);
		// Each listener's index is the pager page it selects, in the same order the page views are
		// added below.
		storeButton.setOnClickListener(new MyOnClickListener(0));
		seriesButton.setOnClickListener(new MyOnClickListener(1));
		areaButton.setOnClickListener(new MyOnClickListener(2));
		themeButton.setOnClickListener(new MyOnClickListener(3));
		searchButton.setOnClickListener(this);
				
		LayoutInflater mInflater = getLayoutInflater();
		LayoutInflater	mInflater2 = LayoutInflater.from(this);  
		// The four pages are inflated without a parent; CategoryPagerAdapter attaches them to the
		// pager when it asks for them.
		storeView = (CategoryStoreView) mInflater2.inflate(R.layout.category_store_view, null);
		seriesView = mInflater2.inflate(R.layout.category_series, null);
		areaView = mInflater2.inflate(R.layout.category_area, null);
		themeView = mInflater2.inflate(R.layout.category_theme, null);
		pageViews = new ArrayList<View>();
		pageViews.add(storeView);
		pageViews.add(seriesView);
		pageViews.add(areaView);
		pageViews.add(themeView);
		pagerAdapter = new CategoryPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
						
		
		seriesListView = (PinnedHeaderAFListView) seriesView.findViewById(R.id.seriesClubView);  
		seriesLetterView = (MyFriendsLetterListView) seriesView.findViewById(R.id.MyLetterListView01);
		areaLetterView   = (MyFriendsLetterListView) areaView.findViewById(R.id.MyLetterListView02);
		areaListView = (PinnedHeaderAFListView) areaView.findViewById(R.id.areaClubView);
		themeListView = (AFListView3) themeView.findViewById(R.id.themeClubView);
		themeLayout = (RelativeLayout) themeView.findViewById(R.id.category_theme);
		
		// Pull-to-refresh and load-more are switched off on all three lists.
		seriesListView.setPullRefreshEnabled(false);
		seriesListView.setLoadMoreEnabled(false);
		seriesListView.setOnItemClickListener(this);
						
		areaListView.setPullRefreshEnabled(false);
		areaListView.setLoadMoreEnabled(false);

		themeListView.setPullRefreshEnabled(false);
		themeListView.setLoadMoreEnabled(false);
						
		seriesLetterView.setOnLetterChangedListener(new SeriesLetterListener());
		areaLetterView.setOnLetterChangedListener(new AreaLetterListener());
	
		areaListView.setOnItemClickListener(this);
		themeListView.setOnItemClickListener(this);
						
		themeAdapter = new ThemeAdapter(this);
		themeListView.setAdapter(themeAdapter);
						
		// Both letter listeners post hideOverlayTask on this handler, so these two objects must
		// exist before any letter can be picked.
		handler = new Handler();
		hideOverlayTask = new HideOverlayTask();
											
		// Adds the overlay straight to the window; onDestroy removes it again.
		initOverlay();
		
		// Day and night pairs of normal and selected tab text colours, read by updateTabColors.
		grayColor = resources.getColor(R.color.color_666666);
		selectedColor = resources.getColor(R.color.color_117ACB);
		nightGrayColor = resources.getColor(R.color.color_4D4D4D);
		nightSelectedColor = resources.getColor(R.color.color_0A4D80);
		
		verticalDivider1 = (ImageView) findViewById(R.id.vline1);
		verticalDivider2 = (ImageView) findViewById(R.id.vline2);
		verticalDivider3 = (ImageView) findViewById(R.id.vline3);
		
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		// The four tabs are equally wide, and the indicator slides in steps of this width. For
		// example, a 1080-pixel display gives 270, so page 2 sits at x = 540.
		tabWidth = localDisplayMetrics.widthPixels/4;
	}
	
	@SuppressWarnings("deprecation")
	public void updateTheme() {
		// Only themeMode 0 and 1 restyle the views; any other value leaves the backgrounds
		// unchanged, but the indicator is still repositioned below.
		storeView.refreshTheme();
		if(BaseActivity.themeMode == 0){//day
			mainLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_FFFFFF));
			viewPager.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
			themeLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
			topLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.public_bg_blue_day));
			titleView.setTextColor(resources.getColor(R.color.color_FFFFFF));
			searchButton.setImageDrawable(resources.getDrawable(R.drawable.day_pub_btn_search_selector));	
			dividerLine.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_999999));
			tabBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_FFFFFF));
			verticalDivider1.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_CCCCCC));
			verticalDivider2.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_CCCCCC));
			verticalDivider3.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_CCCCCC));
			indicatorLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_117ACB));
		}else if(BaseActivity.themeMode == 1){//night
			mainLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_1A1A1A));
			viewPager.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
			themeLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
			topLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_0A4D80));
			titleView.setTextColor(resources.getColor(R.color.color_C8C9CA));
			searchButton.setImageDrawable(resources.getDrawable(R.drawable.night_pub_btn_search_selector));
			dividerLine.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_5B5B5B));
			tabBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_1A1A1A));
			verticalDivider1.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_303030));
			verticalDivider2.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_303030));
			verticalDivider3.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_303030));
			indicatorLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_0A4D80));
		}
	
		// Starts and ends at the same offset and lasts 1 ms with fillAfter, so the indicator snaps
		// under the current tab after a resume without visible movement.
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(tabWidth * this.currIndex, tabWidth  * this.currIndex, 0.0F, 0.0F);
        localTranslateAnimation.setFillAfter(true);
        localTranslateAnimation.setDuration(1L);
        this.indicatorLine.startAnimation(localTranslateAnimation);
	}
	
	@Override
	public void loadData() throws ApiException {
		// Each result replaces its field wholesale; nothing is bound here, onDataLoaded does that.
		seriesGroups = clubManager.getSeriesClubs(false,false);
		areaGroups = clubManager.getAreaClubs(false,false);	
		allThemeClubs = clubManager.getThemeClubs(false,false);
		
		Logger.debug(ClubActivity.class, "LoadData()~");
	}
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		bindSeriesList(); 
		bindAreaList();	 
		themeAdapter.setList(allThemeClubs.items);
		themeAdapter.notifyDataSetChanged();
		
		// Started on every data load. The task itself checks the stored sync day to decide whether
		// to call the API again, and rebinds all three lists when it finishes either way.
		new LoadClubDataTask().execute();
	}
	@Override
	public void onLoadFinished() {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Read before onPageChanged so the adapters' favourite state and any later toggles use the
		// current user.
		user_id = PrefsUtil.getString("user_id_key", "0");
		// clubPageState is 1 while resumed, 2 after onPause and 3 once finish is called.
		AppState.clubPageState = 1;
		updateTheme();
		// Re-reads the favourite state of the page currently shown.
		onPageChanged();
		MobclickAgent.onResume(context); 
		MobclickAgent.onEvent(context,"luntan_pv");
	}

	@Override
	public void finish() {
		AppState.clubPageState = 3;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The overlay TextView was added directly to the window manager rather than to the layout,
		// so it has to be removed explicitly here.
		windowManager.removeView(overlayText);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		// Returns false for every key without calling the superclass, so none of the Activity's
		// own key-down handling runs.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent itSubClubs = new Intent();
		// The clicked list is told apart by view id. The row id, not the position, is
		// range-checked against the adapter count and used as the item index. Each branch sends
		// the club and a fixed list label to NewTopicListActivity.
		if ((adapterView.getId() == seriesListView.getId()) && (id < seriesAdapter.getCount()) && (seriesAdapter.getCount() > 0) && (id > -1L)) {
			ClubEntity club = (ClubEntity) seriesAdapter.getItem(Integer.parseInt(id+""));
			itSubClubs.putExtra("clubinfo",club); 
			itSubClubs.putExtra("refferClubListKey","车系论坛列表");
			itSubClubs.setClass(this, NewTopicListActivity.class);	
			startActivity(itSubClubs);
		} else if ((adapterView.getId() == areaListView.getId()) && (id < areaAdapter.getCount()) && (areaAdapter.getCount() > 0) && (id > -1L)) {
			ClubEntity club = (ClubEntity) areaAdapter.getItem(Integer.parseInt(id+""));
			itSubClubs.putExtra("clubinfo",club); 
			itSubClubs.putExtra("refferClubListKey","地区论坛列表");
			itSubClubs.setClass(this, NewTopicListActivity.class);	
			startActivity(itSubClubs);
		} else if ((adapterView.getId() == themeListView.getId()) && (id < themeAdapter.getCount()) && (themeAdapter.getCount() > 0) && (id > -1L)) {
			ClubEntity club = (ClubEntity) themeAdapter.getItem(Integer.parseInt(id+""));
			itSubClubs.putExtra("clubinfo",club); 
			itSubClubs.putExtra("refferClubListKey","主题论坛列表");
			itSubClubs.setClass(this, NewTopicListActivity.class);	
			startActivity(itSubClubs);
		}
		
	}

	  /**
	   * Returns the flat row of the first group whose key starts with the letter, counting one
	   * header row plus the items of each group before it. For example, with groups A(3) and B(2)
	   * before a C group, "C" gives 4 + 3 = 7. It depends on the map iterating in the same order
	   * as it did in bindSeriesList or bindAreaList.
	   */
	  private int findLetterPosition(String key, Map<String, List> groups )
	  {
	    int pos = 0;
	    boolean find = false;
	    for (Iterator it = groups.entrySet().iterator(); it.hasNext(); ) {
	      Map.Entry entry = (Map.Entry)it.next();
	      if (key.equals(( ((String)entry.getKey()).substring(0, 1))))
	      {
	          find = true;
	          break;
	      }else
	    	  pos = pos + ((List)entry.getValue()).size()+1;
	    }
	    // A letter that matches no group falls back to row 0.
	    pos = find ? pos : 0;
	    return pos;
	  }
	/**
	 * One intent is reused for every search launch; only its target class is set.
	 */
	Intent launchIntent = new Intent();
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.search:
				MobclickAgent.onEvent(context,"luntan_sousuo_click");
				launchIntent.setClass(this, SearchActivity.class);
				// The transition is set before startActivity so that this launch uses the vertical
				// enter animation.
				ActivityAnimUtil.setTransition(R.anim.activity_vertical_enter, R.anim.activity_nomove);
				startActivity(launchIntent);
				onPageChanged();
				break;
		}
	}
	
	private void onPostInit() {
	}
	
	/**
	 * Creates the big-letter overlay as its own application window, initially invisible.
	 */
	private void initOverlay()
	  {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlayText = (TextView)inflater.inflate(R.layout.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// The window is neither focusable nor touchable and has a translucent pixel format, so it
		// floats over the lists without taking input from them.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
		        WindowManager.LayoutParams.WRAP_CONTENT, 
		        WindowManager.LayoutParams.WRAP_CONTENT,
		        WindowManager.LayoutParams.TYPE_APPLICATION,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
		        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		        ,
		        PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, lp);
	  }

	  /**
	   * All four buttons are first set to the unselected colour for the theme, and both letter
	   * bars are hidden. Then only the current page's button is recoloured and, for pages 1 and 2,
	   * its letter bar is shown.
	   */
	  private void updateTabColors(){
		 
		  seriesLetterView.setVisibility(View.GONE);
		  areaLetterView.setVisibility(View.GONE);
		  if(BaseActivity.themeMode == 0){
			  storeButton.setTextColor(grayColor); 
			  seriesButton.setTextColor(grayColor); 
			  areaButton.setTextColor(grayColor); 
			  themeButton.setTextColor(grayColor); 
			  if(currIndex == 0)
				  storeButton.setTextColor(selectedColor);
			  if(currIndex == 1){
				  seriesLetterView.setVisibility(View.VISIBLE);
				  seriesButton.setTextColor(selectedColor);
			  }
			  if(currIndex ==2){
				  areaLetterView.setVisibility(View.VISIBLE);
				  areaButton.setTextColor(selectedColor);
			  }
			  if(currIndex == 3)
				  themeButton.setTextColor(selectedColor);  
		  }else{
			  storeButton.setTextColor(nightGrayColor); 
			  seriesButton.setTextColor(nightGrayColor); 
			  areaButton.setTextColor(nightGrayColor); 
			  themeButton.setTextColor(nightGrayColor);
			  if(currIndex == 0)
				  storeButton.setTextColor(nightSelectedColor);
			  if(currIndex == 1){
				  seriesLetterView.setVisibility(View.VISIBLE);
				  seriesButton.setTextColor(nightSelectedColor);
			  }
			  if(currIndex ==2){
				  areaLetterView.setVisibility(View.VISIBLE);
				  areaButton.setTextColor(nightSelectedColor);
			  }
			  if(currIndex == 3)
				  themeButton.setTextColor(nightSelectedColor);  
		  }
		 
	  }

	  /**
	   * Builds a new sectioned adapter on every call. Each map entry adds its clubs to
	   * seriesDatas, a section with its item count, and a Pair of key and count for the pinned
	   * headers.
	   */
	  private void bindSeriesList()
	  {
	    ArrayList groups = new ArrayList();
	    ArrayList keys = new ArrayList();
	    seriesAdapter = new SeriesClubMainAdapter(this);
		// Cleared first so repeated binds do not duplicate rows that the toggle handler indexes
		// into.
		seriesDatas.clear();
	    for (Iterator it = seriesGroups.entrySet().iterator(); it.hasNext(); ) {
	      Map.Entry entry = (Map.Entry)it.next();
	      	seriesDatas.addAll((ArrayList<ClubEntity>)entry.getValue());
	      	seriesAdapter.addSection((String)entry.getKey(), (((List<ClubEntity>)entry.getValue()).size()));
	        groups.add(new Pair(entry.getKey(), Integer.valueOf(((ArrayList)entry.getValue()).size())));
	        // Only the first character of a group key becomes a letter. keys keeps first-seen
	        // order without duplicates, so "A1", "A2", "B" give A, B. An empty key would throw
	        // here.
	        String key = ((String)entry.getKey()).substring(0, 1);
	      	if (!keys.contains(key))
	        keys.add(key);
	    }
		seriesIndexAdapter.setList(seriesDatas);
	    seriesAdapter.addChildAdatper(seriesIndexAdapter);
	    seriesAdapter.mAll = groups;
	    // The adapter is replaced, not updated, so the list restarts from this freshly built data.
	    seriesListView.setAdapter(seriesAdapter);
	    View headerView = LayoutInflater.from(this).inflate(R.layout.group_list_header, seriesListView, false);
	    seriesListView.setPinnedHeaderView(headerView);
	  
	    seriesLetterView.setItems(keys);
	  }

	  /**
	   * Mirrors bindSeriesList for the area page, refilling areaDatas, the area sections, pinned
	   * headers and letter bar.
	   */
	  private void bindAreaList(){
	    ArrayList groups = new ArrayList();
	    ArrayList keys = new ArrayList();
	    areaAdapter = new AreaClubMainAdapter(this);
		areaDatas.clear();
	    for (Iterator it = areaGroups.entrySet().iterator(); it.hasNext(); ) {
	      Map.Entry entry = (Map.Entry)it.next();
	      areaDatas.addAll((ArrayList<ClubEntity>)entry.getValue());
	     areaAdapter.addSection((String)entry.getKey(), (((List<ClubEntity>)entry.getValue()).size()));
	     groups.add(new Pair(entry.getKey(), Integer.valueOf(((ArrayList)entry.getValue()).size())));
	     String key = ((String)entry.getKey()).substring(0, 1);
	     if (!keys.contains(key))
	     keys.add(key);
	    }
		areaIndexAdapter.setList(areaDatas);
		areaAdapter.addChildAdatper(areaIndexAdapter);
	    areaAdapter.mAll = groups;
	    areaListView.setAdapter(areaAdapter);
	    View headerView = LayoutInflater.from(this).inflate(R.layout.group_list_header, seriesListView, false);
	    areaListView.setPinnedHeaderView(headerView);
	    areaLetterView.setItems(keys);
	  }

	  @Override
	  protected void onPause() {
		  Logger.debug(ClubActivity.class, "CategoryTabActivity->onPause()");
		  // Marks the page as paused before the analytics session is paused.
		  AppState.clubPageState = 2;
		  super.onPause();
		  MobclickAgent.onPause(context);
	  }

	
		/**
		 * ViewPager页改变的监听
		 *
		 */
		public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Built from the old currIndex before it is overwritten. For example, moving from
				// page 1 to 3 with tabWidth 270 slides from 270 to 810 over 300 ms.
				Animation animation = new TranslateAnimation(tabWidth*currIndex,tabWidth*position,0,0);
				currIndex = position;
				animation.setFillAfter(true);
				animation.setDuration(300);
				indicatorLine.startAnimation(animation);
				// Both calls below read currIndex, so it has to be updated first.
				onPageChanged();
				updateTabColors();
			}
		}
		
		/**
		 * Builds a favourite record from the given club with zero reply and topic counts, category
		 * "3" and the current user id, then saves it through dbHelper.
		 */
		public void saveHistory(ClubHistory clubBean) {
			ClubHistory history = new ClubHistory();
			history.setBbsId(clubBean.getBbsId());
			history.setBbsName(clubBean.getBbsName());
			
			history.setReplyCount(0);
			history.setTopicCount(0);
			
			history.setClubId(clubBean.getBbsId());
			history.setBbsType(clubBean.getBbsType());
			history.setCategory("3");
			history.setUserId(Integer.parseInt(user_id));
			dbHelper.saveClub(history, "3", "0");
		}

		private class HideOverlayTask implements Runnable
	  {
	    @Override
	    public void run()
	    {
	      // Hides the overlay after the delay set by a letter listener.
	      ClubActivity.this.overlayText.setVisibility(View.GONE);
	    }
	  }

	  private class SeriesLetterListener
	    implements MyFriendsLetterListView.OnLetterChangedListener
	  {

	    @Override
	    public void onLetterChanged(String code)
	    {
	    	// The row from findLetterPosition is selected and the overlay shows the first
	    	// character of that row item's string form.
	    	int position = ClubActivity.this.findLetterPosition(code, ClubActivity.this.seriesGroups);
	        ClubActivity.this.seriesListView.setSelection(position);
	        ClubActivity.this.overlayText.setText(ClubActivity.this.seriesAdapter.getItem(position).toString()
	          .substring(0, 1));
	        ClubActivity.this.overlayText.setVisibility(View.VISIBLE); 
	        // Cancels any pending hide before posting a new one, so quick letter changes keep the
	        // overlay up until 1.5 s after the last one.
	        ClubActivity.this.handler.removeCallbacks(ClubActivity.this.hideOverlayTask);
	        ClubActivity.this.handler.postDelayed(ClubActivity.this.hideOverlayTask, 1500L);
	    }

	  }

	  private class AreaLetterListener
	    implements MyFriendsLetterListView.OnLetterChangedListener
	  {

	    @Override
	    public void onLetterChanged(String code)
	    {
	    	int position = ClubActivity.this.findLetterPosition(code, ClubActivity.this.areaGroups);
		     ClubActivity.this.areaListView.setSelection(position);
		     // Unlike the series listener, the area overlay shows the whole string of the row
		     // item.
		     ClubActivity.this.overlayText.setText(ClubActivity.this.areaAdapter.getItem(position).toString()
		       );
		     ClubActivity.this.overlayText.setVisibility(View.VISIBLE);
		     ClubActivity.this.handler.removeCallbacks(ClubActivity.this.hideOverlayTask);
		     ClubActivity.this.handler.postDelayed(ClubActivity.this.hideOverlayTask, 1500L); 
	    }
	  }
	

	@Override
	public void onSeriesItemToggle(final int i) {

		// i indexes the flat seriesDatas list built in bindSeriesList.
		ClubEntity currClubInfo = seriesDatas.get(i);
		// A club saved under category "3" is deleted. Otherwise a "3" record is written if none
		// exists, and any category "1" record for the same club and user is removed.
		boolean exists1 = dbHelper.isClubSaved("3",
				currClubInfo.getBbsId(), user_id);
		
		if (exists1) {// 删除收藏
			dbHelper.deleteClub(user_id,String.valueOf(currClubInfo.getBbsId()),"3");
		} else {// 收藏
			boolean exists2 = dbHelper.hasClubRecord("3",currClubInfo.getBbsId(), user_id);
			if (!exists2 ){// 直接收藏
				ClubHistory history = new ClubHistory();
				history.setBbsId(currClubInfo.getBbsId());
				history.setBbsName(currClubInfo.getBbsName());
				history.setReplyCount(0);
				history.setTopicCount(0);
				
				history.setClubId(currClubInfo.getBbsId());
				 history.setBbsType(currClubInfo.getBbsType());
				 history.setCategory("3");
				 history.setUserId(Integer.parseInt(user_id));
				 dbHelper.saveClub(history, "3", "0");
			}
			boolean exists3 = dbHelper.isClubSaved(
					"1", currClubInfo.getBbsId(),
					user_id);
			if (exists3) {
				dbHelper.removeClub(currClubInfo.getBbsId()+"","1",user_id);
			}
		}
		// Both the sectioned adapter and the index adapter are refreshed so the star state matches
		// the database, and the global flag tells other screens that favourites changed.
		seriesAdapter.notifyDataSetChanged();
		this.seriesIndexAdapter.refreshState();
		this.seriesIndexAdapter.notifyDataSetChanged();
		PageConfig.favoritesChanged = true;
	}

	@Override
	public void onAreaItemToggle(final int i) {
		// Same toggle rules as the series handler, indexing the flat areaDatas list.
		ClubEntity currClubInfo = areaDatas.get(i);
		boolean exists1 = dbHelper.isClubSaved("3",
				currClubInfo.getBbsId(), user_id);
		
		if (exists1) {// 删除收藏
			dbHelper.deleteClub(user_id,String.valueOf(currClubInfo.getBbsId()),"3");
		} else {// 收藏
			boolean exists2 = dbHelper.hasClubRecord("3",currClubInfo.getBbsId(), user_id);
			if (!exists2 ){// 直接收藏
				ClubHistory history = new ClubHistory();
				history.setBbsId(currClubInfo.getBbsId());
				history.setBbsName(currClubInfo.getBbsName());
				history.setReplyCount(0);
				history.setTopicCount(0);
				
				history.setClubId(currClubInfo.getBbsId());
				 history.setBbsType(currClubInfo.getBbsType());
				 history.setCategory("3");
				 history.setUserId(Integer.valueOf(user_id));
				 dbHelper.saveClub(history, "3", "0");
			}
			boolean exists3 = dbHelper.isClubSaved(
					"1", currClubInfo.getBbsId(),
					user_id);
			if (exists3) {
				dbHelper.removeClub(currClubInfo.getBbsId()+"","1",user_id);
			}
		}
		areaAdapter.notifyDataSetChanged();
		this.areaIndexAdapter.refreshState();
		this.areaIndexAdapter.notifyDataSetChanged();
		PageConfig.favoritesChanged = true;
	}

	@Override
	public void onThemeItemToggle(final int i) {
		// Theme items are indexed straight from the loaded page result; there is no separate flat
		// list.
		ClubEntity currClubInfo = allThemeClubs.items.get(i);
	
		boolean exists1 = dbHelper.isClubSaved("3",
				currClubInfo.getBbsId(), user_id);
		
		if (exists1) {// 删除收藏
			dbHelper.deleteClub(user_id,String.valueOf(currClubInfo.getBbsId()),"3");
		} else {// 收藏
			boolean exists2 = dbHelper.hasClubRecord("3",currClubInfo.getBbsId(), user_id);
			
			if (!exists2 ){// 直接收藏
				ClubHistory history = new ClubHistory();
				history.setBbsId(currClubInfo.getBbsId());
				history.setBbsName(currClubInfo.getBbsName());
				history.setReplyCount(0);
				history.setTopicCount(0);
				
				history.setClubId(currClubInfo.getBbsId());
				 history.setBbsType(currClubInfo.getBbsType());
				 history.setCategory("3");
				 history.setUserId(Integer.parseInt(user_id));
				 dbHelper.saveClub(history, "3", "0");
			}
			boolean exists3 = dbHelper.isClubSaved(
					"1", currClubInfo.getBbsId(),
					user_id);
			if (exists3) {
				dbHelper.removeClub(currClubInfo.getBbsId()+"","1",user_id);
			}
		}
		themeAdapter.refreshState();
		themeAdapter.notifyDataSetChanged();
		PageConfig.favoritesChanged = true;
	}
	
	
	/**
	 * Runs on resume, on every page selection and after launching search, logging one analytics
	 * event each time. The series and area adapters stay null until their first bind, so those
	 * branches do nothing before data arrives.
	 */
	private void onPageChanged() {
		Logger.debug(ClubActivity.class, "onPageChanged()");
		MobclickAgent.onEvent(context,"luntan_anniu_click");
		if ((currIndex == 0)) {
			storeView.refresh();
		}else if((currIndex == 1)){
			if(seriesAdapter != null){
				seriesAdapter.notifyDataSetChanged();
		    	seriesIndexAdapter.refreshState();
				seriesIndexAdapter.notifyDataSetChanged();
			}
		}else if((currIndex == 2)){
			if(areaAdapter != null){
				areaAdapter.notifyDataSetChanged();
				areaIndexAdapter.refreshState();
				areaIndexAdapter.notifyDataSetChanged();
			}
		}else if((currIndex == 3)){
			if(themeAdapter != null){
				themeAdapter.refreshState();
				themeAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 头标点击监听
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * The pager page this tab button selects.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};
    /**
     * Serves a fixed list of already-inflated page views; no page is ever re-inflated.
     */
    public class CategoryPagerAdapter extends PagerAdapter {  
                  
        //界面列表  
        private List<View> views;  
          
        public CategoryPagerAdapter (List<View> views){  
            this.views = views;  
        }  
          
        //销毁position位置的界面  
        @Override  
        public void destroyItem(ViewGroup container, int position, Object object) {                
            container.removeView(views.get(position));
        }  
   
        // 获得当前界面数  
        @Override  
        public int getCount() {  
            return views.size();
        }    
          
        // 初始化position位置的界面  
        @Override
        public Object instantiateItem(ViewGroup container, int position) {  
            
            // The view itself is added to the container and returned as the page key.
            container.addView(views.get(position), 0);
           return views.get(position);  
        }  
          
        // 判断是否由对象生成界面  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            // Works because instantiateItem returns the page view itself as its key.
            return (arg0==arg1);  
        }     
          
    } 
    
    private CategoryStoreView storeView;
    private RelativeLayout mainLayout,themeLayout;
    private ArrayList<View> pageViews;
    private Handler handler;
    private HideOverlayTask hideOverlayTask;
    private WindowManager windowManager;
    private View seriesView,areaView,themeView;
    private CategoryPagerAdapter pagerAdapter;
	private SeriesClubMainAdapter seriesAdapter;
	private AreaClubMainAdapter areaAdapter;
	private int currClub;
	private ApiClient clubManager;
	/**
	 * Zero until initViews measures the display; the indicator offsets are multiples of it.
	 */
	private int tabWidth = 0;
	private ThemeAdapter themeAdapter;
	private MyFriendsLetterListView seriesLetterView, areaLetterView;
	private PinnedHeaderAFListView seriesListView, areaListView;
	private AFListView3 themeListView;

	@Override
	public void onRefreshStart(final AFListView3 listView) {
		listView.refreshState = 1;
		try {
			if (listView.getId() == R.id.seriesClubView) {
				seriesGroups = clubManager.getSeriesClubs(true, true);
			}
			if (listView.getId() == R.id.areaClubView) {
				areaGroups = clubManager.getAreaClubs(true, true);
			}
			if (listView.getId() == R.id.themeClubView) {
				// Stored in themeDatas, separate from allThemeClubs, and consumed in onRefreshEnd.
				themeDatas = clubManager.getThemeClubs(true, true);
			}
			listView.loadResult = 1;
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	PageResult<ClubEntity> themeDatas;
	@Override
	public void onRefreshEnd(final AFListView3 listView) {
		try{
		if (listView.getId() == R.id.seriesClubView) {
			if(seriesGroups !=null && seriesGroups.size() >0){
				bindSeriesList();
			}
		}
		
		if (listView.getId() == R.id.themeClubView) {
			if(themeDatas !=null && themeDatas.items.size() >0){
				themeAdapter.mList.clear();
				themeAdapter.mList.addAll(themeDatas.items);
				themeDatas.items.clear();
				themeDatas.items = null;
			}
		}
		listView.completeRefresh(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		listView.completeRefresh(true);
	}

	@Override
	public void onLoadMoreStart(final AFListView3 listView) {
		if (listView != null && listView.footerView == null) {

		}
	}

	@Override
	public void onLoadMoreEnd(final AFListView3 listView) {
		if (listView != null && listView.footerView == null) {

		}
	}

	@Override
	public void onRefreshCancel(AFListView3 listView) {
	}

	
	
	 /**
	  * Runs the daily resync off the UI thread and rebinds on it when done.
	  */
	 class LoadClubDataTask extends AsyncTask<String, String, String> {
	  	    
	   @Override
	   protected String doInBackground(String... params) {
		String responseDesc = "";
		
			Date currDate = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			// The day is packed as a yyyyMMdd integer and compared by subtraction. Within one
			// month, a stored day ending in 13 and a current day ending in 15 give 2, which
			// refreshes, while a day ending in 14 gives 1, which does not.
			int currentDate = Integer.parseInt(format.format(currDate));
			SharedPreferences syncDatePref = SystemFramework.getInstance()
					.getContext().getSharedPreferences("usedcar", Context.MODE_PRIVATE);
			// A default of 0 means no sync was ever recorded, which always forces a refresh.
			int dbRefreshDate = syncDatePref.getInt("club_refesh_date", 0);
			// 距上次刷新超过一天或从未刷新过时，重新拉取数据
			if (currentDate - dbRefreshDate > 1||dbRefreshDate == 0) {
				Logger.debug(ClubActivity.class ,"超过一天了~更新车系、地区、主题数据");
				try {
					// These fields are assigned on the background thread and read by onPostExecute
					// on the UI thread. If a later call throws, fields already fetched keep their
					// new values.
					seriesGroups = clubManager.getSeriesClubs(true,true);
					areaGroups = clubManager.getAreaClubs(true,true);
					allThemeClubs = clubManager.getThemeClubs(true,true);
					
					// The sync day is written only after all three fetches succeed; an
					// ApiException skips it, so the next run tries again.
					SharedPreferences.Editor editor = syncDatePref.edit();
					editor.putInt("club_refesh_date", currentDate);
					editor.commit();
				} catch (ApiException e) {
				}
			}
			else{
				Logger.debug(ClubActivity.class, "不超过一天~不去更新车系、地区、主题数据");
			}

		return responseDesc;
	}
		
	@Override
	public void onPostExecute(String result) {
		// Rebinds all three lists whether or not a refresh actually happened.
		bindSeriesList(); 
		bindAreaList();	 
		themeAdapter.setList(allThemeClubs.items);
		themeAdapter.notifyDataSetChanged();
		super.onPostExecute(result);
	}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
	 }
	
}
