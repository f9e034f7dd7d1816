/*
 * Checks search. Typing a keyword fills the lenovo list with matching clubs. The search button
 * fills resultItems with club rows, section labels and topic rows, and scrolling to the end loads
 * the next page. topics pulls the topic ids out of resultItems in order. AppTest.InstantScroller
 * is installed as a shadow for the class.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.widget.SearchResultListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = AppTest.InstantScroller.class)
public class SearchActivityTest extends AppTest {

	private static SearchActivity open() {
		return start(SearchActivity.class, new Intent());
	}

	@Test
	public void suggestsOnlyTheMatchingClubsAndOpensOne() {
		SearchActivity a = open();
		((EditText) a.findViewById(R.id.search_et_keyword)).setText("科鲁");
		ListView lenovo = (ListView) a.findViewById(R.id.search_lenovo_list);
		// Suggestions arrive asynchronously, so the test waits for a non-empty adapter before
		// requiring exactly one club.
		waitFor(() -> lenovo.getAdapter() != null && lenovo.getAdapter().getCount() > 0);
		assertEquals(1, lenovo.getAdapter().getCount());
		assertEquals("科鲁兹论坛", ((ClubEntity) lenovo.getAdapter().getItem(0)).getBbsName());
		shadowOf(lenovo).performItemClick(0);
		Intent club = nextStarted();
		assertEquals(TopicListActivity.class.getName(), club.getComponent().getClassName());
		// A suggestion opens TopicListActivity, whereas the club row in the search results opens
		// NewTopicListActivity.
		assertEquals(657, ((ClubEntity) club.getSerializableExtra("clubinfo")).getBbsId());
	}

	@Test
	public void listsTheMatchingTopicsAPageAtATimeAndOpensThem() {
		SearchActivity a = open();
		SearchResultListView results = (SearchResultListView) a.findViewById(R.id.search_result_list);
		// pageSize is lowered to 10 before searching, so two pages are 10 and 20 topics. The
		// server's matching ids are taken in post-time order.
		results.pageSize = 10;
		List<Integer> matching = server.data.topics(t -> t.title.contains("科鲁兹"), true).stream().map(t -> t.id).collect(Collectors.toList());
		((EditText) a.findViewById(R.id.search_et_keyword)).setText("科鲁兹");
		a.findViewById(R.id.search_btn_search).performClick();
		// 11 items are the single club row at index 0 plus 10 topics; the item at index 1 carries
		// the topic section label with the total match count.
		waitFor(() -> a.resultItems.size() == 11);
		assertEquals("科鲁兹论坛", ((ClubEntity) a.resultItems.get(0).data).getBbsName());
		assertEquals("帖子 （" + matching.size() + "）", a.resultItems.get(1).section);
		assertEquals(matching.subList(0, 10), topics(a));

		// Selecting the last row loads the next page, giving 21 items: the club plus 20 topics.
		results.setSelection(results.getCount() - 1);
		waitFor(() -> a.resultItems.size() == 21);
		assertEquals(matching.subList(0, 20), topics(a));
		TextView footer = (TextView) results.findViewById(R.id.loadstate);
		// The footer's parent stays VISIBLE with its load-more text, since more matches remain
		// after 20.
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
		assertEquals("点击查看更多", footer.getText().toString());

		// getView builds each row with its own click handling. Position 1 is the first topic, and
		// position 0 is the club row.
		results.getAdapter().getView(1, null, results).performClick();
		Intent topic = nextStarted();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(matching.get(0).intValue(), ((TopicEntity) topic.getSerializableExtra("topicinfo")).getTopicId());
		results.getAdapter().getView(0, null, results).performClick();
		Intent club = nextStarted();
		assertEquals(NewTopicListActivity.class.getName(), club.getComponent().getClassName());
		assertEquals(657, ((ClubEntity) club.getSerializableExtra("clubinfo")).getBbsId());
		// A new SearchActivity lists the keyword among its texts, so the earlier search term is
		// kept.
		assertTrue(texts(start(SearchActivity.class, new Intent())).contains("科鲁兹"));
	}

	@Test
	public void moreForumsListsEveryMatchingForumWithTheTopicsOnce() {
		SearchActivity a = open();
		((EditText) a.findViewById(R.id.search_et_keyword)).setText("奥迪");
		a.findViewById(R.id.search_btn_search).performClick();
		// More than 4 items means the results reach past the "more forums" row at index 3.
		waitFor(() -> a.resultItems.size() > 4);
		List<Integer> shown = topics(a);
		assertEquals("更多相关论坛", ((ClubEntity) a.resultItems.get(3).data).getBbsName());
		SearchResultListView results = (SearchResultListView) a.findViewById(R.id.search_result_list);
		results.getAdapter().getView(3, null, results).performClick();
		// Tapping the "more forums" row brings the club rows to four, while the topic ids stay
		// exactly as before, so no topic is added twice.
		assertEquals(4, a.resultItems.stream().filter(i -> i.data instanceof ClubEntity).count());
		assertEquals(shown, topics(a));
	}

	private static List<Integer> topics(SearchActivity a) {
		return a.resultItems.stream().filter(i -> i.data instanceof TopicEntity).map(i -> ((TopicEntity) i.data).getTopicId()).collect(Collectors.toList());
	}
}
