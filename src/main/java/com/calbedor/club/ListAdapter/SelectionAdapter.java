/*
 * Binds list rows that each hold an array of five SelectionEntity records to one of two layouts in
 * the same row view. The big-image layout has one TitleImgBig and four TitleImgSmall cells, and
 * the small-image layout has five SmlImgModeItem cells; DataCache.mIsSmallMode picks the layout on
 * every bind. A row is inflated only when no recycled view is given: its widgets are cached in a
 * ViewHolder kept as the row tag, and every cell's remoteImageView is added to selectionLstView.
 * Touch listeners record the touched cell's slot (0–4) in onToouchTag. isLoadImgbyHander chooses
 * which of two image-loading calls is used.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.AFListViewSelection;
import com.calbedor.club.CommCtrls.SmlImgModeItem;
import com.calbedor.club.CommCtrls.TitleImgBig;
import com.calbedor.club.CommCtrls.TitleImgSmall;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.model.SelectionEntity;

import java.util.WeakHashMap;

/**
 * 圈子页
 */
public class SelectionAdapter extends ArrayListAdapter<SelectionEntity[]> {

	public SelectionAdapter(Activity context) {
		super(context);
	}

	public SelectionAdapter(Activity context, ListView lv) {
		super(context);

	}

	public int getSelectItem() {
		return selectItem;
	}

	/**
	 * Stores the value and calls notifyDataSetInvalidated so the attached list rebuilds its rows;
	 * getView itself does not read selectItem.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		notifyDataSetInvalidated();
	}

	public int selectIndex = -1;
	private int selectItem = -1;
	/**
	 * Slot index 0 to 4 of the cell last touched, written by every touch listener in getView; it
	 * holds no row position, so it does not say which row was touched.
	 */
	public int onToouchTag = 0;

	public int positionInFather = 0;

	WeakHashMap<String, Bitmap> imgRef = new WeakHashMap<String, Bitmap>();

	int screenType = 0;

	/**
	 * When true, pictures load through setImageUrl; when false, through
	 * remoteImageView.setImageUrlByHander. The big-image branch sets it to false after the first
	 * row it binds, so only that row uses setImageUrl unless the flag is set again. The
	 * small-image branch never changes it.
	 */
	public boolean isLoadImgbyHander = true;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("SelectionAdapter", "000000000000000000000");
		View row = convertView;
		ViewHolder viewHolder = null;
		// The row must hold five entries, read as item[0] to item[4] below.
		SelectionEntity item[] = mList.get(position);

		// Runs only for a newly inflated row, so the lookups, listener registration and touch
		// wiring happen once per row view and not on each rebind.
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(
					R.layout.selection_item_list, null);

			viewHolder = new ViewHolder();

			viewHolder.bigModLayout = (LinearLayout) row
					.findViewById(R.id.layout_big_img_mode);
			viewHolder.smlModLayout = (LinearLayout) row
					.findViewById(R.id.layout_small_img_mode);

			viewHolder.img1 = (TitleImgBig) row.findViewById(R.id.bg_img1);
			viewHolder.img2 = (TitleImgSmall) row.findViewById(R.id.bg_img2);
			viewHolder.img3 = (TitleImgSmall) row.findViewById(R.id.bg_img3);
			viewHolder.img4 = (TitleImgSmall) row.findViewById(R.id.bg_img4);
			viewHolder.img5 = (TitleImgSmall) row.findViewById(R.id.bg_img5);

			viewHolder.img1.setDefaultImage(R.drawable.galback);
			viewHolder.img2.setDefaultImage(R.drawable.galback);
			viewHolder.img3.setDefaultImage(R.drawable.galback);
			viewHolder.img4.setDefaultImage(R.drawable.galback);
			viewHolder.img5.setDefaultImage(R.drawable.galback);

			viewHolder.smlImg1 = (SmlImgModeItem) row
					.findViewById(R.id.bg_small_img1);
			viewHolder.smlImg2 = (SmlImgModeItem) row
					.findViewById(R.id.bg_small_img2);
			viewHolder.smlImg3 = (SmlImgModeItem) row
					.findViewById(R.id.bg_small_img3);
			viewHolder.smlImg4 = (SmlImgModeItem) row
					.findViewById(R.id.bg_small_img4);
			viewHolder.smlImg5 = (SmlImgModeItem) row
					.findViewById(R.id.bg_small_img5);

			viewHolder.smlImg1.setDefaultImage(R.drawable.galback);
			viewHolder.smlImg2.setDefaultImage(R.drawable.galback);
			viewHolder.smlImg3.setDefaultImage(R.drawable.galback);
			viewHolder.smlImg4.setDefaultImage(R.drawable.galback);
			viewHolder.smlImg5.setDefaultImage(R.drawable.galback);

