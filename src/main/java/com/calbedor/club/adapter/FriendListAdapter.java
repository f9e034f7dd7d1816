/*
 * Binds UserInfo friends to myfriends_item rows: the name as text, and the head picture loaded
 * through the shared ImageLoader.
 */
package com.calbedor.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The rows of the friends list: each friend's picture and name.
 */
public class FriendListAdapter extends ArrayListAdapter<UserInfo> {

	private final ImageLoader imageLoader;

	public FriendListAdapter(Activity context, ImageLoader imageLoader) {
		super(context);
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated. A recycled row gets both name and picture set again, so
		// it never keeps an earlier friend's data.
		if (convertView == null)
			convertView = mContext.getLayoutInflater().inflate(R.layout.myfriends_item, parent, false);
		UserInfo friend = mList.get(position);
		((TextView) convertView.findViewById(R.id.myfriends_item_name)).setText(friend.getUserName());
		// No DisplayImageOptions are passed, so the loader's default options apply.
		imageLoader.displayImage(friend.getHeadUrl(), (ImageView) convertView.findViewById(R.id.myfriends_item_head));
		return convertView;
	}
}
