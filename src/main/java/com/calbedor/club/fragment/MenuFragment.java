/*
 * A side menu that wires five filter views and two sort views to a MenuFragmentListener.
 * setClubInfo may come before or after the view exists. It stores the club and sets the name if
 * the view is already there; otherwise onCreateView sets the name from the stored club. The
 * listener must be set before any tap, because the click handlers call it directly. refreshMsg
 * needs the view, since it writes to msgText.
 */
package com.calbedor.club.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;

/**
 * The side menu of NewTopicListActivity: the club's name, the topics to show (1 全部, 2 我的话题,
 * 3 主题活动, 4 新车体验, 5 优秀车友) and the order (1 by last reply, 2 by posting); a tap tells the
 * listener. refreshMsg counts the new messages the push brought.
 */
public class MenuFragment extends Fragment {

	public interface MenuFragmentListener {
		void onSortChanged(int type);

		void onFilterChanged(int type);
	}

	/**
	 * A view's position in its array plus one is the type that is passed to the listener.
	 */
	private static final int[] FILTERS = { R.id.menu_filter_1, R.id.menu_filter_2, R.id.menu_filter_3, R.id.menu_filter_4, R.id.menu_filter_5 };
	private static final int[] SORTS = { R.id.menu_sort_1, R.id.menu_sort_2 };
	private MenuFragmentListener listener;
	private ClubEntity club;
	private TextView clubName, msgText;
	/**
	 * Counts the refreshMsg calls since the fragment was made; it only grows.
	 */
	private int newMessages;

	public void setListener(MenuFragmentListener listener) {
		this.listener = listener;
	}

	public void setClubInfo(ClubEntity club) {
		this.club = club;
		if (clubName != null)
			clubName.setText(club.getBbsName());
	}

	public void refreshMsg() {
		// The pre-increment shows the count including this message, so the third call shows 新消息 3.
		msgText.setText("新消息 " + ++newMessages);
		msgText.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topic_menu, container, false);
		clubName = (TextView) view.findViewById(R.id.menu_club_name);
		msgText = (TextView) view.findViewById(R.id.menu_msg);
		if (club != null)
			clubName.setText(club.getBbsName());
		for (int i = 0; i < FILTERS.length + SORTS.length; i++) {
			// One loop covers both arrays. i from 0 to 4 gives filter types 1 to 5, and i 5 and 6
			// give sort types 1 and 2 (for i 6: 6 − 5 + 1 = 2).
			final int type = i < FILTERS.length ? i + 1 : i - FILTERS.length + 1;
			final boolean filter = i < FILTERS.length;
			view.findViewById(filter ? FILTERS[i] : SORTS[i - FILTERS.length]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (filter)
						listener.onFilterChanged(type);
					else
						listener.onSortChanged(type);
				}
			});
		}
		return view;
	}
}
