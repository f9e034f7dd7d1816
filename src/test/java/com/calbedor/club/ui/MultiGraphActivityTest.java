/*
 * Tests the multi-photo picker against a fake MediaStore. Media answers every query with one
 * shared cursor, registered under MediaStore.AUTHORITY. picker fills that cursor with camera
 * photos and one screenshot, starts with an earlier chosen path, and opens the first album. The
 * tests check album labels and counts, that photos are returned in tap order, the limit of eight,
 * and that cancelling hands back the earlier path.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MultiGraphActivityTest extends AppTest {

	/** The device's MediaStore images: path and folder, newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that the test can fill it before the provider is created. It stays null until
		 * picker sets it.
		 */
		static MatrixCursor images;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri, projection, selection and sort order are ignored, so the rows reach the
			// activity in the order they were added.
			return images;
		}

		@Override
		public String getType(Uri uri) {
			// The writing and type methods are no-ops; the picker only reads.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Adds camera photos IMG_0 to IMG_(camera-1) in "Camera" and then one screenshot. Album
	 * position 0 is the camera album, so grid index i is IMG_i.
	 */
	private static MultiGraphActivity picker(int camera) {
		Media.images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
		for (int i = 0; i < camera; i++)
			Media.images.addRow(new Object[] { "/sdcard/DCIM/Camera/IMG_" + i + ".jpg", "Camera" });
		Media.images.addRow(new Object[] { "/sdcard/Pictures/Screenshots/shot.png", "Screenshots" });
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// This earlier path is what a cancelled picker must hand back.
		MultiGraphActivity a = start(MultiGraphActivity.class, new Intent().putExtra(MultiGraphActivity.EXTRA_SELECTED_PATH, "/sdcard/old.jpg"));
		shadowOf((ListView) a.findViewById(R.id.multigraph_lv_p1)).performItemClick(0);
		return a;
	}

	private static void tap(MultiGraphActivity a, int photo) {
		GridView grid = (GridView) a.findViewById(R.id.multigraph_gv_p2);
		// Building the cell at photo's position with no view to reuse and then clicking it toggles
		// that photo.
		View cell = grid.getAdapter().getView(photo, null, grid);
		cell.performClick();
	}

	@Test
	public void albumsAreListedAndSelectedPhotosHandedBack() {
		MultiGraphActivity a = picker(2);
		// With 2 camera photos and 1 screenshot, the albums read "Camera (2)" and "Screenshots
		// (1)". The open camera album's name also appears alone.
		assertTrue(texts(a).containsAll(Arrays.asList("Camera", "Camera (2)", "Screenshots (1)")));
		tap(a, 1);
		tap(a, 0);
		// The button shows the count of selected photos out of the limit of 8 on a second line.
		assertEquals("完成\n(2/8)", ((Button) a.findViewById(R.id.ok_button)).getText().toString());
		a.findViewById(R.id.ok_button).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Photos come back in tap order: IMG_1 before IMG_0.
		assertEquals(Arrays.asList("/sdcard/DCIM/Camera/IMG_1.jpg", "/sdcard/DCIM/Camera/IMG_0.jpg"),
				shadowOf(a).getResultIntent().getStringArrayListExtra(MultiGraphActivity.EXTRA_SELECTED_PATHS));
	}

	@Test
	public void ninthPhotoIsRefusedAndBackKeepsTheEarlierChoice() {
		MultiGraphActivity a = picker(9);
		// The ninth tap is refused with a toast and the selection stays at 8.
		for (int i = 0; i < 9; i++)
			tap(a, i);
		assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(8, a.getSelectedPaths().size());

		// After two back presses from the grid the activity is finishing, with RESULT_CANCELED and
		// only the earlier path.
		a.findViewById(R.id.title_back).performClick();
		a.findViewById(R.id.title_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("/sdcard/old.jpg", shadowOf(a).getResultIntent().getStringExtra(MultiGraphActivity.EXTRA_SELECTED_PATH));
	}
}
