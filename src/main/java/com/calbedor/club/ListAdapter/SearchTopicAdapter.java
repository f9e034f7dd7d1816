/*
 * Renders topic search results as rows whose title line is built as HTML: an optional inline type
 * icon, the red title text and the club name in brackets. Separate lines show the author and the
 * labelled post time, and rows are reused through a ViewHolder in the view tag.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.utility.SysUtil;

public class SearchTopicAdapter extends ArrayListAdapter<TopicEntity> {
	private int[] imgres = { R.drawable.jian, R.drawable.jing, R.drawable.shi, R.drawable.tu, R.drawable.guan, R.drawable.piao };

	public SearchTopicAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TopicEntity entity = mList.get(position);
		ViewHolder holder;

		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.searchtopic_item, null);

			holder = new ViewHolder();
			holder.tvname = (TextView) row.findViewById(R.id.title);
			holder.postUserName = (TextView) row.findViewById(R.id.postUserName);
			holder.txttime = (TextView) row.findViewById(R.id.txttime);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// d holds the chosen drawable resource id, and -1 means no icon; it cannot clash because
		// Android resource ids are positive. Only six type codes map to icons here.
		int d = -1;
		if(entity.getTopicType().equals("荐")){
			d = imgres[0];
		}else if(entity.getTopicType().equals("精")){
			d = imgres[1];
		}else if(entity.getTopicType().equals("视")){
			d = imgres[2];
		}else if(entity.getTopicType().equals("图")){
			d = imgres[3];
		}else if(entity.getTopicType().equals("官")){
			d = imgres[4];
		}else if(entity.getTopicType().equals("票")){
			d = imgres[5];
		}
		if(d != -1){
			// The numeric resource id is written as text into the img src. The ImageGetter below
			// parses that text back to an int, loads the drawable and bounds it to an 18dp square
			// converted to pixels.
			String imgstr = "<img src=\"" + d + "\"/> " + entity.getRedtitle() + "【" + entity.getClubName() + "】";
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String arg0) {
					int id = Integer.parseInt(arg0);
					Drawable draw = mContext.getResources().getDrawable(id);
					draw.setBounds(0, 0, SysUtil.dip2px(mContext, 18.0F), SysUtil.dip2px(mContext, 18.0F));
					return draw;

				}
			};
			holder.tvname.setText(Html.fromHtml(imgstr, imageGetter, null));
		}else{
			// Without an icon the title still goes through Html.fromHtml, so markup in the red
			// title is rendered the same way in both branches.
			holder.tvname.setText(Html.fromHtml(entity.getRedtitle() +  "【" + entity.getClubName() + "】"));
		}
		holder.postUserName.setText(entity.getPostUserName());
		holder.txttime.setText("发布:" + entity.getPostTopicDate());

		return row;
	}

	static class ViewHolder {
		TextView tvname;
		TextView txttime;
		TextView postUserName;
	}

}
