package com.calbedor.club.model;

import java.io.Serializable;

/**
 * Serializable topic record; adding, removing or retyping fields changes the serialized form of
 * stored or passed instances.
 */
public class TopicEntity extends BaseEntity implements Serializable {

	/**
	 * 红色字体标题
	 */
	private String redtitle;
	/**
	 * 图片地址
	 */
	private String focusImgUrl;
	/**
	 * 俱乐部名称
	 */
	private String clubName;
	/**
	 * 主贴ID
	 */
	private int bbsId;
	/**
	 * 本贴ID
	 */
	private int topicId;
	/**
	 * 主贴类型
	 */
	private String bbsType;
	/**
	 * 主贴内容
	 */
	private String title;
	/**
	 * 是否已读
	 */
	private int isView;
	/**
	 * 发贴类型
	 */
	private String topicType;
	/**
	 * 发帖人
	 */
	private String postUserName;
	/**
	 * 浏览数
	 */
	private int viewCounts;
	/**
	 * 发布时间
	 */
	private String postTopicDate;
	/**
	 * 回复数
	 */
	private int replyCounts=0;
	/**
	 * 最后回复时间
	 */
	private String lastReplyDate;
	/**
	 * 最后回复人
	 */
	private String replyid="";
	
	/**
	 * Public and mutable, set directly rather than through an accessor; starts false.
	 */
	public boolean isClosed = false;
	
	/**
	 * Starts at 0 when no floor is assigned.
	 */
	private int floor=0;
	
    /**
     * @return the redtitle
     */
    public String getRedtitle() {
        return redtitle;
    }

    /**
     * @param redtitle the redtitle to set
     */
    public void setRedtitle(String redtitle) {
        this.redtitle = redtitle;
    }

    /**
     * @return the postTopicDate
     */
    public String getPostTopicDate() {
        return postTopicDate;
    }

    /**
     * @param postTopicDate the postTopicDate to set
     */
    public void setPostTopicDate(String postTopicDate) {
        this.postTopicDate = postTopicDate;
    }

    /**
     * @return the focusImgUrl
     */
    public String getFocusImgUrl() {
        return focusImgUrl;
    }

    /**
     * @param focusImgUrl the focusImgUrl to set
     */
    public void setFocusImgUrl(String focusImgUrl) {
        this.focusImgUrl = focusImgUrl;
    }

    /**
     * @return the clubName
     */
    public String getClubName() {
        return clubName;
    }

    /**
     * @param clubName the clubName to set
     */
    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    /**
     * @return the bbsId
     */
    public int getBbsId() {
        return bbsId;
    }

    /**
     * @param bbsId the bbsId to set
     */
    public void setBbsId(int bbsId) {
        this.bbsId = bbsId;
    }

    /**
     * @return the topicId
     */
    public int getTopicId() {
        return topicId;
    }

    /**
     * @param topicId the topicId to set
     */
    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    /**
     * @return the bbsType
     */
    public String getBbsType() {
        return bbsType;
    }

    /**
     * @param bbsType the bbsType to set
     */
    public void setBbsType(String bbsType) {
        this.bbsType = bbsType;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the topicType
     */
    public String getTopicType() {
        return topicType;
    }

    /**
     * @param topicType the topicType to set
     */
    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    /**
     * @return the postUserName
     */
    public String getPostUserName() {
        return postUserName;
    }

    /**
     * @param postUserName the postUserName to set
     */
    public void setPostUserName(String postUserName) {
        this.postUserName = postUserName;
    }

    /**
     * @return the viewCounts
     */
    public int getViewCounts() {
        return viewCounts;
    }

    /**
     * @param viewCounts the viewCounts to set
     */
    public void setViewCounts(int viewCounts) {
        this.viewCounts = viewCounts;
    }

    /**
     * @return the replyCounts
     */
    public int getReplyCounts() {
        return replyCounts;
    }

    /**
     * @param replyCounts the replyCounts to set
     */
    public void setReplyCounts(int replyCounts) {
        this.replyCounts = replyCounts;
    }

    /**
     * @return the lastReplyDate
     */
    public String getLastReplyDate() {
        return lastReplyDate;
    }

    /**
     * @param lastReplyDate the lastReplyDate to set
     */
    public void setLastReplyDate(String lastReplyDate) {
        this.lastReplyDate = lastReplyDate;
    }

    /**
     * @return the isView
     */
    public int getIsView() {
        return isView;
    }

    /**
     * @param isView the isView to set
     */
    public void setIsView(int isView) {
        this.isView = isView;
    }

    /**
     * @return the replyid
     */
    public String getReplyid() {
        return replyid;
    }

    /**
     * @param replyid the replyid to set
     */
    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }

    /**
     * @return the floor
     */
    public int getFloor() {
        return floor;
    }

    /**
     * @param floor the floor to set
     */
    public void setFloor(int floor) {
        this.floor = floor;
    }

    /** The club the topic is in: its bbsId. */
    public void setClubId(int clubId) {
        this.bbsId = clubId;
    }

    /** The club's type: its bbsType. */
    public void setChannelCode(String channelCode) {
        this.bbsType = channelCode;
    }
	
	
}
