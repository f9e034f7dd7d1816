/*
 * A bean for a saved draft. Type 0 uses the club fields (bbsTitle, bbsType, bbsID) and the title,
 * while type 1 uses topicId, floor, targetReplyId and replyName. getImagePaths scans the content
 * for picture tags and maps each one to a file under PathProvider's image folder.
 */
package com.calbedor.club.model;

import com.calbedor.club.PathProvider;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A saved draft: type 0 is a new topic in a club, type 1 a reply to a topic or one of its floors.
 */
public class DraftsEntity {

	private String title;
	private String content;
	private String bbsTitle;
	private String bbsType;
	private String bbsID;
	private String time;
	private int type;
	private String topicId;
	private int floor;
	private String targetReplyId;
	private String replyName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBbsTitle() {
		return bbsTitle;
	}

	public void setBbsTitle(String bbsTitle) {
		this.bbsTitle = bbsTitle;
	}

	public String getBbsType() {
		return bbsType;
	}

	public void setBbsType(String bbsType) {
		this.bbsType = bbsType;
	}

	public String getBbsID() {
		return bbsID;
	}

	public void setBbsID(String bbsID) {
		this.bbsID = bbsID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getTargetReplyId() {
		return targetReplyId;
	}

	public void setTargetReplyId(String targetReplyId) {
		this.targetReplyId = targetReplyId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	/** Each (SIMAGE:name) tag of the content with its picture in the drafts' picture folder. */
	public HashMap<String, String> getImagePaths() {
		HashMap<String, String> paths = new HashMap<String, String>();
		// String.valueOf turns a null content into "null", which has no tag, so the map comes back
		// empty. The group stops at the first ')', so a name cannot contain one.
		Matcher m = Pattern.compile("\\(SIMAGE:([^)]*)\\)").matcher(String.valueOf(content));
		while (m.find())
			paths.put(m.group(), PathProvider.StorageDir.getImageDir() + "/" + m.group(1));
		return paths;
	}
}
