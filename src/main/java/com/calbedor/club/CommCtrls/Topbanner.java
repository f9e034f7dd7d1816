/*
 * A title bar inflated from top_banner that exposes its title text and its top button as public
 * fields. setTitle changes the text, and setBaseActivity stores an activity reference.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;

public class Topbanner extends RelativeLayout {
	public TextView mTitle;
	private Bitmap bm;
	private float scaleW = 1f, scaleH = 1f;
	private BaseActivity mbaseActivity;
	public TextView btn;
	private TextView mTextView;

	public Topbanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setBaseActivity(BaseActivity activity) {
		mbaseActivity = activity;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.top_banner, this);
		mTitle = (TextView) findViewById(R.id.mytitle);
		// Screens 240 to 319 px wide, as recorded in DataCache.ScreenWidth, get a 15 sp title. The
		// value is read once at construction, so a later change does not resize an existing
		// banner.
		if (DataCache.ScreenWidth >= 240 && DataCache.ScreenWidth < 320) {
			mTitle.setTextSize(15);
		}
		btn = (TextView) findViewById(R.id.topbtn);

	}

}
