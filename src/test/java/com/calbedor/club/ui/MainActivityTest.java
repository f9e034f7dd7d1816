/*
 * Robolectric tests of what the main screen does on launch. It fetches a reply count for the
 * badge, stores the server's newest version in DataCache, and then shows alert dialogs one after
 * another. The tests read each alert as the latest dialog after idling the main looper. The second
 * test dismisses the upgrade alert with its second button and waits until the server has recorded
 * that choice. It then launches again and checks that only the sign-in alert comes back.
 */
package com.calbedor.club.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MainActivityTest extends AppTest {

	private Dialog alertShown() {
		// Idles three seconds of virtual time so that alerts posted with a delay are shown before
		// the latest dialog is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return ShadowDialog.getLatestDialog();
	}

	private static String title(Dialog d) {
		// The dialog must contain R.id.tvtitle; otherwise the lookup gives null and the cast call
		// throws a NullPointerException.
		return ((TextView) d.findViewById(R.id.tvtitle)).getText().toString();
	}

	@Test
	public void startShowsBadgeSignFlagAndAlerts() {
		MainActivity main = start(MainActivity.class, new Intent());
		TextView badge = (TextView) main.findViewById(R.id.rcount);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		assertEquals("1.3.4", DataCache.newVersion);
		// After three seconds the daily sign-in alert is the newest one, so any upgrade alert was
		// shown before it.
		assertEquals("每日签到", title(alertShown()));
	}

	@Test
	public void noremindAlertIsNotShownAgain() {
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor(() -> !DataCache.replyCount.equals("0"));
		// One second is enough for the upgrade alert to be the latest dialog, ahead of the sign-in
		// alert.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", title(upgrade));
		LinearLayout buttons = (LinearLayout) upgrade.findViewById(R.id.btnlayout);
		((Button) buttons.getChildAt(1)).performClick();
		// The second launch must see the recorded choice, so the test waits for the server to
		// store it first.
		waitFor(() -> server.data.alertActions.size() > 0);

		// Clears the dialogs from the first launch, so the check below covers only the second
		// launch.
		ShadowDialog.reset();
		start(MainActivity.class, new Intent());
		waitFor(() -> !DataCache.replyCount.equals("0"));
		Dialog next = alertShown();
		assertEquals("每日签到", title(next));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> "发现新版本".equals(title(d))));
	}
}
