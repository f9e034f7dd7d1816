/*
 * Opens the agreement screen and checks its title text and the URL its WebView loaded. It then
 * checks that fetching that URL through ApiHelper returns the user-agreement text.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.api.ApiHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgreementActivityTest extends AppTest {

	@Test
	public void loadsTheAgreementPage() throws Exception {
		AgreementActivity agreement = start(AgreementActivity.class, new Intent());
		assertTrue(texts(agreement).contains("声明"));
		String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadedUrl();
		assertEquals("http://static.example/club2.3/html/protocol.html", url);
		// The Robolectric WebView shadow does not render pages, so the content is checked by
		// fetching the same URL directly.
		assertTrue(ApiHelper.getInstance().getURL(url, true).contains("用户协议"));
	}
}
