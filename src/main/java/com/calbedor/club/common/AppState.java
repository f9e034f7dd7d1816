/*
 * Process-wide static ints holding screen lifecycle flags; all are 0 until assigned, and any code
 * may read or write them.
 */
package com.calbedor.club.common;

/**
 * Global lifecycle state of the other version's screens: 1 resumed, 2 stopped, 3 finishing.
 */
public class AppState {

	public static int activityState;
	public static int pageState;
	public static int lifecycleState;
	public static int clubPageState;
	public static int homeState;
	public static int messageSessionState;
	public static int publishPageState;
}
