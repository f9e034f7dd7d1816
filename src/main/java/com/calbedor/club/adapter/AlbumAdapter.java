/*
 * Binds Album objects to multigraph_album_item rows. The first photo's file path is loaded into
 * the cover ImageView by the shared ImageLoader with the caller's options, and the name is
 * followed by the photo count in brackets.
 */
package com.calbedor.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.Album;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker's albums: each with its newest photo as the cover, its name and its photo count.
 */
public class AlbumAdapter extends ArrayListAdapter<Album> {

	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	public AlbumAdapter(Activity activity, List<Album> albums, ImageLoader imageLoader, DisplayImageOptions options) {
		super(activity);
		// Copies the albums, so later changes to the caller's list do not reach the adapter.
		mList = new ArrayList<Album>(albums);
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: mContext.getLayoutInflater().inflate(R.layout.multigraph_album_item, parent, false);
		Album album = mList.get(position);
		imageLoader.displayImage("file://" + album.photos.get(0).path, (ImageView) row.findViewById(R.id.multigraph_album_cover), options);
		((TextView) row.findViewById(R.id.multigraph_album_name)).setText(album.name + " (" + album.photos.size() + ")");
		return row;
	}
}
