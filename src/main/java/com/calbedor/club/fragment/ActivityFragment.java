/*
 * Shows page 1 of the API client's featured topics, PAGE_SIZE rows, and opens TopicActivity with
 * the tapped topic. The adapter is attached before the fetch starts, so the list stays empty until
 * the AsyncTask delivers.
 */
package com.calbedor.club.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.TopicActivity;

/**
 * The first page of HomeActivity: the featured (精华) topics from the server; a tap opens one.
 */
public class ActivityFragment extends Fragment {

	private TopicListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.home_topic_list, container, false);
		adapter = new TopicListAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// position indexes the adapter's mList directly, so it only matches while the list
				// has no header rows. The topic goes in as the "topicinfo" extra.
				startActivity(new Intent(getActivity(), TopicActivity.class).putExtra("topicinfo", adapter.mList.get(position)));
			}
		});
		new AsyncTask<Void, Void, PageResult<TopicEntity>>() {
			@Override
			protected PageResult<TopicEntity> doInBackground(Void... params) {
				try {
					return SystemFramework.getInstance().getApiClient().getFeaturedTopics(1, PageConfig.PAGE_SIZE);
				} catch (ApiException e) {
					// A failed call yields an empty page, so onPostExecute shows an empty list
					// rather than receiving null.
					return new PageResult<TopicEntity>();
				}
			}

			@Override
			protected void onPostExecute(PageResult<TopicEntity> page) {
				// Runs on the UI thread and replaces the adapter's content with the page's items.
				adapter.setList(page.items);
			}
		}.execute();
		return list;
	}
}
