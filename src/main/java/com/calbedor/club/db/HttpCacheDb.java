/*
 * Stores string content and a time string under a url key in the httpcache table. It serves both
 * as a response cache and as a small key and value store for flags. Writes are plain inserts, so a
 * key can have several rows, and callers that want one value per key delete it before adding. Each
 * call opens and closes the database under the instance lock and the global context lock, which
 * orders calls across separate instances.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.club.Service.SystemFramework;

import java.util.ArrayList;

public class HttpCacheDb extends BaseDb{
	/**
	 * http缓存的网址，和获取的内容
	 */
	public HttpCacheDb(Context context) {
		super(context);
	}
	/**
	 * Inserts a new row even if the url is already stored; failures are swallowed.
	 */
	public synchronized void add(String url,String body,String time) {
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				db.execSQL("insert into httpcache(url, content,time) values(?, ? ,?)",
						new String[] {url, body,time });
			} catch (Exception e) {
				e.toString();
			} finally {
				db.close();
			}
			return;
		}	
		
		
		
		
	}

	/**
	 * Unlike add and update, this method, deleteSaveCar and deleteBytime do not catch SQL errors;
	 * the database is still closed before the exception leaves.
	 */
	public synchronized void delete(String url){
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				db.execSQL("delete from httpcache where url=?", new String[] {url});
			} finally {
				db.close();
			}	
		}
	}
	
	/**
	 * Removes the exact 'CarItem' key and every key containing DetailItem, using LIKE with
	 * wildcards on both sides.
	 */
	public synchronized void deleteSaveCar(){
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				db.execSQL("delete from httpcache where url='CarItem'");
				db.execSQL("delete from httpcache where url like '%DetailItem%'");
			} finally {
				db.close();
			}	
		}
	}
	/**
	 * Removes only the rows of url whose time matches exactly, leaving other rows of that url.
	 */
	public synchronized void deleteBytime(String url,String time){
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				db.execSQL("delete from httpcache where url=? and time=?", new String[] {url,time});
			} finally {
				db.close();
			}	
		}
	}
	public synchronized boolean isExist(String url) {
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			boolean isExist = false;
			try {
				Cursor cursor = db.rawQuery("select url from httpcache where url=?",
						new String[] { url });
				while (cursor.moveToNext()) {
					isExist = true;
				}
				cursor.close();
			} catch (Exception e) {
				e.toString();
			} finally {
				db.close();
			}
			return isExist;
		}
	}
	
	/**
	 * Changes every row with this url and adds none; if the url is absent, nothing is written.
	 */
	public synchronized void update(String content, String time,String url) {
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				String sql = "update httpcache set content=?,time=? where url=?";
				db.execSQL(sql, new String[] { content,time,url});
			} catch (Exception e) {
				e.toString();
			} finally {
				db.close();
			}
			return;
		}
	}

	/**
	 * Always returns a three-element array of url, content and time. All three are null when no
	 * row matches, and when several rows match, the last one the cursor visits wins.
	 */
	public synchronized String[] search(String url) {
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			String[] sb = new String[3];
			
			synchronized (SystemFramework.getInstance().getGlobalContext()) {
				SQLiteDatabase db = getDbHelper().getReadableDatabase();
				try {
					Cursor cursor = db.rawQuery(
							"select url,content,time from httpcache where url = ?",
							new String[] { url });
					while (cursor.moveToNext()) {
						sb[0] = cursor.getString(0); // urls
						sb[1] = cursor.getString(1); // contents
						sb[2] = cursor.getString(2);
					}
					cursor.close();
				} catch (Exception e) {
					e.toString();
				} finally {
					db.close();
				}

			}
			return sb;
		}
	}
	/**
	 * Returns every row for the url, newest insert first by _id; the list is empty if there are
	 * none or on error.
	 */
	public synchronized ArrayList<String[]> queryList(String url) {
		
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			ArrayList<String[]> sbs = new ArrayList<String[]>();
			try {
				Cursor cursor = db.rawQuery(
						"select url,content,time from httpcache where url = ? order by _id desc",
						new String[] { url });
				while (cursor.moveToNext()) {
					String[] sb = new String[3];
					sb[0] = cursor.getString(0); // urls
					sb[1] = cursor.getString(1); // contents
					sb[2] = cursor.getString(2);
					sbs.add(sb);
				}
				cursor.close();
			} catch (Exception e) {
				e.toString();
			} finally {
				db.close();
			}
			return sbs;
		}
	}
}
