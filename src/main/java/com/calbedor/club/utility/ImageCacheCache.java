/*
 * Weak-keyed map from strings to soft references to Bitmaptemp values.
 */
package com.calbedor.club.utility;

import com.calbedor.club.CommCtrls.Bitmaptemp;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

public class ImageCacheCache extends WeakHashMap<String, SoftReference<Bitmaptemp>> {
}
