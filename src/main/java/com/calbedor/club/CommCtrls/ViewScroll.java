package com.calbedor.club.CommCtrls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * 看图层：取代给定视图显示图片，内含可拖动、双指缩放的 ImageTouchView，初始按图片大小（不超过视图）居中。
 */
public class ViewScroll extends AbsoluteLayout {

	public ViewScroll(Activity context, Bitmap bitmap, View view) {
		super(context);
		int w = view.getWidth(), h = view.getHeight();
		if (w == 0 || h == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		int iw = Math.min(bitmap.getWidth(), w), ih = Math.min(bitmap.getHeight(), h);
		ImageTouchView image = new ImageTouchView(context, w, h, bitmap.getWidth(), bitmap.getHeight());
		image.setImageBitmap(bitmap);
		addView(image, new AbsoluteLayout.LayoutParams(iw, ih, (w - iw) / 2, (h - ih) / 2));
		view.setVisibility(View.INVISIBLE);
	}
}
