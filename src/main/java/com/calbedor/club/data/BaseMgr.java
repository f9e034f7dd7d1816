/*
 * Keeps the Context that each data manager subclass receives when it is constructed.
 */
package com.calbedor.club.data;

import android.content.Context;

/**
 * Base of the data managers: holds the context they work in.
 */
public class BaseMgr {

	protected Context mContext;

	public BaseMgr(Context context) {
		this.mContext = context;
	}
}
