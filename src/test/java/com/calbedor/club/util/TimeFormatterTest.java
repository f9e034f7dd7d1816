/*
 * Feeds TimeFormatter refresh times built at fixed ages and expects Chinese relative labels; a
 * string that is already 刚刚 passes through unchanged.
 */
package com.calbedor.club.util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class TimeFormatterTest {

	/** A refresh time as the lists store it, the given milliseconds ago. */
	private static String ago(long ms) {
		// The pattern has neither year nor seconds, so an age is resolved only to the minute.
		return new SimpleDateFormat("MM/d/HH:mm").format(new Date(System.currentTimeMillis() - ms));
	}

	@Test
	public void ageOfTheLastRefresh() {
		assertEquals("刚刚", TimeFormatter.format(ago(0)));
		assertEquals("5分钟前", TimeFormatter.format(ago(5 * 60000L)));
		assertEquals("3小时前", TimeFormatter.format(ago(3 * 3600000L)));
		assertEquals("2天前", TimeFormatter.format(ago(2 * 86400000L)));
		assertEquals("刚刚", TimeFormatter.format("刚刚"));
	}
}
