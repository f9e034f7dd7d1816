package com.calbedor.club.config;

import android.content.Context;

/**
 * SharedPreferences helper of the other version's screens.
 */
public class PrefsUtil {

	public static boolean getBoolean(Context context, String file, String key, boolean def) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
	}
}
