/*
 * Records remind entries in the remind table, keyed by sign together with an integer type, with an
 * operate text per entry. add inserts only when isExist finds no row for the pair, del removes it,
 * and selectAll maps every sign of one type to its operate. Each method locks both this object and
 * the global context from SystemFramework, which is the same object the other database classes
 * here lock. Each method also closes its database in finally.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.club.Service.SystemFramework;

import java.util.HashMap;
import java.util.Map;

public class RemindDB extends BaseDb {

	public RemindDB(Context mContext) {
		super(mContext);
	}

	/**
	 * 判断是否存在
	 * */
	public synchronized boolean isExist(String sign, int type) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			boolean flag = false;
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			try {
				String sql = "select sign from  remind where sign=? and type=? ";
				Cursor cursor = db.rawQuery(
						sql,
						new String[] { sign, new StringBuilder(String.valueOf(type))
								.toString() });
				while (cursor.moveToNext()) {
					flag = true;
				}
				cursor.close();
			} catch (Exception e) {
				// Errors are printed and flag stays false, so a failed query reads as not
				// existing.
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return flag;
		}
	}

	public synchronized Map<String, String> selectAll(int type) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			Map<String, String> signMap = new HashMap<String, String>();
			try {
				String sql = "select sign,operate from remind where type=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { new StringBuilder(String.valueOf(type)).toString() });
				while (cursor.moveToNext()) {
					// A sign repeated within one type keeps the operate of the row read last.
					signMap.put(cursor.getString(0), cursor.getString(1));
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return signMap;
		}
	}

	public synchronized void add(String sign, String operate, int type) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			// isExist runs under the locks already held here, so no other call taking the same
			// locks can insert the pair between the check and the insert.
			if (!isExist(sign, type)) {
				SQLiteDatabase db = getDbHelper().getWritableDatabase();
				try {
					String sql = "insert into remind(sign,operate,type) values(?,?,?)";
					db.execSQL(sql, new String[] { sign, operate,
							new StringBuilder(String.valueOf(type)).toString() });
				} catch (Exception e) {
					System.out.println(e.toString());
				} finally {
					db.close();
				}
			}
		}
	}

	public synchronized void del(String sign, int type) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				String sql = "delete from  remind where sign=? and type=?";
				db.execSQL(sql,
						new String[] { sign, new StringBuilder(String.valueOf(type)).toString() });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

}
