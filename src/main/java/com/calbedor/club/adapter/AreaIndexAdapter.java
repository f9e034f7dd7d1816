/*
 * Reuses SeriesIndexAdapter's rows and stars and only sends star taps to a different activity
 * callback.
 */
package com.calbedor.club.adapter;

import android.app.Activity;

/**
 * The area clubs of the forum screen (ClubActivity): the series clubs' rows with their stars, a tap
 * on a star going to the activity's AreaToggleListener.
 */
public class AreaIndexAdapter extends SeriesIndexAdapter {

	public interface AreaToggleListener {
		void onAreaItemToggle(int position);
	}

	public AreaIndexAdapter(Activity context) {
		super(context);
	}

	@Override
	protected void toggle(int position) {
		((AreaToggleListener) mContext).onAreaItemToggle(position);
	}
}
