/*
 * Builds a topic list under a collapsible Panel of category labels, which is inserted into the
 * inflated layout. The first LoadTask fetches both the categories and the topics of category "0".
 * Each label it adds starts another LoadTask for that category with withCategories false, so the
 * labels are added only once. panel is a static field, so it can be reached without the fragment,
 * and it is replaced each time the view is created.
 */
package com.calbedor.club.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.model.SelectionGroup;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.TopicActivity;

import java.util.ArrayList;

/**
 * The second page of HomeActivity: the chosen (精选) topics of a category from the server. The panel
 * under the category's name holds the categories (a tap on the name or HomeActivity's T key opens
 * and closes it, leaving the page closes it); a tap on a category shows its topics, on a topic
 * opens it.
 */
public class GroupsFragment extends Fragment {

	/** A panel that is open (shown) or closed. */
	public static class Panel extends LinearLayout {
		public Panel(Context context) {
			super(context);
			// Starts closed; the vertical orientation stacks the category labels one under
			// another.
			setOrientation(VERTICAL);
			setVisibility(GONE);
		}

		public boolean isExpanded() {
			return getVisibility() == VISIBLE;
		}

		/**
		 * Visibility switches at once between VISIBLE and GONE, whatever animate is.
		 */
		public void setExpanded(boolean expanded, boolean animate) {
			setVisibility(expanded ? VISIBLE : GONE);
		}
	}

	public static Panel panel;
	private TextView categoryText;
	private TopicListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.home_groups, container, false);
		panel = new Panel(getActivity());
		// Index 1 puts the panel right after the layout's first child.
		view.addView(panel, 1);
		categoryText = (TextView) view.findViewById(R.id.groups_category);
		categoryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panel.setExpanded(!panel.isExpanded(), true);
			}
		});
		ListView list = (ListView) view.findViewById(R.id.groups_list);
		adapter = new TopicListAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// position indexes adapter.mList directly, and the tapped topic goes to
				// TopicActivity as the "topicinfo" extra.
				startActivity(new Intent(getActivity(), TopicActivity.class).putExtra("topicinfo", adapter.mList.get(position)));
			}
		});
		// Category "0" is loaded first, and the categories are fetched along with it.
		new LoadTask("0", true).execute();
		return view;
	}

	/**
	 * Closes the panel without animation when the page is left.
	 */
	public void onTabHidden() {
		panel.setExpanded(false, false);
	}

	/** Fetches a category's topics, and the categories for the panel the first time. */
	class LoadTask extends AsyncTask<Void, Void, PageResult<TopicEntity>> {
		private final String categoryId;
		private final boolean withCategories;
		private ArrayList<SelectionGroup> categories = new ArrayList<SelectionGroup>();

		LoadTask(String categoryId, boolean withCategories) {
			this.categoryId = categoryId;
			this.withCategories = withCategories;
		}

		@Override
		protected PageResult<TopicEntity> doInBackground(Void... params) {
			try {
				// Only the first task asks for the categories; later tasks leave the list empty,
				// so they add no labels.
				if (withCategories)
					categories = SystemFramework.getInstance().getApiClient().getCategories();
				// Always the first page, of PageConfig.PAGE_SIZE topics.
				return SystemFramework.getInstance().getApiClient().getCategoryTopics(categoryId, 1, PageConfig.PAGE_SIZE);
			} catch (ApiException e) {
				// On an API failure a new PageResult is returned, so onPostExecute still runs. If
				// the categories arrived before the topics call failed, their labels are still
				// added.
				return new PageResult<TopicEntity>();
			}
		}

		@Override
		protected void onPostExecute(PageResult<TopicEntity> page) {
			// The task can finish after the fragment has left its activity; in that case nothing
			// is shown.
			if (getActivity() == null)
				return;
			adapter.setList(page.items);
			// Labels go into the static panel, which is the panel of the latest created view.
			for (final SelectionGroup group : categories) {
				TextView item = (TextView) getActivity().getLayoutInflater().inflate(R.layout.groups_category_item, panel, false);
				item.setText(group.GroupName);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picking a category shows its name, closes the panel and loads its
						// topics, which replace the list through setList.
						categoryText.setText(group.GroupName);
						panel.setExpanded(false, false);
						new LoadTask(group.id, false).execute();
					}
				});
				panel.addView(item);
			}
		}
	}
}
