/*
 * Adapts an ArrayAdapter of ResultItems, each holding a ClubEntity or TopicEntity and a section
 * title, into search rows. A row shows its title line only when its section differs from the row
 * above. The same section data drives the list's pinned header through getHeaderState and
 * setHeaderAlpha. Taps are routed by data type and, for clubs, by bbsId to the activity, which is
 * cast to OnResultClickListener.
 */
package com.calbedor.club.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.ResultItem;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.widget.SearchResultListView;

/**
 * The rows of SearchActivity's results (its ResultItems): clubs, then topics, the first row of each
 * section under the section's title, which the list also pins on top. A tap goes to the activity's
 * OnResultClickListener; the club "更多相关论坛" (id 0) asks for all the clubs.
 */
public class ResultListAdapter extends BaseAdapter implements SearchResultListView.HeaderAdapter {

	public interface OnResultClickListener {
		void openClub(ClubEntity club);

		void openTopic(TopicEntity topic);

		void showTopicResults();
	}

	private final LayoutInflater inflater;
	private final ArrayAdapter<ResultItem> items;
	private final OnResultClickListener listener;

	public ResultListAdapter(LayoutInflater inflater, ArrayAdapter<ResultItem> items, Activity activity, boolean allClubs) {
		this.inflater = inflater;
		this.items = items;
		// The activity must implement OnResultClickListener, or construction fails with a
		// ClassCastException.
		listener = (OnResultClickListener) activity;
	}

	@Override
	public int getCount() {
		return items.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the wrapped club or topic, not the ResultItem.
		return items.getItem(position).data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.new_search_result_item, parent, false);
		final ResultItem item = items.getItem(position);
		TextView section = (TextView) row.findViewById(R.id.result_section);
		section.setText(item.section);
		// Example: sections Club, Club, Topic show titles on rows 0 and 2 only; visibility is set
		// on every bind because rows are recycled.
		section.setVisibility(position == 0 || !items.getItem(position - 1).section.equals(item.section) ? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.topictitle)).setText(item.data instanceof ClubEntity ? ((ClubEntity) item.data).getBbsName()
				: ((TopicEntity) item.data).getTitle());
		// A new listener is attached on each bind, so a recycled row opens its current item.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any data that is not a topic is cast to ClubEntity, and a bbsId of 0 leads to
				// showTopicResults instead of openClub.
				if (item.data instanceof TopicEntity)
					listener.openTopic((TopicEntity) item.data);
				else if (((ClubEntity) item.data).getBbsId() == 0)
					listener.showTopicResults();
				else
					listener.openClub((ClubEntity) item.data);
			}
		});
		return row;
	}

	@Override
	public int getHeaderState(int position) {
		if (position < 0 || position >= getCount())
			return STATE_HIDDEN;
		// PARTIAL when the next row starts another section, so the pinned title is being pushed;
		// SHOWN otherwise, including on the last row. Example: with Club, Club, Topic, position 1
		// gives PARTIAL and positions 0 and 2 give SHOWN.
		return position + 1 < getCount() && !items.getItem(position + 1).section.equals(items.getItem(position).section) ? STATE_PARTIAL
				: STATE_SHOWN;
	}

	@Override
	public void setHeaderAlpha(View headerView, int position, int alpha) {
		((TextView) headerView.findViewById(R.id.header_text)).setText(items.getItem(position).section);
		// alpha runs from 0 to 255 and View.setAlpha takes 0 to 1: 255 becomes fully opaque and
		// 128 about half.
		headerView.setAlpha(alpha / 255f);
	}
}
