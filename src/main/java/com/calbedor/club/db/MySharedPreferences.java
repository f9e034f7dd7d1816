/*
 * Keeps a few location values (a GPS-scanned flag, province, city, lat and lng) as key/value rows
 * through HttpCacheDb. Each static call opens its own HttpCacheDb on the global context from
 * SystemFramework. Setters replace a value by deleting the key and adding it again with an empty
 * third argument. Getters return the stored value only when the lookup echoes the key back in slot
 * 0 and holds a value in slot 1; otherwise they return an empty string or false.
 */
package com.calbedor.club.db;

import android.app.Activity;

import com.calbedor.club.Service.SystemFramework;

public class MySharedPreferences extends Activity {
	/**
	 * Shared by isGPSScaned and setIsGPSScaned so both address the same row.
	 */
	private static String tag = "GPS";

	public static boolean isGPSScaned() {
		boolean scaned = false;
		String[] data = null;
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		data = mdb.search(tag);
		// Only the exact string "true" reads as scanned; "false", any other text or a missing row
		// all give false.
		if (data[1] != null && data[0].equals(tag)) {
			if (data[1].equals("true")) {
				scaned = true;
			} else {
				scaned = false;
			}
		} else {
			scaned = false;
		}
		return scaned;
	}

	public static void setIsGPSScaned(boolean scaned) {
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		// Deleting before adding replaces the earlier value rather than leaving a second row for
		// the key.
		mdb.delete(tag);

		String value = "false";
		// The boolean is stored as text, matching the string comparison in isGPSScaned.
		if (scaned == true) {
			value = "true";
		}
		mdb.add(tag, value, "");
	}

	public static String getProvince() {

		String province = "";
		String[] data = null;
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		data = mdb.search("province");
		if (data[1] != null && data[0].equals("province")) {
			province = data[1];
		}
		return province;
	}

	public static void setProvince(String province) {
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		mdb.delete("province");
		mdb.add("province", province, "");
	}

	public static String getCity() {

		String city = "";
		String[] data = null;
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		data = mdb.search("city");
		if (data[1] != null && data[0].equals("city")) {
			city = data[1];
		}
		return city;
	}

	public static void setCity(String city) {
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		mdb.delete("city");
		mdb.add("city", city, "");
	}

	public static String getlat() {
		String lat = "";
		String[] data = null;
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		data = mdb.search("lat");
		if (data[1] != null && data[0].equals("lat")) {
			lat = data[1];
		}
		return lat;
	}

	public static void setlat(String lat) {
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		mdb.delete("lat");
		mdb.add("lat", lat, "");
	}

	public static String getlng() {
		String lng = "";
		String[] data = null;
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		data = mdb.search("lng");
		if (data[1] != null && data[0].equals("lng")) {
			lng = data[1];
		}
		return lng;
	}

	public static void setlng(String lng) {
		HttpCacheDb mdb = new HttpCacheDb(SystemFramework.getInstance()
				.getGlobalContext());
		mdb.delete("lng");
		mdb.add("lng", lng, "");
	}
}
