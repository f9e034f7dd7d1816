/*
 * Grid adapter over Photo objects shared with the caller. getView loads each file into
 * multigraph_photo_item, shows the check from photo.selected, and makes the adapter itself the
 * click listener. A tap proposes the opposite state to PhotoSelectCallback, and selected flips
 * only when the callback agrees, so the callback can limit the selection.
 */
package com.calbedor.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.model.Photo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * An album's photos in the photo picker's grid (the picker's own list, which it refills); a tap asks
 * the PhotoSelectCallback to select or drop the photo, and the selected ones carry a tick.
 */
public class PhotoAdapter extends ArrayListAdapter<Photo> implements View.OnClickListener {

	/** Whether the photo takes the asked state (a selection may be refused). */
	public interface PhotoSelectCallback {
		boolean onPhotoSelect(Photo photo, boolean select);
	}

	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;
	private PhotoSelectCallback callback;

	public PhotoAdapter(Activity activity, ArrayList<Photo> photos, ImageLoader imageLoader, DisplayImageOptions options) {
		super(activity);
		// Uses the caller's list without copying, so selection flags and list changes are seen on
		// both sides.
		mList = photos;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	public void setPhotoSelectCallback(PhotoSelectCallback callback) {
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView != null ? convertView
				: mContext.getLayoutInflater().inflate(R.layout.multigraph_photo_item, parent, false);
		Photo photo = mList.get(position);
		imageLoader.displayImage("file://" + photo.path, (ImageView) cell.findViewById(R.id.multigraph_photo), options);
		cell.findViewById(R.id.multigraph_photo_check).setVisibility(photo.selected ? View.VISIBLE : View.GONE);
		// The tag carries the photo so one shared listener knows which cell was tapped; it is
		// reset on every bind because cells are recycled.
		cell.setTag(photo);
		cell.setOnClickListener(this);
		return cell;
	}

	@Override
	public void onClick(View v) {
		Photo photo = (Photo) v.getTag();
		// The callback must be set before the first tap. Example: when the callback refuses a new
		// selection, the photo stays unselected and nothing redraws.
		if (callback.onPhotoSelect(photo, !photo.selected)) {
			photo.selected = !photo.selected;
			// Redraws every cell so the tick follows the new flag.
			notifyDataSetChanged();
		}
	}
}
