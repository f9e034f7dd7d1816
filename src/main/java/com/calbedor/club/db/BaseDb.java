/*
 * Gives each store class its own MyDbOpenHelper, through which subclasses reach the shared
 * database file.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDb {

	private SQLiteOpenHelper dbHelper;
	
	public BaseDb(Context context) {
		dbHelper = new MyDbOpenHelper(context);
	}
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}
}
