/*
 * Feeds an ExpandableListView with string group headers and, under each header, a list of
 * HistoryEntity rows that show their titles. Callers must call setGroupList and setChildMap before
 * the list asks for counts, because both fields start as null. Groups are indexed by position, and
 * the child map is keyed by that same integer, so list index 0 must pair with map key 0. Both row
 * types reuse recycled views through small holder objects stored in each view's tag.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.HistoryEntity;

import java.util.ArrayList;
import java.util.Map;

public class StoreExpandAdapter extends BaseExpandableListAdapter {
	
	private Activity mContext;
	private ArrayList<String> groupList;
	/**
	 * Keyed by group position. Every index below groupList.size() needs an entry, or
	 * getChildrenCount and getChild fail on a null list.
	 */
	private Map<Integer, ArrayList<HistoryEntity>> childMap;
	
	public StoreExpandAdapter(Activity context){
		mContext = context;
	}
	
	public void setGroupList(ArrayList<String> groupList){
		this.groupList = groupList;
	}
	
	public void setChildMap(Map<Integer, ArrayList<HistoryEntity>> childMap){
		this.childMap = childMap;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getGroupView also uses this to show the count in brackets, for example "(3)" for a group
		// with three children.
		return childMap.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions double as ids, and hasStableIds declares them stable. That holds only while
		// the data is not reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		GroupViewHolder holder;
		String title = this.groupList.get(groupPosition);
		// Only a freshly inflated view gets a new holder. A recycled view already carries the
		// holder set in its tag.
		if (v == null) {
			v = mContext.getLayoutInflater().inflate(
					R.layout.store_group_head, null);
			holder = new GroupViewHolder();
			holder.dropImg = (ImageView) v.findViewById(R.id.dropimg);
			holder.txttitle = (TextView) v.findViewById(R.id.txtgrouptitle);
			holder.txtcount = (TextView) v.findViewById(R.id.txtchildcount);
			v.setTag(holder);
		} else {
			holder = (GroupViewHolder) v.getTag();
		}
		
		holder.txttitle.setText(title);
		holder.txtcount.setText("("+this.getChildrenCount(groupPosition)+")");
		// store1 marks an open group and store0 a closed one. Both branches must set the image,
		// because a recycled view keeps whatever image it showed before.
		if(isExpanded){
			holder.dropImg.setBackgroundResource(R.drawable.store1);
		}else{
			holder.dropImg.setBackgroundResource(R.drawable.store0);
		}
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		ChildViewHolder holder;
		HistoryEntity childitem = this.childMap.get(groupPosition).get(childPosition);
		if (v == null) {
			v = mContext.getLayoutInflater().inflate(
					R.layout.store_group_item, null);
			holder = new ChildViewHolder();
			holder.txttitle = (TextView)v.findViewById(R.id.txttitle);
			v.setTag(holder);
		} else {
			holder = (ChildViewHolder) v.getTag();
		}
		
		holder.txttitle.setText(childitem.getTitle());
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	class GroupViewHolder{
		ImageView dropImg;
		TextView txttitle;
		TextView txtcount;
	}
	
	class ChildViewHolder{
		TextView txttitle;
	}
}
