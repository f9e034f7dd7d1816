/*
 * Hands the friends screen one BaseDb instance, built once from the application context. Unlike
 * ClubDbHelper, it never rebuilds that instance and adds no table of its own.
 */
package com.calbedor.club.db;

import android.content.Context;

/**
 * The friends screen's access to the app's database (the same one as the other tables), one for the
 * app.
 */
public class FriendDbHelper extends BaseDb {

	private static FriendDbHelper instance;

	private FriendDbHelper(Context context) {
		super(context);
	}

	public static synchronized FriendDbHelper getInstance(Context context) {
		if (instance == null)
			instance = new FriendDbHelper(context.getApplicationContext());
		return instance;
	}
}
