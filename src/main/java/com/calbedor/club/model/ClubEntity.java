/*
 * A getter and setter bean for a club, Serializable, so a screen can read one back from the
 * "clubinfo" extra as TopicListFragment does.
 */
package com.calbedor.club.model;

import java.io.Serializable;

/**
 * A club (forum): its id, type ("c" series, "a" area, "o" theme), name and index letter.
 */
public class ClubEntity extends BaseEntity implements Serializable {

	/**
	 * id and bbsId are separate fields; the topic list uses bbsId, together with bbsType, to fetch
	 * a club's topics.
	 */
	private int id;
	private int bbsId;
	private String bbsName;
	private String bbsType;
	private String firstLetter;
	/** The label the store view shows the club under. */
	private String clubLabel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBbsId() {
		return bbsId;
	}

	public void setBbsId(int bbsId) {
		this.bbsId = bbsId;
	}

	public String getBbsName() {
		return bbsName;
	}

	public void setBbsName(String bbsName) {
		this.bbsName = bbsName;
	}

	public String getBbsType() {
		return bbsType;
	}

	public void setBbsType(String bbsType) {
		this.bbsType = bbsType;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	/**
	 * clubLabel can be set, but this class gives no getter for it.
	 */
	public void setClubLabel(String clubLabel) {
		this.clubLabel = clubLabel;
	}
}
