package com.calbedor.club;

import android.app.Activity;
import android.content.Intent;

import com.calbedor.club.ui.CategoryTabActivity;
import com.calbedor.club.ui.MainActivity;
import com.calbedor.club.ui.MineFirstTabActivity;
import com.calbedor.club.ui.MoreTabActivity;
import com.calbedor.club.ui.RecommendActivity;
import com.calbedor.club.ui.SelectionTabActivity;
import com.calbedor.club.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: the app from its launcher against the stand-in server, printing each screen it
 * reaches (the activity's name and the texts it shows). Robolectric does not create a tab host's
 * child activities, so MainActivity's tabs are opened one by one as their screens.
 * Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (Intent next = null; screen != null; screen = next == null ? null
				: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get()) {
			show(screen);
			next = nextStarted();
			if (screen instanceof MainActivity) {
				for (Class<? extends Activity> tab : java.util.Arrays.asList(RecommendActivity.class, SelectionTabActivity.class,
						CategoryTabActivity.class, MineFirstTabActivity.class, MoreTabActivity.class))
					show(Robolectric.buildActivity(tab).setup().get());
				next = null;
			}
		}
	}

	private static void show(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts(activity)));
	}
}
