/*
 * Drives the daily sign-in page through Robolectric. The first test taps the sign entry on
 * RecommendActivity and follows the started intent into SignActivity. It checks that the loaded
 * URL carries the device IMEI, then feeds an issign=1 link to the WebViewClient while no one is
 * logged in and expects the login screen. The second test logs in against the test server and
 * expects both the page and any followed link to carry the token as Authorization.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.model.MUserEntity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SignActivityTest extends AppTest {

	private static final String PAGE = "http://sp.club.example/clubapp/topicdetail/topic_QianDao.aspx?issign=0";

	/**
	 * Waits until the shadow records a loaded URL, so the callers' assertions never compare
	 * against null.
	 */
	private static WebView loaded(SignActivity a) {
		WebView web = (WebView) a.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return web;
	}

	@Test
	public void signButtonOpensPageWithImeiAndLoggedOutTapOpensLogin() {
		DataCache.isSign = 1;
		RecommendActivity recommend = start(RecommendActivity.class, new Intent());
		long t = SystemClock.uptimeMillis();
		recommend.findViewById(R.id.signlayout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent sign = nextStarted();
		assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());

		WebView web = loaded(start(SignActivity.class, sign));
		assertEquals(PAGE + "&imei=" + IMEI, shadowOf(web).getLastLoadedUrl());
		// With no login, following the issign=1 link must start LoginTabActivity instead of
		// loading the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE.replace("issign=0", "issign=1"));
		assertEquals(LoginTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedInPageAndLinksCarryTheToken() {
		String token = server.data.login("testuser", "e10adc3949ba59abbe56e057f20f883e");
		DataCache.user = new MUserEntity("testuser");
		DataCache.user.setKey(token);
		DataCache.isLogin = true;
		WebView web = loaded(start(SignActivity.class, new Intent()));
		assertEquals(PAGE + "&imei=" + IMEI + "&Authorization=" + token, shadowOf(web).getLastLoadedUrl());
		String link = PAGE.replace("issign=0", "issign=1");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link + "&imei=" + IMEI + "&Authorization=" + token, shadowOf(web).getLastLoadedUrl());
	}
}
