/*
 * Static helpers. Network state comes from ConnectivityManager through SystemFramework's global
 * context, and free space from StatFs on external storage. The message dialogs are AlertDialogs
 * that can also finish the calling activity.
 */
package com.calbedor.club.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

/**
 * Device checks and the dialogs that report them: network state, the SD card and its free space.
 */
public class SystemHelper {

	public static NetworkInfo GetNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) SystemFramework.getInstance().getGlobalContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which CheckNetState treats as unavailable.
		return cm.getActiveNetworkInfo();
	}

	public static boolean CheckNetState() {
		NetworkInfo info = GetNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * The SD card's free space: the value and its unit for display, and the whole megabytes.
	 */
	public static String[] getSDCardStorageFreeSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are available blocks times block size, both longs, so large cards do not
		// overflow.
		long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		// Integer division truncates: 1.9 MB free reads as 1.
		long mb = free / (1024 * 1024);
		String[] size = new String[3];
		// Example: 3072 MB gives {"3.00", "GB", "3072"} and 500 MB gives {"500", "MB", "500"}; the
		// format uses the default locale, so the decimal mark may be a comma.
		if (mb >= 1024) {
			size[0] = String.format("%.2f", mb / 1024.0);
			size[1] = "GB";
		} else {
			size[0] = String.valueOf(mb);
			size[1] = "MB";
		}
		size[2] = String.valueOf(mb);
		return size;
	}

	public static void ExitDialogNoCard(final Activity activity) {
		DialogShowCardStoregeLow(activity, "提示", "没有SD卡，请插入SD卡后再使用", true);
	}

	public static void DialogShowCardStoregeLow(Activity activity, String msg) {
		DialogShowCardStoregeLow(activity, "提示", msg, true);
	}

	/**
	 * Shows a message with an OK button; with finish set, OK closes the screen.
	 */
	public static void DialogShowCardStoregeLow(final Activity activity, String title, String msg,
			final boolean finish) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the OK button finishes the activity; closing the dialog with back
						// leaves the screen open, since AlertDialogs are cancelable by default.
						if (finish) {
							activity.finish();
						}
					}
				}).show();
	}
}
