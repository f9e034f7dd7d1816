/*
 * Paging logic for AFListView screens: reloadListData fetches the first page and derives the page
 * count, reloadComplete replaces the adapter's list with it, refeshListData fetches the next page,
 * and refeshListUI appends it. Rows pass from each fetch step to its UI step through lv.temp, and
 * a failed fetch leaves it null and posts an error through showException. The adapter must be an
 * ArrayListAdapter.
 */
package com.calbedor.club.CommCtrls;

import android.app.Activity;

import com.calbedor.club.Interface.IRefeshListData;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.MgrException;

public abstract class BaseListActivity<T> extends BaseActivity implements IRefeshListData{


	public Activity myActivity;
	
	
	@Override
	public void refeshListData(AFListView lv) {
		if (lv == null || lv.adapter == null)
			return;
		try {
			lv.temp = refeshListData().resourceList;
		}catch (MgrException e){	
			lv.temp = null;
			showException("联网错误，请检查网络状态。");
			e.printStackTrace();
		}
	}
	@Override
	public void refeshListUI(AFListView lv) {
		if (lv.temp != null && lv.temp.size() > 0) {
			ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
			adp.mList.addAll(lv.temp);
			lv.adapter.notifyDataSetChanged();
			
			// Marks the end once the current page reaches the computed page count.
			if (lv.page >= lv.totalPage)
				lv.setIsEnd(true);
			
		} else {
			lv.setIsEnd(true);
		}
	}
	@Override
	public void reloadComplete(AFListView lv) {
		if (lv.temp != null) {
			ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
			adp.mList.clear();
			adp.mList.addAll(lv.temp);
			lv.adapter.notifyDataSetChanged();
			// Clears any end state left from an earlier list before rechecking it for the new one.
			lv.setIsEnd(false);
			if (lv.page >= lv.totalPage)
				lv.setIsEnd(true);
		} else {
			lv.setIsEnd(true);
		}
	}
	@Override
	public void reloadListData(AFListView lv) {
		if (lv == null || lv.adapter == null)
			return;
		ListDataResult<T> ret = null;
		// The page is reset to 1 before fetching. If the fetch fails, temp is set to null while
		// totalNum and totalPage keep their previous values.
		lv.page = 1;
		try {
		    ret = reloadListData();
		}catch (MgrException e){
			lv.temp = null;
			showException("联网错误，请检查网络状态。");
			e.printStackTrace();
		}
		if (ret != null) {
			lv.temp = ret.resourceList;
			lv.totalNum = ret.Total;
			// Rounds up: 45 rows with a PAGE_SIZE of 20 gives 45 / 20 + 1 = 3 pages, 40 rows gives
			// exactly 2, and 0 rows gives 0, so page 1 already counts as the end.
			lv.totalPage = (lv.totalNum % lv.PAGE_SIZE == 0) ? (lv.totalNum / lv.PAGE_SIZE)
					: (lv.totalNum / lv.PAGE_SIZE + 1);
		}
	}

	
	public abstract ListDataResult<T> refeshListData()throws MgrException;

	
	public abstract ListDataResult<T> reloadListData()  throws MgrException;

}
