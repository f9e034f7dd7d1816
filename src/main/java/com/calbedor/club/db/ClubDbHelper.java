/*
 * Keeps a list of clubs per user in the clubstore table, under a store type, with a sync flag that
 * tracks what the server still has to learn. saveClub and deleteClub change and mark rows locally.
 * getSyncList turns the pending rows into a comma list to send, and clearSyncData, once that is
 * done, drops the removed rows and marks the rest as sent. Reads skip rows marked '2', so a
 * dropped club vanishes at once. All access goes through one instance whose synchronized methods
 * serialize work on it.
 */
package com.calbedor.club.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.club.model.ClubHistory;

import java.util.ArrayList;

/**
 * The clubs each user keeps on this device, by store type (collected "3", visited "1"), for the
 * forum screens. sync is "0" for a club kept here and not yet sent to the server, "1" once it is
 * there, "2" for one dropped here whose removal is still to be sent.
 */
public class ClubDbHelper extends BaseDb {

	private static ClubDbHelper instance;
	private final Context context;

	private ClubDbHelper(Context context) {
		super(context);
		this.context = context;
		// IF NOT EXISTS makes this a no-op after the first run, so existing rows and columns stay
		// as they are.
		getDbHelper().getWritableDatabase().execSQL("create table IF NOT EXISTS clubstore (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userId varchar(20), clubId INTEGER, clubName varchar(100), clubType varchar(10), clubLabel varchar(100), "
				+ "storeType varchar(10), sync varchar(10))");
	}

	/** The one of the application. */
	public static synchronized ClubDbHelper getInstance(Context context) {
		// The comparison is against the application context, since that is what the constructor
		// stores, so passing an Activity still returns the same instance.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new ClubDbHelper(context.getApplicationContext());
		return instance;
	}

	private SQLiteDatabase db() {
		return getDbHelper().getWritableDatabase();
	}

	/** Keeps the club for its user under the store type, in place of an earlier row. */
	public synchronized void saveClub(ClubHistory club, String storeType, String sync) {
		String[] key = { club.getUserId() + "", club.getClubId() + "", storeType };
		// Deleting first keeps at most one row per user, club and store type. A re-saved club gets
		// a new, larger _id and moves to the top of queryClubs. Saving over a row marked '2'
		// revives it with the sync value given.
		db().execSQL("delete from clubstore where userId=? and clubId=? and storeType=?", key);
		db().execSQL("insert into clubstore(userId,clubId,clubName,clubType,clubLabel,storeType,sync) values(?,?,?,?,?,?,?)",
				new Object[] { key[0], club.getClubId(), club.getClubName(), club.getClubType(), club.getClubLabel(), storeType, sync });
	}

	public synchronized boolean isClubSaved(String storeType, int clubId, String userId) {
		// The count query always yields one row, so moveToFirst needs no check. Rows marked '2'
		// count as gone.
		Cursor c = db().rawQuery("select count(*) from clubstore where userId=? and clubId=? and storeType=? and sync<>'2'",
				new String[] { userId, clubId + "", storeType });
		c.moveToFirst();
		boolean saved = c.getInt(0) > 0;
		c.close();
		return saved;
	}

	public boolean hasClubRecord(String storeType, int clubId, String userId) {
		return isClubSaved(storeType, clubId, userId);
	}

	public boolean isClubStored(String storeType, int clubId, String userId) {
		return isClubSaved(storeType, clubId, userId);
	}

	/** Drops the club; its removal is sent with the next sync. */
	public synchronized void deleteClub(String userId, String clubId, String storeType) {
		// Only marks rows, which stay until clearSyncData. A club saved with '0' and never sent is
		// also marked, and so goes out as a removal. With no matching row nothing changes.
		db().execSQL("update clubstore set sync='2' where userId=? and clubId=? and storeType=?", new String[] { userId, clubId, storeType });
	}

	public void removeUserClub(String userId, String clubId, String storeType) {
		deleteClub(userId, clubId, storeType);
	}

	/**
	 * Same as deleteClub, but with the club id first and the user id last, so mind the argument
	 * order.
	 */
	public void removeClub(String clubId, String storeType, String userId) {
		deleteClub(userId, clubId, storeType);
	}

	public void deleteClubRecord(String clubId, String storeType, String userId) {
		deleteClub(userId, clubId, storeType);
	}

	/** The user's clubs of the store type, the latest kept first. */
	public synchronized ArrayList<ClubHistory> queryClubs(String storeType, String userId, int limit) {
		ArrayList<ClubHistory> list = new ArrayList<ClubHistory>();
		// Newest first because _id grows with every insert, including saveClub's re-inserts.
		Cursor c = db().rawQuery("select clubId,clubName,clubType,clubLabel from clubstore where userId=? and storeType=? and sync<>'2' "
				+ "order by _id desc limit ?", new String[] { userId, storeType, limit + "" });
		while (c.moveToNext()) {
			ClubHistory club = new ClubHistory();
			club.setClubId(c.getInt(0));
			club.setBbsName(c.getString(1));
			club.setBbsType(c.getString(2));
			club.setClubLabel(c.getString(3));
			club.setStoreType(storeType);
			// userId must be a whole number, or parseInt throws once a row is found.
			club.setUserId(Integer.parseInt(userId));
			list.add(club);
		}
		c.close();
		return list;
	}

	/** The changes of the user's clubs of the store type still to send: "id" kept, "-id" dropped. */
	public synchronized String getSyncList(String userId, String storeType) {
		StringBuilder b = new StringBuilder();
		// Selects both pending kinds, '0' kept and '2' dropped, and leaves out rows already sent.
		Cursor c = db().rawQuery("select clubId,sync from clubstore where userId=? and storeType=? and sync<>'1'", new String[] { userId, storeType });
		while (c.moveToNext())
			b.append(b.length() > 0 ? "," : "").append(c.getString(1).equals("2") ? "-" : "").append(c.getInt(0));
		c.close();
		return b.toString();
	}

	/** Once the changes are sent: dropped clubs go, the others are in sync. */
	public synchronized void clearSyncData(String userId) {
		// Covers every store type of the user. The delete must run first, or the update would turn
		// the dropped rows into '1'.
		db().execSQL("delete from clubstore where userId=? and sync='2'", new String[] { userId });
		db().execSQL("update clubstore set sync='1' where userId=?", new String[] { userId });
	}
}
