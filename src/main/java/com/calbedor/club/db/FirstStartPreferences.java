/*
 * Keeps a true or false flag for a given type string in the httpcache table. The key is the type
 * plus DataCache.versionCode, so a flag set under one version code is not found under another.
 */
package com.calbedor.club.db;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.DataCache;

public class FirstStartPreferences {
	public boolean isUsed(String type)
	{
		boolean isused = false;
		HttpCacheDb cachedb = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
		String[] item = cachedb.search(type + DataCache.versionCode);
		// A found row always has non-null content because the column is not null, so item[1]!=null
		// means the key exists; any stored value other than "true" counts as unused.
		if(item[1]!=null && item[0].equals(type + DataCache.versionCode)&& item[1].equals("true"))
		{
			isused = true;
		}
		return isused;
	}
	public void setUsed(boolean isused,String type)
	{
		HttpCacheDb cachedb = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
		// Deleting first keeps one row per key, because add inserts without replacing.
		cachedb.delete(type + DataCache.versionCode);
		
		cachedb.add(type + DataCache.versionCode, isused?"true":"false", "");
	}
}
