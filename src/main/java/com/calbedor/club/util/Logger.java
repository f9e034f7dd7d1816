package com.calbedor.club.util;

import android.util.Log;

/**
 * Log tagged with the calling class's simple name: debug (d, debug), info, and verbose lifecycle
 * traces (log).
 */
public class Logger {

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), msg);
	}

	public static void debug(Class<?> cls, String msg) {
		d(cls, msg);
	}

	public static void info(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), msg);
	}

	public static void log(Class<?> cls, String msg) {
		Log.v(cls.getSimpleName(), msg);
	}
}
