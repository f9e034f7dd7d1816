package com.calbedor.club.config;

/**
 * Global page flags of the other version's screens.
 */
public class PageConfig {

	/** Where the publish screen was entered from, for the analytics events ("FromClubListNum", "FromPostNum"). */
	public static String entrySource = "";
}
