/*
 * A bean for a history row. The full constructor builds a new entry and stamps it with the current
 * local time, while the no-argument one leaves viewTime null for rows filled through setters.
 */
package com.calbedor.club.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A row of the history table: a viewed club ("1") or topic ("2"), or a favourite club ("3") or
 * topic ("4"). id is the club's or topic's id; a new visit is stamped with the time, which orders
 * the lists.
 */
public class HistoryEntity {

	/**
	 * TopicCollectFragment passes this value on as the topic's id when it opens a favourite topic.
	 */
	private int id;
	private String title;
	private String typeId;
	private String viewTime;
	private int bbsId;
	private String bbsType;

	public HistoryEntity() {
	}

	public HistoryEntity(int id, String title, int bbsId, String bbsType, String typeId) {
		this.id = id;
		this.title = title;
		this.typeId = typeId;
		this.bbsId = bbsId;
		this.bbsType = bbsType;
		// Every part is fixed-width and zero-padded, largest unit first, so comparing the strings
		// orders them by time: "10:05:00.010" sorts before "10:05:00.100".
		this.viewTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getViewTime() {
		return viewTime;
	}

	public void setViewTime(String viewTime) {
		this.viewTime = viewTime;
	}

	public int getBbsId() {
		return bbsId;
	}

	public void setBbsId(int bbsId) {
		this.bbsId = bbsId;
	}

	public String getBbsType() {
		return bbsType;
	}

	public void setBbsType(String bbsType) {
		this.bbsType = bbsType;
	}
}
