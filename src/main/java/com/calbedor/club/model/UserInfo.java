package com.calbedor.club.model;

/**
 * The logged-in user of the other version's screens.
 */
public class UserInfo {

	private String authKey;

	/** The login token (authorization) sent with publishing calls. */
	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}
}
