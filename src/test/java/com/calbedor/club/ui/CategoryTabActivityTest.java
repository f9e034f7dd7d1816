/*
 * Tests the category tabs that list forum clubs by series, area and theme, and the favourites
 * list. open waits until the loading layout is gone. pull shows a sub-tab, forces a reload of its
 * AFListView3 and waits for an expected row, because the rows arrive asynchronously. Server club
 * names are changed before the activity starts so the lists carry rows that can be recognised.
 */
package com.calbedor.club.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.AFListView3;
import com.calbedor.club.R;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.HistoryEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryTabActivityTest extends AppTest {

	private CategoryTabActivity open() {
		CategoryTabActivity a = start(CategoryTabActivity.class, new Intent());
		waitFor(() -> a.findViewById(R.id.loadinglayout).getVisibility() == View.GONE);
		return a;
	}

	/** Shows the sub-tab and pulls its list to refresh, until the row appears. */
	private AFListView3 pull(CategoryTabActivity a, int tab, int list, String row) {
		a.findViewById(tab).performClick();
		AFListView3 lv = a.findViewById(list);
		lv.doReload();
		waitFor(() -> texts(a).contains(row));
		return lv;
	}

	@Test
	public void listsServerClubsBySeriesAreaAndThemeAndOpensOne() {
		server.data.club("a", 100002).name = "北京车友会";
		server.data.club("o", 200050).name = "摄影爱好者论坛";
		CategoryTabActivity a = open();
		AFListView3 series = pull(a, R.id.btnSeries, R.id.seriesClubView, "A 奥迪");
		// These are the server clubs of brand 奥迪, in server order. The adapter is expected to hold
		// them right after the "A 奥迪" header at position 0, so club i sits at i + 1 and the next
		// header "B 宝马" at size + 1. With 3 Audi clubs, for example, the headers sit at 0 and 4.
		List<String> audi = server.data.clubs.stream().filter(c -> "奥迪".equals(c.brand)).map(c -> c.name).toList();
		for (int i = 0; i < audi.size(); i++)
			assertEquals(audi.get(i), ((ClubEntity) series.adapter.getItem(i + 1)).getBbsName());
		assertEquals("B 宝马", series.adapter.getItem(audi.size() + 1));
		AFListView3 area = pull(a, R.id.btnArea, R.id.areaClubView, "北京车友会");
		assertTrue(texts(a).contains("B"));
		pull(a, R.id.btnTheme, R.id.themeClubView, "摄影爱好者论坛");
		assertFalse(texts(a).contains("ACE REPUBLIC论坛"));

		a.findViewById(R.id.btnArea).performClick();
		// Row 4 of the area list is expected to be 北京车友会, the area club renamed above, and the
		// started intent carries it as "clubinfo".
		shadowOf(area).performItemClick(4);
		Intent topics = nextStarted();
		assertEquals(TopicListActivity.class.getName(), topics.getComponent().getClassName());
		ClubEntity club = (ClubEntity) topics.getSerializableExtra("clubinfo");
		assertEquals(100002, club.getBbsId());
		assertEquals("a", club.getBbsType());
		assertEquals("北京车友会", club.getBbsName());
	}

	@Test
	public void favouriteClubIsListedAndRemovedAfterDelete() {
		// Seeds a favourite for club 657 under kind "3", the kind the test later searches, before
		// the activity reads it on load.
		new HistoryDb(RuntimeEnvironment.getApplication()).add(new HistoryEntity(657, "科鲁兹论坛", 657, "c", "3"));
		CategoryTabActivity a = open();
		ExpandableListView store = a.findViewById(R.id.storelistview);
		// The group must be expanded for its child rows to be laid out and found by texts.
		store.expandGroup(0);
		waitFor(() -> texts(a).contains("科鲁兹论坛"));
		// Long-pressing flat position 1, the first child after the group row, opens a confirm
		// dialog whose positive button deletes the favourite.
		store.getOnItemLongClickListener().onItemLongClick(store, store.getChildAt(1), 1, store.getItemIdAtPosition(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(a).contains("科鲁兹论坛"));
		assertTrue(new HistoryDb(a).Search("3").isEmpty());
	}
}
