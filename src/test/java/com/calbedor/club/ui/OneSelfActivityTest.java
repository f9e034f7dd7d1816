/*
 * Checks the personal page in both login states. Logged in through MyActivityTest, it waits for
 * the user name, then compares points, prestige and address with the server and expects my topics
 * to open MineTabActivity. Logged out, the info block is GONE, my topics starts nothing, and the
 * not-logged-in view starts the login screen.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;

import org.junit.Test;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OneSelfActivityTest extends AppTest {

	private static String top(View info, int cell) {
		// Each figure cell is found first and then its top_tip child, which holds the value text.
		return ((TextView) info.findViewById(cell).findViewById(R.id.top_tip)).getText().toString();
	}

	@Test
	public void showsTheUsersNameAndFiguresFromTheServer() {
		ForumData.User u = MyActivityTest.logIn(server.data);
		OneSelfActivity a = start(OneSelfActivity.class, new Intent());
		View info = a.findViewById(R.id.login_layout);
		TextView name = (TextView) info.findViewById(R.id.user_name);
		waitFor(() -> "testuser".equals(name.getText().toString()));
		assertEquals(MyActivityTest.points(server.data, "testuser"), top(info, R.id.integral));
		assertEquals(String.valueOf(u.weiWang), top(info, R.id.prestige));
		// The address joins province and city with a single space here.
		assertEquals(u.province + " " + u.city, top(info, R.id.address));
		assertEquals(View.GONE, a.findViewById(R.id.not_login).getVisibility());
		a.findViewById(R.id.my_topic_menu_item).performClick();
		assertEquals(MineTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedOutOffersTheLoginAndLocksMyTopics() {
		OneSelfActivity a = start(OneSelfActivity.class, new Intent());
		assertEquals(View.GONE, a.findViewById(R.id.login_layout).getVisibility());
		a.findViewById(R.id.my_topic_menu_item).performClick();
		// A null from nextStarted shows that tapping my topics while logged out started no
		// activity.
		assertNull(nextStarted());
		a.findViewById(R.id.not_login).performClick();
		assertEquals(LoginTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
