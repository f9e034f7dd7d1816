/*
 * Lists history titles with a checkbox on each row that shows only while isEdit is true. Checked
 * item ids live in checkList as strings, so the selection outlives row recycling. Both toggle and
 * the per-row checkbox listener update that list.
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

public class HistoryCheckAdapter extends ArrayListAdapter<HistoryEntity> {
	static class ViewHolder {
		TextView titleText;
		CheckBox check;
	}
	public boolean isEdit = false;
	/**
	 * Holds ids as strings, and every caller converts with id + "" so that contains and remove
	 * match. Because the argument is a String, remove works by value. An int argument would remove
	 * by index instead.
	 */
	public ArrayList checkList = new ArrayList();
	/**
	 * Adds the id if it is absent and removes it if present. Calling toggle(5) twice leaves "5"
	 * out of the list.
	 */
	public void toggle(int id){
		if (!checkList.contains(id + "")) {
			checkList.add(id + "");
		} else {
			checkList.remove(id + "");
		}
	}
	public HistoryCheckAdapter(Activity context) {
		super(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.history_item_check, null);
			viewHolder = new ViewHolder();
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.checkBox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HistoryEntity item = (HistoryEntity) mList.get(position);

		if (isEdit) {
			viewHolder.check.setVisibility(View.VISIBLE);
		} else {
			viewHolder.check.setVisibility(View.GONE);
		}

		viewHolder.titleText.setText(item.getTitle());
		// The checkbox's view id becomes the item id. The lookup below then uses it to restore the
		// checked state.
		viewHolder.check.setId(item.getId());
		if (isEdit) {
			// The listener is replaced before setChecked, so a state change on a recycled row
			// fires this item's listener and writes this item's own id. In the other order, the
			// previous item's listener would alter that item's entry.
			viewHolder.check.setOnCheckedChangeListener(new MyCheckBoxChangedListener(item.getId() + ""));
			if (checkList.contains(viewHolder.check.getId() + "")) {
				viewHolder.check.setChecked(true);
			} else {
				viewHolder.check.setChecked(false);
			}
		}

		return convertView;
	}

	class MyCheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {
		private String id;

		MyCheckBoxChangedListener(String id) {

			this.id = id;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// The contains checks make add and remove idempotent, so checkList never holds
			// duplicates.
			if (isChecked) {
				if (!checkList.contains(id)) {
					checkList.add(id);
				}

			} else {
				if (checkList.contains(id)) {
					checkList.remove(id);
				}
			}
		}

	}

}
