/*
 * Binds MessageItem2 entries to message_session_item rows: sender name, send time and content as
 * text, and the head picture through the shared ImageLoader with its default options.
 */
package com.calbedor.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.MessageItem2;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The rows of a conversation: each message's sender with picture, time and text.
 */
public class MessageSessionAdapter extends ArrayListAdapter<MessageItem2> {

	private final ImageLoader imageLoader;

	public MessageSessionAdapter(Activity context, ImageLoader imageLoader) {
		super(context);
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; recycled rows get all four fields set again, so no text
		// from an earlier message stays.
		if (convertView == null)
			convertView = mContext.getLayoutInflater().inflate(R.layout.message_session_item, parent, false);
		// Rows follow mList's order; nothing here sorts by send time.
		MessageItem2 message = mList.get(position);
		((TextView) convertView.findViewById(R.id.msg_item_name)).setText(message.getUserName());
		((TextView) convertView.findViewById(R.id.msg_item_time)).setText(message.getSendTime());
		((TextView) convertView.findViewById(R.id.msg_item_content)).setText(message.getContent());
		imageLoader.displayImage(message.getHeadUrl(), (ImageView) convertView.findViewById(R.id.msg_item_head));
		return convertView;
	}
}
