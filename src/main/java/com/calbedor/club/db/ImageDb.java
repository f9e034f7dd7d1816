/*
 * Maps image URLs to local file paths in the imgtemp table. One readable and one writable database
 * stay open for the life of the instance instead of being opened on each call.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.club.Service.SystemFramework;

/**
 * 图片缓存表
 */
public class ImageDb extends BaseDb {
	SQLiteDatabase dbr;
	SQLiteDatabase dbw;

	/**
	 * Both handles come from the same helper and are opened under the global context lock used by
	 * the other store classes.
	 */
	public ImageDb(Context context) {
		super(context);
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			dbr = getDbHelper().getReadableDatabase();
			dbw = getDbHelper().getWritableDatabase();
		}
	}

	/**
	 * 添加图片地址和本地路径
	 */
	public synchronized void add(String imgurl, String imgpath) {

		// Insert errors are swallowed, and duplicate imgurl values are not checked.
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			try {
				dbw.execSQL("insert into imgtemp(imgurl, imgpath) values(?, ? )", new String[] { imgurl, imgpath });
			} catch (Exception ex) {
				ex.toString();
			}
		}
	}

	/**
	 * 查图片路径
	 */
	public  synchronized String search(String imgurl) {

		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			String imgpath = "";

			// Returns "" when the url is unknown; errors propagate here, as in both delete
			// methods.
			Cursor cursor = dbr.rawQuery("select imgpath from imgtemp where imgurl = ?", new String[] {
					imgurl });
			while (cursor.moveToNext()) {
				imgpath = cursor.getString(0);
			}
			cursor.close();

			return imgpath;
		}
	}

	public void delete(String imgurl) {

		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			dbw.execSQL("delete from imgtemp where imgurl=?",
					new String[] { imgurl });
		}
	}
	public void delete() {
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			dbw.execSQL("delete from imgtemp ", new String[0]);
		}
	}
}
