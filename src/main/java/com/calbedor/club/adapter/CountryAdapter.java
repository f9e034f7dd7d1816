/*
 * Binds AreaInfo countries to country_item rows showing the name and +code, coloured by
 * BaseActivity.themeMode; the check mark shows on the row whose name matches selectedCountry.
 */
package com.calbedor.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.AreaInfo;

import java.util.ArrayList;

/**
 * The countries of the country picker, each with its dialling code; the chosen one is ticked.
 */
public class CountryAdapter extends ArrayListAdapter<AreaInfo> {

	private AreaInfo selectedCountry;

	public CountryAdapter(Activity activity) {
		super(activity);
	}

	public void setItems(ArrayList<AreaInfo> items) {
		setList(items);
	}

	public void setSelectedCountry(AreaInfo country) {
		// Does not redraw; the tick moves when the list next rebinds its rows.
		selectedCountry = country;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: mContext.getLayoutInflater().inflate(R.layout.country_item, parent, false);
		AreaInfo country = mList.get(position);
		TextView name = (TextView) row.findViewById(R.id.country_item_name);
		TextView code = (TextView) row.findViewById(R.id.country_item_code);
		name.setText(country.getName());
		// Example: a code of 86 shows as "+86".
		code.setText("+" + country.getCode());
		int color = mContext.getResources().getColor(
				BaseActivity.themeMode == 0 ? R.color.color_666666 : R.color.color_CCCCCC);
		name.setTextColor(color);
		code.setTextColor(color);
		// Matching is by name rather than identity, so a country object loaded again still gets
		// the tick; with no selection, no row gets it.
		boolean selected = selectedCountry != null && selectedCountry.getName().equals(country.getName());
		// INVISIBLE keeps the check's space, so rows line up whether they are ticked or not.
		row.findViewById(R.id.country_item_check).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
