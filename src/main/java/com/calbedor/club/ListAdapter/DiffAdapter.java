/*
 * Shows one page per selection group, and each page is a pull-to-refresh list whose inner adapter
 * is a SelectionAdapter. getView inflates a page or reuses one, fills the inner adapter from the
 * group's cached entries, works out the page count from the group's total, and registers this
 * object as the list's refresh listener. The refresh callbacks work in pairs. refeshListData and
 * reloadListData fetch a page into lv.temp and set the totals. refeshListUI and reloadComplete
 * then append or replace lv.temp into both the group cache and the inner adapter's list. Tapping a
 * row opens TopicActivity with a TopicEntity built from the touched entry.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.calbedor.club.CommCtrls.AFListView2;
import com.calbedor.club.CommCtrls.AFListViewSelection;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.PullView;
import com.calbedor.club.CommCtrls.TitleProvider;
import com.calbedor.club.Interface.IRefeshListDataSelection;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.model.SelectionEntity;
import com.calbedor.club.model.SelectionGroup;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.TopicActivity;

import java.util.ArrayList;
import java.util.List;

public class DiffAdapter extends BaseAdapter implements IRefeshListDataSelection, TitleProvider {

	/**
	 * One entry per page, indexed by position. Each inner adapter's positionInFather points back
	 * into this list, so reordering or removing entries sends later pages to the wrong group.
	 */
	public List<SelectionGroup> selectionGroup;
	private LayoutInflater mInflater;
	private BaseActivity mContext;
	int InitMaxView = 2;
	int initviewCount = 0;
	int viewIndex;

	public DiffAdapter(Activity context) {
		this.mContext = (BaseActivity) context;
		this.selectionGroup = new ArrayList<SelectionGroup>();
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		this.mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
	}

	@Override
	public int getItemViewType(int position) {
		return position;// view的类型，按现在体验建几个view

	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return this.selectionGroup.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the SelectionGroup.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void beginListData(AFListViewSelection lv) {

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.i("getView", "000000000000000000000");
		getItemViewType(position);
		AFListViewSelection hotcarsListView;
		PullView pullView;
		try {
			// A new page gets a SelectionAdapter bound to its list. The list and pull view are
			// kept in a two-element tag array, and the else branch relies on that order: index 0
			// is the list and index 1 is the pull view.
			if (convertView == null) {
				View[] views = new View[2];
				convertView = mInflater.inflate(R.layout.viewflow_childen, null);
				SelectionAdapter selectionAdapter = new SelectionAdapter(mContext);
				hotcarsListView = (AFListViewSelection) convertView.findViewById(R.id.selections);
				pullView = (PullView) convertView.findViewById(R.id.pullview);
				views[0] = hotcarsListView;
				views[1] = pullView;
				selectionAdapter.selectionLstView = hotcarsListView;
				hotcarsListView.setAutoLoadData(false);
				hotcarsListView.setAdapter(selectionAdapter);
				hotcarsListView.setCacheColorHint(0);
				initviewCount++;

				hotcarsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int xposition, long id) {
						// Each adapter row holds an array of entries, and the inner adapter's
						// onToouchTag picks the touched one. For example, tag 2 selects select[2].
						AFListViewSelection hotcarsListView = (AFListViewSelection) parent;

						if (xposition <= hotcarsListView.adapter.getCount()) {
							SelectionEntity[] select = (SelectionEntity[]) hotcarsListView.getAdapter()
									.getItem(xposition);
							SelectionAdapter sadp = (SelectionAdapter) hotcarsListView.adapter;
							SelectionEntity selectionEntity = select[sadp.onToouchTag];
							if (DataCache.mIsSmallMode) {
								// Slots 0 to 4 map to bg_small_img1 to bg_small_img5, and any
								// other tag skips the white background. All five slots are then
								// set to the show drawable right after.
								switch (sadp.onToouchTag) {
								case 0:
									view.findViewById(R.id.bg_small_img1).setBackgroundColor(0xFFffffff);
									break;
								case 1:
									view.findViewById(R.id.bg_small_img2).setBackgroundColor(0xFFffffff);
									break;
								case 2:
									view.findViewById(R.id.bg_small_img3).setBackgroundColor(0xFFffffff);
									break;
								case 3:
									view.findViewById(R.id.bg_small_img4).setBackgroundColor(0xFFffffff);
									break;
								case 4:
									view.findViewById(R.id.bg_small_img5).setBackgroundColor(0xFFffffff);
									break;
								default:
									break;
								}
								view.findViewById(R.id.bg_small_img1).setBackgroundResource(R.drawable.show);
								view.findViewById(R.id.bg_small_img2).setBackgroundResource(R.drawable.show);
								view.findViewById(R.id.bg_small_img3).setBackgroundResource(R.drawable.show);
								view.findViewById(R.id.bg_small_img4).setBackgroundResource(R.drawable.show);
								view.findViewById(R.id.bg_small_img5).setBackgroundResource(R.drawable.show);

							}

							Intent intent = new Intent();
							TopicEntity topic = new TopicEntity();
							// Topic id, bbs id and reply count arrive as strings and go through
							// Integer.parseInt. A non-numeric value throws here, in the click
							// handler, outside getView's try block.
							topic.setTopicId(Integer.parseInt(selectionEntity.getTopicId()));
							topic.setTitle(selectionEntity.getTitle());
							topic.setBbsId(Integer.parseInt(selectionEntity.getBbsId()));
							topic.setBbsType(selectionEntity.getBbsType());
							topic.setReplyCounts(Integer.parseInt(selectionEntity.getTopicTotalReply()));
							topic.setPostUserName(selectionEntity.getTopicPostUserName());
							intent.putExtra("topicinfo", topic);
							intent.putExtra("refferTopicKey", "精选列表");
							intent.setClass(mContext, TopicActivity.class);
							mContext.startActivity(intent);
						}

					}

				});
				convertView.setTag(views);

			} else {
				View[] views = (View[]) convertView.getTag();
				hotcarsListView = (AFListViewSelection) views[0];
				pullView = (PullView) views[1];
			}
			// A reused page still holds the previous group's entries. The inner list is replaced
			// and refilled from this position's cache so that the old rows do not show.
			SelectionAdapter selectionAdapter = (SelectionAdapter) hotcarsListView.adapter;
			selectionAdapter.setList(new ArrayList<SelectionEntity[]>());
			selectionAdapter.mList.clear();
			selectionAdapter.mList.addAll(this.selectionGroup.get(position).resourceList.resourceList);
			// Tells refeshListUI and reloadComplete which group cache later pages belong to.
			selectionAdapter.positionInFather = position;
			hotcarsListView.totalNum = this.selectionGroup.get(position).resourceList.Total;
			// Ceiling division: with Total 45 and PAGE_SIZE 20, 45 % 20 is 5, so the result is
			// 45/20 + 1 = 3 pages. With Total 40 it is exactly 2, and with Total 0 it is 0.
			hotcarsListView.totalPage = hotcarsListView.totalNum % hotcarsListView.PAGE_SIZE == 0 ? hotcarsListView.totalNum
					/ hotcarsListView.PAGE_SIZE
					: hotcarsListView.totalNum / hotcarsListView.PAGE_SIZE + 1;

			// Both branches set the flag because the view is recycled. If page is not below
			// totalPage, including the case where totalPage is 0 with page 0 or more, the list is
			// marked as ended.
			if (hotcarsListView.page >= hotcarsListView.totalPage) {
				hotcarsListView.setIsEnd(true);
			} else {
				hotcarsListView.setIsEnd(false);
			}
			hotcarsListView.setTag(position);
			// 初始化最后更新时间
			SharedPreferences sharedPreferences = SystemFramework.getInstance().getGlobalContext()
					.getSharedPreferences("autohomeclub", 0);
			// The key joins "AFListView", the list's view id and the position. When nothing is
			// stored, "--" is shown.
			String mLastRefreshTime = sharedPreferences.getString("AFListView" + hotcarsListView.getId() + position,
					"--");
			pullView.setUpdateDate(mLastRefreshTime);

			// The group id must be a numeric string. Otherwise parseInt throws, and the catch
			// below skips notifyDataSetChanged and setSelection.
			hotcarsListView.setRefeshListListener(this, Integer.parseInt(this.selectionGroup.get(position).id),
					pullView);
			selectionAdapter.notifyDataSetChanged();
			// Scrolls back to the top, since a recycled list may keep the previous group's scroll
			// position.
			hotcarsListView.setSelection(0);
		} catch (Exception ex) {
			ex.toString();
		}
		Log.i("getView", "11111111111111111111");
		return convertView;
	}

	private class ViewHolder {
		AFListView2 hotcarsListView;
	}

	@Override
	public String getTitle(int position) {
		String title = this.selectionGroup.get(position).GroupName;
		// Only the exact title 全部 is padded with three spaces on each side. Every other name is
		// returned unchanged.
		if (title.equals("全部")) {
			title = "   全部   ";
		}
		return title;
	}

	@Override
	public void refeshListData(AFListViewSelection lv) {// 加载数据
		// Requests page + 1 for lv.TAG without changing lv.page. The result stays in lv.temp and
		// the adapter is untouched until refeshListUI runs. If the call fails, lv.temp and the
		// totals keep their earlier values.
		if (lv != null && lv.adapter != null) {
			try {
				ListDataResult<SelectionEntity[]> listDataResult = SystemFramework.getInstance().getClubDataMgr()
						.getSelectionList("" + lv.TAG, "" + (lv.page + 1), "" + lv.PAGE_SIZE, true, false);
				lv.temp = listDataResult.resourceList;
				lv.totalNum = listDataResult.Total;
				lv.totalPage = listDataResult.Total % lv.PAGE_SIZE == 0 ? listDataResult.Total / (lv.PAGE_SIZE)
						: listDataResult.Total / (lv.PAGE_SIZE) + 1;
			} catch (Exception e) {
				mContext.showException(e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refeshListUI(AFListViewSelection lv) {
		try {
			// Appends to both the group cache and the adapter's list so that a later getView
			// rebuild keeps the pages already loaded. Clearing lv.temp afterwards stops the same
			// batch from being appended twice. An empty batch changes nothing, not even the end
			// flag.
			if (lv.temp != null && lv.temp.size() > 0) {
				ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
				((SelectionAdapter) adp).isLoadImgbyHander = true;
				this.selectionGroup.get(((SelectionAdapter) adp).positionInFather).resourceList.resourceList
						.addAll(lv.temp);
				adp.mList.addAll(lv.temp);
				lv.adapter.notifyDataSetChanged();
				lv.temp.clear();
				// This only sets the end flag and never clears it. Clearing happens in
				// reloadComplete or getView.
				if (lv.page >= lv.totalPage) {
					lv.setIsEnd(true);
				}
				Log.v("listview page", lv.page + "");
				Log.v("listview totalPage", lv.totalPage + "");
			}
		} catch (Exception e) {
			mContext.showException(e);
			e.printStackTrace();
		}

	}

	@Override
	public void reloadComplete(AFListViewSelection lv) {
		// Replaces the data instead of appending it. The end flag is first reset, then set again
		// if page is not below totalPage. For example, Total 15 with PAGE_SIZE 20 gives totalPage
		// 1, and page 1 marks the end. An empty or null temp marks the end directly.
		if (lv.temp != null && lv.temp.size() > 0) {
			ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
			((SelectionAdapter) adp).isLoadImgbyHander = true;
			this.selectionGroup.get(((SelectionAdapter) adp).positionInFather).resourceList.resourceList.clear();
			this.selectionGroup.get(((SelectionAdapter) adp).positionInFather).resourceList.resourceList
					.addAll(lv.temp);
			adp.mList.clear();
			adp.mList.addAll(lv.temp);
			lv.adapter.notifyDataSetChanged();
			lv.setIsEnd(false);
			if (lv.page >= lv.totalPage) {
				lv.setIsEnd(true);
			}

		} else {
			lv.setIsEnd(true);
		}
	}

	@Override
	public void reloadListData(AFListViewSelection lv) {
		if (lv != null && lv.adapter != null) {
			ListDataResult<SelectionEntity[]> ret = null;
			// Resets page to 1 before fetching and requests page 1 itself, not page + 1. If
			// MgrException is thrown, ret stays null, so lv.temp and the totals are left as they
			// were. Other exceptions are not caught here.
			lv.page = 1;
			try {
				ret = SystemFramework.getInstance().getClubDataMgr()
						.getSelectionList("" + lv.TAG, "" + (lv.page), "" + (lv.PAGE_SIZE), true, true);
			} catch (MgrException e) {
				mContext.showException(e);
				e.printStackTrace();
			}
			if (ret != null) {
				lv.temp = ret.resourceList;
				lv.totalPage = ret.Total % lv.PAGE_SIZE == 0 ? ret.Total / (lv.PAGE_SIZE)
						: ret.Total / (lv.PAGE_SIZE) + 1;
				lv.totalNum = ret.Total;
			}
		}

	}
}
