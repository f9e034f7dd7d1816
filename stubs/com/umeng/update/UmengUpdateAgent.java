package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's self-update service, which is not available here: it offers no update.
 */
public class UmengUpdateAgent {

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
