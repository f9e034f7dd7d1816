/*
 * Fills an emoticon grid from a fixed table of 20 entries, each pairing a bracketed text code with
 * a drawable. Count, items and images come only from that table, and every cell shows the image
 * without its code.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbedor.club.R;
import com.calbedor.club.model.FaceEntity;

public class FaceGridViewAdapter extends ArrayListAdapter<FaceEntity> {

	/**
	 * Array order decides grid position, and getItem(position) returns the matching entry with its
	 * text code. Positions 12 and 14 hold f15 and f13, so drawable numbers do not follow position.
	 */
	public FaceEntity[] faces = { new FaceEntity("[酷]", R.drawable.f1), new FaceEntity("[难过]", R.drawable.f2),
			new FaceEntity("[折磨]", R.drawable.f3), new FaceEntity("[发怒]", R.drawable.f4),
			new FaceEntity("[左哼哼]", R.drawable.f5), new FaceEntity("[右哼哼]", R.drawable.f6),
			new FaceEntity("[强]", R.drawable.f7), new FaceEntity("[握手]", R.drawable.f8),
			new FaceEntity("[胜利]", R.drawable.f9), new FaceEntity("[微笑]", R.drawable.f10),
			new FaceEntity("[拥抱]", R.drawable.f11), new FaceEntity("[可爱]", R.drawable.f12),
			new FaceEntity("[憨笑]", R.drawable.f15), new FaceEntity("[偷笑]", R.drawable.f14),
			new FaceEntity("[呲牙]", R.drawable.f13), new FaceEntity("[害羞]", R.drawable.f16),
			new FaceEntity("[调皮]", R.drawable.f17), new FaceEntity("[惊讶]", R.drawable.f18),
			new FaceEntity("[擦汗]", R.drawable.f19), new FaceEntity("[示爱]", R.drawable.f20), };

	public FaceGridViewAdapter(Activity context) {
		super(context);

	}

	@Override
	public int getCount() {
		// Ignores the inherited mList, so setting data on this adapter does not change the grid.
		return faces.length;
	}

	@Override
	public Object getItem(int position) {
		return faces[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ImageView img;
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.face_item_view, null);
			img = (ImageView) row.findViewById(R.id.imageView);
			// The ImageView itself serves as the tag, so no holder class is needed.
			row.setTag(img);
		} else {
			img = (ImageView) row.getTag();
		}
		img.setImageResource(faces[position].resId);
		return row;
	}

}
