/*
 * Reads and writes key-value pairs in private SharedPreferences files. The overloads that take a
 * context and a file name work on that file, and the shorter ones work on the "autohomeclub" file
 * of SystemFramework's global context. Every write ends in commit, so it reaches storage before
 * the call returns, on the calling thread.
 */
package com.calbedor.club.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.club.Service.SystemFramework;

/**
 * SharedPreferences helper of the other version's screens: a named file, or else the app's own
 * "autohomeclub" file.
 */
public class PrefsUtil {

	private static SharedPreferences prefs() {
		// Each call fetches the file again through the global context, and no instance is cached
		// here.
		return prefs(SystemFramework.getInstance().getGlobalContext(), "autohomeclub");
	}

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String file, String key, boolean def) {
		return prefs(context, file).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String file, String key, String def) {
		return prefs(context, file).getString(key, def);
	}

	public static void putString(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	/**
	 * Removing a key that is not there leaves the file unchanged.
	 */
	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}
}
