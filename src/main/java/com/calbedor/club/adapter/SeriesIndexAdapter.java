/*
 * Adds a collected-state star to the club rows of SeriesClubAdapter. refreshState asks
 * ClubDbHelper which clubs in mList the current user saved under type "3" and keeps their ids in
 * stored, and getView picks the star image from that set. Star taps go through toggle, which
 * subclasses override to call their own activity listener.
 */
package com.calbedor.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.ListAdapter.SeriesClubAdapter;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.ClubDbHelper;
import com.calbedor.club.model.ClubEntity;

import java.util.HashSet;

/**
 * The series clubs of the forum screen (ClubActivity), each with a star that collects the club for
 * the user or drops it: a tap goes to the activity's SeriesToggleListener; refreshState reads which
 * clubs are collected.
 */
public class SeriesIndexAdapter extends SeriesClubAdapter {

	public interface SeriesToggleListener {
		void onSeriesItemToggle(int position);
	}

	/**
	 * bbsIds of the shown clubs that are collected; empty until refreshState runs.
	 */
	private final HashSet<Integer> stored = new HashSet<Integer>();

	public SeriesIndexAdapter(Activity context) {
		super(context);
	}

	public void refreshState() {
		// Makes one database lookup per club, and the user id falls back to "0" when none is
		// stored. It does not notify the list, so the stars change on the next bind.
		ClubDbHelper db = ClubDbHelper.getInstance(mContext);
		String userId = PrefsUtil.getString("user_id_key", "0");
		stored.clear();
		for (ClubEntity club : mList)
			if (db.isClubSaved("3", club.getBbsId(), userId))
				stored.add(club.getBbsId());
	}

	protected void toggle(int position) {
		((SeriesToggleListener) mContext).onSeriesItemToggle(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : mContext.getLayoutInflater().inflate(R.layout.club_index_item, null);
		ClubEntity club = mList.get(position);
		((TextView) row.findViewById(R.id.clubName)).setText(club.getBbsName());
		ImageView star = (ImageView) row.findViewById(R.id.club_star);
		// Set on every bind, because a recycled row may still show another club's star.
		star.setImageResource(stored.contains(club.getBbsId()) ? R.drawable.category_store_star : R.drawable.category_unstore_star);
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final, so the listener keeps the row's position as of this bind.
				toggle(position);
			}
		});
		return row;
	}
}
