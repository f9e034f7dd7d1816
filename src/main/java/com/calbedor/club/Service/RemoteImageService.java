/*
 * Holds one shared ImageCache and ImageDb, created lazily on the first getInstance call. The
 * ImageDb is opened with SystemFramework's global context, so constructing this service also
 * creates SystemFramework if it does not exist yet.
 */
package com.calbedor.club.Service;

import com.calbedor.club.db.ImageDb;
import com.calbedor.club.utility.ImageCache;

public class RemoteImageService {
	public static String TAG = "RemoteImageService";
	private ImageCache mImageCache;
	private ImageDb mImageDb;
	private static RemoteImageService instance;

	public RemoteImageService() {
		mImageCache = new ImageCache();
		mImageDb = new ImageDb(SystemFramework.getInstance().getGlobalContext());
	}

	public ImageCache getmImageCache() {
		return mImageCache;
	}

	public ImageDb getmImageDB() {
		return mImageDb;
	}

	public static RemoteImageService getInstance() {
		if (instance == null) {
			instance = new RemoteImageService();
		}
		return instance;
	}

}
