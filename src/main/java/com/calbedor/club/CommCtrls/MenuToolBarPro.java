/*
 * A bottom tab bar inflated from a layout around a RadioGroup. When a button is checked, the
 * listener maps it to a tab code, stores that code in the shared DataCache.CurrentTag, logs an
 * analytics event through MobclickAgent, and asks MainActivity to switch screens. setOnSelected
 * maps a code back to a button. The history tab needs baseActivity for its HistoryDb, so
 * setBaseActivity should be called before that tab is used.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class MenuToolBarPro extends LinearLayout {
	private MainActivity baseActivity;
	/**
	 * Tab codes written to DataCache.CurrentTag and passed to ChangeScreen; 5 and 6 come only from
	 * the history button when the user is not logged in.
	 */
	private final int TOOLBAR_ITEM_SELECTION = 0;
	private final int TOOLBAR_ITEM_HOT = 1;
	private final int TOOLBAR_ITEM_HISTORY = 3;
	private final int TOOLBAR_ITEM_MORE = 4;
	private final int TOOLBAR_ITEM_RECOMMEND = 7;
	private final int TOOLBAR_MINE_FIRST = 5;
	private final int TOOLBAR_MINE_HISTORY = 6;

	private RadioGroup mRadioGroup;
	private TextView rcounttv;
	RadioButton radioRecommend;
	RadioButton radioClub;
	RadioButton radioSelection;
	RadioButton radioMine;
	RadioButton radioMore;
	private Context ctx;

	public MenuToolBarPro(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.menu_pro_content, this);
		mRadioGroup = (RadioGroup) findViewById(R.id.mainradio);
		radioRecommend = (RadioButton) findViewById(R.id.radio_recommend);
		radioClub = (RadioButton) findViewById(R.id.radio_club);
		radioSelection = (RadioButton) findViewById(R.id.radio_selection);
		radioMine = (RadioButton) findViewById(R.id.radio_history);
		radioMore = (RadioButton) findViewById(R.id.radio_more);
		rcounttv = (TextView) findViewById(R.id.rcount);

		// Any exception while registering the listener is caught and ignored.
		try {
			mRadioGroup.setOnCheckedChangeListener(mChangeRadio);
		} catch (Exception ex) {
			ex.toString();
		}
	}

	public void setIsShowCount(boolean isshow) {
		// Shows the reply count from DataCache or hides the badge completely.
		if (isshow) {
			rcounttv.setText(DataCache.replyCount);
			rcounttv.setVisibility(View.VISIBLE);
		} else {
			rcounttv.setVisibility(View.GONE);
		}
	}

	public void setBaseActivity(MainActivity activity) {
		this.baseActivity = activity;
	}

	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_recommend:
				DataCache.CurrentTag = TOOLBAR_ITEM_RECOMMEND;
				MobclickAgent.onEvent(getContext(), "RecommendClick");
				break;
			case R.id.radio_selection:
				DataCache.CurrentTag = TOOLBAR_ITEM_SELECTION;
				MobclickAgent.onEvent(getContext(), "FeaturedClick");
				break;
			case R.id.radio_club:
				DataCache.CurrentTag = TOOLBAR_ITEM_HOT;
				MobclickAgent.onEvent(getContext(), "Forum Click");
				break;
			case R.id.radio_history:
				// Opened with baseActivity as its context, which is null until setBaseActivity
				// runs.
				HistoryDb db = new HistoryDb(baseActivity);
				if (DataCache.isLogin) {
					DataCache.CurrentTag = TOOLBAR_ITEM_HISTORY;
				} else {
					// When not logged in, the first-use screen shows if both history counts for
					// "1" and "2" are zero; otherwise the history screen shows.
					if (db.getCount("1") == 0 && db.getCount("2") == 0) {
						DataCache.CurrentTag = TOOLBAR_MINE_FIRST;
					} else {
						DataCache.CurrentTag = TOOLBAR_MINE_HISTORY;
					}
				}

				MobclickAgent.onEvent(getContext(), "MyClick");
				break;
			case R.id.radio_more:
				DataCache.CurrentTag = TOOLBAR_ITEM_MORE;
				MobclickAgent.onEvent(getContext(), "MoreClick");
				break;
			default:
				break;
			}

			// Before setBaseActivity, a change only updates CurrentTag and logs the event.
			if (baseActivity != null) {
				baseActivity.ChangeScreen(DataCache.CurrentTag);
			}
		}

	};

	/**
	 * Checking a button that is not yet checked fires mChangeRadio, so this also switches screen
	 * and logs analytics. Codes 5 and 6 have no button and select nothing.
	 */
	public void setOnSelected(int index) {
		if (index == TOOLBAR_ITEM_SELECTION) {
			radioSelection.setChecked(true);
		} else if (index == TOOLBAR_ITEM_HOT) {
			radioClub.setChecked(true);
		} else if (index == TOOLBAR_ITEM_HISTORY) {
			radioMine.setChecked(true);
		} else if (index == TOOLBAR_ITEM_MORE) {
			radioMore.setChecked(true);
		} else if (index == TOOLBAR_ITEM_RECOMMEND) {
			radioRecommend.setChecked(true);
		}
	}
}
