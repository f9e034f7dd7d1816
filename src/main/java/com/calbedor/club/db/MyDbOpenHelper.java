/*
 * Creates and versions the app's SQLite file, which every store class reaches through its own
 * instance of this helper. onCreate builds all tables, and onUpgrade drops uploadslog and then
 * reruns onCreate, so the same code serves fresh installs and upgrades. Tables created with IF NOT
 * EXISTS keep their rows across an upgrade. publishdata, brandsdata and roughdraft are dropped
 * first, so they start empty each time onCreate runs.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDbOpenHelper extends SQLiteOpenHelper{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
     * opened.
     */
    private static final int DB_VERSION = 3;// 当前最新的版本
    private static final String DB_FILE_NAME = "ahome_club.db";
    private Context context;
    public MyDbOpenHelper(Context context) {
        super(context, DB_FILE_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(MyDbOpenHelper.class.toString(), "creating settings table");
        // imgtemp backs ImageDb and httpcache backs HttpCacheDb; IF NOT EXISTS leaves an existing
        // table and its rows untouched.
        if (!tabbleIsExist(db, "imgtemp")) {
        	db.execSQL("create table IF NOT EXISTS imgtemp (\n"+
    		           "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" + 
    		           "imgurl varchar(200) not null, \n" + 
    		           "imgpath varchar(200) not null \n" + 
    		           ");");
		}
       if (!tabbleIsExist(db, "httpcache")) {
    	   db.execSQL("create table IF NOT EXISTS httpcache (\n"+
				      "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" + 
				      "url varchar(400) not null, \n" + 
				      "content text not null, \n" + 
				      "time varchar(100) not null \n" + 
				      ");");
	}
    
        // Dropped before creation, so any rows are lost whenever onCreate runs, including through
        // onUpgrade.
        db.execSQL("DROP TABLE IF EXISTS publishdata");
        db.execSQL("create table publishdata (\n"+
        	      "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" + 
        	      "guid varchar(200) not null, \n" + 
        	      "content varchar(200) not null, \n" + 
        	      "time varchar(100)  ,\n" + 
        	      "pv varchar(50) \n" + 
        	      ");");
        
        // Dropped as well, so the IF NOT EXISTS below always creates a fresh table.
        db.execSQL("DROP TABLE IF EXISTS brandsdata");
        db.execSQL("create table IF NOT EXISTS brandsdata (\n" + 
		           "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" + 
		           "sid varchar(50) not null, \n" + 
		           "name varchar(200) not null, \n" + 
		           "img varchar(200) not null, \n" + 
		           "fletter varchar(200) not null, \n" + 
		           "level varchar(50) not null, \n" + 
		           "pid varchar(200) not null \n" + 
		           ");");

        // Users and userinfo persist across upgrades; the userinfo profile column is a blob, and
        // its isAutoLogin defaults to 0.
        if (!tabbleIsExist(db, "Users")) {
        	db.execSQL("create table IF NOT EXISTS Users (\n"+
        			   "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" + 
        			   "userName varchar(50) not null, \n" + 
        			   "loginName varchar(50) not null, \n" + 
        			   "isAutoLogin int not null, \n" + 
        			   "pwd int not null, \n" + 
        			   "Key varchar(500) not null \n" + 
        			   ");");
		}
        // 其他版本的用户: 资料 (序列化的 UserInfo) 与当前用户标志
        db.execSQL("create table IF NOT EXISTS userinfo (\n"+
        		   "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" + 
        		   "userId varchar(50), \n" + 
        		   "isAutoLogin int not null default 0, \n" + 
        		   "profile blob \n" + 
        		   ");");
        // history backs HistoryDb; historyId and typeid are text columns, which is why HistoryDb
        // binds its numbers as strings.
        if (!tabbleIsExist(db, "history")) {
        	db.execSQL("create table IF NOT EXISTS history (\n"+
        			   "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" + 
        			   "historyId varchar(12) not null, \n" + 
        			   "title varchar(50) not null, \n" + 
        			   "bbsId varchar(12) not null, \n" + 
        			   "bbsType varchar(12) not null, \n" +
        			   "typeid varchar(12) not null, \n" +
        			   "viewtime varchar(50) not null \n" + 
        			   ");");
		}
        
        // Wrapped in try, so a failure here is swallowed and the remaining tables are still
        // created.
        try {
        	db.execSQL("DROP TABLE IF EXISTS roughdraft");
        	db.execSQL("create table IF NOT EXISTS roughdraft (\n"+
 			   "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" + 
 			   "bbsTitle varchar(12) not null default '', \n" +
 			   "bbsType varchar(12) not null default '' , \n" + 
 			   "bbsId varchar(12) not null default '', \n" + 
 			   "time varchar(20) not null default '', \n" + 
 			   "title varchar(100) not null default '', \n" + 
 			   "replyName varchar(30) not null default '', \n" + 
 			   "topicId varchar(12) not null default '', \n" +
 			   "targetReplyId varchar(12) not null default '', \n" +  
 			   "floor INTEGER not null default 0, \n" +
 			   "type INTEGER not null default 0, \n" + 
 			   "content TEXT  \n" + 
			                                                            ");");
        } catch (Exception ex) {
            ex.toString();
        }
        
        // remind is created only if missing, so its rows survive an upgrade; errors are printed
        // and ignored.
        try {
        	db.execSQL("create table IF NOT EXISTS remind (\n"+
    			   "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
    			   "sign varchar(20) not null default '',\n" +//标志
    			   "operate varchar(20) not null default '', \n" +
    			   "type INTEGER not null default 0 , \n" + 
    			   "attr1 varchar(200) not null default '', \n" + 
    			   "attr2 varchar(200) not null default '', \n" + 
    			   "attr3 varchar(200) not null default '', \n" + 
    			   "attr4 varchar(200) not null default '', \n" + 
    			   "attr5 varchar(200) not null default '' \n" + 
              ");");
        } catch (Exception ex) {
        	 System.out.println(ex.toString());
        }

    }

    /**
     * 判断某张表是否存在
     * 
     * @param tabName
     *            表名
     */
    private boolean tabbleIsExist(SQLiteDatabase db, String tabName) {
	boolean result = false;
	// A null name counts as absent. Otherwise sqlite_master is queried for a table entry with the
	// trimmed name, and any error also yields false.
	if (tabName == null) {
	    return false;
	}
	try {
	    String sql = "select * from Sqlite_master where type =\'table\' and name =\'" + tabName.trim()
			          + "\' ";
	    Cursor cursor = db.rawQuery(sql, null);
	    while (cursor.moveToNext()) {
		int count = cursor.getInt(0);
		if (count > 0) {
		    result = true;
		}
		break;
	    }
	} catch (Exception e) {
	    result = false;
	}
	return result;
    }
    
    
    /**
     * Runs for any increase of DB_VERSION whatever the old version; it drops uploadslog, a table
     * onCreate never makes, and then rebuilds through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("DROP TABLE IF EXISTS uploadslog");
    	onCreate(db);
    }
}
