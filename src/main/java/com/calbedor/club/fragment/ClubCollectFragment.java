/*
 * Lists the user's favourite club records, store type "3", in pages of PAGE_SIZE through the
 * CollectFragment base. refresh rereads the records, loadMore shows the next slice, and a tap
 * turns a record into a ClubEntity for TopicListActivity.
 */
package com.calbedor.club.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.club.ListAdapter.HistoryCheckAdapter;
import com.calbedor.club.R;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.ui.TopicListActivity;
import com.calbedor.club.widget.MyCollectClubListView;
import com.calbedor.club.widget.MyCollectClubPullView;

/**
 * MyCollectActivity's page of favourite clubs: the "3" records of HistoryDb (the ones the clubs'
 * favourite button keeps). A tap opens the club.
 */
public class ClubCollectFragment extends CollectFragment<MyCollectClubListView> {

	private MyCollectClubListView listView;

	public ClubCollectFragment() {
		super("3");
	}

	@Override
	View createPage(LayoutInflater inflater, ViewGroup container, HistoryCheckAdapter adapter) {
		View view = inflater.inflate(R.layout.collect_club, container, false);
		listView = (MyCollectClubListView) view.findViewById(R.id.club_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The list keeps this fragment as its loader and calls refresh and loadMore on it from
		// then on.
		listView.setLoader(this, 1, (MyCollectClubPullView) view.findViewById(R.id.club_pull_view));
		listView.refreshData();
		return view;
	}

	@Override
	void reload() {
		listView.refreshData();
	}

	@Override
	public void refresh(MyCollectClubListView view) {
		readRecords();
		// Resets to page 0 after rereading, so the following loadMore shows the first slice.
		view.currentPage = 0;
		loadMore(view);
	}

	@Override
	public void loadMore(MyCollectClubListView view) {
		// Passes the offset and size of the current page, so page 2 starts at 40, and the
		// post-increment moves on to the next page.
		view.totalItems = showPage(view.currentPage++ * PageConfig.PAGE_SIZE, PageConfig.PAGE_SIZE);
		// Rounds up to whole pages: 45 items give (45 + 19) / 20 = 3, and 0 items give 0.
		view.totalCount = (view.totalItems + PageConfig.PAGE_SIZE - 1) / PageConfig.PAGE_SIZE;
	}

	@Override
	void open(HistoryEntity history) {
		ClubEntity club = new ClubEntity();
		club.setId(history.getId());
		club.setBbsId(history.getBbsId());
		club.setBbsType(history.getBbsType());
		// The record's title becomes the club name that TopicListActivity receives.
		club.setBbsName(history.getTitle());
		Intent intent = new Intent(getActivity(), TopicListActivity.class);
		intent.putExtra("clubinfo", club);
		intent.putExtra("refferClubListKey", "收藏论坛列表");
		startActivity(intent);
	}
}
