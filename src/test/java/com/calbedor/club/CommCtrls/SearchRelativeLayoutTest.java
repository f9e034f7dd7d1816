package com.calbedor.club.CommCtrls;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.calbedor.club.AppTest;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.CategoryTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchRelativeLayoutTest extends AppTest {

	private CategoryTabActivity a;

	/** Opens the search bar from the Forums tab as the user does. */
	private SearchRelativeLayout openSearch() {
		a = start(CategoryTabActivity.class, new Intent());
		a.findViewById(R.id.search_button).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		SearchRelativeLayout bar = a.findViewById(R.id.searchbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		return bar;
	}

	/** The items the list shows once it is visible and holds at least n of them. */
	private List<?> rows(int list, int n) {
		ListView lv = a.findViewById(list);
		ListAdapter shown = lv.getAdapter();
		ArrayListAdapter<?> adapter = (ArrayListAdapter<?>) (shown instanceof WrapperListAdapter ? ((WrapperListAdapter) shown).getWrappedAdapter() : shown);
		waitFor(() -> lv.getVisibility() == View.VISIBLE && adapter.getCount() >= n);
		return adapter.mList;
	}

	@Test
	public void suggestsMatchingClubsAndKeepsTheKeyword() {
		SearchRelativeLayout bar = openSearch();
		bar.editText.setText("宝马");
		List<?> clubs = rows(R.id.suggestion_list, 1);
		assertEquals(List.of("宝马3系论坛", "宝马5系论坛", "宝马X1论坛"), clubs.stream().map(c -> ((ClubEntity) c).getBbsName()).toList());
		shadowOf((ListView) a.findViewById(R.id.suggestion_list)).performItemClick(1);
		ClubEntity club = (ClubEntity) nextStarted().getSerializableExtra("clubinfo");
		assertEquals(65, club.getBbsId());

		bar.editText.setText("");
		assertEquals(List.of("宝马"), rows(R.id.history_list, 1));
		assertEquals(View.GONE, a.findViewById(R.id.suggestion_list).getVisibility());
	}

	@Test
	public void searchesTopicsPageByPage() {
		SearchRelativeLayout bar = openSearch();
		a.findViewById(R.id.topicbt).performClick();
		bar.editText.setText("科鲁兹");
		List<Integer> all = server.data.topics(t -> t.title.contains("科鲁兹"), true).stream().map(t -> t.id).toList();
		assertEquals(all.subList(0, 20), ids(rows(R.id.topic_list, 1)));
		TextView footer = a.findViewById(R.id.topic_list).findViewById(R.id.loadstate);
		assertEquals("点击查看更多", footer.getText().toString());
		((View) footer.getParent()).performClick();
		assertEquals(all, ids(rows(R.id.topic_list, all.size())));
		assertEquals("共" + all.size() + "条信息", footer.getText().toString());
	}

	private static List<Integer> ids(List<?> topics) {
		return topics.stream().map(t -> ((TopicEntity) t).getTopicId()).toList();
	}
}
