package com.calbedor.club.util;

import android.util.Log;

/**
 * Debug log tagged with the calling class's simple name.
 */
public class Logger {

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), msg);
	}
}
