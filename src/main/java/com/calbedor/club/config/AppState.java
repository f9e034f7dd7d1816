package com.calbedor.club.config;

/**
 * Global page state of the other version's screens: 1 resumed, 2 stopped, 3 finishing.
 */
public class AppState {

	public static int publishPageState;
}
