/*
 * Shows each ClubEntity's bbs name in a mine_club_item row. getView inflates a new row on every
 * call in place of the offered convertView. It fills a ViewHolder that is never attached as the
 * row's tag.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;

/**
 * 俱乐部列表的适配器
 * 
 */
public class ClubAdapter extends ArrayListAdapter<ClubEntity> {

	static class ViewHolder {

		TextView clubName;
	}
	
	public ClubAdapter(Activity context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ClubEntity item = mList.get(position);
		ViewHolder holder;

		row = mContext.getLayoutInflater().inflate(R.layout.mine_club_item, null);
		holder = new ViewHolder();
		holder.clubName = (TextView)row.findViewById(R.id.clubName);
		holder.clubName.setText(item.getBbsName());
		return row;
	}
}
