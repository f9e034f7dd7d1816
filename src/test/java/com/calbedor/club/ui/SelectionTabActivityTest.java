/*
 * Checks the featured-topics tabs. page finds the selections list inside the ViewFlow's current
 * view, and shown turns the adapter's rows of SelectionEntity into a flat list of titles. featured
 * asks server.data for topics with a category above 0. After the ITEM1 menu item, the current view
 * shows the first 20 of all featured titles; a left swipe moves to category 1, and tapping the
 * first cell opens that topic.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.MotionEvent;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.AFListViewSelection;
import com.calbedor.club.CommCtrls.ViewFlow;
import com.calbedor.club.ListAdapter.SelectionAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.SelectionEntity;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import forumserver.ForumData.Topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectionTabActivityTest extends AppTest {

	private static AFListViewSelection page(SelectionTabActivity a) {
		return (AFListViewSelection) ((ViewFlow) a.findViewById(R.id.viewflow)).getSelectedView().findViewById(R.id.selections);
	}

	private static List<String> shown(SelectionTabActivity a) {
		List<String> out = new ArrayList<String>();
		for (SelectionEntity[] row : ((SelectionAdapter) page(a).adapter).mList)
			for (SelectionEntity e : row)
				out.add(e.getTitle());
		return out;
	}

	private List<Topic> featured(int category) {
		// Category 0 asks for every categorized topic and any other value for that category only;
		// topics with category 0 are never featured.
		return server.data.topics(t -> t.category > 0 && (category == 0 || t.category == category), false);
	}

	private static List<String> titles(List<Topic> topics, int n) {
		return topics.stream().limit(n).map(t -> t.title).collect(Collectors.toList());
	}

	private static void swipeLeft(ViewFlow flow) {
		long t = 0;
		// The swipe is a down at x 300, then moves to 260, 150 and 40 at 20 ms steps, all at y
		// 200.
		for (int x : new int[] { 300, 260, 150, 40 })
			flow.dispatchTouchEvent(MotionEvent.obtain(0, t += 20, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 200, 0));
		// The up lands at x 30, 270 px left of the start within 100 ms of the down.
		flow.dispatchTouchEvent(MotionEvent.obtain(0, t + 20, MotionEvent.ACTION_UP, 30, 200, 0));
		// Idling the main looper for 2 seconds lets the ViewFlow finish scrolling before the new
		// page is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void showsServerCategoriesAndItemsPerPageAndOpensTopic() {
		SelectionTabActivity a = start(SelectionTabActivity.class, new Intent());
		// The category names come from the server, so they appear only after the request has
		// finished.
		waitFor(() -> texts(a).containsAll(List.of("媳妇当车模", "顶配风采", "80后婚礼")));
		shadowOf(a).clickMenuItem(SelectionTabActivity.ITEM1);
		List<String> all = titles(featured(0), 20);
		waitFor(() -> shown(a).equals(all));
		assertTrue(texts(a).contains(all.get(0)));

		swipeLeft((ViewFlow) a.findViewById(R.id.viewflow));
		List<Topic> first = featured(1);
		assertEquals(titles(first, 20), shown(a));

		// Position 0 of the category 1 page must open first.get(0).
		page(a).performItemClick(null, 0, 0);
		Intent topic = nextStarted();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(first.get(0).id, ((TopicEntity) topic.getSerializableExtra("topicinfo")).getTopicId());
	}
}
