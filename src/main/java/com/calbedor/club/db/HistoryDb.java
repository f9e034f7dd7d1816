/*
 * Records viewed items in the history table, grouped by typeid, and caps each group at maxRowCount
 * rows by removing the oldest row by _id before each add. add reuses getCount, searchOver, delete
 * and isExist. Every method takes both the instance lock and the global context lock, and the
 * global lock is what orders calls across separate instances, since each instance has its own
 * helper. Each method opens a database, runs one statement and closes it, printing any SQL failure
 * and returning its empty or zero default.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.model.HistoryEntity;

import java.util.ArrayList;

public class HistoryDb extends BaseDb{
    public HistoryDb(Context context) {
		super(context);
	}
        
    /**
     * Per-typeid cap; Search also limits its results to 50 rows.
     */
    private int maxRowCount=50;
    
    /**
     * 浏览历史记录
     */
    public synchronized void add(HistoryEntity entity){
    	
    	// Java locks are reentrant, so the nested calls below can take the same locks again. The
    	// trim runs before the existence check: with 50 rows of a type, re-viewing an existing
    	// item deletes the oldest row down to 49 and then updates, leaving 49.
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		int counts = getCount(entity.getTypeId());
            // Removes the lowest _id, which is the earliest inserted row, one at a time until the
            // count is below the cap; for example, 50 rows gives one delete, then 49 ends the
            // loop.
            while (counts >= maxRowCount) {
            	String overid = searchOver(entity.getTypeId());
            	if (!overid.equals("")) {
            		delete(overid);
            	}
            	counts = getCount(entity.getTypeId());
    		}
            
            // An item that is already recorded only gets a fresh viewtime, so each historyId and
            // typeid pair keeps a single row.
            if(this.isExist(entity.getTypeId(), entity.getId())){
            	SQLiteDatabase db1 = getDbHelper().getWritableDatabase();
                try {
                    String sql = "update history set viewtime=? where historyId=? and typeid=?";
                    db1.execSQL(sql,
                            new String[] { entity.getViewTime(),entity.getId()+"" ,entity.getTypeId()});
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                } finally {
                    db1.close();
                }
                return;
            }
        
    		
            // Numeric ids are appended to "" so they are bound as text, matching the varchar
            // columns.
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            try {
                String sql = "insert into history(historyId,title,typeid,viewtime,bbsId,bbsType) values(? , ? , ? , ? ,?,?)";
                db.execSQL(sql,
                        new String[] { entity.getId()+"",entity.getTitle() , entity.getTypeId(),entity.getViewTime(),entity.getBbsId()+"",entity.getBbsType()});
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            
        }
    }

    /**
     * Returns up to 50 entries of one type, most recent first. viewtime is compared as text, so
     * the order is chronological only if the stored format sorts that way. The list is empty when
     * there are no rows or when an error occurs.
     */
    public synchronized ArrayList<HistoryEntity> Search(String typeid) {
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		SQLiteDatabase db = getDbHelper().getWritableDatabase();
    		ArrayList<HistoryEntity> list = new ArrayList<HistoryEntity>();
    		try {
    			String sql = "select historyId,title,typeid,viewtime,bbsId,bbsType from history where typeid=? order by viewtime desc limit 0,50";
    			Cursor cursor = db.rawQuery(sql, new String[] { typeid });
    			while (cursor.moveToNext()) {
    				HistoryEntity entity = new HistoryEntity();
    				entity.setId(cursor.getInt(0));
    				entity.setTitle(cursor.getString(1));
    				entity.setTypeId(cursor.getString(2));
    				entity.setViewTime(cursor.getString(3));
    				entity.setBbsId(cursor.getInt(4));
    				entity.setBbsType(cursor.getString(5));
    				list.add(entity);
    			}
    			cursor.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            return list;
        }
    }

    /**
     * Returns the _id of the oldest row of the type, or "" when there is none or the query fails.
     */
    public synchronized String searchOver(String typeid) {
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		SQLiteDatabase db = getDbHelper().getWritableDatabase();
    		String id = "";
    		try {
    			String sql = "select _id from history where typeid=? order by _id asc limit 0,1";
    			Cursor cursor = db.rawQuery(sql, new String[] { typeid });
    			while (cursor.moveToNext()) {
    				id = cursor.getString(0);
    			}
    			cursor.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            return id;
        }
    }

    /**
     * Deletes by the internal _id that searchOver returns, not by historyId; the returned value is
     * always 0.
     */
    public synchronized int delete(String id){
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		SQLiteDatabase db = getDbHelper().getWritableDatabase();
    		int result = 0;
    		try {
    			String sql = "delete from history where _id=?";
    			db.execSQL(sql, new String[]{id});
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            return result;
        }
    }
	
    /**
     * Removes one item: the first argument matches historyId and the second matches typeid.
     */
    public synchronized int delete(String history,String id){
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		SQLiteDatabase db = getDbHelper().getWritableDatabase();
    		int result = 0;
    		try {
    			String sql = "delete from history where historyId=? and typeid=?";
    			db.execSQL(sql, new String[]{history,id});
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            return result;
        }
    }
	
    /**
     * Clears all history of one type; the int is turned into text to match the stored typeid.
     */
    public synchronized int delete(int typeid){
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		SQLiteDatabase db = getDbHelper().getWritableDatabase();
    		int result = 0;
    		try {
    			String sql = "delete from history where typeid=?";
    			db.execSQL(sql, new String[]{typeid+""});
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            return result;
        }
    }
	
    /**
     * Empties the whole history table.
     */
    public synchronized int delete(){
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		SQLiteDatabase db = getDbHelper().getWritableDatabase();
    		int result = 0;
    		try {
    			String sql = "delete from history";
    			db.execSQL(sql);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            return result;
        }
    }
    
    /**
     * count(1) yields exactly one row, so the loop reads it once; the result is 0 on error.
     */
    public synchronized int getCount(String typeid){
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		SQLiteDatabase db = getDbHelper().getWritableDatabase();
    		int count = 0;
    		try {
    			String sql = "select count(1) from history where typeid=?";
    			Cursor cursor = db.rawQuery(sql, new String[]{typeid});
    			while (cursor.moveToNext()) {
    				count = cursor.getInt(0);
    			}
    			cursor.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            return count;
        }
    }
	
    
    /**
     * True if at least one row matches; the loop only records that a row was seen.
     */
    public synchronized boolean isExist(String typeid,int id){
    	synchronized (SystemFramework.getInstance().getGlobalContext()) {
    		SQLiteDatabase db = getDbHelper().getWritableDatabase();
    		boolean exist = false;
    		try {
    			String sql = "select historyId from history where typeid=? and historyId=?";
    			Cursor cursor = db.rawQuery(sql, new String[]{typeid,id+""});
    			while (cursor.moveToNext()) {
    				exist = true;
    			}
    			cursor.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                db.close();
            }
            return exist;
        }
    }

	
}
