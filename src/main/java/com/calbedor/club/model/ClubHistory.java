/*
 * A plain bean for a saved club row. Its bbs accessors and club accessors share the same fields:
 * setBbsId and setClubId both write clubId, getBbsName reads clubName, and getBbsType reads
 * clubType. The two naming schemes therefore read and write the same state. storeType, category,
 * sortIndex and the three counts can be set but have no getters here.
 */
package com.calbedor.club.model;

/**
 * A club kept for a user by db.ClubDbHelper: collected ("3") or visited ("1"), as the forum screens
 * and the store view show it. Its bbs and club names are one club's id, name and type.
 */
public class ClubHistory {
	private int clubId, userId, sortIndex, visitCount, topicCount, replyCount;
	private String clubName, clubType, clubLabel, storeType, category;

	public ClubHistory() {
	}

	/**
	 * Copies each field one by one; the String fields refer to the same objects as the source.
	 */
	public ClubHistory(ClubHistory c) {
		clubId = c.clubId;
		userId = c.userId;
		sortIndex = c.sortIndex;
		visitCount = c.visitCount;
		topicCount = c.topicCount;
		replyCount = c.replyCount;
		clubName = c.clubName;
		clubType = c.clubType;
		clubLabel = c.clubLabel;
		storeType = c.storeType;
		category = c.category;
	}

	/**
	 * Reads the same field as getClubId.
	 */
	public int getBbsId() {
		return clubId;
	}

	public void setBbsId(int bbsId) {
		clubId = bbsId;
	}

	public String getBbsName() {
		return clubName;
	}

	public void setBbsName(String bbsName) {
		clubName = bbsName;
	}

	public String getBbsType() {
		return clubType;
	}

	public void setBbsType(String bbsType) {
		clubType = bbsType;
	}

	public int getClubId() {
		return clubId;
	}

	public void setClubId(int clubId) {
		this.clubId = clubId;
	}

	public String getClubName() {
		return clubName;
	}

	public String getClubType() {
		return clubType;
	}

	public String getClubLabel() {
		return clubLabel;
	}

	public void setClubLabel(String clubLabel) {
		this.clubLabel = clubLabel;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
}
