/*
 * Opens the About screen and checks that it shows "版本 " followed by the version name ServerClock
 * reports for that activity.
 */
package com.calbedor.club.ui;

import android.content.Intent;

import com.calbedor.club.AppTest;
import com.calbedor.club.util.ServerClock;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AboutActivityTest extends AppTest {

	@Test
	public void showsTheVersion() {
		AboutActivity about = start(AboutActivity.class, new Intent());
		assertTrue(texts(about).contains("版本 " + ServerClock.getVersionName(about)));
	}
}
