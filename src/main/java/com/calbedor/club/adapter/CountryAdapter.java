package com.calbedor.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.model.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries of the country picker, each with its dialling code; the chosen one is ticked.
 */
public class CountryAdapter extends BaseAdapter {

	private final Activity activity;
	private List<AreaInfo> items = new ArrayList<AreaInfo>();
	private AreaInfo selectedCountry;

	public CountryAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(List<AreaInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setSelectedCountry(AreaInfo country) {
		selectedCountry = country;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.country_item, parent, false);
		AreaInfo country = items.get(position);
		TextView name = (TextView) row.findViewById(R.id.country_item_name);
		TextView code = (TextView) row.findViewById(R.id.country_item_code);
		name.setText(country.getName());
		code.setText("+" + country.getCode());
		int color = activity.getResources().getColor(
				BaseActivity.themeMode == 0 ? R.color.color_666666 : R.color.color_CCCCCC);
		name.setTextColor(color);
		code.setTextColor(color);
		boolean selected = selectedCountry != null && selectedCountry.getName().equals(country.getName());
		row.findViewById(R.id.country_item_check).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
