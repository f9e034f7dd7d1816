/*
 * An immutable message: all four fields are final and set only by the constructor, and sendTime is
 * kept as the string it was given.
 */
package com.calbedor.club.model;

/**
 * A private message of a conversation: who sent it, the text and when.
 */
public class MessageItem2 {

	private final String userName, headUrl, content, sendTime;

	public MessageItem2(String userName, String headUrl, String content, String sendTime) {
		this.userName = userName;
		this.headUrl = headUrl;
		this.content = content;
		this.sendTime = sendTime;
	}

	public String getUserName() {
		return userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}
}
