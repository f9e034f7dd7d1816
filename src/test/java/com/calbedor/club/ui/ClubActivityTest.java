/*
 * Tests the club screen. Its pager pages list server clubs by series, area and theme, and starring
 * clubs syncs the logged-in user's club list with the server. clubs keeps only ClubEntity rows and
 * skips header strings. page taps a tab and searches inside the view pager, because the same list
 * id also exists elsewhere in the layout. The second test restarts the activity several times,
 * since each star change is checked on the server and then on a fresh screen.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.AFListView3;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.model.ClubEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClubActivityTest extends AppTest {

	/** The clubs a list shows. */
	private static List<String> clubs(AFListView3 list) {
		List<String> names = new ArrayList<String>();
		// Gives an empty list while the adapter is still null, and skips rows that are not
		// ClubEntity, such as brand headers.
		for (int i = 0; list.adapter != null && i < list.adapter.getCount(); i++)
			if (list.adapter.getItem(i) instanceof ClubEntity)
				names.add(((ClubEntity) list.adapter.getItem(i)).getBbsName());
		return names;
	}

	/** Shows the tab's page and gives its list (the pager's, not the same id in the layout's main-version part). */
	private static AFListView3 page(ClubActivity a, int tab, int list) {
		a.findViewById(tab).performClick();
		// Retries until the pager holds the requested list.
		waitFor(() -> a.findViewById(R.id.viewpager).findViewById(list) != null);
		return (AFListView3) a.findViewById(R.id.viewpager).findViewById(list);
	}

	@Test
	public void listsTheServersSeriesAreaAndThemeClubsAndOpensOne() {
		server.data.club("a", 100002).name = "北京车友会";
		ClubActivity a = start(ClubActivity.class, new Intent());
		AFListView3 series = page(a, R.id.btnSeries, R.id.seriesClubView);
		waitFor(() -> clubs(series).contains("奥迪A4L论坛"));
		List<String> audi = server.data.clubs.stream().filter(c -> "奥迪".equals(c.brand)).map(c -> c.name).toList();
		// Position 0 is the first brand header, so the clubs list begins with the Audi clubs in
		// server order.
		assertEquals("A 奥迪", series.adapter.getItem(0));
		assertEquals(audi, clubs(series).subList(0, audi.size()));
		AFListView3 area = page(a, R.id.btnArea, R.id.areaClubView);
		waitFor(() -> clubs(area).contains("北京车友会"));
		AFListView3 theme = page(a, R.id.btnTheme, R.id.themeClubView);
		// The theme page holds exactly the server clubs of type "o", in server order.
		assertEquals(server.data.clubs.stream().filter(c -> c.type.equals("o")).map(c -> c.name).toList(), clubs(theme));

		page(a, R.id.btnArea, R.id.areaClubView);
		// clubs drops headers, so its index is shifted by 2 to reach the clicked position; index
		// 0, for example, clicks position 2.
		shadowOf(area).performItemClick(clubs(area).indexOf("北京车友会") + 2);
		Intent topics = nextStarted();
		assertEquals(NewTopicListActivity.class.getName(), topics.getComponent().getClassName());
		assertEquals(100002, ((ClubEntity) topics.getSerializableExtra("clubinfo")).getBbsId());
	}

	@Test
	public void starredClubIsKeptAfterASyncAndADroppedOneLeavesTheServer() {
		ForumData.User u = server.data.user("testuser");
		// Logs in through the prefs a login would leave: the flag, a live server token taken from
		// the server data, and the user id.
		PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "autohomeclub", "isLogin", true);
		PrefsUtil.putString(RuntimeEnvironment.getApplication(), "autohomeclub", "user_authentication_key", server.data.login(u.name, ForumData.md5(u.pwd)));
		PrefsUtil.putString(RuntimeEnvironment.getApplication(), "autohomeclub", "user_id_key", String.valueOf(u.id));
		// These are the names of the clubs the server already holds for the user, and every start
		// must show them.
		List<String> kept = u.clubs.stream().map(c -> c.name).toList();
		ClubActivity first = start(ClubActivity.class, new Intent());
		waitFor(() -> texts(first).containsAll(kept));

		AFListView3 series = page(first, R.id.btnSeries, R.id.seriesClubView);
		waitFor(() -> clubs(series).contains("科鲁兹论坛"));
		ListAdapter rows = series.adapter;
		int cruze = 0;
		// Walks the adapter to the position of club 657, skipping header rows.
		while (!(rows.getItem(cruze) instanceof ClubEntity) || ((ClubEntity) rows.getItem(cruze)).getBbsId() != 657)
			cruze++;
		// Builds that row's view with no recycled view and clicks its star.
		rows.getView(cruze, null, series).findViewById(R.id.club_star).performClick();
		// Right after the click, the server list does not yet hold 657; the wait after the next
		// start expects it there.
		assertFalse(u.clubs.contains(server.data.club("c", 657)));

		ClubActivity second = start(ClubActivity.class, new Intent());
		waitFor(() -> u.clubs.contains(server.data.club("c", 657)) && texts(second).contains("科鲁兹论坛"));
		assertTrue(texts(second).containsAll(kept));

		// collect_content holds one tile per favourite. The loop keeps the tile named 科鲁兹论坛.
		ViewGroup tiles = (ViewGroup) second.findViewById(R.id.collect_content);
		View tile = null;
		for (int i = 0; i < tiles.getChildCount(); i++)
			if ("科鲁兹论坛".equals(((TextView) tiles.getChildAt(i).findViewById(R.id.store_clubname)).getText().toString()))
				tile = tiles.getChildAt(i);
		// Unstarring the tile removes it from the screen. The third start then checks that the
		// server has dropped 657 as well.
		tile.findViewById(R.id.store_star).performClick();
		waitFor(() -> !texts(second).contains("科鲁兹论坛"));
		ClubActivity third = start(ClubActivity.class, new Intent());
		waitFor(() -> !u.clubs.contains(server.data.club("c", 657)) && texts(third).containsAll(kept));
		assertFalse(texts(third).contains("科鲁兹论坛"));
	}
}
