package com.calbedor.club.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calbedor.club.ListAdapter.HistoryCheckAdapter;
import com.calbedor.club.R;
import com.calbedor.club.data.ListDataSource;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.MyCollectActivity;
import com.calbedor.club.ui.TopicActivity;
import com.calbedor.club.widget.MyCollectTopicListView;
import com.calbedor.club.widget.MyCollectTopicPullView;

import java.util.ArrayList;
import java.util.List;

/**
 * MyCollectActivity's page of favourite topics: the "4" records of HistoryDb (the ones the topic
 * reader's favourite button keeps), a page at a time. A tap opens the topic; in edit mode it ticks
 * the topic, and closing edit mode removes the ticked ones.
 */
public class TopicCollectFragment extends Fragment implements ListDataSource<MyCollectTopicListView>, AdapterView.OnItemClickListener {

	private final Handler handler = new Handler();
	private HistoryDb db;
	private HistoryCheckAdapter adapter;
	private MyCollectTopicListView listView;
	private ArrayList<HistoryEntity> topics = new ArrayList<HistoryEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collect_topic, container, false);
		db = new HistoryDb(getActivity());
		adapter = new HistoryCheckAdapter(getActivity());
		listView = (MyCollectTopicListView) view.findViewById(R.id.topic_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.bindLoader(this, 0, (MyCollectTopicPullView) view.findViewById(R.id.topic_pull_view));
		listView.reload();
		return view;
	}

	@Override
	public void refresh(MyCollectTopicListView view) {
		topics = db.Search("4");
		view.pageNo = 0;
		loadMore(view);
	}

	@Override
	public void loadMore(MyCollectTopicListView view) {
		final int from = view.pageNo * view.pageSize;
		final List<HistoryEntity> page = new ArrayList<HistoryEntity>(topics.subList(from, Math.min(topics.size(), from + view.pageSize)));
		view.pageNo++;
		view.itemCount = topics.size();
		view.total = (topics.size() + view.pageSize - 1) / view.pageSize;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (from == 0)
					adapter.mList.clear();
				adapter.mList.addAll(page);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void updateEditMode() {
		adapter.isEdit = MyCollectActivity.editMode;
		if (!adapter.isEdit) {
			for (Object id : adapter.checkList)
				db.delete(id + "", "4");
			adapter.checkList.clear();
			listView.reload();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HistoryEntity history = (HistoryEntity) adapter.getItem(position);
		if (adapter.isEdit) {
			adapter.toggle(history.getId());
			adapter.notifyDataSetChanged();
			return;
		}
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