			// Each inflated row appends its ten remoteImageViews, five here and five below, to
			// selectionLstView's lists. The field must therefore be set before the list builds its
			// first row, or this line throws outside the try block.
			selectionLstView.iimageDoLoadListenerList
					.add(viewHolder.img1.remoteImageView);
			selectionLstView.iimageDoLoadListenerList
					.add(viewHolder.img2.remoteImageView);
			selectionLstView.iimageDoLoadListenerList
					.add(viewHolder.img3.remoteImageView);
			selectionLstView.iimageDoLoadListenerList
					.add(viewHolder.img4.remoteImageView);
			selectionLstView.iimageDoLoadListenerList
					.add(viewHolder.img5.remoteImageView);

			selectionLstView.ismallImageDoLoadListenerList
					.add(viewHolder.smlImg1.remoteImageView);
			selectionLstView.ismallImageDoLoadListenerList
					.add(viewHolder.smlImg2.remoteImageView);
			selectionLstView.ismallImageDoLoadListenerList
					.add(viewHolder.smlImg3.remoteImageView);
			selectionLstView.ismallImageDoLoadListenerList
					.add(viewHolder.smlImg4.remoteImageView);
			selectionLstView.ismallImageDoLoadListenerList
					.add(viewHolder.smlImg5.remoteImageView);

			// The tags are slot indexes that the touch listeners read back with an Integer cast.
			viewHolder.img1.setTag(0);
			viewHolder.img2.setTag(1);
			viewHolder.img3.setTag(2);
			viewHolder.img4.setTag(3);
			viewHolder.img5.setTag(4);

			viewHolder.smlImg1.setTag(0);
			viewHolder.smlImg2.setTag(1);
			viewHolder.smlImg3.setTag(2);
			viewHolder.smlImg4.setTag(3);
			viewHolder.smlImg5.setTag(4);

