package com.calbedor.club.ui;

import android.content.Intent;
import android.widget.RadioButton;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.MUserEntity;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTest {

	@Test
	public void splashOpensMainWithItsTabs() {
		SplashActivity splash = start(SplashActivity.class, new Intent());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity mainActivity = start(MainActivity.class, main);
		assertTrue(texts(mainActivity).containsAll(Arrays.asList("推荐", "精选", "论坛", "我的", "更多")));
		assertEquals("Recommend", mainActivity.mHost.getCurrentTabTag());
		((RadioButton) mainActivity.findViewById(R.id.radio_club)).setChecked(true);
		assertEquals("Category", mainActivity.mHost.getCurrentTabTag());
	}
}
