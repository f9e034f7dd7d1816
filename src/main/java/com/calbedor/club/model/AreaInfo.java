/*
 * An area record that is set only in its constructor: its name, dialling code and the number of
 * digits a mobile number has there. It is Serializable and offers getters only.
 */
package com.calbedor.club.model;

import java.io.Serializable;

/**
 * A country for phone login: its name, dialling code and the digits of a mobile number there.
 */
public class AreaInfo implements Serializable {

	private String name;
	private int code;
	private int mobileLength;

	public AreaInfo(String name, int code, int mobileLength) {
		this.name = name;
		this.code = code;
		this.mobileLength = mobileLength;
	}

	/** China, the area until the user picks another. */
	public static AreaInfo getDefault() {
		// Each call returns a new instance with dialling code 86 and 11-digit mobile numbers.
		return new AreaInfo("中国", 86, 11);
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	public int getMobileLength() {
		return mobileLength;
	}
}
