/*
 * Renders each ClubEntity as a mine_club_item row with its bbs name and a separator line. getView
 * inflates a fresh row on every call in place of the offered convertView, so the ViewHolder is
 * built each time and never stored as a tag. The line's visibility is set from the position
 * against the list size.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;

/**
 * 城市俱乐部列表
 * 
 */
public class Club2Adapter extends ArrayListAdapter<ClubEntity> {


	static class ViewHolder {
		TextView clubName;
		ImageView club_line;
	}
	
	public Club2Adapter(Activity context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ClubEntity item = mList.get(position);
		ViewHolder holder;
		
		row = mContext.getLayoutInflater().inflate(R.layout.mine_club_item, null);
		holder = new ViewHolder();
		holder.clubName = (TextView)row.findViewById(R.id.clubName);
		holder.club_line = (ImageView)row.findViewById(R.id.club_line);
		
		holder.clubName.setText(item.getBbsName());
		// hide the separator line under the last item
		if(position == mList.size() - 1){
			holder.club_line.setVisibility(View.INVISIBLE);
		}else{
			holder.club_line.setVisibility(View.VISIBLE);
		}
		
		return row;
	}	

}
