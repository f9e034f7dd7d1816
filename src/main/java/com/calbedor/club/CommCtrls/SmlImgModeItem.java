package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.club.R;

/**
 * row item in listview: title and image
 */
public class SmlImgModeItem extends LinearLayout {
	/** title of row item */
	public TextView mTitle;
	/** remote image view */
	public RemoteImageView remoteImageView;

	/**
	 * the constructor
	 */
	public SmlImgModeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * initialize
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.sml_img_mode_item, this);
		mTitle = (TextView) findViewById(R.id.pictitle);
		remoteImageView = (RemoteImageView) findViewById(R.id.imgsmall);
		// Set right after lookup so every image loaded later uses the fill-parent mode.
		remoteImageView.isFillParent = true;
	}

	/**
	 * set title of the item
	 */
	public void setTitle(String txt) {
		mTitle.setText(txt);
	}

	/**
	 * set default image for image view
	 */
	public void setDefaultImage(int rid) {
		remoteImageView.setDefaultImage(rid);
	}

	/**
	 * set image url of image view
	 */
	public void setImageUrl(String url) {
		remoteImageView.setImageUrl(url);
	}
}
