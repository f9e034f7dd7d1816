/*
 * Supplies one image view per recommended topic for a Gallery, loading each topic's focus image
 * from its URL.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calbedor.club.CommCtrls.RemoteImageView;
import com.calbedor.club.CommCtrls.RemoteImageViewWithCache;
import com.calbedor.club.R;
import com.calbedor.club.model.TopicEntity;

public class RecommendGalleryAdapter extends ArrayListAdapter<TopicEntity> {

	public RecommendGalleryAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TopicEntity entity = mList.get(position);

		RemoteImageViewWithCache imageView;
		
		
		// New views fill the cell (-1 is MATCH_PARENT) and stretch the image with FIT_XY. A
		// recycled view is cast back directly, which holds because this adapter only ever returns
		// RemoteImageViewWithCache.
		if (row == null) {
			imageView = new RemoteImageViewWithCache(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(-1, -1));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.galback_focus);
		} else {
			imageView = (RemoteImageViewWithCache) row;
		}

		imageView.setImageUrl(entity.getFocusImgUrl());

		return imageView;
	}

	class ViewHolder {
		RemoteImageView img;
	}
}
