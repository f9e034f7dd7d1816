/*
 * Shows a club's topics through a TopicListListView. The list calls refresh or loadMore, and both
 * go through load, which fetches one page from the API and then updates the adapter and the list's
 * counters on the UI thread. The club comes from the activity's "clubinfo" extra. The hosting
 * activity must implement TopicListFragmentListener, because onCreateView casts it to that type.
 * sortField is static and shared by every instance, while topicType and myTopicFlag are public
 * fields that are read on each load.
 */
package com.calbedor.club.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.data.ListDataSource;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.TopicActivity;
import com.calbedor.club.widget.TopicListListView;
import com.calbedor.club.widget.TopicListPullView;
import com.lxh.slidingmenu.lib.SlidingMenu;

/**
 * The content of NewTopicListActivity: the topics of its club ("clubinfo") in pages, in the order
 * sortField, of the kind topicType (0 all), or only the user's (myTopicFlag 1); pull to refresh, a
 * tap opens a topic, the title bar's button opens the sliding menu. Tells the activity its club.
 */
public class TopicListFragment extends Fragment implements ListDataSource<TopicListListView> {

	public interface TopicListFragmentListener {
		void onClubInfoLoaded(ClubEntity clubInfo);
	}

	/**
	 * A single order shared by all lists; the default sorts by last reply date.
	 */
	public static String sortField = "lastreplydate";
	public TopicListListView listView;
	public int topicType, myTopicFlag;
	private final SlidingMenu slidingMenu;
	private ClubEntity club;

	public TopicListFragment() {
		// Without a sliding menu, the menu button does nothing.
		this(null);
	}

	public TopicListFragment(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topic_list_fragment, container, false);
		// The "clubinfo" extra must be present, because its name is used right away for the title.
		club = (ClubEntity) getActivity().getIntent().getSerializableExtra("clubinfo");
		((TextView) view.findViewById(R.id.title)).setText(club.getBbsName());
		view.findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (slidingMenu != null)
					slidingMenu.i();
			}
		});
		listView = (TopicListListView) view.findViewById(R.id.topic_list);
		listView.setAdapter(new TopicListAdapter(getActivity()));
		listView.bindDataSource(this, 0, (TopicListPullView) view.findViewById(R.id.topic_pull));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Taps at positions beyond the adapter's items are ignored.
				if (position < listView.adapter.getCount())
					startActivity(new Intent(getActivity(), TopicActivity.class).putExtra("topicinfo", (TopicEntity) listView.adapter.getItem(position)));
			}
		});
		((TopicListFragmentListener) getActivity()).onClubInfoLoaded(club);
		// The first load starts only after the activity has been told the club.
		listView.startRefresh();
		return view;
	}

	@Override
	public void refresh(TopicListListView list) {
		load(list, 1);
	}

	@Override
	public void loadMore(TopicListListView list) {
		// Asks for the page after the list's currentPage; load moves currentPage only when a page
		// arrives.
		load(list, list.currentPage + 1);
	}

	/** Fetches the page and shows it on the UI thread, before the list's handler updates its footer. */
	private void load(final TopicListListView list, final int page) {
		try {
			// The API is called on the caller's thread; only the adapter work is posted to the UI
			// thread.
			final PageResult<TopicEntity> result = SystemFramework.getInstance().getApiClient().getClubTopics(club.getBbsType(),
					club.getBbsId(), page, PageConfig.PAGE_SIZE, sortField, topicType, myTopicFlag == 1);
			// If the fragment has left its activity by the time the page arrives, the result is
			// dropped.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TopicListAdapter adapter = (TopicListAdapter) list.adapter;
					// Page 1 replaces the shown topics, and later pages are appended.
					if (page == 1)
						adapter.mList.clear();
					adapter.mList.addAll(result.items);
					adapter.notifyDataSetChanged();
					list.currentPage = page;
					// totalCount ends up holding a page count: with a page size of 20, 45 topics
					// give (45 + 19) / 20 = 3.
					list.totalCount = (result.totalCount + PageConfig.PAGE_SIZE - 1) / PageConfig.PAGE_SIZE;
				}
			});
		} catch (ApiException e) {
			// On an API failure the list and its counters stay as they were.
			e.printStackTrace();
		}
	}
}
