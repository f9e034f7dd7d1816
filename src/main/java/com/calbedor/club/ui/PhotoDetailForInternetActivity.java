/*
 * Shows a topic's photos in a full-screen pager. onCreate reads the URL list, topic id, start
 * index and source type from the intent, then LoadImageListTask asks the ApiClient for the topic's
 * photo page using the topic id and the first URL. A usable result replaces the URL list and moves
 * the pager to the returned index with an "n/total" indicator. If the index is negative or the
 * total is zero, the intent's URLs are shown instead. The page listener keeps currentIndex in
 * step; save copies the current image from the image loader's disk cache to the storage directory
 * and adds it to MediaStore.
 */
package com.calbedor.club.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.HackyViewPager;
import com.calbedor.club.R;
import com.calbedor.club.PathProvider;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.fragment.PhotoFragment;
import com.calbedor.club.model.PhotoInfo;
import com.calbedor.club.util.FileUtil;
import com.calbedor.club.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoDetailForInternetActivity extends FragmentActivity implements View.OnClickListener {

    private HackyViewPager viewPager;
    
    ImagePagerAdapter pagerAdapter;
    
    /**
     * This list is shared by the pager and the save handler, which indexes it with currentIndex;
     * extractImageUrls refills it in place.
     */
    ArrayList<String> imageUrls = null;
    
    TextView indicatorView;
    
    private ImageButton backButton;
    private ImageButton saveButton;
    
    public static final String EXTRA_IMAGE_URLS = "imageUrl";
	
	public static final String EXTRA_TOPIC_ID = "topicId";
	
	public static final String EXTRA_START_INDEX = "start";
	
	public static final String EXTRA_FROM = "from";
	
	public static final int FROM_LIST = 1;
	
	public static final int FROM_DETAIL = 2;
	
	private Context context;
	
	/**
	 * These defaults hold when the extras cannot be read, because any exception while reading them
	 * is caught.
	 */
	private int topicId = -1;
	private int startIndex = 0;
	private int fromType = -1;
	
	/**
	 * totalCount is set only from a server page. currentIndex follows the selected page and picks
	 * the image to save.
	 */
	int totalCount;
	int currentIndex;
	
	private ApiClient dataManager;
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.photo_detail_for_internet);
		context = this;
		dataManager = SystemFramework.getInstance().getApiClient();
		
		try {
			// If there are no extras, the resulting exception is caught and imageUrls stays null,
			// so no load is started below.
			Bundle extras = getIntent().getExtras();
			imageUrls = extras.getStringArrayList(EXTRA_IMAGE_URLS);
			startIndex = extras.getInt(EXTRA_START_INDEX, -1);
			fromType = extras.getInt(EXTRA_FROM, -1);
			topicId = extras.getInt(EXTRA_TOPIC_ID, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		viewPager = (HackyViewPager) findViewById(R.id.pager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		indicatorView = (TextView) findViewById(R.id.indicator);
		backButton = (ImageButton) findViewById(R.id.back);
		saveButton = (ImageButton) findViewById(R.id.save);
		
		indicatorView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		if (null != imageUrls) {
			Logger.debug(PhotoDetailForInternetActivity.class, imageUrls.get(0));
			LoadImageListTask mTask = new LoadImageListTask();
			// The task gets the topic id as a string (-1 becomes "-1") and the first URL.
			mTask.execute(topicId+"", imageUrls.get(0));
		}
		
	}
	
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// In detail mode the indicator is one-based, e.g. index 2 shows 3.
			if (fromType == FROM_DETAIL) {
				String text = String.format("%1$d/%2$d", arg0 + 1, totalCount);
				indicatorView.setText(text);
				currentIndex = arg0;
			} else {
				// Other source types still track currentIndex but leave the indicator text as
				// onPostExecute set it.
				currentIndex = arg0;
			}
			
		}
			@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
		// Both the back button and the indicator close the screen.
		case R.id.indicator:
			this.finish();
			break;
			
		case R.id.save:
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(
						context,
						"您的手机没有SDCard，请检查后再保存。", Toast.LENGTH_LONG)
						.show();
			} else {
				String[] sds = SystemHelper.getSDCardStorageFreeSize();
				// The third element of the free-size array is parsed as an int. Below 1, a toast
				// shows the first two elements joined together.
				int blockSize = Integer.parseInt(sds[2]);
				if (blockSize < 1) {
					Toast.makeText(
							context,
							"SD卡空间不足，剩余空间:"
									+ sds[0] + sds[1], Toast.LENGTH_LONG).show();
				} else {
					// The file name is the text after the last '/', so ".../photos/b.jpg" gives
					// "b.jpg". A URL with no '/' is used whole, since lastIndexOf returns -1 and
					// -1 + 1 = 0.
					String fileName = imageUrls.get(currentIndex).substring(imageUrls.get(currentIndex).lastIndexOf('/') + 1);
					// Only an image already in the image loader's disk cache is saved. If it is
					// not cached, nothing is copied and no toast appears.
					File cachePhoto = DiskCacheUtils.findInCache(imageUrls.get(currentIndex), ImageLoader.getInstance().getDiskCache());
					String savePath = PathProvider.StorageDir.getPath()
							+ "/" + fileName;
					if (cachePhoto != null) {
						saveImageToGallery(cachePhoto, savePath);
						Toast.makeText(this, "图片成功保存于:"+savePath,
								3000).show();
					}
				}
			}
			break;
		}
		
	}
	
	private void saveImageToGallery(File photoFile, String filePath) {
		// The file is copied first, then a MediaStore row is inserted whose _data points at the
		// copy.
		FileUtil.copyFile(photoFile, filePath, true);
		
		ContentResolver mContentResolver = getContentResolver();
		Uri tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// An initial capacity of 7 matches the seven values put below.
		ContentValues values = new ContentValues(7);
		values.put("title", "示例相册");
		values.put("_display_name", "示例相册");
		values.put("datetaken", "");
		values.put("mime_type", "image/png");
		values.put("orientation", "");
		values.put("_data", filePath);
		values.put("_size", "");
		mContentResolver.insert(tableUri, values);
	}
	
	private ArrayList<String> extractImageUrls(ArrayList<PhotoInfo> list) {
		// Builds a new list of each item's image URL for the adapter and also copies it into the
		// activity's imageUrls. This keeps the pager and the save handler indexing the same order.
		ArrayList<String> photoUrls = new ArrayList<String>();
		for( PhotoInfo temp : list  ) {
			photoUrls.add(temp.getImageUrl());
		}
		imageUrls.clear();
		imageUrls.addAll(photoUrls);
		return photoUrls;
	}
			
	class ImagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * This field shadows the activity's imageUrls; inside the adapter it refers to the list
		 * passed to the constructor.
		 */
		public ArrayList<String> imageUrls;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			return getPhotoFragment(position);
		}
		
		public PhotoFragment getPhotoFragment(int i) {
			// Each position gets a new PhotoFragment built from that position's URL.
			return PhotoFragment.newInstance(imageUrls.get(i));
		}
	}
	
	public class LoadImageListTask extends AsyncTask<String, Integer, PageResult<PhotoInfo>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected PageResult<PhotoInfo> doInBackground(String... params) {
			PageResult<PhotoInfo> pageResult = null;
			try {
				// If an ApiException occurs, null is returned and onPostExecute shows the failure
				// toast.
				pageResult = dataManager.getTopicPhotos(params[0], params[1]);
			} catch (ApiException e) {
				e.printStackTrace();
			} 
			return pageResult;
		}

		@Override
		protected void onPostExecute(PageResult<PhotoInfo> result) {
			if (null != result) {
				// A negative index or a zero total falls back to the URLs from the intent.
				if (result.index < 0 || result.totalCount == 0) {
					pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(1);
					String text = String.format("%1$d/%2$d", 1, 1);
					
				} else {
					// The server's order replaces the URLs. For example, index 4 with totalCount
					// 12 selects page 4 and shows "5/12".
					pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), extractImageUrls(result.items));
					totalCount = result.totalCount;
					startIndex = result.index;
					
					// currentIndex is set here so it matches the start page before any swipe.
					currentIndex = startIndex;
					
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(startIndex);
					String text = String.format("%1$d/%2$d", startIndex + 1, totalCount);
					indicatorView.setText(text);
					
				}
			} else {
				// A null result means the API call failed.
				Toast.makeText(context, "获取失败", 300).show();
			}
		
		}
	}
}
