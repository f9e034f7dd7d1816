/*
 * Fills a menu-style list from String arrays. Each row is labelled with the array's second element
 * and gets an icon picked by its row position, and inflated rows are reused through a ViewHolder
 * kept in the view tag.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;

public class MoreAdatper extends ArrayListAdapter<String[]> {
	private Context ctx;
	private ListView listView;
	public int draftCounts = 0;
	private CheckBox mCheckBox;
	private TextView mTextView;
	/**
	 * Icons are indexed by row position, so position must stay below this array's length of five.
	 */
	private int[] moreicon={R.drawable.more1,R.drawable.more5,R.drawable.more2,R.drawable.more3,R.drawable.more4	,};
	
	public MoreAdatper(Activity context) {
		super(context);
		ctx = context;
	}

	public MoreAdatper(Activity context, ListView lv) {
		super(context);
		ctx = context;
		listView = lv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		String[] item = mList.get(position);

		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.more_item_list, null);

			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.name);
			holder.img = (ImageView) row.findViewById(R.id.icon);
			holder.PurpleRowArrow = (ImageView) row.findViewById(R.id.PurpleRowArrow);
			holder.rcount=(TextView)row.findViewById(R.id.rcount);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// A null label leaves whatever text a recycled row already had.
		if(item[1]!=null){
			holder.name.setText(item[1]);
		}
		
		 holder.img.setImageResource(moreicon[position]);
		 // Example: with replyCount "3", the third row shows "3" and hides its arrow. With "0", or
		 // at any other position, the badge is hidden and the arrow shown, which also resets
		 // recycled rows.
		 if(position==2 && !DataCache.replyCount.equals("0")){
			 holder.rcount.setVisibility(View.VISIBLE);
			 holder.rcount.setText(DataCache.replyCount);
			 holder.PurpleRowArrow.setVisibility(View.GONE);
		 }
		 else{
			 holder.rcount.setVisibility(View.GONE);
			 holder.PurpleRowArrow.setVisibility(View.VISIBLE);
		 }
		 
		
			
			// Only the second row shows the draft badge, and only when draftCounts is above zero.
			// Every other case hides the badge explicitly, because a recycled row may still carry
			// a visible one.
			if(position==1){
				if (draftCounts > 0)
				{
					mTextView = (TextView) row.findViewById(R.id.drafts_counts);
					mTextView.setVisibility(View.VISIBLE);
					mTextView.setText(String.valueOf(draftCounts));
				}
				else{
					mTextView = (TextView) row.findViewById(R.id.drafts_counts);
					mTextView.setVisibility(View.GONE);
				}
			}else{
				row.findViewById(R.id.drafts_counts).setVisibility(View.GONE);
			}
		
		return row;
	}

	static class ViewHolder {
		TextView name;
		ImageView img;
		ImageView PurpleRowArrow;
		TextView rcount;
	}

}
