package com.calbedor.club.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text helpers.
 */
public class StringHelper {

	/**
	 * Whole days from a "yyyy-MM-dd" date to today; -1 when the text is not such a date.
	 */
	public static long getTimeSpan(String date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date then = sdf.parse(date);
			Date today = sdf.parse(sdf.format(new Date()));
			return (today.getTime() - then.getTime()) / (24L * 60 * 60 * 1000);
		} catch (Exception e) {
			return -1;
		}
	}
}
