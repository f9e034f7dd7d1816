package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts: type 0 is the network error, any other type shows the message.
 */
public class ToastHelper {

	public static void show(Context context, String msg, int type) {
		Toast.makeText(context, type == 0 ? "联网错误,请检查网络状态" : msg, Toast.LENGTH_SHORT).show();
	}
}
