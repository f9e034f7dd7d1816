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
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.data.ListDataSource;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.ui.MyCollectActivity;
import com.calbedor.club.ui.TopicListActivity;
import com.calbedor.club.widget.MyCollectClubListView;
import com.calbedor.club.widget.MyCollectClubPullView;

import java.util.ArrayList;
import java.util.List;

/**
 * MyCollectActivity's page of favourite clubs: the "3" records of HistoryDb (the ones the clubs'
 * favourite button keeps), a page at a time. A tap opens the club; in edit mode it ticks the club,
 * and closing edit mode removes the ticked ones.
 */
public class ClubCollectFragment extends Fragment implements ListDataSource<MyCollectClubListView>, AdapterView.OnItemClickListener {

	private final Handler handler = new Handler();
	private HistoryDb db;
	private HistoryCheckAdapter adapter;
	private MyCollectClubListView listView;
	private ArrayList<HistoryEntity> clubs = new ArrayList<HistoryEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collect_club, container, false);
		db = new HistoryDb(getActivity());
		adapter = new HistoryCheckAdapter(getActivity());
		listView = (MyCollectClubListView) view.findViewById(R.id.club_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setLoader(this, 1, (MyCollectClubPullView) view.findViewById(R.id.club_pull_view));
		listView.refreshData();
		return view;
	}

	@Override
	public void refresh(MyCollectClubListView view) {
		clubs = db.Search("3");
		view.currentPage = 0;
		loadMore(view);
	}

	@Override
	public void loadMore(MyCollectClubListView view) {
		final int from = view.currentPage * PageConfig.PAGE_SIZE;
		final List<HistoryEntity> page = new ArrayList<HistoryEntity>(clubs.subList(from, Math.min(clubs.size(), from + PageConfig.PAGE_SIZE)));
		view.currentPage++;
		view.totalItems = clubs.size();
		view.totalCount = (clubs.size() + PageConfig.PAGE_SIZE - 1) / PageConfig.PAGE_SIZE;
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
				db.delete(id + "", "3");
			adapter.checkList.clear();
			listView.refreshData();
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
		ClubEntity club = new ClubEntity();
		club.setId(history.getId());
		club.setBbsId(history.getBbsId());
		club.setBbsType(history.getBbsType());
		club.setBbsName(history.getTitle());
		Intent intent = new Intent(getActivity(), TopicListActivity.class);
		intent.putExtra("clubinfo", club);
		intent.putExtra("refferClubListKey", "收藏论坛列表");
		startActivity(intent);
	}
}
