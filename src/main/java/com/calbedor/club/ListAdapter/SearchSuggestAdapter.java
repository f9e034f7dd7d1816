/*
 * Shows search suggestions as rows of club names, one per ClubEntity, reusing inflated rows
 * through a ViewHolder stored in the view tag.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;

public class SearchSuggestAdapter extends ArrayListAdapter<ClubEntity> {
	public SearchSuggestAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		ClubEntity clubEntity = mList.get(position);

		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.suggestion_item, null);
			holder = new ViewHolder();
			holder.matchKey = (TextView) row.findViewById(R.id.matchKey);
			holder.keyword = (TextView) row.findViewById(R.id.keyword);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// The keyword view is filled on every bind, so a recycled row's text is always replaced by
		// the current club's bbs name.
		holder.keyword.setText(clubEntity.getBbsName());
		return row;
	}

	static class ViewHolder {
		TextView matchKey;
		TextView keyword;
	}
}
