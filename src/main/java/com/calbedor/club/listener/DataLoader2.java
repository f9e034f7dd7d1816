/*
 * Extends ListDataSource for MyFriendPublishTopicListView with the callbacks that show a loaded
 * page on the UI thread, plus a hook for scroll events from the list.
 */
package com.calbedor.club.listener;

import android.widget.AbsListView;

import com.calbedor.club.data.ListDataSource;
import com.calbedor.club.widget.MyFriendPublishTopicListView;

/**
 * The pages of a friend's topics: loaded on the list's worker thread (refresh, loadMore), then shown
 * on the UI thread (onPageLoaded after a refresh, appendNextPage after the next page).
 */
public interface DataLoader2 extends ListDataSource<MyFriendPublishTopicListView> {

	void onPageLoaded(MyFriendPublishTopicListView listView);

	void appendNextPage(MyFriendPublishTopicListView listView);

	void onScrollEvent(AbsListView view);
}
