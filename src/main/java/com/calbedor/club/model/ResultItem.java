/*
 * data is typed Object, so a reader has to check its class and cast it before use; both fields are
 * final.
 */
package com.calbedor.club.model;

/**
 * A row of the search results: a club or a topic, and the title of its section.
 */
public class ResultItem {
	public final Object data;
	public final String section;

	public ResultItem(Object data, String section) {
		this.data = data;
		this.section = section;
	}
}
