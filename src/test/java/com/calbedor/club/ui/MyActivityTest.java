/*
 * Tests the personal hub. It shows the logged-in user's name, points, grade and cached prestige,
 * and its rows open further screens. When logged out, it shows a login button and disables the
 * topics and friends rows. A login on the real login screen must appear after pause and resume of
 * the same hub instance. A logout confirmed in the more tab must revert it. logIn and points are
 * static so other tests can reuse the fixture login and the point formula.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyActivityTest extends AppTest {

	/** testuser logged in (MyFriendsActivityTest.logIn), with the gender and verification the hub keeps and the id the profile reads. */
	static ForumData.User logIn(ForumData d) {
		MyFriendsActivityTest.logIn(d, "testuser");
		ForumData.User u = d.user("testuser");
		UserInfo kept = new UserInfo();
		kept.setGender(u.gender);
		kept.setAuthStatus("0");
		// The cached UserInfo is saved before the hub starts, so it reads gender and verification
		// from the database.
		new UserDb(RuntimeEnvironment.getApplication()).saveUserInfo(kept);
		// The id goes in as a string under "user_id_key" in the "autohomeclub" preferences.
		PrefsUtil.putString(RuntimeEnvironment.getApplication(), "autohomeclub", "user_id_key", String.valueOf(u.id));
		return u;
	}

	/** The 积分 the server gives: 5 a topic, 1 a reply. */
	static String points(ForumData d, String name) {
		// For example, 3 topics and 4 replies give 3 × 5 + 4 = 19.
		return String.valueOf(d.topics(t -> t.author.equals(name), true).size() * 5 + d.repliesBy(name).size());
	}

	@Test
	public void showsTheUsersNameAndFiguresFromTheServer() {
		ForumData.User u = logIn(server.data);
		MyActivity a = start(MyActivity.class, new Intent());
		TextView name = (TextView) a.findViewById(R.id.my_tv_login_name);
		waitFor(() -> "testuser".equals(name.getText().toString()));
		assertEquals(points(server.data, "testuser"), ((TextView) a.findViewById(R.id.my_tv_login_score)).getText().toString());
		assertEquals(server.data.grade(u), ((TextView) a.findViewById(R.id.my_tv_login_authority)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.my_rlayout_unlogin).getVisibility());
		// After loading, the prestige from the server is written into the UserDb cache.
		assertEquals(String.valueOf(u.weiWang), new UserDb(a).getUserInfo().getPrestige());

		a.findViewById(R.id.my_tv_login_moreinfo).performClick();
		assertEquals(MyInfoMoreActivity.class.getName(), nextStarted().getComponent().getClassName());
		a.findViewById(R.id.my_ralyout_publish_topic).performClick();
		assertEquals(MineTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedOutShowsTheLoginButtonAndLocksMyTopicsAndFriends() {
		MyActivity a = start(MyActivity.class, new Intent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_rlayout_unlogin).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.my_rlayout_login).getVisibility());
		// Logged out, both rows are disabled, so taps on them start nothing.
		assertFalse(a.findViewById(R.id.my_ralyout_publish_topic).isEnabled());
		assertFalse(a.findViewById(R.id.my_ralyout_friends).isEnabled());
		a.findViewById(R.id.my_btn_unlogin_login).performClick();
		assertEquals(LoginTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aLoginInTheLoginScreenShowsHereUntilTheLogoutInMore() {
		// Built with a controller, unlike start, so this same instance can be paused and resumed
		// after the login and logout.
		ActivityController<MyActivity> my = Robolectric.buildActivity(MyActivity.class, new Intent()).setup();
		my.get().findViewById(R.id.my_btn_unlogin_login).performClick();
		// The intent from the hub's login button starts the login screen, so the login takes the
		// real path.
		LoginTabActivity login = start(LoginTabActivity.class, nextStarted());
		((EditText) login.findViewById(R.id.txtUserName)).setText("车友小王");
		((EditText) login.findViewById(R.id.txtpassword)).setText("wang123");
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishes itself once the login succeeds.
		waitFor(login::isFinishing);
		// Pause and resume are what make the hub show the new login; a stays the same activity
		// object.
		MyActivity a = my.pause().resume().get();
		assertEquals("车友小王", ((TextView) a.findViewById(R.id.my_tv_login_name)).getText().toString());
		assertEquals(points(server.data, "车友小王"), ((TextView) a.findViewById(R.id.my_tv_login_score)).getText().toString());
		assertTrue(a.findViewById(R.id.my_ralyout_publish_topic).isEnabled());
		assertTrue(a.findViewById(R.id.my_ralyout_friends).isEnabled());
		// OneSelfActivity's draft item opens DraftActivity.
		start(OneSelfActivity.class, new Intent()).findViewById(R.id.my_draft_menu_item).performClick();
		assertEquals(DraftActivity.class.getName(), nextStarted().getComponent().getClassName());

		// When logged in, the login row in the more tab asks for confirmation and then logs out;
		// idling runs the posted work.
		start(MoreTabActivity.class, new Intent()).findViewById(R.id.login_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Another resume brings the hub back to the logged-out layout with friends disabled.
		my.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_rlayout_unlogin).getVisibility());
		assertFalse(a.findViewById(R.id.my_ralyout_friends).isEnabled());
	}
}
