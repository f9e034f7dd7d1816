/*
 * Tests browsing history. Opening a topic list and a topic records one club entry (kind "1") and
 * one topic entry (kind "2") in HistoryDb. HistoryActivity lists these on two tabs and reopens
 * each one on tap. The second test seeds three club entries and uses edit mode to delete one
 * selected row and then all of them.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.widget.ListView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;

import forumserver.ForumData.Topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HistoryActivityTest extends AppTest {

	@Test
	public void listsVisitedClubAndTopicAndOpensEach() {
		Topic t = server.data.topics.get(0);
		ClubEntity club = new ClubEntity();
		club.setBbsId(t.club.id);
		club.setBbsName(t.club.name);
		club.setBbsType(t.club.type);
		TopicEntity topic = new TopicEntity();
		topic.setTopicId(t.id);
		topic.setBbsId(t.club.id);
		topic.setBbsType(t.club.type);
		topic.setTitle(t.title);
		// Starting the topic list and then the topic is what writes the two history rows; the
		// database uses the first activity as its context.
		HistoryDb db = new HistoryDb(start(TopicListActivity.class, new Intent().putExtra("clubinfo", club)));
		start(TopicActivity.class, new Intent().putExtra("topicinfo", topic));
		waitFor(() -> db.getCount("1") == 1 && db.getCount("2") == 1);

		HistoryActivity h = start(HistoryActivity.class, new Intent());
		waitFor(() -> texts(h).contains(t.club.name));
		while (nextStarted() != null) ;
		((ListView) h.findViewById(R.id.historyclubList)).performItemClick(null, 0, 0);
		// The loop above drains the intents started earlier, so this is the one from the tap on
		// row 0.
		Intent open = nextStarted();
		assertEquals(TopicListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(t.club.id, ((ClubEntity) open.getSerializableExtra("clubinfo")).getBbsId());

		h.findViewById(R.id.btnTopic).performClick();
		waitFor(() -> texts(h).contains(t.title));
		((ListView) h.findViewById(R.id.historytopicList)).performItemClick(null, 0, 0);
		open = nextStarted();
		assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(t.id, ((TopicEntity) open.getSerializableExtra("topicinfo")).getTopicId());
		// fromHistory marks a topic opened from the history list.
		assertTrue(open.getBooleanExtra("fromHistory", false));
	}

	@Test
	public void deleteSelectedThenDeleteAll() {
		HistoryDb db = new HistoryDb(org.robolectric.RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 3; i++) {
			HistoryEntity e = new HistoryEntity(i, "论坛" + i, i, "c", "1");
			e.setViewTime("2024-01-0" + i);
			db.add(e);
		}
		HistoryActivity h = start(HistoryActivity.class, new Intent().putExtra("isfullscreen", true));
		waitFor(() -> texts(h).contains("论坛1"));
		// btnClear enters edit mode. Tapping position 1 selects 论坛2 for btnDelItem, leaving two
		// entries.
		h.findViewById(R.id.btnClear).performClick();
		ListView clubs = (ListView) h.findViewById(R.id.historyclubList);
		clubs.performItemClick(null, 1, 1);
		h.findViewById(R.id.btnDelItem).performClick();
		waitFor(() -> !texts(h).contains("论坛2"));
		assertEquals(2, db.getCount("1"));
		assertTrue(texts(h).contains("论坛1"));

		// btnDelAll selects every row, and btnDelItem then deletes them, emptying both the list
		// and kind "1" in the database.
		h.findViewById(R.id.btnDelAll).performClick();
		h.findViewById(R.id.btnDelItem).performClick();
		waitFor(() -> clubs.getAdapter().getCount() == 0);
		assertEquals(0, db.getCount("1"));
		assertFalse(texts(h).contains("论坛1"));
	}
}
