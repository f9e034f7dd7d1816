/*
 * Wraps one picture address, which is final and set only in the constructor.
 */
package com.calbedor.club.model;

/**
 * A photo of a topic, as the server lists them: the address of its picture.
 */
public class PhotoInfo {

	private final String imageUrl;

	public PhotoInfo(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
