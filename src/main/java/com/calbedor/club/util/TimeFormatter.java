package com.calbedor.club.util;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.db.ClubDbHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The age of a list's last refresh, as its pull header shows it: the time is stored as
 * "MM/d/HH:mm" (the latest such moment not in the future); any other text is shown as it is.
 */
public class TimeFormatter {

	public static String format(String time) {
		long now = System.currentTimeMillis();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/d/HH:mm");
			int year = Calendar.getInstance().get(Calendar.YEAR);
			long then = sdf.parse(year + "/" + time).getTime();
			if (then > now)
				then = sdf.parse((year - 1) + "/" + time).getTime();
			long minutes = (now - then) / 60000;
			if (minutes < 1)
				return "刚刚";
			if (minutes < 60)
				return minutes + "分钟前";
			if (minutes < 24 * 60)
				return minutes / 60 + "小时前";
			return minutes / (24 * 60) + "天前";
		} catch (ParseException e) {
			return time;
		}
	}

	/** The user's club changes of the store type still to send to the server (see ClubDbHelper). */
	public static String buildSyncList(String userId, String storeType) {
		return ClubDbHelper.getInstance(SystemFramework.getInstance().getContext()).getSyncList(userId, storeType);
	}
}
