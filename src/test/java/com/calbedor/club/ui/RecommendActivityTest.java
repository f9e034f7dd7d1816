/*
 * Checks the recommended list of topics whose type is "精". jing asks server.data for them in
 * default order, and the titles overloads read either the list's own adapter or server topics.
 * more clicks the load-more footer. One test loads two pages, checks the gallery and opens a
 * topic; the other cuts the network and checks that loaded rows and the cached first page stay.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Gallery;
import android.widget.ListAdapter;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.AFListView3;
import com.calbedor.club.R;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import forumserver.ForumData.Topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendActivityTest extends AppTest {

	private List<Topic> jing() {
		return server.data.topics(t -> t.type.equals("精"), false);
	}

	private static List<String> titles(AFListView3 list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++)
			out.add(((TopicEntity) list.adapter.getItem(i)).getTitle());
		return out;
	}

	private static List<String> titles(List<Topic> topics) {
		List<String> out = new ArrayList<String>();
		for (Topic t : topics)
			out.add(t.title);
		return out;
	}

	private static void more(AFListView3 list) {
		// list.getAdapter() is the adapter with the footer added, unlike list.adapter, so its last
		// position is the load-more footer. getView with a null view builds that footer, and
		// clicking it asks for the next page.
		ListAdapter withFooter = list.getAdapter();
		withFooter.getView(withFooter.getCount() - 1, null, list).performClick();
	}

	@Test
	public void listsServerTopicsLoadsNextPageAndOpensTopic() {
		RecommendActivity a = start(RecommendActivity.class, new Intent());
		AFListView3 list = (AFListView3) a.findViewById(R.id.list);
		List<Topic> jing = jing();
		waitFor(() -> titles(list).equals(titles(jing.subList(0, 20))));
		assertTrue(texts(a).contains(jing.get(0).title));
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		// The gallery's first item must be the first recommended topic with at least one picture.
		Topic focus = jing.stream().filter(t -> t.pics > 0).findFirst().get();
		assertEquals(focus.title, ((TopicEntity) gallery.getAdapter().getItem(0)).getTitle());

		more(list);
		waitFor(() -> titles(list).size() > 20);
		// Math.min keeps subList in range when the server has fewer than 40 recommended topics.
		assertEquals(titles(jing.subList(0, Math.min(40, jing.size()))), titles(list));

		// Position 2 must open jing.get(1), so list positions run one ahead of the topic index.
		list.performItemClick(null, 2, 0);
		Intent topic = nextStarted();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(jing.get(1).id, ((TopicEntity) topic.getSerializableExtra("topicinfo")).getTopicId());
	}

	@Test
	public void serverDownKeepsListAndCachedFirstPage() {
		AFListView3 list = (AFListView3) start(RecommendActivity.class, new Intent()).findViewById(R.id.list);
		waitFor(() -> titles(list).size() == 20);
		more(list);
		waitFor(() -> titles(list).size() == 40);
		// Clearing the active network info makes the app see no connection. The next page then
		// fails with a single toast, and the 40 loaded rows stay.
		shadowOf((ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		more(list);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(40, titles(list).size());

		// A new activity, still offline, shows a second toast yet lists the first 20 recommended
		// topics and does not finish.
		RecommendActivity a = start(RecommendActivity.class, new Intent());
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(titles(jing().subList(0, 20)), titles((AFListView3) a.findViewById(R.id.list)));
		assertFalse(a.isFinishing());
	}
}
