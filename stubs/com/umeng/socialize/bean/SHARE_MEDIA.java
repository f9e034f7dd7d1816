package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's platform names: the third-party accounts the app can bind.
 */
public enum SHARE_MEDIA {
	/**
	 * Umeng's enum lists more platforms than these two.
	 */
	SINA, QQ
}
