/*
 * Saves unsent drafts in the roughdraft table in two kinds: topic drafts, read and deleted as type
 * 0 and keyed by bbsId, and reply drafts, handled as type 1 and keyed by topicId plus floor. Each
 * save first deletes the draft with the same key, and the matching getters and deletes address
 * that same key. getCount and getAllTopic cover both kinds. Every method locks this object and the
 * shared global context, and closes the database in finally.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.model.DraftsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿数据库
 * */
public class RoughDraftDb extends BaseDb {

	public RoughDraftDb(Context context) {
		super(context);
	}

	/**
	 * 新增草稿
	 * */
	public synchronized void add(String bbsTitle,String bbsType,String bbsId,String title, String content,String time, int type) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				String sql1 = "delete from roughdraft where bbsId=? and type=?";
				// The delete is bound to type 0, so a type-0 draft saved again for the same bbsId
				// replaces the earlier one, and reply drafts on that board are untouched.
				db.execSQL(sql1, new String[] {bbsId, "0"});
				
				String sql = "insert into roughdraft(bbsTitle,bbsType,bbsId,title,content,time,type) values(?,?,?,?,?,?,?)";
				// Reply-only columns such as topicId and floor are left out and stay unset for
				// this row.
				db.execSQL(sql, new String[] {bbsTitle,bbsType,bbsId, title, content, time, String.valueOf(type) });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 回复
	 * */
	public synchronized void addReply(String topicId, String bbsType,
			String bbsId, int floor,String content,
			String time, int type, String targetReplyId, String replyName) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				String sql1 = "delete from roughdraft where topicId=? and floor=? and type=?";
				// floor is compared as text, for example floor 3 binds "3", matching how the
				// insert below stores it.
				db.execSQL(sql1,
						new String[] { topicId, String.valueOf(floor), "1" });

				String sql = "insert into roughdraft(bbsType,bbsId,content,time,type,topicId,floor,targetReplyId,replyName) values(?,?,?,?,?,?,?,?,?)";
				// title and bbsTitle are not written for replies; targetReplyId and replyName are
				// stored as given.
				db.execSQL(sql, new String[] { bbsType, bbsId, content, time,
						String.valueOf(type), topicId, String.valueOf(floor),
						targetReplyId, replyName });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 删除草稿
	 * 
	 * @param bbsId
	 * 
	 * */
	public synchronized void delete(String bbsId) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				// Removes only the type-0 draft of that board; reply drafts are removed through
				// deleteReply.
				String sql = "delete from roughdraft where bbsId=? and type=?";
				db.execSQL(sql, new String[] {bbsId, "0"});
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 删除草稿
	 * 
	 * @param topic_id
	 * */
	public synchronized void deleteReply(String topic_id, int floor) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				String sql = "delete from roughdraft where topicId=? and floor=? and type=? ";
				db.execSQL(sql, new String[] { topic_id, String.valueOf(floor), "1" });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 草稿数量
	 * 
	 * */
	public synchronized int getCount() {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			int count = 0;
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				String sql = "select count(1) from roughdraft ";
				// Counts every draft row, topic and reply alike; the count stays 0 if the query
				// fails.
				Cursor cursor = db.rawQuery(sql, new String[] {});
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return count;
		}
	}

	/**
	 * 读取主题草稿 
	 * 
	 * @param bbsId
	 *            
	 * */
	public synchronized boolean getTopic(String bbsId,String[] DataRef) {
		// DataRef must have room for at least two elements: title goes to index 0 and content to
		// index 1.
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			boolean is = false;
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				String sql = "select title,content from roughdraft where bbsId=? and type=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { bbsId, "0" });
				// If several type-0 rows match, the last one read fills DataRef; true means at
				// least one row was found, and false leaves DataRef unchanged.
				while (cursor.moveToNext()) {
					DataRef[0] = cursor.getString(0);
					DataRef[1] = cursor.getString(1);
					is = true;
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return is;
		}
	}

	/**
	 * 读取回复草稿
	 * 
	 * @param topicId
	 *            , floor
	 * */
	public synchronized String getReplyInfo(String topicId, int floor) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			String content = "";
			try {
				String sql = "select content from roughdraft where topicId=? and floor=? and type=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { topicId, String.valueOf(floor), "1" });
				// Returns "" when no reply draft exists for the topic and floor.
				while (cursor.moveToNext()) {
					content = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return content;
		}
	}

	/**
	 * 读取草稿
	 * */
	public synchronized List<DraftsEntity> getAllTopic() {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			List<DraftsEntity> DataRef = new ArrayList<DraftsEntity>();
			try {
				String sql = "select title,content,bbsTitle,bbsType,bbsId,time,type,topicId,floor,targetReplyId,replyName from roughdraft";
				Cursor cursor = db.rawQuery(sql, new String[] {});
				// Columns that a draft's kind never writes, such as title on a reply or topicId on
				// a topic, come back unset on the entity; the type column tells the two kinds
				// apart.
				while (cursor.moveToNext()) {
					DraftsEntity temp = new DraftsEntity();
					temp.setTitle(cursor.getString(0));
					temp.setContent(cursor.getString(1));
					temp.setBbsTitle(cursor.getString(2));
					temp.setBbsType(cursor.getString(3));
					temp.setBbsID(cursor.getString(4));
					temp.setTime(cursor.getString(5));
					temp.setType(cursor.getInt(6));
					temp.setTopicId(cursor.getString(7));
					temp.setFloor(cursor.getInt(8));
					temp.setTargetReplyId(cursor.getString(9));
					temp.setReplyName(cursor.getString(10));
					DataRef.add(temp);
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return DataRef;
		}
	}

}
