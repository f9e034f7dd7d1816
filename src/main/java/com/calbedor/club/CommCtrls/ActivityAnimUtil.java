package com.calbedor.club.CommCtrls;

import android.app.Activity;

/**
 * The enter and exit animations of the next screen the other version opens: set just before
 * startActivity, played by BaseActivity right after it.
 */
public class ActivityAnimUtil {

	private static int enterAnim, exitAnim;

	public static void setTransition(int enter, int exit) {
		enterAnim = enter;
		exitAnim = exit;
	}

	/** Plays the pending animations on the activity that has just started a screen, once. */
	static void apply(Activity activity) {
		if (enterAnim != 0 || exitAnim != 0)
			activity.overridePendingTransition(enterAnim, exitAnim);
		enterAnim = exitAnim = 0;
	}
}
