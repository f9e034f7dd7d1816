/*
 * Tests the friend profile screen, opened from the friend list or directly with a UserInfo extra.
 * The profile shows the friend's name, points and total topic count. Its topic list shows 20
 * topics at first, and tapping a topic row opens that topic. The message button opens the chat
 * screen with the friend's id and name, and it is hidden when no one is logged in.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.widget.MyFriendPublishTopicListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@Config(shadows = AppTest.InstantScroller.class)
public class MyFriendInfoActivityTest extends AppTest {

	private MyFriendInfoActivity open(String name) {
		// Only the user id, as a string, and the name are set on the UserInfo passed as "friend".
		UserInfo friend = new UserInfo();
		friend.setUserId(String.valueOf(server.data.user(name).id));
		friend.setUserName(name);
		return start(MyFriendInfoActivity.class, new Intent().putExtra("friend", friend));
	}

	@Test
	public void aFriendTappedInTheListShowsHisProfileTopicsAndConversation() {
		MyFriendsActivityTest.logIn(server.data, "testuser");
		MyFriendsActivity friends = start(MyFriendsActivity.class, new Intent());
		ListView rows = (ListView) friends.findViewById(R.id.myfriends_listview);
		waitFor(() -> rows.getCount() > 1);
		// Position 0 is not a friend, so clicking it starts nothing.
		rows.performItemClick(null, 0, 0);
		assertNull(nextStarted());
		// Scans past rows that are not UserInfo items to find the chosen friend.
		int row = 0;
		while (!(rows.getItemAtPosition(row) instanceof UserInfo && ((UserInfo) rows.getItemAtPosition(row)).getUserName().equals("车友小王")))
			row++;
		rows.performItemClick(null, row, 0);
		MyFriendInfoActivity a = start(MyFriendInfoActivity.class, nextStarted());
		List<ForumData.Topic> topics = server.data.topics(t -> t.author.equals("车友小王"), true);
		MyFriendPublishTopicListView list = (MyFriendPublishTopicListView) a.findViewById(R.id.myfriendpublish_list);
		TextView count = (TextView) a.findViewById(R.id.myfriendsinfo_publishtopic);
		// Waits for both the full count "帖子(n)" and the first page of 20 rows, which load
		// separately.
		waitFor(() -> count.getText().toString().equals("帖子(" + topics.size() + ")") && list.adapter.getCount() == 20);
		assertEquals("车友小王", ((TextView) a.findViewById(R.id.myfriendinfo_tv_name)).getText().toString());
		assertEquals(MyActivityTest.points(server.data, "车友小王"), ((TextView) a.findViewById(R.id.myfriendinfo_tv_score)).getText().toString());

		// Rows start after startTopicIndex, so one past it is the friend's newest topic,
		// topics.get(0).
		list.performItemClick(null, list.startTopicIndex + 1, 0);
		Intent topic = nextStarted();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(topics.get(0).id, ((TopicEntity) topic.getSerializableExtra("topicinfo")).getTopicId());

		a.findViewById(R.id.myfriendinfo_btn_sendmsg).performClick();
		Intent chat = nextStarted();
		assertEquals(MessageSessionActivity.class.getName(), chat.getComponent().getClassName());
		// The chat gets "otherid" as the friend's numeric id in string form and "othername" as the
		// friend's name; they are compared joined together.
		assertEquals(String.valueOf(server.data.user("车友小王").id) + "车友小王", chat.getStringExtra("otherid") + chat.getStringExtra("othername"));
	}

	@Test
	public void loggedOutThereIsNoMessageButton() {
		// Opened without a login, so the message button must be GONE once the name is shown.
		MyFriendInfoActivity a = open("阿杰");
		TextView name = (TextView) a.findViewById(R.id.myfriendinfo_tv_name);
		waitFor(() -> name.getText().toString().equals("阿杰"));
		assertEquals(View.GONE, a.findViewById(R.id.myfriendinfo_btn_sendmsg).getVisibility());
	}
}
