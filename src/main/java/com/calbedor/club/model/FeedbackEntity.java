/*
 * Holds one feedback record as private fields with plain getters and setters: the feedback text
 * and when it was sent, and the reply text, its time and an int reply flag. Times are kept as
 * strings, so any date parsing or formatting happens in the code that fills or reads this object.
 */
package com.calbedor.club.model;

public class FeedbackEntity {
	/**
	 * ID
	 */
	private int id;
	/**
	 * 反馈内容
	 */
	private String feedcontent;
	/**
	 * 回复答复内容
	 */
	private String answercontent;
	/**
	 * 是否回复
	 */
	private int isanswer;
	/**
	 * 回复时间
	 */
	private String answertime;
	/**
	 * 反馈时间
	 */
	private String feedtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFeedcontent() {
		return feedcontent;
	}

	public void setFeedcontent(String feedcontent) {
		this.feedcontent = feedcontent;
	}

	public String getAnswercontent() {
		return answercontent;
	}

	public void setAnswercontent(String answercontent) {
		this.answercontent = answercontent;
	}

	public int getIsanswer() {
		return isanswer;
	}

	public void setIsanswer(int isanswer) {
		this.isanswer = isanswer;
	}

	public String getAnswertime() {
		return answertime;
	}

	public void setAnswertime(String answertime) {
		this.answertime = answertime;
	}

	public String getFeedtime() {
		return feedtime;
	}

	public void setFeedtime(String feedtime) {
		this.feedtime = feedtime;
	}
}
