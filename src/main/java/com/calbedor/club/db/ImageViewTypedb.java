/*
 * Persists the chosen TopicActivity.ImageType in httpcache under the tag plus
 * DataCache.versionCode. It reads the value back as Low only when the stored text is exactly
 * "Low", and otherwise defaults to High.
 */
package com.calbedor.club.db;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.ui.TopicActivity;

public class ImageViewTypedb {

	private static String tag = "ImageViewType";
	
	
	public static TopicActivity.ImageType getImageViewType() {
		TopicActivity.ImageType imageType = TopicActivity.ImageType.High;
		HttpCacheDb cachedb = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
		String[] item = cachedb.search(tag + DataCache.versionCode);
		if(item[1]!=null && item[0].equals(tag + DataCache.versionCode)&& item[1].equals("Low"))
		{
			imageType=TopicActivity.ImageType.Low;
		}
		return imageType;
	}
	
	
	public static void setImageViewType(TopicActivity.ImageType imageType) {
		HttpCacheDb cachedb = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
		cachedb.delete(tag + DataCache.versionCode);
		// Stores the enum name as content after removing any old row, so search finds a single
		// value.
		cachedb.add(tag + DataCache.versionCode, imageType.toString(), "");
	}
	
	
}
