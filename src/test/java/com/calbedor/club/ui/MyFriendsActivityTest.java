/*
 * Checks the friends screen against the test forum server. logIn takes a server user, gets an auth
 * key from the server's login and stores that user in UserDb with the isLogin preference, so the
 * activity fetches that user's friends. rows turns the list into letter headers and user names,
 * skipping footers. The two tests compare that list and the side letter index for a user with nine
 * friends and one with three.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.MyFriendsLetterListView;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;

public class MyFriendsActivityTest extends AppTest {

	/** Logs the user in as the other version's login does: the user with the server's token, stored as current. */
	static void logIn(ForumData d, String name) {
		ForumData.User u = d.user(name);
		UserInfo user = new UserInfo();
		user.setUserId(String.valueOf(u.id));
		user.setUserName(name);
		// The auth key is whatever d.login returns for the name and the MD5 of the server's stored
		// password, so later requests from the activity carry a token the server accepts.
		user.setAuthKey(d.login(name, ForumData.md5(u.pwd)));
		UserDb db = new UserDb(RuntimeEnvironment.getApplication());
		db.add(user);
		db.setAutoLoginUser(user);
		PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "autohomeclub", "isLogin", true);
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Footer views are subtracted from the adapter count so only headers and friends are read;
		// a UserInfo item gives its name, and any other item is cast to String as a letter header.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			Object item = list.getItemAtPosition(i);
			out.add(item instanceof UserInfo ? ((UserInfo) item).getUserName() : (String) item);
		}
		return out;
	}

	@Test
	public void friendsAreListedUnderTheirLetters() {
		logIn(server.data, "testuser");
		MyFriendsActivity a = start(MyFriendsActivity.class, new Intent());
		TextView title = (TextView) a.findViewById(R.id.myfriends_title);
		// The count in the title is the sign that the friend request has finished, so the rows are
		// read only after it matches.
		waitFor(() -> title.getText().toString().equals("我的好友(9)"));
		assertEquals("[A, 奥迪控, 阿杰, B, 版主小刘, C, 车友小王, D, DIY老李, K, 科鲁兹车主, L, 老张开车, X, 小美爱摄影, Z, 自驾达人]",
				rows((ListView) a.findViewById(R.id.myfriends_listview)).toString());
		MyFriendsLetterListView letters = (MyFriendsLetterListView) a.findViewById(R.id.myfriends_letterlist);
		assertEquals(View.VISIBLE, letters.getVisibility());
		assertEquals("[A, B, C, D, K, L, X, Z]", letters.getItems().toString());
	}

	@Test
	public void fewerThanSevenFriendsHideTheLetters() {
		logIn(server.data, "车友小王");
		MyFriendsActivity a = start(MyFriendsActivity.class, new Intent());
		TextView title = (TextView) a.findViewById(R.id.myfriends_title);
		waitFor(() -> title.getText().toString().equals("我的好友(3)"));
		assertEquals("[A, 阿杰, L, 老张开车, T, testuser]", rows((ListView) a.findViewById(R.id.myfriends_listview)).toString());
		// With three friends the letter index is GONE, while the nine friends in the other test
		// leave it VISIBLE with one entry per letter used.
		assertEquals(View.GONE, a.findViewById(R.id.myfriends_letterlist).getVisibility());
	}
}
