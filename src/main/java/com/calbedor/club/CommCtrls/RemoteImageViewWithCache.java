/*
 * Shows a picture given by URL, with an in-memory ImageCache checked before the on-disk index and
 * a check that skips a URL already shown. setImageUrl tries the memory cache, then checkDb, which
 * decodes the stored file synchronously on the calling thread. Failing both, it downloads on a
 * shared three-thread pool. After a download, a runnable posted to the Handler records the URL in
 * the index and then goes through getfromDb, which also fills the memory cache. It shows the
 * bitmap with a fade only if the URL is still the latest request and the row is visible. mUrlTemp
 * holds the latest requested URL and mUrl the URL actually displayed; isLoaded lets
 * setImageUrlByHander defer the download to onBegin.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.club.Constants;
import com.calbedor.club.Interface.IimageDoLoadListener;
import com.calbedor.club.Interface.IimageLoadOKListener;
import com.calbedor.club.R;
import com.calbedor.club.Service.RemoteImageService;
import com.calbedor.club.utility.ImageCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 带缓存的自定义的图片控件
 */
public class RemoteImageViewWithCache extends ImageView	implements IimageDoLoadListener {
	
	private Handler handler = new Handler();

	private static int MAX_FAILURES = 3;

	private String mUrlTemp;

	private int mPosition;

	private ListView mListView;

	private Integer mDefaultImage;

	private static ExecutorService threadPool = Executors.newFixedThreadPool(MAX_FAILURES);
	private static ExecutorService threadPool2 = Executors.newFixedThreadPool(1);

	private Context mContext;

	private IimageLoadOKListener imageLoadOKListener;

	/**
	 * Starts true; setImageUrlByHander sets it false when the file is not on disk, and onBegin
	 * loads only while it is false.
	 */
	private boolean isLoaded = true;
	
	public IimageDoLoadListener imageDoLoadListener;
	public int inGroup = -1;
	public boolean isFillParent;

