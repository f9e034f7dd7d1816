package com.calbedor.club.push;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.model.UserRequest;

/**
 * The device's push settings: kept in the app's preferences and sent to the push server, with the
 * client id that GexinServiceimpl keeps, on a background thread.
 */
public class PushRequestSender {

	/** Where GexinServiceimpl keeps the push client id. */
	public static final String CLIENT_ID_KEY = "push_client_id";

	/** The kept settings; pushes on from 8:00 to 23:00 until changed. */
	public static UserRequest getConfig() {
		UserRequest config = new UserRequest();
		config.setPushSwitch(PrefsUtil.getInt("push_switch", 0));
		config.setAllowSystem(PrefsUtil.getInt("push_allow_system", 0));
		config.setStartTime(PrefsUtil.getInt("push_start_time", 800));
		config.setEndTime(PrefsUtil.getInt("push_end_time", 2300));
		return config;
	}

	public static void updatePushTime(int startTime, int endTime) {
		UserRequest config = getConfig();
		config.setStartTime(startTime);
		config.setEndTime(endTime);
		saveConfig(config);
	}

	public static void saveConfig(final UserRequest config) {
		PrefsUtil.putInt("push_switch", config.getPushSwitch());
		PrefsUtil.putInt("push_allow_system", config.getAllowSystem());
		PrefsUtil.putInt("push_start_time", config.getStartTime());
		PrefsUtil.putInt("push_end_time", config.getEndTime());
		new Thread() {
			@Override
			public void run() {
				try {
					SystemFramework.getInstance().getApiClient()
							.savePushConfig(PrefsUtil.getString(CLIENT_ID_KEY, ""), config);
				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
