/*
 * Robolectric tests of FeedbackActivity against the forum server's in-memory data. The first test
 * sends a feedback over a connected Wi-Fi network, then checks the list, the stored record and the
 * success dialog. The second checks that blank content is refused on the field and that nothing is
 * stored.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends AppTest {

	@Test
	public void sentFeedbackIsStoredAndListed() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so it is set by reflection for getTypeName() to give
		// "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		DataCache.replyCount = "2";
		FeedbackActivity a = start(FeedbackActivity.class, new Intent());
		waitFor(() -> texts(a).contains("夜间模式已在开发中，下个版本就会上线。"));
		// Opening the list brings the unread answer count, set to "2" above, back to "0".
		waitFor(() -> "0".equals(DataCache.replyCount));
		((EditText) a.findViewById(R.id.etfeedback)).setText("希望能收藏\"论坛\"");
		((EditText) a.findViewById(R.id.ettel)).setText("13900000000");
		a.findViewById(R.id.btpub).performClick();
		// The ASCII double quotes typed above come back as “ in the list.
		waitFor(() -> texts(a).contains("希望能收藏“论坛“"));
		assertEquals("13900000000", server.data.feedback(IMEI).get(0).phone);
		// The feedback reached the server over HTTPS.
		assertTrue(server.data.feedback(IMEI).get(0).tls);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交成功，感谢您的反馈！我们会尽快回复。", shadowOf(d).getMessage().toString());
	}

	@Test
	public void emptyFeedbackSendsNothing() {
		FeedbackActivity a = start(FeedbackActivity.class, new Intent());
		EditText content = (EditText) a.findViewById(R.id.etfeedback);
		content.setText(" \n ");
		a.findViewById(R.id.btpub).performClick();
		waitFor(() -> true);
		assertEquals("请输入要反馈的内容.", content.getError().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// There are still 3 entries for the device, so the blank text stored nothing.
		assertEquals(3, server.data.feedback(IMEI).size());
	}
}
