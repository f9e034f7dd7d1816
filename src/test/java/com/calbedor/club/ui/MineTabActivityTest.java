/*
 * Logs in directly through the data manager, then opens the user's own tab. It waits until the
 * user name and first club are shown. The "my topics" list must hold the user's first ten topics
 * in exactly the server's order. Tapping the first row of the "my replies" list must open a topic
 * that carries that reply's id.
 */
package com.calbedor.club.ui;

import android.content.Intent;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.AFListView;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MineTabActivityTest extends AppTest {

	@Test
	public void listsTheUsersOwnTopicsFromTheServer() throws Exception {
		// Both the user object and isLogin are set before start, so the tab loads as logged in.
		DataCache.user = SystemFramework.getInstance().getClubDataMgr().Login("testuser", "123456", 1);
		DataCache.isLogin = true;
		MineTabActivity mine = start(MineTabActivity.class, new Intent());
		waitFor(() -> texts(mine).containsAll(Arrays.asList("testuser", server.data.user("testuser").clubs.get(0).name)));
		mine.findViewById(R.id.btnmyTopic).performClick();
		AFListView list = (AFListView) mine.findViewById(R.id.myAllTopicList);
		waitFor(() -> list.adapter.getCount() > 0);
		// The first page is expected to hold exactly the first ten matching topics, in the order
		// the server returns them with its true flag.
		List<String> expected = server.data.topics(t -> t.author.equals("testuser"), true).stream().limit(10).map(t -> t.title).collect(Collectors.toList());
		assertEquals(expected, IntStream.range(0, list.adapter.getCount()).mapToObj(i -> ((TopicEntity) list.adapter.getItem(i)).getTitle()).collect(Collectors.toList()));
		assertTrue(texts(mine).contains(expected.get(0)));

		mine.findViewById(R.id.btnmyArea).performClick();
		AFListView replies = (AFListView) mine.findViewById(R.id.myAllReplyList);
		waitFor(() -> replies.adapter.getCount() > 0);
		// Position 1 maps to the first reply returned by repliesBy; its id is compared as a
		// string.
		replies.performItemClick(null, 1, 0);
		TopicEntity reply = (TopicEntity) nextStarted().getSerializableExtra("topicinfo");
		assertEquals(server.data.repliesBy("testuser").get(0).id + "", reply.getReplyid());
	}
}
