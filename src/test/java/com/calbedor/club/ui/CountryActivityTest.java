/*
 * Tests the country picker. It lists the server's countries with names and dial codes and returns
 * the chosen one as an AreaInfo with result code 1. It keeps the list for a day before asking the
 * server again. loaded waits until the list has an adapter, which is when rows are shown.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.model.AreaInfo;

import org.junit.Test;

import forumserver.ForumData.Country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CountryActivityTest extends AppTest {

	private static ListView loaded(CountryActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.country_listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void listsTheServersCountriesAndReturnsTheChosenOne() {
		CountryActivity activity = start(CountryActivity.class, new Intent().putExtra("country", AreaInfo.getDefault()));
		ListView list = loaded(activity);
		assertEquals(server.data.countries.size(), list.getAdapter().getCount());
		assertTrue(texts(activity).containsAll(java.util.Arrays.asList("国家选择", "中国", "+86", "日本", "+81")));
		// Finds Japan by equality with a Country built from its name, code 81 and mobile length
		// 11. Its server index is then used as its row position.
		int japan = server.data.countries.indexOf(new Country("日本", 81, 11));
		list.performItemClick(list.getAdapter().getView(japan, null, list), japan, japan);
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		AreaInfo chosen = (AreaInfo) shadowOf(activity).getResultIntent().getSerializableExtra("country");
		assertEquals("日本", chosen.getName());
		assertEquals(81, chosen.getCode());
		assertEquals(11, chosen.getMobileLength());
	}

	@Test
	public void theListIsKeptForADay() {
		loaded(start(CountryActivity.class, new Intent()));
		// Added after the first load, so a same-day start shows one row fewer than the server now
		// holds.
		server.data.countries.add(new Country("法国", 33, 9));
		CountryActivity sameDay = start(CountryActivity.class, new Intent());
		assertEquals(server.data.countries.size() - 1, loaded(sameDay).getAdapter().getCount());
		// Moves expires_time_country 25 hours into the past, beyond a day, so the next start
		// fetches again and shows the added country.
		PrefsUtil.putLong("expires_time_country", System.currentTimeMillis() - 25 * 3600 * 1000L);
		CountryActivity nextDay = start(CountryActivity.class, new Intent());
		assertEquals(server.data.countries.size(), loaded(nextDay).getAdapter().getCount());
	}
}
