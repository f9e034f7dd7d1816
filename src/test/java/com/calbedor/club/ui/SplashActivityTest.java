/*
 * Checks SplashActivity in two ways. With a faked GPS fix and a geocoder shadow whose answer is
 * fixed, the province and city must reach DataCache and MySharedPreferences. Without a fix, the
 * activity must finish and start MainActivity once a second of main-looper time has run. That
 * MainActivity's tab host starts on Recommend and switches to Category when the club radio button
 * is checked.
 */
package com.calbedor.club.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioButton;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.db.MySharedPreferences;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.MUserEntity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

	/** The host's geocoder, answering every position with the test's address. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static, so the test can set it before the activity starts; while this shadow is active
		 * every Geocoder returns this list, whatever the coordinates or max.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return addresses;
		}
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void splashLocatesTheDeviceAndKeepsProvinceAndCity() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		// The fix is stamped with the current time, so it reads as a recent last-known location.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setLocality("北京");
		HostGeocoder.addresses = Collections.singletonList(address);

		start(SplashActivity.class, new Intent());
		// DataCache.cityName is polled because the location result arrives asynchronously; once it
		// reads 北京, the preferences must hold the geocoder's admin area and locality.
		waitFor(() -> "北京".equals(DataCache.cityName));
		assertEquals("北京市", MySharedPreferences.getProvince());
		assertEquals("北京", MySharedPreferences.getCity());
	}

	@Test
	public void splashOpensMainWithItsTabs() {
		SplashActivity splash = start(SplashActivity.class, new Intent());
		// Advances the main looper by one second so that the splash's delayed start of
		// MainActivity has run before nextStarted is read.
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
