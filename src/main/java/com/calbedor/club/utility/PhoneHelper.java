package com.calbedor.club.utility;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calbedor.club.Service.SystemFramework;

/**
 * The phone's identity: its IMEI, the network type's name and a line describing the device.
 */
public class PhoneHelper {

	public static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) SystemFramework.getInstance().getGlobalContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMEI() {
		return getTelephonyManager().getDeviceId();
	}

	public static String getNetWorkName(int type) {
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "UMTS";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "LTE";
		default:
			return "UNKNOWN";
		}
	}

	public static String getPhoneInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
