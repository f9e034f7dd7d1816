/*
 * A named album whose photo list is final and starts empty, to be filled with Photo entries.
 */
package com.calbedor.club.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture album of the device: a folder's name and its photos.
 */
public class Album {

	public String name;
	public final List<Photo> photos = new ArrayList<Photo>();

	public Album(String name) {
		this.name = name;
	}
}
