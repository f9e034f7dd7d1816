/*
 * Binds each ClubEntity to a mine_club_item row that shows only its bbs name. A row is inflated
 * once, and its TextView is cached in a ViewHolder kept as the row's tag. Recycled rows reuse that
 * holder.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;

/**
 * 城市俱乐部列表
 * 
 */

public class AreaClubAdapter extends ArrayListAdapter<ClubEntity> {


	static class ViewHolder {
		TextView clubName;
	}
	
	public AreaClubAdapter(Activity context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ClubEntity item = mList.get(position);
		ViewHolder holder;
		
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.mine_club_item, null);
			holder = new ViewHolder();
			holder.clubName = (TextView)row.findViewById(R.id.clubName);
			row.setTag(holder);
		} else {
			holder = (ViewHolder)row.getTag();
		}
		
		// Set on every call, because a recycled row still holds the previous club's name.
		holder.clubName.setText(item.getBbsName());
		
		return row;
	}
}
