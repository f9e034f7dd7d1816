/*
 * Checks the full-screen photo viewer opened from a topic. photos builds the intent with one
 * tapped URL, the topic id and FROM_DETAIL as the source. The tests check that the pager expands
 * to all the topic's pictures, starting at the tapped one; that a URL the topic lacks is shown on
 * a single page; and that saving works only while external storage is mounted. ForumData.pic
 * builds a topic's picture URL from its index.
 */
package com.calbedor.club.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.PathProvider;
import com.calbedor.club.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhotoDetailForInternetActivityTest extends AppTest {

	private static Intent photos(ForumData.Topic t, String imageUrl) {
		return new Intent().putExtra(PhotoDetailForInternetActivity.EXTRA_IMAGE_URLS, new ArrayList<String>(Arrays.asList(imageUrl)))
				.putExtra(PhotoDetailForInternetActivity.EXTRA_TOPIC_ID, t.id)
				.putExtra(PhotoDetailForInternetActivity.EXTRA_FROM, PhotoDetailForInternetActivity.FROM_DETAIL);
	}

	@Test
	public void pagesThroughTheTopicsPhotosFromTheOneTapped() {
		// The topic needs at least three pictures and none in its replies, so t.pics is the whole
		// page count the pager is expected to have.
		ForumData.Topic t = server.data.topics(x -> x.pics >= 3 && x.replies.stream().noneMatch(r -> r.pic), false).get(0);
		// Picture index 1 is tapped, so the pager opens at item 1 and the one-based indicator
		// reads "2/" followed by the count.
		PhotoDetailForInternetActivity a = start(PhotoDetailForInternetActivity.class, photos(t, ForumData.pic(t, 1, false)));
		TextView indicator = (TextView) a.findViewById(R.id.indicator);
		waitFor(() -> ("2/" + t.pics).equals(indicator.getText().toString()));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(t.pics, pager.getAdapter().getCount());
		// Moving to item 2 updates both the indicator, to "3/" and the count, and currentIndex,
		// which must now point at picture 2's URL.
		pager.setCurrentItem(2);
		assertEquals("3/" + t.pics, indicator.getText().toString());
		assertEquals(ForumData.pic(t, 2, false), a.imageUrls.get(a.currentIndex));
	}

	@Test
	public void aPhotoTheTopicDoesNotHaveIsShownAlone() {
		ForumData.Topic t = server.data.topics(x -> x.pics >= 3, false).get(0);
		// A URL not among the topic's pictures gives a pager with a single page holding only that
		// URL.
		PhotoDetailForInternetActivity a = start(PhotoDetailForInternetActivity.class, photos(t, "http://img.forum.example/other.jpg"));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("http://img.forum.example/other.jpg", a.imageUrls.get(0));
	}

	@Test
	public void savesTheShownPhotoToTheCardOnlyWhenACardIsThere() {
		ForumData.Topic t = server.data.topics(x -> x.pics >= 3, false).get(0);
		String url = ForumData.pic(t, 0, false);
		PhotoDetailForInternetActivity a = start(PhotoDetailForInternetActivity.class, photos(t, url));
		// Saving is tried only once the image loader's disk cache holds the URL.
		waitFor(() -> DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null);
		// With external storage removed, the save button answers with the no-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.save).performClick();
		assertEquals("您的手机没有SDCard，请检查后再保存。", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A provider is registered for the "media" authority so the save's insert has a resolver
		// to answer. Its insert echoes the given URI, and query returns null.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			// The media store of a device as this app (target SDK 17) sees it: it takes a file's path.
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return u; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		a.findViewById(R.id.save).performClick();
		// The file is named after the URL's last path segment under
		// PathProvider.StorageDir.getPath(), and the toast must show that full path.
		File saved = new File(PathProvider.StorageDir.getPath(), url.substring(url.lastIndexOf('/') + 1));
		assertEquals("图片成功保存于:" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
	}
}
