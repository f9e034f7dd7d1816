/*
 * The list-row version of a titled remote image. init inflates sml_img_layout into this
 * LinearLayout and holds the pictitle text and the imgsmall RemoteImageView, and the setters pass
 * title, placeholder and URL straight through.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.club.R;

/***
 * 
 * 列表上带描述的图片控件
 * 
 */
public class TitleImgSmall extends LinearLayout {
	public TextView mTitle;
	public RemoteImageView remoteImageView;

	public TitleImgSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout's views become children of this view, so they must be inflated before the
		// lookups that follow.
		LayoutInflater.from(getContext()).inflate(R.layout.sml_img_layout, this);
		mTitle = (TextView) findViewById(R.id.pictitle);
		remoteImageView = (RemoteImageView) findViewById(R.id.imgsmall);
		remoteImageView.isFillParent = true;
	}

	public void setTitle(String str) {
		mTitle.setText(str);
	}

	public void setDefaultImage(int resrouceid) {
		remoteImageView.setDefaultImage(resrouceid);
	}

	public void setImageUrl(String url) {
		remoteImageView.setImageUrl(url);
	}
}
