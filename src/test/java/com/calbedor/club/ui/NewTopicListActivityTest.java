/*
 * Checks a club's topic list against the server. shown reads topic ids straight from the list's
 * adapter, and server asks server.data for club 657's topic ids, ordered by post time when byPost
 * is true. The test waits for the first 20 in default order, switches the sort through the menu,
 * opens the first row, then applies two filters. AppTest.InstantScroller is installed as a shadow
 * for every test in the class.
 */
package com.calbedor.club.ui;

import android.content.Intent;

import com.calbedor.club.AppTest;
import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.widget.TopicListListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = AppTest.InstantScroller.class)
public class NewTopicListActivityTest extends AppTest {

	private static List<Integer> shown(NewTopicListActivity a) {
		return ((TopicListAdapter) ((TopicListListView) a.findViewById(R.id.topic_list)).adapter).mList.stream().map(TopicEntity::getTopicId)
				.collect(Collectors.toList());
	}

	private List<Integer> server(boolean byPost) {
		return server.data.topics(t -> t.club.id == 657, byPost).stream().map(t -> t.id).collect(Collectors.toList());
	}

	@Test
	public void listsTheClubsTopicsByPagesOrdersAndKinds() {
		ClubEntity club = new ClubEntity();
		club.setBbsId(657);
		club.setBbsType("c");
		club.setBbsName("科鲁兹论坛");
		NewTopicListActivity a = start(NewTopicListActivity.class, new Intent().putExtra("clubinfo", club).putExtra("refferClubListKey", "车系论坛列表"));
		// A page holds 20 topics; the waits compare whole lists, so both the order and the ids
		// must match the server.
		waitFor(() -> shown(a).equals(server(false).subList(0, 20)));
		assertTrue(texts(a).contains("科鲁兹论坛"));
		assertTrue(texts(a).contains(server.data.topic(server(false).get(0)).title));

		a.findViewById(R.id.menu_button).performClick();
		assertTrue(texts(a).contains("按发帖时间排序"));
		a.findViewById(R.id.menu_sort_2).performClick();
		waitFor(() -> shown(a).equals(server(true).subList(0, 20)));
		TopicListListView list = (TopicListListView) a.findViewById(R.id.topic_list);
		shadowOf(list).performItemClick(0);
		// The first row after the sort change opens the newest topic by post time.
		assertEquals(server(true).get(0).intValue(), ((TopicEntity) nextStarted().getSerializableExtra("topicinfo")).getTopicId());

		a.findViewById(R.id.menu_filter_4).performClick();
		// Filter 4 keeps titles matching the regex in post-time order; the whole server list is
		// compared, not cut to 20, so all matches fit on one page.
		waitFor(() -> shown(a).equals(server.data.topics(t -> t.club.id == 657 && t.title.matches(".*(提车|试驾|用车).*"), true).stream()
				.map(t -> t.id).collect(Collectors.toList())));
		a.findViewById(R.id.menu_filter_2).performClick();
		// Filter 2 matches no topic of this club in the server data, so the list must become
		// empty.
		waitFor(() -> shown(a).isEmpty());
	}
}
