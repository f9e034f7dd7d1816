package com.calbedor.club.model;

import java.io.Serializable;

/**
 * A country for phone login: its name, dialling code and the digits of a mobile number there.
 */
public class AreaInfo implements Serializable {

	private String name;
	private int code;
	private int mobileLength;

	/** China, the area until the user picks another. */
	public static AreaInfo getDefault() {
		AreaInfo area = new AreaInfo();
		area.name = "中国";
		area.code = 86;
		area.mobileLength = 11;
		return area;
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