	public RemoteImageViewWithCache(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public RemoteImageViewWithCache(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public RemoteImageViewWithCache(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
	}

	public void setLoadOkListener(IimageLoadOKListener imageLoadOKListener) {
		this.imageLoadOKListener = imageLoadOKListener;
	}

	private boolean iOutOfMemoryError = false;

	/**
	 * Starts empty so the first non-empty URL never matches and is always loaded.
	 */
	private String mUrl = "";
	
	public void setImageUrl(String url) {
		mUrlTemp = url;
		// An empty URL shows the default and clears mUrl, so setting the previous URL again
		// reloads it.
		if (url.equals(""))
		{
			loadDefaultImage();
			mUrl = "";
		}
		else if (!url.equals(mUrl))
		{
			ImageCache imageCache = RemoteImageService.getInstance().getmImageCache();
			if (imageCache.isCached(url)) {
				setImageBitmap(imageCache.get(url));
				mUrl = url;
			}
			else if (!this.checkDb(url)) {
				try {
					loadDefaultImage();
					loadImg(url);
				} catch (RejectedExecutionException e) {
					// Nothing!
				}
			}
		}
	}
	
	/**
	 * If the file is on disk, checkDb has already shown it; otherwise the default is shown and the
	 * download waits for onBegin. mUrl is set in both cases, so a later setImageUrl with this URL
	 * does nothing.
	 */
	public void setImageUrlByHander(String url) 
	{
		mUrlTemp = url;
		if (checkDb(url))
		{
			isLoaded = true;
		}
		else
		{
			isLoaded = false;
			loadDefaultImage();
		}
		mUrl = url;
	}

	private boolean checkDb(String url) {
		if (iOutOfMemoryError)
			return true;
		String imgurl = RemoteImageService.getInstance().getmImageDB()
				.search(url);
		if (imgurl.equals("")) {

			return false;
		} else {
			// False when the stored file does not decode, so the caller downloads again.
			return loadImgFromSD(imgurl, url);
		}
	}

	public Bitmap getfromDb(String url)
	{
		Bitmap bm = null;

		String imgurl = RemoteImageService.getInstance().getmImageDB()
				.search(url);
		// Returns null when the URL is not indexed or the storage directory is unavailable; a
		// decoded bitmap is also put in the memory cache.
		if (imgurl == null || imgurl.equals(""))
			return null;

		try {
			if (Constants.SaveDir.getSDCARDVcloudImg() != null)
			{
			bm = BitmapFactory.decodeFile(Constants.SaveDir
					.getSDCARDVcloudImg().getPath() + "/" + imgurl);
			}
			if (bm != null)
			RemoteImageService.getInstance().getmImageCache().put(url, bm);
		} catch (OutOfMemoryError e) {
			System.gc();
			System.gc();
			System.gc();
			
			Log.i("REMOTE_IMAGE_OutOfMemoryError", "iOutOfMemoryError");
		}

		return bm;
	}

	public void setDefaultImage(Integer resid) {
		this.mDefaultImage = resid;
	}

	private void loadDefaultImage() {
		if (mDefaultImage != null) {
			if (isFillParent) {
				super.setBackgroundResource(mDefaultImage);
			} else {
				InputStream is = this.getResources().openRawResource(
						mDefaultImage);// 获取资源图片来源路径

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;// 为false时解码出完整的Bitmap
				Bitmap btp = BitmapFactory.decodeStream(is, null, options);

				super.setImageBitmap(btp);
			}
		}
	}

	public void setImageUrl(String url, int position, ListView litView) {
		mPosition = position;
		mListView = litView;
		setImageUrl(url);
	}

	private void loadImg(final String TaskUrl) {

		if (imageLoadOKListener != null) {
			imageLoadOKListener.onBegin();
		}

		threadPool.submit(new Runnable() {
			public void run() {
				InputStream stream = null;
				
				// For example, a URL ending in "/a/pic.jpg" gives "pic.tmp".
				final String filename = TaskUrl.substring(
						TaskUrl.lastIndexOf('/') + 1).replace(".jpg", ".tmp");
				try {
					URL imageUrl = new URL(TaskUrl);
					HttpURLConnection con = (HttpURLConnection) imageUrl
							.openConnection();
					con.setRequestProperty("Referer",
							"http://www.carsite.example/china");
					con.setDoInput(true);
					con.connect();
					stream = con.getInputStream();
					Bitmap bmp = BitmapFactory.decodeStream(stream);
					try {
						if (bmp != null) {
							saveBitmap(bmp, filename, TaskUrl);
						}
					} catch (NullPointerException e) {
						Log.w(RemoteImageService.TAG, "Failed to cache "
								+ TaskUrl);
					}

				} catch (IOException e) {
					Log.w(RemoteImageService.TAG,
							"Couldn't load bitmap from url: " + TaskUrl);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				}
					// Posted whether or not the download succeeded.
					handler.post(new Runnable() {
						public void run() {
							String filename = TaskUrl.substring(
									TaskUrl.lastIndexOf('/') + 1).replace(
									".jpg", ".tmp");
							// Recorded even if nothing was written; when the file does not decode,
							// getfromDb returns null and the default image stays.
							RemoteImageService.getInstance().getmImageDB()
									.add(TaskUrl, filename);
							// Another URL was requested meanwhile; onComplete is not sent in this
							// case.
							if (!TaskUrl.equals(mUrlTemp)) {
								return;
							}
							Bitmap bitmap = getfromDb(TaskUrl);
							if (null != bitmap) {
								// With visible rows 10 to 15, position 8 returns here without
								// showing the image.
								if (null != mListView
										&& (mPosition < mListView
												.getFirstVisiblePosition() || mPosition > mListView
												.getLastVisiblePosition())) {
									return;
								}
								if (bitmap != null) {
									setImageBitmap(bitmap);
									mUrl = TaskUrl;
									Animation animation = AnimationUtils
											.loadAnimation(mContext,
													R.anim.my_alpha_action);
									animation.setDuration(300);
									RemoteImageViewWithCache.this
											.startAnimation(animation);
									animation.startNow();
									// Marks the view as loaded so a later onBegin only signals the
									// listener.
									isLoaded = true;
								} else {
									loadDefaultImage();
								}

							}
							if (imageLoadOKListener != null) {
								imageLoadOKListener.onComplete();
							}
						}
					});
			}
		});
	}

	/**
	 * Writes a JPEG at quality 100 but leaves the index alone; the bitmap is recycled afterwards,
	 * so callers must not use it.
	 */
	public void saveBitmap(Bitmap bitmap, String filename, String url)
			throws IOException {
		File file = new File(Constants.SaveDir.getSDCARDVcloudImg(), filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
	}

	public void setImageBitmap(Bitmap bm) {
		if (isFillParent) {
			BitmapDrawable bd = new BitmapDrawable(bm);
			super.setBackgroundDrawable(bd);
		} else {
			super.setImageBitmap(bm);
		}
		
		referencebmp = bm;
	}

	/**
	 * A bitmap that the memory cache holds for mUrl is not recycled, because later cache hits hand
	 * the same object to views; other bitmaps are recycled before the content is cleared.
	 */
	public void doCycle() {
		
		if (referencebmp != null
				&& !(RemoteImageService.getInstance().getmImageCache().isCached(mUrl)
						&& RemoteImageService.getInstance().getmImageCache().get(mUrl) == referencebmp)) {
			try {
					referencebmp.recycle();
					Log.i("REMOTE_IMAGE_BBB_doCycle", "im be recycle");
			} catch (Exception e) {
			}
		}
		super.setImageBitmap(null);
	}

	public Bitmap referencebmp;

	/**
	 * Runs on the calling thread; an undecodable file also removes the URL from the memory cache
	 * and returns false. Any Exception returns true with nothing shown, while an OutOfMemoryError
	 * is not caught here.
	 */
	private boolean loadImgFromSD(final String imgurl, final String url) {
		if (imageLoadOKListener != null) {
			imageLoadOKListener.onBegin();
		}
		try {
			Bitmap bm = BitmapFactory
					.decodeFile(Constants.SaveDir.getSDCARDVcloudImg().getPath()
							+ "/" + imgurl);
			if (bm == null) {
				RemoteImageService.getInstance().getmImageCache().remove(url);
				return false;
			}
			else {
				setImageBitmap(bm);
				mUrl = url;
				RemoteImageService.getInstance().getmImageCache().put(url, bm);
				return true;
			}
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * When the image is still pending, the index is checked again before downloading; when it is
	 * already shown, the listener only gets onBegin and onComplete.
	 */
	@Override
	public void onBegin() {
		try {
			if (!isLoaded)
			{
				if (checkDb(mUrl)) {
					if (imageLoadOKListener != null) {
						imageLoadOKListener.onBegin();
						imageLoadOKListener.onComplete();
					}
				} else {
					loadImg(mUrl);
				}
			}
			else
			{
				if (imageLoadOKListener != null) {
					imageLoadOKListener.onBegin();
					imageLoadOKListener.onComplete();
				}
			}
		} catch (RejectedExecutionException e) {
			// Nothing!
		}
	}
}
