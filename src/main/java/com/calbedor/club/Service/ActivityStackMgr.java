/*
 * Process-wide singleton that records open activities on a Stack; both methods synchronize on the
 * instance, so calls from several threads do not interleave.
 */
package com.calbedor.club.Service;

import android.app.Activity;

import java.util.Stack;

/**
 * The screens that are open, in the order they were opened.
 */
public class ActivityStackMgr {

	private static final ActivityStackMgr sInstance = new ActivityStackMgr();

	private final Stack<Activity> activities = new Stack<Activity>();

	public static ActivityStackMgr getActivityStackMgr() {
		return sInstance;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.push(activity);
	}

	/**
	 * Forgets the activity without finishing it; the caller finishes it.
	 */
	public synchronized void popNofinishActivity(Activity activity) {
		// Removes the first entry equal to the activity wherever it sits, not only the top one.
		activities.remove(activity);
	}
}
