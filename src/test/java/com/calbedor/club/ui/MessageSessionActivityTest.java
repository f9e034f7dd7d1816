/*
 * Tests the chat screen between the logged-in testuser and another fixture user, whose id and name
 * are passed as extras. The server holds 25 messages. The first load shows 20 of them, newest
 * first, and a tap on the footer adds the remaining 5. InstantScroller is installed through
 * @Config so that list scrolling needs no waiting.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.model.MessageItem2;
import com.calbedor.club.widget.MessageSessionListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@Config(shadows = AppTest.InstantScroller.class)
public class MessageSessionActivityTest extends AppTest {


	/**
	 * Logs in through MyFriendsActivityTest.logIn before starting, and passes the other user's
	 * numeric id as a string under "otherid".
	 */
	private MessageSessionActivity open() {
		MyFriendsActivityTest.logIn(server.data, "testuser");
		ForumData.User other = server.data.user("车友小王");
		return start(MessageSessionActivity.class, new Intent().putExtra("otherid", String.valueOf(other.id)).putExtra("othername", other.name));
	}

	private static String first(MessageSessionListView list) {
		// Item 0 is the newest message: after the first load it matches server message 24, the
		// last of 25.
		return ((MessageItem2) list.adapter.getItem(0)).getContent();
	}

	@Test
	public void conversationIsListedAndASentMessageShows() {
		MessageSessionActivity a = open();
		MessageSessionListView list = (MessageSessionListView) a.findViewById(R.id.msg_session_list);
		// 20 is one page, so 5 of the 25 messages are left for the footer.
		waitFor(() -> list.adapter.getCount() == 20);
		assertEquals("车友小王", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(server.data.messages.get(24).content(), first(list));

		EditText text = (EditText) a.findViewById(R.id.send_edittext);
		text.setText("周六一起去自驾吧");
		// Sending puts the new text at the top of the list, empties the edit box, and stores it on
		// the server at index 25 from testuser to the other user.
		a.findViewById(R.id.send_btn).performClick();
		waitFor(() -> "周六一起去自驾吧".equals(first(list)));
		assertEquals("", text.getText().toString());
		ForumData.Message sent = server.data.messages.get(25);
		assertEquals("testuser>车友小王", sent.from().name + ">" + sent.to().name);
	}

	@Test
	public void nextPageComesOnTheFooterUntilAllAreShown() {
		MessageSessionActivity a = open();
		MessageSessionListView list = (MessageSessionListView) a.findViewById(R.id.msg_session_list);
		// the refresh that follows the first load has ended when the list keeps its time
		waitFor(() -> a.getSharedPreferences("autohome", 0).contains("AFListView" + list.getId()));
		// The last adapter position is the footer row, and a click on it asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// 20 + 5 = 25: the oldest message, server index 0, ends up at position 24.
		waitFor(() -> list.adapter.getCount() == 25);
		assertEquals(server.data.messages.get(0).content(), ((MessageItem2) list.adapter.getItem(24)).getContent());
		// After the last page the footer's loadstate text reads "已加载全部", the same text the
		// favourites list shows when everything is loaded.
		assertEquals("已加载全部", ((TextView) footer.findViewById(R.id.loadstate)).getText().toString());
	}

	@Test
	public void emptyMessageIsNotSent() {
		MessageSessionActivity a = open();
		MessageSessionListView list = (MessageSessionListView) a.findViewById(R.id.msg_session_list);
		waitFor(() -> list.adapter.getCount() == 20);
		// With an empty edit box the click sends nothing: the server still has 25 messages and no
		// dialog is shown.
		a.findViewById(R.id.send_btn).performClick();
		assertEquals(25, server.data.messages.size());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
