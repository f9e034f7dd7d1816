/*
 * A single photo page built by newInstance, which puts the address into the arguments bundle, so
 * the address is kept when the system recreates the fragment. onCreateView reads the address back
 * and hands it to the Universal Image Loader singleton, which caches the picture in memory and on
 * disk. getArguments is used without a check, so the fragment has to come from newInstance.
 */
package com.calbedor.club.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbedor.club.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of PhotoDetailForInternetActivity: the photo at its address, kept in the image
 * loader's disk cache so that the screen can save it to the card.
 */
public class PhotoFragment extends Fragment {

	public static PhotoFragment newInstance(String imageUrl) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putString("imageUrl", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_detail_for_local, container, false);
		// Fresh display options are built for each view; cacheOnDisk is what leaves the file in
		// the loader's disk cache.
		ImageLoader.getInstance().displayImage(getArguments().getString("imageUrl"), (ImageView) view.findViewById(R.id.image),
				new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
		return view;
	}
}
