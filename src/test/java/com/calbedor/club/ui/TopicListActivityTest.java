/*
 * Opens TopicListActivity for club 657, which ForumData fills with exactly 28 topics, and for the
 * unknown id 999. It compares the adapter's topic ids with the server's own ordering. That
 * ordering is by last reply at first, and by posting time after the sort menu's publish choice.
 * Pages hold ten topics, and scrolling to the end loads a second page. The first test also toggles
 * the club's star in HistoryDb.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.AFListView;
import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TopicListActivityTest extends AppTest {

	/** Opens the club as the Forums tab does and waits for its first page. */
	private TopicListActivity open(int bbsId, String type, String name) {
		ClubEntity club = new ClubEntity();
		club.setBbsId(bbsId);
		club.setBbsType(type);
		club.setBbsName(name);
		TopicListActivity a = start(TopicListActivity.class, new Intent().putExtra("clubinfo", club).putExtra("refferClubListKey", "车系论坛列表"));
		// A non-empty club name is taken as the sign that the first page has arrived; a further
		// second of main-looper time is then run.
		waitFor(() -> ((TextView) a.findViewById(R.id.clubName)).getText().length() > 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return a;
	}

	private List<Integer> shownIds(TopicListActivity a) {
		// Reads the ids straight from the adapter's list, so every loaded row counts, whether it
		// is on screen or not.
		return ((TopicListAdapter) ((AFListView) a.findViewById(R.id.topicView)).adapter).mList.stream().map(TopicEntity::getTopicId).collect(Collectors.toList());
	}

	private List<Integer> serverIds(boolean byPost, int n) {
		// The server's order for club 657, cut to the first n; byPost sorts by posting time
		// instead of last reply time.
		return server.data.topics(t -> t.club.id == 657, byPost).stream().limit(n).map(t -> t.id).collect(Collectors.toList());
	}

	@Test
	public void showsTheClubsTopicsSortsPagesAndStars() {
		TopicListActivity a = open(657, "c", "科鲁兹论坛");
		assertEquals("科鲁兹论坛(共28帖)", ((TextView) a.findViewById(R.id.clubName)).getText().toString());
		assertEquals(serverIds(false, 10), shownIds(a));
		assertTrue(texts(a).contains(server.data.topic(serverIds(false, 1).get(0)).title));
		a.findViewById(R.id.orderby).performClick();
		a.findViewById(R.id.orderby_publish).performClick();
		waitFor(() -> shownIds(a).equals(serverIds(true, 10)));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AFListView lv = a.findViewById(R.id.topicView);
		// Selecting the last row is what must load the next page, bringing the list to at least
		// 20.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> shownIds(a).size() >= 20);
		assertEquals(serverIds(true, 20), shownIds(a).subList(0, 20));

		a.findViewById(R.id.btn_go_addstore).performClick();
		HistoryDb db = new HistoryDb(a);
		assertEquals("科鲁兹论坛", db.Search("3").get(0).getTitle());
		assertEquals(657, db.Search("1").get(0).getBbsId());
		assertEquals("c", db.Search("1").get(0).getBbsType());
		a.findViewById(R.id.btn_go_addstore).performClick();
		// The second click removes the star again, leaving type 3 with no entries.
		assertTrue(db.Search("3").isEmpty());
	}

	@Test
	public void unknownClubShowsNoTopics() {
		TopicListActivity a = open(999, "c", "无此论坛");
		assertEquals("无此论坛(共0帖)", ((TextView) a.findViewById(R.id.clubName)).getText().toString());
		assertTrue(texts(a).contains("暂无数据"));
	}
}
