/*
 * Shows selection items grouped by category as swipeable pages in a ViewFlow, with a tab strip
 * above it and a category grid that slides down over the pages. FillStaticUIData fetches the
 * category list and builds the views and animations. LoadData then fills each category with its
 * first page of items. FillUI wires the listeners, so each step relies on objects the one before
 * it created. The shared selectionGroup list feeds the gallery, grid and page adapters alike, and
 * the menuShowed flag keeps tab clicks and grid clicks agreeing on whether the grid is open. Two
 * menu items refresh the current page or every category.
 */
package com.calbedor.club.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calbedor.club.CommCtrls.AFListViewSelection;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.TabPageIndicator;
import com.calbedor.club.CommCtrls.ViewFlow;
import com.calbedor.club.Interface.ViewFlowCtrlScreenListener;
import com.calbedor.club.ListAdapter.DiffAdapter;
import com.calbedor.club.ListAdapter.GategoryGalleryAdatper;
import com.calbedor.club.ListAdapter.GridViewAdapter;
import com.calbedor.club.ListAdapter.SelectionAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.model.SelectionEntity;
import com.calbedor.club.model.SelectionGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectionTabActivity extends BaseActivity {

	private TabPageIndicator mIndicator;
	private ViewFlow viewFlow;
	private GategoryGalleryAdatper gategoryGalleryAdatper;
	private GridViewAdapter gridViewAdapter;
	private GridView gridview;
	private DiffAdapter adapter;
	private TranslateAnimation showAction, hideAction;
	private ProgressDialog m_Load_Dialog;
	/**
	 * Shared by all three adapters through its resourceList. LoadData and LoadAllDataTask fill
	 * each group's items in place rather than swapping the list.
	 */
	private ListDataResult<SelectionGroup> selectionGroup = new ListDataResult<SelectionGroup>();
	public final static int ITEM0 = Menu.FIRST;
	public final static int ITEM1 = Menu.FIRST + 1;
	/**
	 * True while the category grid is dropped down. Tab clicks toggle it and a grid item click
	 * clears it.
	 */
	boolean menuShowed = false;
	/**
	 * Holds the stored small-picture setting as a string so onResume can compare it with the text
	 * form of DataCache.mIsSmallMode.
	 */
	private String issmall = "false";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		issmall = getSharedPreferences("small_model", 0).getString(
				"small_pic", "false");
		super.setContentView(R.layout.selection);
	}

	@Override
	public void FillStaticUIData() {
		// Dismissed at the end of FillUI, or in onPause if it is still showing.
		m_Load_Dialog = ProgressDialog
				.show(this, "", "正在加载...", true);
		m_Load_Dialog.show();
		adapter = new DiffAdapter(this);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		gridview = (GridView) findViewById(R.id.gridview);
		try {
			// If this throws, the stack trace is printed and selectionGroup keeps its initial
			// empty instance, so the adapters below get its list unchanged.
			selectionGroup = SystemFramework.getInstance().getClubDataMgr()
					.getSelectionCategory(false, false);
		} catch (MgrException e) {
			e.printStackTrace();
		}
		gategoryGalleryAdatper = new GategoryGalleryAdatper(this);
		gategoryGalleryAdatper.setList(selectionGroup.resourceList);
		gridViewAdapter = new GridViewAdapter(this);
		gridViewAdapter.setList(selectionGroup.resourceList);
		gridview.setAdapter(gridViewAdapter);
		// Starts hidden; only a tab click in FillUI makes it visible.
		gridview.setVisibility(View.GONE);
		// Slides from one full own-height above its place (Y delta -1 relative to self) down to
		// rest over 500 ms. fillAfter keeps it at the end position.
		showAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		showAction.setDuration(500);
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		// The reverse of showAction: moves from rest to one own-height above over 500 ms.
		hideAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		hideAction.setDuration(500);
		hideAction.setFillAfter(true);
		hideAction.setFillEnabled(true);
		hideAction.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				// Clearing drops the kept end transform, and the view is hidden at once. Its
				// layout is then moved up by its own height, so a 300 px grid ends with its top
				// 300 px higher.
				gridview.clearAnimation();
				gridview.setVisibility(View.GONE);
				int height = gridview.getHeight();
				gridview.offsetTopAndBottom(-height);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	@Override
	public void LoadData() {
		// Fetches page "1" with size "10" for each category in turn. A failing category is logged
		// and keeps its previous items while the loop goes on to the next one.
		for (int i = 0; i < selectionGroup.resourceList.size(); i++) {
			try {
				selectionGroup.resourceList.get(i).resourceList = SystemFramework.getInstance().getClubDataMgr().getSelectionList(
						selectionGroup.resourceList.get(i).id, "1", "10", false, false);
			} catch (MgrException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void FillUI() {
		// Picking a category in the grid highlights it in the gallery adapter, jumps the ViewFlow
		// to the same index, closes the grid, and logs an analytics event with the group name. Any
		// exception is caught and logged, so a failed lookup cannot stop the click.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				try {
					gategoryGalleryAdatper.onSelected = position;
					gategoryGalleryAdatper.notifyDataSetChanged();
					Log.i("onItemClickonItemClick", "ssss");
					viewFlow.setSelection(position);
					menuShowed = false;
					gridview.startAnimation(hideAction);
					// The long id is turned into an int through its string form, and the grid item
					// at that index is used.
					SelectionGroup selData = (SelectionGroup) gridViewAdapter.getItem(Integer.parseInt(id+""));
					MobclickAgent.onEvent(SelectionTabActivity.this, "FeaturedSelectNum", selData.GroupName);
				} catch (Exception ex) {
					Log.e("FillUI_gridview_onItemClick", ex.toString());
				}
			}
		});

		adapter.selectionGroup = selectionGroup.resourceList;
		viewFlow.mSideBuffer = 1;
		viewFlow.setAdapter(adapter);
		viewFlow.setmViewFlowCtrlScreenListener(new ViewFlowCtrlScreenListener() {

			@Override
			public void onMove(View v) {
				// Pages without a selections list are ignored. Otherwise their SelectionAdapter
				// gets isLoadImgbyHander set during the move.
				if (v.findViewById(R.id.selections) == null)
					return;
				AFListViewSelection lis = (AFListViewSelection)v.findViewById(R.id.selections);
					SelectionAdapter selectionadater = (SelectionAdapter) lis.adapter;
					selectionadater.isLoadImgbyHander = true;
			}
		});
		mIndicator.setViewPager(viewFlow);
		mIndicator.setOnPageChangeListener(new ViewFlow.OnPageChangeListener() {
			public void onPageScrollStateChanged(int paramInt) {

			}

			public void onPageScrolled(int paramInt1, float paramFloat,
					int paramInt2) {

			}

			public void onPageSelected(int paramInt) {

			}
		});
		mIndicator
				.setmSelectedItemOnclickListener(new TabPageIndicator.SelectedItemOnclickListener() {
					@Override
					public void SelectedItemOnclick(int position) {
						// Clicking while the grid is closed opens it with that tab highlighted,
						// but only for a real position (not -1). Clicking while it is open closes
						// it whatever the position.
						if (!menuShowed && position > -1) {
							menuShowed = true;
							gridViewAdapter.onSelected = position;
							gridViewAdapter.notifyDataSetChanged();
							gridview.setVisibility(View.VISIBLE);
							gridview.startAnimation(showAction);
						} else if (menuShowed) {
							menuShowed = false;
							gridview.setVisibility(View.GONE);
							gridview.startAnimation(hideAction);
						}
					}
				});
		// Runs getSelectionCategory(true, true) off the UI thread and discards the result, so
		// nothing on this screen changes from it.
		new CategoryLoadThread().start();
		// Dismissed right after the thread starts, not when it finishes.
		m_Load_Dialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: issmall is "false" and mIsSmallMode is true, so "true" differs. The pages are
		// redrawn and issmall is re-read from preferences.
		if (!issmall.equals(DataCache.mIsSmallMode + "")) {
			adapter.notifyDataSetChanged();
			issmall = getSharedPreferences("small_model", 0).getString(
					"small_pic", "false");
		}
	}
	
	@Override
	protected  void onPause(){
		super.onPause();
		m_Load_Dialog.dismiss();
	}

	public void refreshCurrent()// 刷新当前分类
	{
		// Only the visible page is reloaded, by starting that list's own LoadDataTask.
		View ve = viewFlow.getSelectedView();
		AFListViewSelection lis = (AFListViewSelection)ve.findViewById(R.id.selections);
		lis.new LoadDataTask().execute("");
		
	}
	/**
	 * Refreshes every category with page "1" of size "20". Results are fetched in the background
	 * and copied into the shared lists only in onPostExecute on the UI thread.
	 */
	public class LoadAllDataTask extends AsyncTask<String, Void, String> {
        /**
         * Shown when the task is constructed, which refreshAll does from the menu handler.
         */
        ProgressDialog m_Dialog = ProgressDialog.show(SelectionTabActivity.this, "刷新全部分类", "正在刷新...", true);
        private String m;
        private ArrayList<ArrayList<SelectionEntity[]>> fetched = new ArrayList<ArrayList<SelectionEntity[]>>();
        public void onPreExecute() {
        }
        public String doInBackground(String... params) {
        	for (int i = 0; i < selectionGroup.resourceList.size(); i++) {
				try {
					ArrayList<SelectionEntity[]> temp = SystemFramework.getInstance().getClubDataMgr()
							.getSelectionList(selectionGroup.resourceList.get(i).id, "1", "20", true,true).resourceList;
					fetched.add(temp);
				} catch (MgrException e) {
					// Stops at the first failure, so fetched holds only the categories before it.
					// Index i in fetched still matches category i.
					return m;
				}
			}
        	return m;
        }
        public void onPostExecute(String dtype)
        {
            for (int i = 0; i < fetched.size(); i++) {
                ArrayList<SelectionEntity[]> temp = fetched.get(i);
                // Null or empty results leave that category's current items untouched.
                if (temp == null || temp.size() <= 0) continue;
                // Clearing and refilling the existing list keeps the same list object that the
                // page adapter already reads.
                selectionGroup.resourceList.get(i).resourceList.resourceList.clear();
                selectionGroup.resourceList.get(i).resourceList.resourceList.addAll(temp);
            }
            adapter.notifyDataSetChanged();
            m_Dialog.dismiss();
            super.onPostExecute(dtype);
        }
    }
	
	public void refreshAll()// 刷新全部分类
	{
		new LoadAllDataTask().execute("");
	}

	/**
	 * Calls getSelectionCategory(true, true) on its own thread, and only prints the stack trace on
	 * failure.
	 */
	private class CategoryLoadThread extends Thread {
		@Override
		public void run() {
			try {
				SystemFramework.getInstance().getClubDataMgr()
						.getSelectionCategory(true, true);
			} catch (MgrException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// ITEM0 and ITEM1 are matched in onOptionsItemSelected to refreshCurrent and refreshAll.
		menu.add(0, ITEM0, 0, "刷新当前分类");
		menu.add(0, ITEM1, 0, "刷新全部分类");
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for any item, including unknown ids.
		if (item.getItemId() == ITEM0){
			refreshCurrent();
		}else if(item.getItemId() == ITEM1){
			refreshAll();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so none of its key handling
		// runs here.
		return false;
	}
}
