package com.calbedor.club.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calbedor.club.config.PrefsUtil;

/**
 * Takes what GexinSdkMsgReceiver hands on: keeps the push client id for PushRequestSender, and
 * passes a payload on as the message-counter refresh broadcast.
 */
public class GexinServiceimpl extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.hasExtra("clientid")) {
			PrefsUtil.putString(this, "autohomeclub", PushRequestSender.CLIENT_ID_KEY,
					intent.getStringExtra("clientid"));
		}
		if (intent.hasExtra("payload")) {
			sendBroadcast(new Intent("com.calbedor.club.main.activity.msgcounter.refresh.action")
					.putExtra("payload", intent.getStringExtra("payload")));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
