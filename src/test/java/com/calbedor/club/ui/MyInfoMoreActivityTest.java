/*
 * Logs in through MyActivityTest's helper and opens the more-info screen. It waits until the
 * server's prestige value has been written into UserDb, then pauses and resumes the activity
 * before comparing name, gender, place, points and prestige with the server's user.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.db.UserDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;

public class MyInfoMoreActivityTest extends AppTest {

	private static String text(MyInfoMoreActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUsersDetailsFetchedFromTheServer() {
		ForumData.User u = MyActivityTest.logIn(server.data);
		ActivityController<MyInfoMoreActivity> c = Robolectric.buildActivity(MyInfoMoreActivity.class, new Intent()).setup();
		// The wait is on the stored user, not on a view, and the fields are read only after the
		// pause and resume that follow that update.
		waitFor(() -> String.valueOf(u.weiWang).equals(new UserDb(c.get()).getUserInfo().getPrestige()));
		MyInfoMoreActivity a = c.pause().resume().get();
		assertEquals("testuser", text(a, R.id.nameinfo));
		assertEquals("男", text(a, R.id.genderinfo));
		// Province and city are joined by two spaces on this screen, whereas OneSelfActivity's
		// address cell uses one.
		assertEquals(u.province + "  " + u.city, text(a, R.id.registplace));
		assertEquals(MyActivityTest.points(server.data, "testuser"), text(a, R.id.score));
		assertEquals(String.valueOf(u.weiWang), text(a, R.id.weiwang));
	}
}
