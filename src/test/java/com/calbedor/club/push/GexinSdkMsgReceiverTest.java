/*
 * Drives push broadcasts through GexinSdkMsgReceiver and then through the GexinServiceimpl service
 * it starts, and checks what follows. A client-id broadcast stores the id in prefs, and the id
 * later reaches the server with a push-time update. A payload broadcast bumps the message counter
 * on an open topic list. The push helper replays both Android steps in order, so every test passes
 * through the receiver and then the service.
 */
package com.calbedor.club.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.ui.MessageSessionActivityTest;
import com.calbedor.club.ui.NewTopicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GexinSdkMsgReceiverTest extends AppTest {

	/** The push service's broadcast to the receiver, then the service it starts, as Android runs them. */
	private static void push(Intent extras) {
		Application app = RuntimeEnvironment.getApplication();
		new GexinSdkMsgReceiver().onReceive(app, extras);
		Intent toService = shadowOf(app).getNextStartedService();
		// Fails at once if the receiver started any service other than GexinServiceimpl.
		assertEquals(GexinServiceimpl.class.getName(), toService.getComponent().getClassName());
		// Creates the service and hands it the same intent the receiver started it with, as
		// Android would deliver it.
		Robolectric.buildService(GexinServiceimpl.class, toService).create().startCommand(0, 1);
	}

	@Test
	public void clientIdBroadcastKeepsTheId() {
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "c0ffee42"));
		assertEquals("c0ffee42", PrefsUtil.getString(PushRequestSender.CLIENT_ID_KEY, ""));
		// The stored id is checked on the server through a push-time update, and the test waits
		// until settings for this device's IMEI arrive there.
		PushRequestSender.updatePushTime(900, 2200);
		waitFor(() -> server.data.pushSettings.containsKey(IMEI));
		assertEquals("c0ffee42", server.data.pushSettings.get(IMEI).get("clientId"));
	}

	@Test
	@Config(shadows = AppTest.InstantScroller.class)
	public void payloadBroadcastRefreshesTheMessageCounterOfAStartedTopicList() {
		ClubEntity club = new ClubEntity();
		club.setBbsId(657);
		club.setBbsType("c");
		club.setBbsName("科鲁兹论坛");
		NewTopicListActivity topics = AppTest.start(NewTopicListActivity.class, new Intent().putExtra("clubinfo", club));
		push(new Intent().putExtra("action", 10001).putExtra("payload", "新消息".getBytes()));
		// Runs the tasks posted to the main looper so the counter view is updated before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新消息 1", ((TextView) topics.findViewById(R.id.menu_msg)).getText().toString());
	}
}
