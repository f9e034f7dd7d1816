/*
 * Binds recommended topics to rows that show a type icon, the title, and labelled author and club
 * names, reusing inflated rows through a ViewHolder kept in the view tag. The topic type is a
 * single-character code, matched in a fixed order against the eight entries of imgres.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.TopicEntity;

public class RecommendAdapter extends ArrayListAdapter<TopicEntity> {
	/**
	 * Order matters: the code tested at step i of the if-chain below selects imgres[i], so adding
	 * a type means adding its drawable at the matching index.
	 */
	private int[] imgres = { R.drawable.jian, R.drawable.jing, R.drawable.shi, R.drawable.tu, R.drawable.guan, R.drawable.piao,
	R.drawable.shang, R.drawable.wen };

	public RecommendAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		TopicEntity entity = mList.get(position);

		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.recommend_list_item, null);

			holder = new ViewHolder();
			holder.imgtype = (ImageView) row.findViewById(R.id.topictype);
			holder.txttitle = (TextView) row.findViewById(R.id.topictitle);
			holder.txtauthor = (TextView) row.findViewById(R.id.author);
			holder.txtclub = (TextView) row.findViewById(R.id.clubname);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The icon is made visible first, since a recycled row may have been made invisible by an
		// earlier unmatched type.
		holder.imgtype.setVisibility(View.VISIBLE);
		if (entity.getTopicType().equals("荐")) {
			holder.imgtype.setImageResource(imgres[0]);
		} else if (entity.getTopicType().equals("精")) {
			holder.imgtype.setImageResource(imgres[1]);
		} else if (entity.getTopicType().equals("视")) {
			holder.imgtype.setImageResource(imgres[2]);
		} else if (entity.getTopicType().equals("图")) {
			holder.imgtype.setImageResource(imgres[3]);
		} else if (entity.getTopicType().equals("官")) {
			holder.imgtype.setImageResource(imgres[4]);
		} else if (entity.getTopicType().equals("票")) {
			holder.imgtype.setImageResource(imgres[5]);
		} else if (entity.getTopicType().equals("商")) {
			holder.imgtype.setImageResource(imgres[6]);
		} else if (entity.getTopicType().equals("问")) {
			holder.imgtype.setImageResource(imgres[7]);
		} else {
			// Unmatched types use INVISIBLE rather than GONE, so the icon's space in the row is
			// kept.
			holder.imgtype.setVisibility(View.INVISIBLE);
		}

		holder.txttitle.setText(entity.getTitle());
		holder.txtauthor.setText("作者:" + entity.getPostUserName());
		holder.txtclub.setText("论坛:" + entity.getClubName());

		return row;
	}

	static class ViewHolder {
		ImageView imgtype;
		TextView txttitle;
		TextView txtauthor;
		TextView txtclub;
	}

}
