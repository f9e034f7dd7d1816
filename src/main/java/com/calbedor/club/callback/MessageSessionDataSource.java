/*
 * Extends ListDataSource with callbacks for a conversation list: one after loading more, one after
 * refreshing, and one for scroll-state changes.
 */
package com.calbedor.club.callback;

import android.widget.AbsListView;

import com.calbedor.club.data.ListDataSource;

/**
 * The pages of a private-message conversation: loaded on the list's worker thread, then shown
 * through the finished callbacks on the UI thread.
 */
public interface MessageSessionDataSource<V> extends ListDataSource<V> {

	void onLoadMoreFinished(V listView);

	void onRefreshFinished(V listView);

	void onScrollStateChanged(AbsListView view);
}
