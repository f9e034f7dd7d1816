/*
 * Both fields are public and mutable; selected starts false.
 */
package com.calbedor.club.model;

/**
 * A picture on the device, by its file path; selected while it is picked in the photo picker.
 */
public class Photo {

	public String path;
	public boolean selected;

	public Photo(String path) {
		this.path = path;
	}
}
