/*
 * Renders each TopicEntity from the inherited mList as a row with a type badge, title, poster
 * name, reply count and latest reply date. The topic type is matched against eight
 * single-character labels, and each label picks the drawable at the same index in imgres. Any
 * other value hides the badge but keeps its space. Recycled row views keep their child views in a
 * ViewHolder tag.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.TopicEntity;

public class TopicListAdapter extends ArrayListAdapter<TopicEntity> {

	/**
	 * Order matters: index i is the badge for the i-th label tested in getView.
	 */
	private int[] imgres={R.drawable.jian,R.drawable.jing,R.drawable.shi,R.drawable.tu,R.drawable.guan,R.drawable.piao,R.drawable.shang,R.drawable.wen};
	public TopicListAdapter(Activity context) {
		super(context);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		TopicEntity item = mList.get(position);
		if (v == null) {
			v = mContext.getLayoutInflater().inflate(
					R.layout.mine_topic_item, null);
			holder = new ViewHolder();
			holder.topicType = (ImageView) v.findViewById(R.id.topicType);
			holder.title = (TextView)v.findViewById(R.id.title);
			holder.postUserName = (TextView) v.findViewById(R.id.postUserName);
			holder.txtCount = (TextView) v.findViewById(R.id.txtCount);
			holder.txttime = (TextView) v.findViewById(R.id.txttime);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Reset to visible first, because a recycled row may have been made invisible for an
		// earlier unmatched topic.
		holder.topicType.setVisibility(View.VISIBLE);
		// getTopicType must not return null here, since equals is called on its result.
		if(item.getTopicType().equals("荐")){
			holder.topicType.setImageResource(imgres[0]);
		}else if(item.getTopicType().equals("精")){
			holder.topicType.setImageResource(imgres[1]);
		}else if(item.getTopicType().equals("视")){
			holder.topicType.setImageResource(imgres[2]);
		}else if(item.getTopicType().equals("图")){
			holder.topicType.setImageResource(imgres[3]);
		}else if(item.getTopicType().equals("官")){
			holder.topicType.setImageResource(imgres[4]);
		}else if(item.getTopicType().equals("票")){
			holder.topicType.setImageResource(imgres[5]);
		}else if(item.getTopicType().equals("商")){
			holder.topicType.setImageResource(imgres[6]);
		}else if(item.getTopicType().equals("问")){
			holder.topicType.setImageResource(imgres[7]);
		}else{
			// INVISIBLE rather than GONE keeps the badge's space in the row.
			holder.topicType.setVisibility(View.INVISIBLE);
		}
		
		holder.title.setText(item.getTitle());
		holder.postUserName.setText(item.getPostUserName()+" |");
		holder.txtCount.setText("回:"+item.getReplyCounts()+" |");
		holder.txttime.setText("最新回复:"+item.getLastReplyDate());
		return v;
	}

	static class ViewHolder
	{
		ImageView topicType;
		TextView title;
		TextView postUserName;
		TextView txtCount;
		TextView txttime;
	}
}
