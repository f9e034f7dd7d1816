/*
 * Manages saved login accounts in two tables. Users holds login name, password, user name and a
 * key as plain columns, while userinfo holds a whole UserInfo serialized with Java object streams
 * under its userId. In both tables, an isAutoLogin value of 1 marks the current user. getUserInfo
 * reads the marked userinfo row and falls back to a UserInfo carrying only the Key of the marked
 * Users row; saveLoginUser and saveUserInfo build on it to upsert, mark and merge. Every query
 * takes the shared global-context lock and closes its database in finally.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.model.MUserEntity;
import com.calbedor.club.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class UserDb extends BaseDb {

	public UserDb(Context mContext) {
		super(mContext);
	}

	/**
	 * 保存账号。
	 * */
	public synchronized void add(MUserEntity mUserEntity) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				// New accounts start with isAutoLogin 0; setAutoLoginUser marks one afterwards.
				String sql = "insert into Users(userName,isAutoLogin,loginName,pwd,Key) values( ? ,0,?,?,?)";
				db.execSQL(sql, new String[] { 
						mUserEntity.getUserName() , 
						mUserEntity.getLoginName(), 
						mUserEntity.getPwd(), 
						mUserEntity.getKey() });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 * 修改账号
	 * */
	public synchronized void update(MUserEntity mUserEntity) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				// Rows are matched by loginName, so the login name itself cannot be changed here.
				String sql = "update Users set pwd=?,userName=?,Key=? where loginName=?";
				db.execSQL(sql, new String[] { 
						mUserEntity.getPwd(), 
						mUserEntity.getUserName(), 
						mUserEntity.getKey(), 
						mUserEntity.getLoginName() });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

	public synchronized boolean isExist(MUserEntity mUserEntity) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			boolean isflag = false;
			try {
				String sql = "select loginName from Users where loginName=?";
				Cursor cursor = db.rawQuery(sql,new String[] { mUserEntity.getLoginName() });
				while (cursor.moveToNext()) {
					isflag = true;
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return isflag;
		}
	}

	/**
	 * 查询
	 * */
	public synchronized ArrayList<MUserEntity> search() {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			ArrayList<MUserEntity> items = new ArrayList<MUserEntity>();
			try {
				// Only login name and password are filled in; the newest rows come first because
				// _id is ordered descending.
				String sql = "select loginName,pwd from Users order by _id desc";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					MUserEntity user = new MUserEntity();
					user.setLoginName(cursor.getString(0));
					user.setPwd(cursor.getString(1));
					items.add(user);
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return items;
		}
	}

	/**
	 * 是否有自动登录用户。
	 * */
	public synchronized boolean isAutoLogin() {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			boolean flag = false;
			try {
				String sql = "select isAutoLogin from Users where isAutoLogin=1";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					flag = true;
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return flag;
		}
	}

	/**
	 * 修改自动登录
	 * */
	public synchronized void setAutoLoginUser(MUserEntity mUserEntity) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				// Sets the flag on the given login without clearing it on other rows;
				// clearAutoLoginUser resets all rows.
				String sql = "update Users set isAutoLogin=1 where loginName=?";
				db.execSQL(sql, new String[] { mUserEntity.getLoginName() });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 获取自动登录用户
	 * */
	public synchronized MUserEntity getAutoLoginUser() {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			com.calbedor.club.model.MUserEntity spuser = new MUserEntity();
			try {
				String sql = "select userName,Key from Users where isAutoLogin=1";
				Cursor cursor = db.rawQuery(sql, null);
				// With several flagged rows the last one read wins; with none, the returned entity
				// keeps its defaults.
				while (cursor.moveToNext()) {
					spuser.setUserName(cursor.getString(0));
					spuser.setKey(cursor.getString(1));
				}
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return spuser;
		}
	}

	/**
	 * 当前用户: 其他版本登录的用户 (userinfo 表), 没有时为只带自动登录用户令牌的用户。
	 * */
	public synchronized UserInfo getUserInfo() {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("select profile from userinfo where isAutoLogin=1", null);
				// Only the first flagged row is used; a null blob or no row leads to the fallback
				// below.
				byte[] profile = cursor.moveToNext() ? cursor.getBlob(0) : null;
				cursor.close();
				if (profile != null) {
					// Returning here still runs the finally block, so the database is closed; if
					// reading the object throws, the error is printed and the fallback is used.
					return (UserInfo) new ObjectInputStream(new ByteArrayInputStream(profile)).readObject();
				}
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
		UserInfo userInfo = new UserInfo();
		// The fallback is built after the context lock is released and calls getAutoLoginUser,
		// which takes that lock again; only the auth key is set.
		userInfo.setAuthKey(getAutoLoginUser().getKey());
		return userInfo;
	}

	/**
	 * 其他版本的用户是否已保存。
	 * */
	public synchronized boolean isExist(UserInfo userInfo) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			boolean isflag = false;
			try {
				Cursor cursor = db.rawQuery("select userId from userinfo where userId=?", new String[] { userInfo.getUserId() });
				isflag = cursor.moveToNext();
				cursor.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
			return isflag;
		}
	}

	/**
	 * 保存其他版本的用户。
	 * */
	public synchronized void add(UserInfo userInfo) {
		write("insert into userinfo(profile,userId) values(?,?)", userInfo);
	}

	/**
	 * 修改其他版本的用户。
	 * */
	public synchronized void update(UserInfo userInfo) {
		write("update userinfo set profile=? where userId=?", userInfo);
	}

	/**
	 * 设为当前用户。
	 * */
	public synchronized void setAutoLoginUser(UserInfo userInfo) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				// userId=? gives 1 on the matching row and 0 elsewhere, or NULL when either side
				// is NULL, which coalesce turns into 0; for example, rows A and B with B given end
				// as A=0 and B=1.
				db.execSQL("update userinfo set isAutoLogin=coalesce(userId=?, 0)", new String[] { userInfo.getUserId() });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 保存其他版本的用户 (已有的就地修改, 不再插入) 并设为当前用户。
	 * */
	public synchronized void saveLoginUser(UserInfo userInfo) {
		// Existing rows are updated in place, so this method never gives a userId a second row;
		// marking runs last so it finds the saved row.
		if (!isExist(userInfo)) {
			add(userInfo);
		} else {
			update(userInfo);
		}
		setAutoLoginUser(userInfo);
	}

	/**
	 * 更新当前用户的资料: 只改给出 (非空) 的项。
	 * */
	public synchronized void saveUserInfo(UserInfo userInfo) {
		// Starts from the current user as getUserInfo returns it, including its fallback.
		UserInfo user = getUserInfo();
		try {
			for (Field field : UserInfo.class.getDeclaredFields()) {
				field.setAccessible(true);
				// Static fields are skipped; any primitive field boxes to a non-null value and so
				// is always copied, while reference fields left null keep the stored value.
				if (!Modifier.isStatic(field.getModifiers()) && field.get(userInfo) != null) {
					field.set(user, field.get(userInfo));
				}
			}
		} catch (IllegalAccessException e) {
			System.out.println(e.toString());
		}
		// The merged object is written back through update, keyed by the userId it carries after
		// the merge.
		update(user);
	}

	/**
	 * 打开数据库。
	 * */
	public void open() {
		// Gets the writable database and leaves it open; nothing is read or written.
		getDbHelper().getWritableDatabase();
	}

	private void write(String sql, UserInfo userInfo) {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The stream is closed before toByteArray, so all buffered object data is in the
				// bytes that get stored.
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(userInfo);
				out.close();
				// Profile is bound first and userId second, which fits both the insert and the
				// update that call this.
				db.execSQL(sql, new Object[] { bytes.toByteArray(), userInfo.getUserId() });
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 清除自动登录用户。
	 * */
	public synchronized void clearAutoLoginUser() {
		synchronized (SystemFramework.getInstance().getGlobalContext()) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			try {
				String sql = "update Users set isAutoLogin=?";
				db.execSQL(sql, new String[] { "0" });
				// Both tables are cleared, so neither the Users lookup nor the userinfo lookup
				// finds a current user, and getUserInfo then returns only the fallback.
				db.execSQL("update userinfo set isAutoLogin=0");
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				db.close();
			}
		}
	}

}
