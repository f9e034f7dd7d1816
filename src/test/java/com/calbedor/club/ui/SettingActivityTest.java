/*
 * Checks the settings screen through touch input. slide taps a switch at one x, drag moves a time
 * wheel by whole items, and confirm presses an alert's negative button and runs the queued work.
 * The tests cover the picture, skin and push switches, the quiet hours set by the wheels, clearing
 * the cache, and logout. Push state reaches the server in server.data.pushSettings under the
 * device's IMEI, which pushSettingsOnServer reads back.
 */
package com.calbedor.club.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;
import com.storage.cache.util.CacheDirs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {

	/** A finger down and up at x: the right half switches on, the left half off. */
	private static void slide(View button, float x) {
		long t = SystemClock.uptimeMillis();
		// Down and up share the same x with no move between them, 100 ms apart, so the switch sees
		// a tap at x rather than a drag.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** A slow drag (no fling) of the wheel by whole items of 48 px, up when positive. */
	private static void drag(View wheel, int items) {
		long t = SystemClock.uptimeMillis(), n = Math.abs(items);
		float y = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= n; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000 * i, MotionEvent.ACTION_MOVE, 20, y -= Math.signum(items) * 48, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000 * n, MotionEvent.ACTION_UP, 20, y, 0));
		// Idling 3 seconds lets the wheel finish settling after the up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static void confirm() {
		// In the logout and clear-cache dialogs the negative button is the one that carries out
		// the action; idling then runs what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Map<String, String> pushSettingsOnServer() {
		return server.data.pushSettings.get(IMEI);
	}

	@Test
	public void switchesChangeTheStoredSettings() {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		// x 40 lies on the right half and x 5 on the left. The picture switch must then leave
		// "iamge_mode_key" true, and the skin switch sets themeMode to 1 and back to 0.
		slide(settings.findViewById(R.id.setting_slipbtn_picture_mode), 40);
		assertTrue(PrefsUtil.getBoolean("iamge_mode_key", false));
		slide(settings.findViewById(R.id.setting_slipbtn_skin), 40);
		assertEquals(1, BaseActivity.themeMode);
		slide(settings.findViewById(R.id.setting_slipbtn_skin), 5);
		assertEquals(0, BaseActivity.themeMode);

		slide(settings.findViewById(R.id.settings_push_slipbtn), 5);
		// A slide at x 5 stores push_switch as 1 locally and, once the request lands, "1" as
		// pushSwitch on the server.
		assertEquals(1, PrefsUtil.getInt("push_switch", 0));
		waitFor(() -> pushSettingsOnServer() != null);
		assertEquals("1", pushSettingsOnServer().get("pushSwitch"));
		settings.findViewById(R.id.setting_rlayout_push_set).performClick();
		// With push_switch at 1, tapping the push-set row leaves the time panel hidden; in the
		// next test, starting fresh, the same tap shows it.
		assertFalse(settings.findViewById(R.id.relativelayout).isShown());
	}

	@Test
	public void wheelsSetTheQuietHoursTheServerHolds() {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		TextView time = (TextView) settings.findViewById(R.id.setting_tv_push_time);
		// The stored default quiet hours run from 8:00 to 23:00 on the same day.
		assertEquals("当日8:00 - 23:00", time.getText().toString());
		settings.findViewById(R.id.setting_rlayout_push_set).performClick();
		assertTrue(settings.findViewById(R.id.relativelayout).isShown());
		drag(settings.findViewById(R.id.push_wheelview_start), 14);
		// From 8, the start wheel moved up 14 items reaches 22; from 23, the end wheel moved down
		// 16 reaches 7, which is before the start, so the label marks it as the next day.
		drag(settings.findViewById(R.id.push_wheelview_end), -16);
		settings.findViewById(R.id.push_tv_set_ok).performClick();
		assertEquals("当日22:00 - 次日7:00", time.getText().toString());
		waitFor(() -> pushSettingsOnServer() != null);
		// The server receives the hour times 100 with no leading zero: 22 gives "2200" and 7 gives
		// "700".
		assertEquals("2200", pushSettingsOnServer().get("startTime"));
		assertEquals("700", pushSettingsOnServer().get("endTime"));
		// A newly started SettingActivity shows the same label, so the hours are stored and not
		// only shown.
		assertEquals("当日22:00 - 次日7:00",
				((TextView) start(SettingActivity.class, new Intent()).findViewById(R.id.setting_tv_push_time)).getText().toString());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		File cache = CacheDirs.getCacheDir(RuntimeEnvironment.getApplication());
		new File(cache, "uil-images").mkdirs();
		// A 2048-byte file is written under the cache folder; 2048 / 1024 gives the "2.00K" label.
		java.nio.file.Files.write(new File(cache, "uil-images/1.jpg").toPath(), new byte[2048]);
		SettingActivity settings = start(SettingActivity.class, new Intent());
		TextView size = (TextView) settings.findViewById(R.id.setting_tv_clear_cache_size);
		waitFor(() -> size.getText().length() > 0);
		assertEquals("2.00K", size.getText().toString());
		settings.findViewById(R.id.setting_ralyout_clear_cache).performClick();
		confirm();
		// Clearing removes the uil-images folder too, not just its file, leaving the cache folder
		// empty, and the label then becomes "0B".
		assertEquals(0, cache.list().length);
		waitFor(() -> size.getText().toString().equals("0B"));
	}

	@Test
	public void logoutClearsTheUser() {
		// The same logged-in state MyFriendsActivityTest.logIn builds, but with no server auth
		// key.
		UserInfo user = new UserInfo();
		user.setUserId("10001");
		user.setUserName("testuser");
		UserDb db = new UserDb(RuntimeEnvironment.getApplication());
		db.add(user);
		db.setAutoLoginUser(user);
		PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "autohomeclub", "isLogin", true);
		MainActivity main = start(MainActivity.class, new Intent());
		// MainActivity is put on the "mine" tab so the logout can be seen moving it to
		// "minefirst".
		main.mHost.setCurrentTabByTag("mine");
		SettingActivity settings = start(SettingActivity.class, new Intent());
		View logout = settings.findViewById(R.id.setting_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		confirm();
		// UserDb still returns a UserInfo after logout, but its user id is null.
		assertNull(db.getUserInfo().getUserId());
		assertFalse(PrefsUtil.getBoolean("isLogin", true));
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals("退出登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("minefirst", main.mHost.getCurrentTabTag());
	}
}
