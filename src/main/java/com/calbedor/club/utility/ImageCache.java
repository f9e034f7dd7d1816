/*
 * Maps string keys to bitmaps held through soft references in a weak-keyed map, so the collector
 * may clear a bitmap under memory pressure or drop an entry once its key string is no longer
 * referenced.
 */
package com.calbedor.club.utility;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

public class ImageCache extends WeakHashMap<String, SoftReference<Bitmap>> {

	public int tag = 0;
	
	private static final long serialVersionUID = 1L;

	public boolean isCached(String str) {
		return containsKey(str) && get(str)!=null;
	}
	public SoftReference<Bitmap> put(String str, Bitmap b) {
		try {
			return super.put(str, new SoftReference<Bitmap>(b));
		} catch (Exception ex) {
			return null;
		}
	}
	/**
	 * A missing key leaves temp null, and the resulting exception is caught, so callers get null.
	 */
	public Bitmap get(String str){
		try{
			Object obj=super.get(str);
			SoftReference<Bitmap> temp=(SoftReference)obj;
			return temp.get();
		}catch(Exception ex){
			return null;
		}
	}
	public void removeOld(String key){
		super.remove(key);
	}
}
