/*
 * An immutable answer built in one constructor call; which ids are filled depends on whether a
 * topic or a reply was published.
 */
package com.calbedor.club.model;

/**
 * Answer to publishing a topic or a reply: status 0 is success; the new topic's id, or the
 * topic's reply count and the new reply's id.
 */
public class PublishResult {

	private final int status;
	private final String message;
	private final String topicId;
	/**
	 * replyCount and replyId are kept as the strings given, not parsed into numbers.
	 */
	private final String replyCount;
	private final String replyId;

	public PublishResult(int status, String message, String topicId, String replyCount, String replyId) {
		this.status = status;
		this.message = message;
		this.topicId = topicId;
		this.replyCount = replyCount;
		this.replyId = replyId;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public String getReplyId() {
		return replyId;
	}
}
