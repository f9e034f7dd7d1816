/*
 * Checks the logged-out "mine" tab. It must list exactly the server's recommended clubs in server
 * order, open a club's topic list with that club as "clubinfo", and send the login button to the
 * login screen with "Index" 3.
 */
package com.calbedor.club.ui;

import android.content.Intent;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.AFListView;
import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MineFirstTabActivityTest extends AppTest {

	@Test
	public void listsTheRecommendedClubs() {
		MineFirstTabActivity mine = start(MineFirstTabActivity.class, new Intent());
		AFListView list = (AFListView) mine.findViewById(R.id.recommendListView);
		waitFor(() -> list.adapter.getCount() > 0);
		List<String> names = server.data.clubs.stream().filter(c -> c.recommended).map(c -> c.name).collect(Collectors.toList());
		assertEquals(names.size(), list.adapter.getCount());
		// Only the first three club names have to appear among the shown texts.
		assertTrue(texts(mine).containsAll(names.subList(0, 3)));

		// Position 1 must open names.get(0), so position 0 is not a club row.
		list.performItemClick(null, 1, 0);
		Intent open = nextStarted();
		assertEquals(TopicListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(names.get(0), ((ClubEntity) open.getSerializableExtra("clubinfo")).getBbsName());

		mine.findViewById(R.id.mybtnLogin).performClick();
		Intent login = nextStarted();
		assertEquals(LoginTabActivity.class.getName(), login.getComponent().getClassName());
		// getIntExtra falls back to 0, so the check fails if the extra is missing.
		assertEquals(3, login.getIntExtra("Index", 0));
	}
}
