/*
 * A holder for one search answer. The counts are the totals reported for the search, while the
 * lists hold only the rows received, so getTopics().size() can be smaller than getTopicCount().
 */
package com.calbedor.club.model;

import java.util.ArrayList;

/**
 * One answer of the search: the clubs whose names match the keyword and a page of the topics whose
 * titles do, with their total counts.
 */
public class SearchResult {
	private int clubCount, topicCount, state;
	/**
	 * The lists are final and have no setters; they are filled through the references the getters
	 * return.
	 */
	private final ArrayList<ClubEntity> clubs = new ArrayList<ClubEntity>();
	private final ArrayList<TopicEntity> topics = new ArrayList<TopicEntity>();

	public int getClubCount() {
		return clubCount;
	}

	public void setClubCount(int clubCount) {
		this.clubCount = clubCount;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	/**
	 * state can be set, but this class gives no getter for it.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<ClubEntity> getClubs() {
		return clubs;
	}

	public ArrayList<TopicEntity> getTopics() {
		return topics;
	}
}
