package com.calbedor.club.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "please wait" dialog of the other version's screens: one at a time, owned by the screen
 * that asked for it last.
 */
public class LoadingDialog extends ProgressDialog {

	private static LoadingDialog instance;
	private final Context owner;

	private LoadingDialog(Context context) {
		super(context);
		owner = context;
	}

	public static LoadingDialog getInstance(Context context) {
		if (instance == null || instance.owner != context)
			instance = new LoadingDialog(context);
		return instance;
	}

	public void show(String message) {
		setMessage(message);
		show();
	}
}
