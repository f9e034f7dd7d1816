/*
 * Lists past search strings, one row per entry, each shown in a single TextView held by a
 * ViewHolder in the row's tag.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;

public class SearchTopicHistoryAdapter extends ArrayListAdapter<String> {
	public SearchTopicHistoryAdapter(Activity context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// The entry at this position is bound on every call, so recycled rows always show the
		// current string.
		String search =mList.get(position);

		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.search_history, null);

			holder = new ViewHolder();
			holder.content=(TextView)row.findViewById(R.id.searchcontent);	
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.content.setText(search);

		
		return row;
	}

	static class ViewHolder {
		TextView content;
	}
}
