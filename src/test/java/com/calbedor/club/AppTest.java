package com.calbedor.club;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.calbedor.club.api.ApiHelper;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.DataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import forumserver.ForumServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in forum server with fresh data, a device with an IMEI, the
 * app's process-wide state as at a fresh start, and helpers to wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final String IMEI = "860000000000001";

	protected ForumServer server;

	@Before
	public void startApp() throws Exception {
		server = ForumServer.start();
		server.reset();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		for (Class<?> c : new Class<?>[] { SystemFramework.class, ApiHelper.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		DataCache.user = null;
		DataCache.isLogin = false;
		DataCache.replyCount = "0";
	}

	/** Lets the test's background tasks finish, so that none of them answers into the next test. */
	@After
	public void finishTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		try {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		} catch (AssertionError stillRunning) {
		}
	}

	/**
	 * A Scroller that ends at once: the pull views re-post themselves until their Scroller is
	 * done, which never happens while Robolectric's clock stands still.
	 */
	@Implements(Scroller.class)
	public static class InstantScroller {
		@RealObject
		Scroller real;

		@Implementation
		protected boolean computeScrollOffset() {
			if (real.isFinished())
				return false;
			real.abortAnimation();
			return true;
		}
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity with the intent, as Android does, and resumes it. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The next activity the app started. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts the activity shows, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
