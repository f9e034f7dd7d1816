/*
 * Stores snapshots of posts and replies in the publishdata table, one row per guid with its
 * content, a yyyyMMddHHmmss timestamp and a pv value that starts at 0. add and update stamp the
 * current time, and updatePv changes only pv. The search methods read back content, time or all
 * rows. Every method takes a database from getDbHelper and closes it in finally before returning.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发帖回帖快照
 */
public class PublishDataDb extends BaseDb {

    public PublishDataDb(Context context) {
        super(context);
    }

    /**
     * 新增数据
     * @param guid
     * @param data
     */
    public synchronized void add(String guid, String data) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        Date nowTime =new Date();
        // The fixed 14-digit, year-first pattern makes time strings sort in the same order as the
        // instants they record.
        SimpleDateFormat time=new SimpleDateFormat("yyyyMMddHHmmss");
        String datatime = time.format(nowTime);
        try {
            // pv is written as 0 here; within this class only updatePv changes it afterwards.
            db.execSQL(
                    "insert into publishdata(guid, content,time,pv) values(?, ?, ? ,0)",
                            new String[]{guid, data, datatime});
        } catch (Exception e) {
            e.toString();
        } finally {
            db.close();
        }
    }
    /**
     * 删除数据
     * @param guid
     */
    public void delete(String guid) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            db.execSQL("delete from publishdata where guid=?", new String[] { guid });
        } finally {
            db.close();
        }
    }
    /**
     * 判断数据是否在数据库中存在
     * @param guid
     * @return
     */
    public boolean isExist(String guid) {
        boolean IsExist = false;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("select content from publishdata where guid = ?",
                    new String[] { guid });
            // A row with empty content does not count, so a guid saved with "" reads as absent;
            // the loop stops at the first non-empty row.
            while (cursor.moveToNext()) {
                String con = cursor.getString(0);
                if (!con.equals("")) {
                    IsExist = true;
                    break;
                }
            }
            cursor.close();
        } finally {
            db.close();
        }
        return IsExist;
    }
    /**
     * 查询数据
     * @param guid
     * @return
     */
  public synchronized String search(String guid) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        String b = "";
        try {
            Cursor cursor = db.rawQuery("select content from publishdata where guid = ?", 
                    new String[] { guid });
            // If several rows share the guid, the last one returned wins; with none, the result
            // stays "", the same as for an empty snapshot.
            while (cursor.moveToNext()) {
                b = cursor.getString(0);
            }
            cursor.close();
            return b;
        } finally {
            db.close();
        }
    }
  /**
   *查询时间 
   * @param guid
   * @return
   */
  public synchronized String searchTime(String guid) {
	  SQLiteDatabase db = getDbHelper().getReadableDatabase();
	  String b = "";
	  try {
		  Cursor cursor = db.rawQuery("select time from publishdata where guid = ?", 
				  new String[] { guid });
		  while (cursor.moveToNext()) {
			  b = cursor.getString(0);
		  }
		  cursor.close();
		  return b;
	  } finally {
		  db.close();
	  }
  }
  /**
   *查询全部 
   * @return
   */
public synchronized List<String[]> searchAll() {
	List<String[]> b = new ArrayList<String[]>();
	SQLiteDatabase db = getDbHelper().getReadableDatabase();
	try {
		// Each entry is a two-element array of content then pv, with pv read back as text; if the
		// query throws, the method returns null instead of a list.
		Cursor cursor = db.rawQuery("select content ,pv from  publishdata",
				new String[] {});
		while (cursor.moveToNext()) {
			String[] items = new String[2];
			items[0] = cursor.getString(0);
			items[1] = cursor.getString(1);
			b.add(items);
		}
		cursor.close();
		return b;
	} catch (Exception e) {
		e.toString();
	} finally {
		db.close();
	}
	return null;
}
public synchronized List<String> searchAllPublished() {
	List<String> b = new ArrayList<String>();
	SQLiteDatabase db = getDbHelper().getReadableDatabase();
	try {
		// Only rows whose guid compares greater than 0 are listed, and null is returned if the
		// query throws.
		Cursor cursor = db.rawQuery("select guid from  publishdata where guid>0",
				new String[] {});
		while (cursor.moveToNext()) {
			b.add(cursor.getString(0));
		}
		cursor.close();
		return b;
	} catch (Exception e) {
		e.toString();
	} finally {
		db.close();
	}
	return null;
}
  /**
   * 更新时间和内容
   * @param guid
   * @param content
   */
  public void update(String guid, String content) {
	  Date nowTime =new Date();
	  SimpleDateFormat time=new SimpleDateFormat("yyyyMMddHHmmss");
	  String datatime = time.format(nowTime);
	  SQLiteDatabase db = this.getDbHelper().getWritableDatabase();
      try {
          // The time column is refreshed together with the content, so searchTime afterwards
          // reports this update rather than the first add; pv is left as it was.
          db.execSQL("update publishdata set content=? ,time=? where guid=?", new String[] { content+"", datatime,guid+""
          });
      } finally {
          db.close();
      }
  }
/**
 * 更新发布时的pv
 * @param guid
 * @param pv
 */
public void updatePv(String guid,String pv){
	  
	  SQLiteDatabase db = this.getDbHelper().getWritableDatabase();
      try {
          db.execSQL("update publishdata set pv=? where guid=?", new String[] { pv, guid+""
          });
      } finally {
          db.close();
      }	
}
}
