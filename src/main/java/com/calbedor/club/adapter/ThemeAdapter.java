/*
 * Same star rows as SeriesIndexAdapter, with taps sent to the activity's ThemeToggleListener; the
 * activity must implement it, or the cast fails.
 */
package com.calbedor.club.adapter;

import android.app.Activity;

/**
 * The theme clubs of the forum screen, with the same stars as the series clubs; a tap goes to the
 * activity's ThemeToggleListener.
 */
public class ThemeAdapter extends SeriesIndexAdapter {

	public interface ThemeToggleListener {
		void onThemeItemToggle(int position);
	}

	public ThemeAdapter(Activity context) {
		super(context);
	}

	@Override
	protected void toggle(int position) {
		((ThemeToggleListener) mContext).onThemeItemToggle(position);
	}
}
