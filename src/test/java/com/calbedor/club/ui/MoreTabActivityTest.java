/*
 * Tests the "more" tab. It covers the draft badge filled from RoughDraftDb, each row opening its
 * screen, the small-picture switch saved to preferences and DataCache, and clearing the image
 * cache directory and image database. It also covers the version check, which compares
 * DataCache.newVersion with the app's own 1.3.3. confirm presses the positive button of the latest
 * AlertDialog and then idles the main looper, so work posted by the click has run before the
 * assertions.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.Constants;
import com.calbedor.club.R;
import com.calbedor.club.Service.RemoteImageService;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.db.RoughDraftDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTabActivityTest extends AppTest {

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowsOpenTheirScreens() {
		// One stored draft makes the badge visible and show "1".
		new RoughDraftDb(RuntimeEnvironment.getApplication()).add("高尔夫论坛", "c", "871", "标题", "内容", "2012-09-20", 0);
		MoreTabActivity more = start(MoreTabActivity.class, new Intent());
		TextView drafts = (TextView) more.findViewById(R.id.drafts_counts);
		waitFor(() -> drafts.getVisibility() == View.VISIBLE);
		assertEquals("1", drafts.getText().toString());
		// rows and screens pair by index, so both arrays must keep the same length and order.
		int[] rows = { R.id.login_layout, R.id.rough_layout, R.id.feed_layout, R.id.fine_layout, R.id.about_layout };
		Class<?>[] screens = { LoginTabActivity.class, DraftsActivity.class, FeedbackActivity.class, AppRecommandActivity.class, MoreaboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		// 1.3.3 is the app's own version; the version test below relies on it.
		assertTrue(texts(start(MoreaboutActivity.class, new Intent())).contains("1.3.3"));
	}

	@Test
	public void smallPictureSwitchIsStored() {
		MoreTabActivity more = start(MoreTabActivity.class, new Intent());
		View sw = more.findViewById(R.id.small_pic_mod);
		// Each click flips the switch. The value is kept as the string "true" or "false" under
		// "small_pic" in the "small_model" preferences and copied to DataCache.mIsSmallMode.
		sw.performClick();
		assertEquals("true", more.getSharedPreferences("small_model", Context.MODE_PRIVATE).getString("small_pic", ""));
		assertTrue(DataCache.mIsSmallMode);
		sw.performClick();
		assertEquals("false", more.getSharedPreferences("small_model", Context.MODE_PRIVATE).getString("small_pic", ""));
		assertFalse(DataCache.mIsSmallMode);
	}

	@Test
	public void clearCacheRemovesCachedImages() throws Exception {
		File dir = Constants.SaveDir.getSDCARDVcloudImg();
		dir.mkdirs();
		try (RandomAccessFile big = new RandomAccessFile(new File(dir, "480360_d5c5_a3d35f31.tmp"), "rw")) {
			// setLength makes a 50 × 1024 × 1024 byte file without writing data. It shows as
			// "50.00M", so the size is in units of 1024 × 1024 with two decimals; the empty icon
			// file adds nothing.
			big.setLength(50L * 1024 * 1024);
		}
		new File(dir, "icon_7.png").createNewFile();
		// The image database entry must be gone after clearing: search then returns an empty
		// string for the URL.
		RemoteImageService.getInstance().getmImageDB().add("http://img.example/app/icon_7.png", "icon_7.png");
		MoreTabActivity more = start(MoreTabActivity.class, new Intent());
		TextView size = (TextView) more.findViewById(R.id.memory_show_name);
		waitFor(() -> size.getVisibility() == View.VISIBLE);
		assertEquals("50.00M", size.getText().toString());
		more.findViewById(R.id.clear_cache_layout).performClick();
		confirm();
		waitFor(() -> "缓存清空完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, dir.list().length);
		// Once the cache is empty, the size label is hidden instead of showing a zero.
		assertEquals(View.GONE, size.getVisibility());
		assertEquals("", RemoteImageService.getInstance().getmImageDB().search("http://img.example/app/icon_7.png"));
	}

	@Test
	public void newerServerVersionOffersTheUpdate() throws Exception {
		// A newVersion equal to the app's 1.3.3 gives the "no new version" toast instead of a
		// dialog.
		DataCache.newVersion = "1.3.3";
		MoreTabActivity more = start(MoreTabActivity.class, new Intent());
		more.findViewById(R.id.version_layout).performClick();
		assertEquals("暂未检测到新版本。", ShadowToast.getTextOfLatestToast());
		// The second click offers 1.3.4 only after this launch-count call, so the newer version
		// comes in through it.
		SystemFramework.getInstance().getClubDataMgr().LaunchCount(IMEI, "0");
		more.findViewById(R.id.version_layout).performClick();
		assertEquals("新版本:1.3.4", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the update starts ACTION_VIEW on the server's download URL.
		confirm();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.data.downUrl, view.getDataString());
	}
}
