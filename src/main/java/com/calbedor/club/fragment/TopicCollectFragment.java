/*
 * Binds CollectFragment to a MyCollectTopicListView. createPage wires the adapter, the tap
 * listener and this data source to the list, and then starts a reload. The list calls refresh and
 * loadMore, which page through the in-memory records using the view's pageNo, pageSize, itemCount
 * and total. A tap outside edit mode rebuilds a TopicEntity from the saved row and opens
 * TopicActivity.
 */
package com.calbedor.club.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.club.ListAdapter.HistoryCheckAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.TopicActivity;
import com.calbedor.club.widget.MyCollectTopicListView;
import com.calbedor.club.widget.MyCollectTopicPullView;

/**
 * MyCollectActivity's page of favourite topics: the "4" records of HistoryDb (the ones the topic
 * reader's favourite button keeps). A tap opens the topic.
 */
public class TopicCollectFragment extends CollectFragment<MyCollectTopicListView> {

	private MyCollectTopicListView listView;

	public TopicCollectFragment() {
		// "4" is the history type that the parent reads and deletes.
		super("4");
	}

	@Override
	View createPage(LayoutInflater inflater, ViewGroup container, HistoryCheckAdapter adapter) {
		View view = inflater.inflate(R.layout.collect_topic, container, false);
		listView = (MyCollectTopicListView) view.findViewById(R.id.topic_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.bindLoader(this, 0, (MyCollectTopicPullView) view.findViewById(R.id.topic_pull_view));
		listView.reload();
		return view;
	}

	@Override
	void reload() {
		listView.reload();
	}

	@Override
	public void refresh(MyCollectTopicListView view) {
		// Rereads the db, so deletions and new favourites appear, then starts again at page 0.
		readRecords();
		view.pageNo = 0;
		loadMore(view);
	}

	@Override
	public void loadMore(MyCollectTopicListView view) {
		// pageNo is read and then bumped: with pageSize 10, the first call shows records 0 to 9
		// and leaves pageNo at 1.
		view.itemCount = showPage(view.pageNo++ * view.pageSize, view.pageSize);
		// Ceiling division: 23 records at 10 a page give (23 + 9) / 10 = 3 pages, and 0 records
		// give 0.
		view.total = (view.itemCount + view.pageSize - 1) / view.pageSize;
	}

	@Override
	void open(HistoryEntity history) {
		// Only the fields kept in the history row are set; the rest of the topic keeps its
		// defaults.
		TopicEntity topic = new TopicEntity();
		topic.setBbsId(history.getBbsId());
		topic.setBbsType(history.getBbsType());
		topic.setTopicId(history.getId());
		topic.setTitle(history.getTitle());
		Intent intent = new Intent(getActivity(), TopicActivity.class);
		intent.putExtra("topicinfo", topic);
		intent.putExtra("refferTopicKey", "收藏帖子列表");
		intent.putExtra("fromHistory", true);
		startActivity(intent);
	}
}
