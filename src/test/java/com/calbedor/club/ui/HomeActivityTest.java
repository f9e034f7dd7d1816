/*
 * Tests the home screen. It shows a featured topic and the chosen topics, and the groups tab's
 * category panel filters them. chosen rebuilds from the server data what the list should hold.
 * shown reads the topic ids the list adapter holds.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.calbedor.club.AppTest;
import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.fragment.GroupsFragment;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeActivityTest extends AppTest {

	private List<Integer> chosen(int category) {
		// Keeps topics with a category, of any category for 0 or only the given one, in server
		// order, capped at 20. For example, category 1 keeps only category 1 topics, at most 20 of
		// them.
		return server.data.topics(t -> t.category > 0 && (category == 0 || t.category == category), false).stream().limit(20).map(t -> t.id)
				.collect(Collectors.toList());
	}

	private static List<Integer> shown(HomeActivity a) {
		return ((TopicListAdapter) ((ListView) a.findViewById(R.id.groups_list)).getAdapter()).mList.stream().map(TopicEntity::getTopicId)
				.collect(Collectors.toList());
	}

	@Test
	public void showsTheFeaturedAndTheChosenTopicsOfACategory() {
		start(MainActivity.class, new Intent());
		HomeActivity a = start(HomeActivity.class, new Intent());
		String featured = server.data.topics(t -> t.type.equals("精"), false).get(0).title;
		waitFor(() -> texts(a).contains(featured) && shown(a).equals(chosen(0)));

		a.findViewById(R.id.tv_tab_groups).performClick();
		assertEquals(View.VISIBLE, MainActivity.guideTipView.getVisibility());
		// Pressing T is expected to expand the category panel on the groups tab.
		a.onKeyDown(KeyEvent.KEYCODE_T, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T));
		assertTrue(GroupsFragment.panel.isExpanded());
		assertTrue(texts(a).contains("媳妇当车模"));
		// Child 1 of the panel is the entry for category 1, matching chosen(1) below; picking it
		// also closes the panel.
		View category = GroupsFragment.panel.getChildAt(1);
		category.performClick();
		waitFor(() -> shown(a).equals(chosen(1)));
		assertFalse(GroupsFragment.panel.isExpanded());
		assertTrue(texts(a).contains("媳妇当车模"));

		a.onKeyDown(KeyEvent.KEYCODE_T, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T));
		// Switching tabs with the panel reopened is expected to close it.
		a.findViewById(R.id.tv_tab_activity).performClick();
		assertFalse(GroupsFragment.panel.isExpanded());
	}
}
