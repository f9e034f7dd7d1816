/*
 * Shows the recommended-topics screen: a list of featured topics under a header gallery of focus
 * images with a dot indicator, plus a sign-in entry. LoadData fetches the first page into
 * jinghuaDataList and focusDataList, and FillUI gives both lists to their adapters and works out
 * the paging. This activity registers itself with the list through setRefeshListListener. Its
 * IRefeshListData3 methods work in pairs: refeshListData and refeshListUI fetch and append the
 * next page, while reloadListData and reloadComplete refetch page one, replace the list and swap
 * in the new focus images held in focusDataList_Temp. dispatchTouchEvent sends horizontal drags
 * that begin over the gallery straight to the gallery.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.AFListView3;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.CircleFlowIndicator;
import com.calbedor.club.CommCtrls.PullView;
import com.calbedor.club.Interface.IRefeshListData3;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.ListAdapter.RecommendAdapter;
import com.calbedor.club.ListAdapter.RecommendGalleryAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.model.RecomendEntity;
import com.calbedor.club.model.TopicEntity;

import java.util.ArrayList;

/**
 * 推荐界面
 *
 */
public class RecommendActivity extends BaseActivity implements
		IRefeshListData3 {

	private AFListView3 jinghuaListView;
	private RecommendAdapter jinghuaAdapter;
	private Gallery headGallery;
	/**
	 * Featured topics and their total from the first load; FillUI hands resourceList to the list
	 * adapter.
	 */
	private ListDataResult<TopicEntity> jinghuaDataList = new ListDataResult<TopicEntity>();
	/**
	 * Focus topics behind the header gallery; FillUI passes this list to the gallery adapter.
	 */
	private ArrayList<TopicEntity> focusDataList = new ArrayList<TopicEntity>();;
	/**
	 * Holds the focus topics fetched by reloadListData until reloadComplete copies them into
	 * focusDataList.
	 */
	private ArrayList<TopicEntity> focusDataList_Temp = new ArrayList<TopicEntity>();
	private RecomendEntity entity = new RecomendEntity();
	
	private LinearLayout signlayout;
	private TextView txtsign;
	private RecommendGalleryAdapter recommendGalleryAdapter;
	private CircleFlowIndicator indicator;
	private PullView pullView;

	private View headerView;
	private Button btsign;

	/**
	 * X position from the previous touch event, which dispatchTouchEvent uses to detect horizontal
	 * drags.
	 */
	private float mLastXPos;
	private float mLastYPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.recommend);
		

	}

	@Override
	public void FillStaticUIData() {

		signlayout = (LinearLayout) findViewById(R.id.signlayout);
		txtsign = (TextView) findViewById(R.id.txtsign);
		btsign = (Button) findViewById(R.id.btsign);
		pullView = (PullView) findViewById(R.id.pullview);
		jinghuaListView = (AFListView3) findViewById(R.id.list);

		// The button itself does not respond to clicks; the sign screen is opened from
		// signlayout's touch listener.
		btsign.setClickable(false);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.recommend_header, null);

		headGallery = (Gallery) headerView.findViewById(R.id.mygallery);

		indicator = (CircleFlowIndicator) headerView
				.findViewById(R.id.indicator);

		// 为头部添加Gallery
		jinghuaListView.addHeaderView(headerView);
		//为列表添加显示数量
		jinghuaListView.setShowFooterListSize(false);

		// 为listview绑定下拉刷新事件
		jinghuaListView.setRefeshListListener(this, 0, pullView);
		
		
		headGallery.setFadingEdgeLength(0);
		headGallery.setUnselectedAlpha(255);
		headGallery.setFocusable(true);

		headGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Keeps the indicator dot in step with the selected gallery image.
						indicator.setCurrentIndex(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Gallery 添加点击事件
		headGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Checks the position against focusDataList, the list the gallery adapter
						// received.
						if (position >= 0 && position < focusDataList.size()) {
							TopicEntity entity = (TopicEntity) recommendGalleryAdapter
									.getItem(position);
							Intent intent = new Intent();
							intent.setClass(RecommendActivity.this,
									TopicActivity.class);
							intent.putExtra("topicinfo", entity);
							intent.putExtra("refferTopicKey", "帖子列表");
							RecommendActivity.this.startActivity(intent);
						}
					}

				});

		jinghuaAdapter = new RecommendAdapter(this);
		jinghuaListView.setAdapter(jinghuaAdapter);

		recommendGalleryAdapter = new RecommendGalleryAdapter(this);

		headGallery.setAdapter(recommendGalleryAdapter);
		// Only DataCache.isSign == 1 shows the sign button and text; 0 and every other value hide
		// them.
		switch (DataCache.isSign) {
		case 0:
			btsign.setVisibility(View.GONE);
			txtsign.setVisibility(View.GONE);
			break;
		case 1:
			btsign.setVisibility(View.VISIBLE);
			txtsign.setVisibility(View.VISIBLE);
			break;
		default:
			btsign.setVisibility(View.GONE);
			txtsign.setVisibility(View.GONE);
			break;
		}

		jinghuaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the gallery header, so rows are shifted by one: position 1 opens
				// adapter item 0.
				if (position != 0) {
					if (position <= jinghuaAdapter.getCount()) {
						TopicEntity entity = (TopicEntity) jinghuaAdapter
								.getItem(position - 1);
						Intent intent = new Intent();
						intent.setClass(RecommendActivity.this,
								TopicActivity.class);
						intent.putExtra("topicinfo", entity);
						intent.putExtra("refferTopicKey", "帖子列表");
						RecommendActivity.this.startActivity(intent);
					}
				}

			}

		});

		signlayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					txtsign.setBackgroundResource(R.drawable.sign1);
					break;
				case MotionEvent.ACTION_UP:
					txtsign.setBackgroundResource(R.drawable.sign);
					Intent intent = new Intent();

					intent.setClass(RecommendActivity.this, SignActivity.class);

					RecommendActivity.this.startActivity(intent);
					break;
				}
				// Returns true for every action so the layout keeps getting the gesture through
				// ACTION_UP. DOWN shows the pressed image sign1; UP restores sign and opens
				// SignActivity.
				return true;
			}
		});
		
		jinghuaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Refreshes the gallery when the header row scrolls back to the top, so the focus
				// images redraw as it comes back into view.
				if(firstVisibleItem ==0 && jinghuaListView.FirstVisibleItem != 0){
					recommendGalleryAdapter.notifyDataSetChanged();
				}
				// Stored after the check, so each call compares against the first visible row from
				// the previous call.
				jinghuaListView.FirstVisibleItem = firstVisibleItem;
			}
		});
	}

	@Override
	public void LoadData() throws MgrException {

		// Fetches page 1 with 20 items. The results are appended to the existing lists rather than
		// replacing them.
		entity = SystemFramework.getInstance().getClubDataMgr()
				.getRecommendList(1, 20, false, false);
		jinghuaDataList.resourceList.addAll(entity.getJinghuaList().resourceList);
		jinghuaDataList.Total = entity.getJinghuaList().Total;
		focusDataList.addAll(entity.getFocusList());
	}

	@Override
	public void FillUI() {
		jinghuaListView.requestFocus();
		//刷新列表后显示列表数量
		jinghuaListView.setShowFooterListSize(true);

		// 首次加载，填充界面
		jinghuaAdapter.setList(jinghuaDataList.resourceList);
		recommendGalleryAdapter.setList(focusDataList);
		// The number of indicator dots follows the number of focus topics.
		indicator.count = focusDataList.size();
		jinghuaListView.totalNum = jinghuaDataList.Total;

		// Ceiling division. With a PAGE_SIZE of 20, a Total of 45 gives 45 % 20 = 5, so 45 / 20 +
		// 1 = 3 pages; a Total of 40 gives 2.
		jinghuaListView.totalPage = jinghuaDataList.Total
				% jinghuaListView.PAGE_SIZE == 0 ? jinghuaDataList.Total
				/ jinghuaListView.PAGE_SIZE : jinghuaDataList.Total
				/ jinghuaListView.PAGE_SIZE + 1;

		// With a Total of 0, totalPage is 0, so any page of zero or more marks the list as ended.
		if (jinghuaListView.page >= jinghuaListView.totalPage) {
			jinghuaListView.setIsEnd(true);
		} else {
			jinghuaListView.setIsEnd(false);
		}

		// 刷新界面
		jinghuaListView.doReload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void refeshListUI(AFListView3 lv) {

		// Appends the page that refeshListData fetched to the adapter's mList; an empty page marks
		// the list as ended.
		if (lv.temp.size() > 0) {
			if (lv.temp.size() > 0) {
				ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
				adp.mList.addAll(lv.temp);
				lv.adapter.notifyDataSetChanged();
				if (lv.page >= lv.totalPage) {
					lv.setIsEnd(true);
				} else {
					lv.setIsEnd(false);
				}
			}
		} else {
			lv.setIsEnd(true);
		}

	}

	@Override
	public void refeshListData(AFListView3 lv) {

		if (lv != null) {
			if (lv.adapter != null) {
				try {
					RecomendEntity ret = SystemFramework.getInstance()
							.getClubDataMgr()
							.getRecommendList(lv.page + 1, lv.PAGE_SIZE, true, false);
					lv.temp = ret.getJinghuaList().resourceList;
				} catch (MgrException e) {
					// On failure temp becomes null and the error goes to showException.
					lv.temp = null;
					this.showException(e);
				}
			}
		}
	}

	@Override
	public void reloadListData(AFListView3 lv) {

		if (lv != null) {
			if (lv.adapter != null) {
				// A reload always starts again from page 1.
				lv.page = 1;
				try {

					RecomendEntity ret = SystemFramework.getInstance()
							.getClubDataMgr()
							.getRecommendList(lv.page, lv.PAGE_SIZE, true, true);
					lv.temp = ret.getJinghuaList().resourceList;
					// 临时变量初始化并进行存储
					focusDataList_Temp.clear();
					// Focus topics go into the temporary list, so focusDataList, which the gallery
					// displays, stays unchanged until reloadComplete.
					focusDataList_Temp.addAll(ret.getFocusList());
					jinghuaListView.totalNum = ret.getJinghuaList().Total ;

					// Same ceiling division as in FillUI, recomputed from the reloaded total.
					jinghuaListView.totalPage = ret.getJinghuaList().Total 
							% jinghuaListView.PAGE_SIZE == 0 ? ret.getJinghuaList().Total 
							/ jinghuaListView.PAGE_SIZE : ret.getJinghuaList().Total 
							/ jinghuaListView.PAGE_SIZE + 1;

				} catch (MgrException e) {
					lv.temp = null;
					this.showException(e);
				}

			}
		}

	}

	@Override
	public void reloadComplete(AFListView3 lv) {
		// A failed reload leaves temp null, so nothing is replaced; any non-null result, even an
		// empty one, replaces the whole list.
		if (lv.temp != null) {
			if (lv.temp.size() >= 0) {
				ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
				adp.mList.clear();
				adp.mList.addAll(lv.temp);

				lv.adapter.notifyDataSetChanged();
				if (lv.page >= lv.totalPage) {
					lv.setIsEnd(true);
				} else {
					lv.setIsEnd(false);
				}
				// 刷新完成，用临时数据更新焦点图
				headGallery.setSelection(0);
				indicator.setCurrentIndex(0);
				focusDataList.clear();
				focusDataList.addAll(focusDataList_Temp);
				indicator.count = focusDataList.size();

				recommendGalleryAdapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	public void beginListData(AFListView3 lv) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag;
		// ACTION_DOWN records the start point; later events compare against mLastXPos.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastXPos = ev.getX();
			mLastYPos = ev.getY();
		}

		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_MOVE) {

			// 判断左右滑动,横向滑动阀值，是否传递事件
			if (Math.abs(ev.getX() - mLastXPos) > 5) {
				if (mLastYPos <= headGallery.getBottom()) {
					mLastXPos = ev.getX();
					flag = headGallery.dispatchTouchEvent(ev);
				} else {
					mLastXPos = ev.getX();
					flag = super.dispatchTouchEvent(ev);
				}

			} else {

				mLastXPos = ev.getX();
				flag = super.dispatchTouchEvent(ev);
			}
		} else {
			mLastXPos = ev.getX();
			flag = super.dispatchTouchEvent(ev);
		}
		return flag;

	}

}
