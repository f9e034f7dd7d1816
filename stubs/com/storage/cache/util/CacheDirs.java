package com.storage.cache.util;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for an in-house cache library that is not available: the app's cache folder.
 */
public class CacheDirs {

	public static File getCacheDir(Context context) {
		return context.getCacheDir();
	}
}
