package com.calbedor.club.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.club.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PrefsUtilTest extends AppTest {

	@Test
	public void valuesRoundTripThroughTheAppsPreferencesFile() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences file = app.getSharedPreferences("autohomeclub", Context.MODE_PRIVATE);
		PrefsUtil.putInt("draft_count_key_7", 3);
		PrefsUtil.putBoolean(app, "autohomeclub", "isLogin", true);
		file.edit().putString("user_id_key", "7").putLong("expires_time_country", 99L).commit();

		assertEquals(3, file.getInt("draft_count_key_7", 0));
		assertTrue(PrefsUtil.getBoolean("isLogin", false));
		assertEquals("7", PrefsUtil.getString("user_id_key", "0"));
		assertEquals(99L, PrefsUtil.getLong("expires_time_country", 0L));

		PrefsUtil.remove("user_id_key");
		assertEquals("0", PrefsUtil.getString("user_id_key", "0"));
	}
}
