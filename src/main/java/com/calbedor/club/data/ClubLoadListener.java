/*
 * Each callback except onLoadFinished carries the AFListView3 it concerns, so one owner can serve
 * several club lists.
 */
package com.calbedor.club.data;

import com.calbedor.club.CommCtrls.AFListView3;

/**
 * What a club list of the forum screen reports to its owner: a refresh or a next page starting and
 * ending (start on the list's worker thread, end on the UI thread), a cancelled refresh, the end of
 * the first load.
 */
public interface ClubLoadListener {

	void onRefreshStart(AFListView3 listView);

	void onRefreshEnd(AFListView3 listView);

	/**
	 * Called instead of onRefreshEnd when a refresh stops early.
	 */
	void onRefreshCancel(AFListView3 listView);

	void onLoadMoreStart(AFListView3 listView);

	void onLoadMoreEnd(AFListView3 listView);

	void onLoadFinished();
}
