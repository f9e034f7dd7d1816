/*
 * items starts as an empty list, so a page built after a failed call still iterates, over nothing,
 * with counts of 0.
 */
package com.calbedor.club.data.result;

import java.util.ArrayList;

/**
 * One page of a list from the other version's API: its items, the total count of items, the
 * index of the first one to show, and the answer's code (0 success) and message.
 */
public class PageResult<T> {

	public ArrayList<T> items = new ArrayList<T>();
	public int totalCount;
	public int index;
	public int code;
	public String message;
}
