/*
 * Tied to SearchResultListView, with each load split into a worker half and a UI half. This lets a
 * source fetch data off the UI thread and then update views.
 */
package com.calbedor.club.data;

import android.widget.AbsListView;

import com.calbedor.club.widget.SearchResultListView;

/**
 * What a SearchResultListView pages through: onRefreshStart and onLoadMore run on the list's worker
 * thread (the first page again, the page after currentPage), onRefreshEnd and onLoadFinished on the
 * UI thread once they are done.
 */
public interface ListDataSource2 {

	void onRefreshStart(SearchResultListView listView);

	void onRefreshEnd(SearchResultListView listView);

	void onLoadMore(SearchResultListView listView);

	void onLoadFinished(SearchResultListView listView);

	/**
	 * Passes scroll changes of the underlying AbsListView on to the source.
	 */
	void onListScrollChanged(AbsListView listView);
}
