/*
 * Logs a debug message for every broadcast it receives and does nothing else.
 */
package com.calbedor.club.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbedor.club.util.Logger;

public class BroadcastReceiveHelper extends BroadcastReceiver {
	public final String tag = "BroadcastReceiveHelper";

	/**
	 * The context argument is neither stored nor used.
	 */
	public BroadcastReceiveHelper(Context context) {

	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(BroadcastReceiveHelper.class, "onReceive~");
	}
}
