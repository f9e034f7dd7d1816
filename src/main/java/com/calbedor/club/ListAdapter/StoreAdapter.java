/*
 * Lists HistoryEntity records with a title and a checkbox each, keeping checked ids as strings in
 * checkList. A checkbox change adds or removes its id and then calls changeState, which tells the
 * registered StateChangeListener whether any id is checked. toggle edits checkList without
 * notifying anyone. getView restores each recycled checkbox from checkList, so the check follows
 * the record rather than the row view.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.HistoryEntity;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class StoreAdapter extends ArrayListAdapter<HistoryEntity> {
	
	
	private StateChangeListener changeListener;
	

	public StateChangeListener getChangeListener() {
		return changeListener;
	}

	public void setChangeListener(StateChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	private boolean isEdit(){
		return checkList.size()>0;
	}
	
	public ArrayList checkList = new ArrayList();

	public StoreAdapter(Activity context) {
		super(context);
	}

	
	/**
	 * Ids are stored as strings, for example 42 as "42", matching the form the listener and
	 * getView use.
	 */
	public void toggle(int id){
		if(!checkList.contains(id+"")){
			checkList.add(id+"");
		}else{
			checkList.remove(id+"");
		}
	}
	
	public void changeState(){
		if(changeListener!=null){
			if(isEdit()){
				changeListener.changeState(true);
			}else{
				changeListener.changeState(false);
			}
		}
		
	}
	
	public interface StateChangeListener{
		public void changeState(boolean isEdit);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder viewHolder = null;
		HistoryEntity item = mList.get(position);
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(
					R.layout.store_item, null);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) row
					.findViewById(R.id.title);
			viewHolder.checkBox = (CheckBox) row
					.findViewById(R.id.checkBox);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		// 设置CheckBox的状态
		viewHolder.checkBox .setTag(item.getId());
		viewHolder.title.setText(item.getTitle());
		viewHolder.checkBox.setId(item.getId());
		// The listener is replaced before setChecked, so a state change on a recycled box updates
		// this record's id; that change also fires changeState.
		viewHolder.checkBox
				.setOnCheckedChangeListener(new MyCheckBoxChangedListener(""
						+ item.getId()));
		// Reads back the id set two lines above, so it matches the current record.
		if (checkList.contains("" + viewHolder.checkBox.getId())) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}

		return row;
	}

	static class ViewHolder {
		TextView title;
		CheckBox checkBox;
	}

	class MyCheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {
		private String id;

		MyCheckBoxChangedListener(String id) {
			this.id = id;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				// The contains checks keep each id at most once in checkList.
				if (!checkList.contains(id)) {
					checkList.add(id);
				}
			} else {
				if (checkList.contains(id)) {
					checkList.remove(id);
				}
			}
			changeState();
		}
	}
}
