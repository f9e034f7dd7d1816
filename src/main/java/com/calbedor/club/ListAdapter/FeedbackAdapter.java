/*
 * Lists feedback entries, each with its submission time and text. An answer block with its own
 * time and text is shown only for answered entries.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.FeedbackEntity;

public class FeedbackAdapter extends ArrayListAdapter<FeedbackEntity> {

	public FeedbackAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		FeedbackEntity item = mList.get(position);
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.feedback_list_item, null);
			holder = new ViewHolder();
			holder.answerlayout = (LinearLayout) row.findViewById(R.id.answerlayout);
			holder.feedtime = (TextView) row.findViewById(R.id.feedtime);
			holder.feedcontent = (TextView) row.findViewById(R.id.feedcontent);
			holder.answertime = (TextView) row.findViewById(R.id.answertime);
			holder.answercontent = (TextView) row.findViewById(R.id.answercontent);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.feedtime.setText(item.getFeedtime());
		holder.feedcontent.setText(item.getFeedcontent());

		// A nonzero getIsanswer means answered. Both branches set the visibility because rows are
		// recycled, and GONE keeps the hidden block from taking any space. The else branch leaves
		// the previous answer text in place but hidden.
		if (item.getIsanswer() != 0) {
			holder.answertime.setText(item.getAnswertime());
			holder.answercontent.setText(item.getAnswercontent());
			holder.answerlayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			holder.answerlayout.setVisibility(LinearLayout.GONE);
		}

		return row;
	}

	static class ViewHolder {
		LinearLayout answerlayout;
		TextView feedtime;
		TextView feedcontent;
		TextView answertime;
		TextView answercontent;
	}

}
