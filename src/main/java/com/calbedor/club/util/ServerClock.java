package com.calbedor.club.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The forum server's clock (GMT+8) as text, the length of a name as the server counts it, and the
 * app's version name.
 */
public class ServerClock {

	/** Now, as "yyyy-MM-dd HH:mm" in the server's time zone. */
	public static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(new Date());
	}

	/** Bytes of the text in GBK: 2 for a Chinese character, 1 for a letter or digit. */
	public static int getTextLength(String text) throws UnsupportedEncodingException {
		return text.getBytes("GBK").length;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
