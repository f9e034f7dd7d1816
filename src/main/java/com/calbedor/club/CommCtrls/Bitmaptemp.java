/*
 * Holds one image slot as either a Bitmap or a Drawable plus an isRequested flag, and each
 * constructor fills at most one of the image fields.
 */
package com.calbedor.club.CommCtrls;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class Bitmaptemp {
	public Drawable drawable;
	public Bitmap bitmap;
	public boolean isRequested = false;
	
	public Bitmaptemp() {
		bitmap = null;
	}

	public Bitmaptemp(boolean isReq) {
		isRequested = isReq;
		bitmap = null;
	}

	public Bitmaptemp(Bitmap image) {
		bitmap = image;
	}

	public Bitmaptemp(Drawable icon) {
		drawable = icon;
	}

}