			// Returning false leaves the touch unconsumed, so the list's own click and scroll
			// handling still receive the event.
			viewHolder.img1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					return false;
				}

			});

			viewHolder.img2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					return false;
				}

			});

			viewHolder.img3.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					return false;
				}

			});

			viewHolder.img4.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					return false;
				}

			});

			viewHolder.img5.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					return false;
				}

			});

			// A final copy is needed so the anonymous listeners below can reach this row's holder.
			final ViewHolder holderRef = viewHolder;

			viewHolder.smlImg1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {

					// The touched small cell's own background is left as is. Only the other four
					// cells in the same row are reset to white.
					onToouchTag = (Integer) v.getTag();

					holderRef.smlImg2.setBackgroundColor(Color.WHITE);

					holderRef.smlImg3.setBackgroundColor(Color.WHITE);

					holderRef.smlImg4.setBackgroundColor(Color.WHITE);

					holderRef.smlImg5.setBackgroundColor(Color.WHITE);

					return false;
				}

			});

			viewHolder.smlImg2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					holderRef.smlImg1.setBackgroundColor(Color.WHITE);

					holderRef.smlImg3.setBackgroundColor(Color.WHITE);

					holderRef.smlImg4.setBackgroundColor(Color.WHITE);

					holderRef.smlImg5.setBackgroundColor(Color.WHITE);
					return false;
				}

			});

			viewHolder.smlImg3.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					holderRef.smlImg1.setBackgroundColor(Color.WHITE);

					holderRef.smlImg2.setBackgroundColor(Color.WHITE);

					holderRef.smlImg4.setBackgroundColor(Color.WHITE);

					holderRef.smlImg5.setBackgroundColor(Color.WHITE);
					return false;
				}

			});

			viewHolder.smlImg4.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					holderRef.smlImg1.setBackgroundColor(Color.WHITE);

					holderRef.smlImg2.setBackgroundColor(Color.WHITE);

					holderRef.smlImg3.setBackgroundColor(Color.WHITE);

					holderRef.smlImg5.setBackgroundColor(Color.WHITE);
					return false;
				}

			});

			viewHolder.smlImg5.setOnTouchListener(new View.OnTouchListener() {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false;
				}

				public boolean onTouch(View v, MotionEvent e) {
					onToouchTag = (Integer) v.getTag();
					holderRef.smlImg1.setBackgroundColor(Color.WHITE);

					holderRef.smlImg2.setBackgroundColor(Color.WHITE);

					holderRef.smlImg3.setBackgroundColor(Color.WHITE);

					holderRef.smlImg4.setBackgroundColor(Color.WHITE);
					return false;
				}

			});

			// Storing the holder on the row lets a recycled row skip every findViewById above.
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		// Any exception in binding is caught and dropped, so the row is still returned half bound.
		// For example, with a three-entry array in small mode, slots 0 to 2 get titles, item[3]
		// then throws, slots 3 and 4 keep what the recycled row last showed, and no image URL is
		// set for any slot.
		try {

			// Both layouts exist in every row and only their visibility changes, so switching
			// DataCache.mIsSmallMode and redrawing also switches recycled rows.
			if (DataCache.mIsSmallMode) {

				viewHolder.bigModLayout.setVisibility(View.GONE);

				viewHolder.smlModLayout.setVisibility(View.VISIBLE);

				viewHolder.smlImg1.setTitle(item[0].getTitle());
				viewHolder.smlImg2.setTitle(item[1].getTitle());
				viewHolder.smlImg3.setTitle(item[2].getTitle());
				viewHolder.smlImg4.setTitle(item[3].getTitle());
				viewHolder.smlImg5.setTitle(item[4].getTitle());
				if (isLoadImgbyHander) {
					viewHolder.smlImg1.setImageUrl(item[0].getSmallPic());

					viewHolder.smlImg2.setImageUrl(item[1].getSmallPic());

					viewHolder.smlImg3.setImageUrl(item[2].getSmallPic());

					viewHolder.smlImg4.setImageUrl(item[3].getSmallPic());

					viewHolder.smlImg5.setImageUrl(item[4].getSmallPic());
				} else {
					viewHolder.smlImg1.remoteImageView
							.setImageUrlByHander(item[0].getSmallPic());
					viewHolder.smlImg2.remoteImageView
							.setImageUrlByHander(item[1].getSmallPic());
					viewHolder.smlImg3.remoteImageView
							.setImageUrlByHander(item[2].getSmallPic());
					viewHolder.smlImg4.remoteImageView
							.setImageUrlByHander(item[3].getSmallPic());
					viewHolder.smlImg5.remoteImageView
							.setImageUrlByHander(item[4].getSmallPic());
				}

			} else {

				viewHolder.bigModLayout.setVisibility(View.VISIBLE);

				viewHolder.smlModLayout.setVisibility(View.GONE);

				viewHolder.img1.setTitle(item[0].getTitle());
				viewHolder.img2.setTitle(item[1].getTitle());
				viewHolder.img3.setTitle(item[2].getTitle());
				viewHolder.img4.setTitle(item[3].getTitle());
				viewHolder.img5.setTitle(item[4].getTitle());
				if (isLoadImgbyHander) {
					// Only slot 0 in big mode uses the big picture; slots 1 to 4 use the small
					// picture.
					viewHolder.img1.setImageUrl(item[0].getBigPic());
					viewHolder.img2.setImageUrl(item[1].getSmallPic());
					viewHolder.img3.setImageUrl(item[2].getSmallPic());
					viewHolder.img4.setImageUrl(item[3].getSmallPic());
					viewHolder.img5.setImageUrl(item[4].getSmallPic());
					isLoadImgbyHander = false;
				} else {
					viewHolder.img1.remoteImageView
							.setImageUrlByHander(item[0].getBigPic());
					viewHolder.img2.remoteImageView
							.setImageUrlByHander(item[1].getSmallPic());
					viewHolder.img3.remoteImageView
							.setImageUrlByHander(item[2].getSmallPic());
					viewHolder.img4.remoteImageView
							.setImageUrlByHander(item[3].getSmallPic());
					viewHolder.img5.remoteImageView
							.setImageUrlByHander(item[4].getSmallPic());
				}

			}

		} catch (Exception ex) {
			String erro = ex.toString();
			erro += "";

		}

		Log.i("SelectionAdapter", "1111111111111111111111");
		return row;
	}

	/**
	 * Must be assigned before the first getView call that inflates a row, because that path
	 * dereferences it.
	 */
	public AFListViewSelection selectionLstView;

	/**
	 * Holds one inflated row's widget references, so rebinding needs no lookups.
	 */
	static class ViewHolder {

		FrameLayout f1;

		// 母圈名称
		TextView name;

		TitleImgBig img1;

		TitleImgSmall img2;

		TitleImgSmall img3;

		TitleImgSmall img4;

		TitleImgSmall img5;

		SmlImgModeItem smlImg1;
		SmlImgModeItem smlImg2;
		SmlImgModeItem smlImg3;
		SmlImgModeItem smlImg4;
		SmlImgModeItem smlImg5;

		LinearLayout smlModLayout;

		LinearLayout bigModLayout;

	}

	public int imgCacheIndex;

	public String key;

	int count = 0;

	int num = 0;
}
