package com.calbedor.club.config;

/**
 * Global page flags of the other version's screens.
 */
public class PageConfig {

	/** Rows in one page of the other version's lists. */
	public static final int PAGE_SIZE = 20;

	/** Where the publish screen was entered from, for the analytics events ("FromClubListNum", "FromPostNum"). */
	public static String entrySource = "";

	/** Set when the favourite clubs, the login, the push settings or the cache changed. */
	public static boolean favoritesChanged, loginChanged, pushReset, cacheReset;

	/** Set when the favourite clubs must be synced with the server. */
	public static boolean needSync;
}
