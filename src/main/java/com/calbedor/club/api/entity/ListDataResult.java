/*
 * Holds one page of list results together with the server's status, message and counts.
 */
package com.calbedor.club.api.entity;

import java.util.ArrayList;

public class ListDataResult<T> {
	public ArrayList<T> resourceList = new ArrayList<T>();
	public int sucess;
	public String message;
	public int Total;
	public int pageCount;
}
