package com.calbedor.club.model;

/**
 * A featured topic of the Selection tab, with its picture; the numbers are kept as the server's
 * strings.
 */
public class SelectionEntity {

	private String title;
	private String bigPic;
	private String smallPic;
	private String topicId;
	private String bbsId;
	private String bbsType;
	private String topicTotalReply;
	private String topicPostUserName;
	public boolean isClosed = false;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBigPic() {
		return bigPic;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getBbsId() {
		return bbsId;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public String getBbsType() {
		return bbsType;
	}

	public void setBbsType(String bbsType) {
		this.bbsType = bbsType;
	}

	public String getTopicTotalReply() {
		return topicTotalReply;
	}

	public void setTopicTotalReply(String topicTotalReply) {
		this.topicTotalReply = topicTotalReply;
	}

	public String getTopicPostUserName() {
		return topicPostUserName;
	}

	public void setTopicPostUserName(String topicPostUserName) {
		this.topicPostUserName = topicPostUserName;
	}
}
