/*
 * Shows each ClubEntity as one mine_club_item row with its getBbsName text. It inflates only when
 * no recycled view is given and keeps the TextView in a ViewHolder stored as the row tag.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;

/**
 * 车系车型信息列表的Adapter
 */
public class SeriesClubAdapter extends ArrayListAdapter<ClubEntity> {

	public SeriesClubAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder viewHolder = null;
		ClubEntity item = mList.get(position);
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(
					R.layout.mine_club_item, null);

			viewHolder = new ViewHolder();
			viewHolder.clubName = (TextView) row.findViewById(R.id.clubName);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		// Set on every bind, recycled rows included, so a reused row never keeps the previous
		// club's name.
		viewHolder.clubName.setText(item.getBbsName());

		return row;
	}

	static class ViewHolder {
		TextView clubName;
	}
}
