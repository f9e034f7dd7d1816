/*
 * Shows drafts from the inherited mList, reusing one ViewHolder per row. Each row shows a type
 * label, a shortened title, a shortened body and the saved time.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.DraftsEntity;

public class DraftsAdapter extends ArrayListAdapter<DraftsEntity> {

	/**
	 * These are fields, not locals, and every getView call overwrites them, so they hold only the
	 * last bound row's text.
	 */
	private String typeName;
	private String titleName;
	private String contentInfo;

	public DraftsAdapter(Activity context) {
		super(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		DraftsEntity item = (DraftsEntity) mList.get(position);
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.drafts_item, null);
			holder = new ViewHolder();
			holder.type = (TextView) row.findViewById(R.id.drafts_item_type);
			holder.title = (TextView) row.findViewById(R.id.drafts_item_title);
			holder.content = (TextView) row.findViewById(R.id.drafts_item_content);
			holder.time = (TextView) row.findViewById(R.id.drafts_item_time);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Type 0 is a post and shows its title. Type 1 is a reply, and any other value is a
		// private message; both show getReplyName instead.
		if (item.getType() == 0) {
			typeName = "帖子:";
			titleName = item.getTitle();
		}else if(item.getType() == 1){
			typeName = "回复:";
			titleName = item.getReplyName();	
		}else{
			typeName = "私信:";
			titleName = item.getReplyName();
		}

		// A title longer than 10 characters keeps its first 9 plus "...". A 15-character title
		// becomes 9 + 3 = 12 characters. A null title throws here.
		if (titleName.length() > 10) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(titleName.substring(0, 9));
			sBuffer.append("...");
			titleName = sBuffer.toString();
		}

		contentInfo = item.getContent();
		// Content over 100 characters keeps its first 99 plus "...". Null content throws.
		if (contentInfo.length() > 100) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(contentInfo.substring(0, 99));
			sBuffer.append("...");
			contentInfo = sBuffer.toString();
		}

		holder.type.setText(typeName);
		holder.title.setText(titleName);
		holder.content.setText(contentInfo);
		holder.time.setText(item.getTime());

		return row;
	}

	static class ViewHolder {
		
		TextView type;
		TextView title;
		TextView content;
		TextView time;
	}

}
