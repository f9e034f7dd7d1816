/*
 * Tests the favourites screen, which reads entries saved in HistoryDb: type "3" for clubs and "4"
 * for topics. Each ViewPager page is a fragment with its own list. The club list shows 20 entries
 * and loads the rest from its footer. The topic list opens a topic on tap. Edit mode deletes the
 * ticked entries when it is closed.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.HistoryEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;

@Config(shadows = AppTest.InstantScroller.class)
public class MyCollectActivityTest extends AppTest {

	private static Set<String> titles(ListView list) {
		Set<String> out = new HashSet<String>();
		// Stops before the footer rows so the cast to HistoryEntity never meets one. A set makes
		// the comparison ignore order.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(((HistoryEntity) list.getItemAtPosition(i)).getTitle());
		return out;
	}

	/** The page's list once its fragment has shown the favourites: count rows besides the footer. */
	private static ListView list(MyCollectActivity a, int id, int count) {
		// findViewById gives null until the page's fragment has made its view, so the null check
		// comes before the cast.
		waitFor(() -> a.findViewById(id) != null && titles((ListView) a.findViewById(id)).size() == count);
		return (ListView) a.findViewById(id);
	}

	private static TextView footer(ListView list) {
		// The footer is the last adapter position, and its R.id.loadstate text shows the load
		// state.
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loadstate);
	}

	@Test
	public void listsFavouriteClubsAPageAtATimeAndFavouriteTopics() {
		HistoryDb db = new HistoryDb(RuntimeEnvironment.getApplication());
		// 25 clubs make one page of 20 and a second of 5.
		for (ForumData.Club c : server.data.clubs.subList(0, 25))
			db.add(new HistoryEntity(c.id, c.name, c.id, c.type, "3"));
		List<ForumData.Topic> topics = server.data.topics.subList(0, 2);
		Set<String> topicTitles = new HashSet<String>();
		for (ForumData.Topic t : topics) {
			db.add(new HistoryEntity(t.id, t.title, t.club.id, t.club.type, "4"));
			topicTitles.add(t.title);
		}
		MyCollectActivity a = start(MyCollectActivity.class, new Intent());
		ListView clubs = list(a, R.id.club_list, 20);
		TextView footer = footer(clubs);
		// The footer must show "点击查看更多" before a click loads the next page, so the test waits for
		// it.
		waitFor(() -> "点击查看更多".equals(footer.getText().toString()));
		footer.performClick();
		waitFor(() -> titles(clubs).size() == 25 && "已加载全部".equals(footer.getText().toString()));
		Set<String> clubNames = new HashSet<String>();
		for (ForumData.Club c : server.data.clubs.subList(0, 25))
			clubNames.add(c.name);
		assertEquals(clubNames, titles(clubs));

		a.findViewById(R.id.mycollect_tv_topic).performClick();
		// Tapping the topic tab moves the pager to page 1.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.mycollect_vpager)).getCurrentItem());
		ListView list = list(a, R.id.topic_list, 2);
		assertEquals(topicTitles, titles(list));
		list.performItemClick(null, 0, 0);
		assertEquals(TopicActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void closingEditModeRemovesTheTickedFavourites() {
		HistoryDb db = new HistoryDb(RuntimeEnvironment.getApplication());
		for (ForumData.Topic t : server.data.topics.subList(0, 2))
			db.add(new HistoryEntity(t.id, t.title, t.club.id, t.club.type, "4"));
		MyCollectActivity a = start(MyCollectActivity.class, new Intent());
		ListView list = list(a, R.id.topic_list, 2);
		// The first click opens edit mode, the item click ticks row 0, and the second click closes
		// edit mode and deletes the ticked entry.
		a.findViewById(R.id.edit).performClick();
		String ticked = ((HistoryEntity) list.getItemAtPosition(0)).getTitle();
		list.performItemClick(null, 0, 0);
		a.findViewById(R.id.edit).performClick();
		waitFor(() -> titles(list).size() == 1);
		// Only one type "4" entry is left in the database, and the button returns to "打开编辑".
		assertEquals(1, db.Search("4").size());
		assertEquals(false, titles(list).contains(ticked));
		assertEquals("打开编辑", ((TextView) a.findViewById(R.id.edit)).getText().toString());
	}
}
