/*
 * Turns each MAppRecommand in the inherited list into a row with name, description and a remote
 * icon. getView inflates app_recommand_item only when no recycled row is offered, and caches the
 * three child views in a ViewHolder set as the row's tag, so later reuse skips findViewById.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.RemoteImageView;
import com.calbedor.club.R;
import com.calbedor.club.model.MAppRecommand;

/**
 * 应用推荐列表的adapter
 * 
 */
public class AppRecommandAdapter extends ArrayListAdapter<MAppRecommand> {

	static class ViewHolder {
		TextView name;
		TextView desc;
		RemoteImageView image;
	}
	
	public String key;
	
	public AppRecommandAdapter(Activity context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MAppRecommand item = mList.get(position);
		ViewHolder holder;
		
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.app_recommand_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)row.findViewById(R.id.main_title_item);
			holder.desc = (TextView)row.findViewById(R.id.main_desc_item);
			holder.image =(RemoteImageView)row.findViewById(R.id.iconimg);
			row.setTag(holder);
		} else {
			holder = (ViewHolder)row.getTag();
		}
		
		holder.name.setText(item.getAppName());
		// Every literal "<BR>" marker is removed from the description before it is shown.
		holder.desc.setText(item.getAppDesc().replace("<BR>", ""));
		// The placeholder is set first, so a recycled row starts from it rather than from the
		// previous item's icon before the new URL is applied.
		holder.image.setImageResource(R.drawable.galback);
		holder.image.setImageUrl(item.getIconUrl());
		
		return row;
	}
	

}
