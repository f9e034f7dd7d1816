/*
 * Shows a picture given by URL, using a shared index (from RemoteImageService) that maps each URL
 * to a file name in a storage directory. setImageUrl asks checkDb first. If the index has a file,
 * loadImgFromSD decodes it on the one-thread pool. Otherwise loadImg shows the default image and
 * downloads on the three-thread pool, and saveBitmap writes a JPEG and records it in the index.
 * Results go back through the Handler, which binds to the looper of the thread that built the
 * view. The posted step drops a result whose URL no longer matches mUrl or whose list row is off
 * screen. Once a decode runs out of memory, checkDb reports success for every later URL, so no new
 * loads start.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * @ClassName: RemoteImageView
 * @Description:(自定义的图片控件)
 */
public class RemoteImageView extends ImageView
		implements IimageDoLoadListener {
	
	/**
	 * Created with the view, so posted runnables run on the thread that constructed it, normally
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Used only as the download pool size.
	 */
	private static int MAX_FAILURES = 3;

	private String mUrl;

	private int mPosition;

	private ListView mListView;

	private Integer mDefaultImage;

	/**
	 * Static, so every instance shares at most three concurrent downloads; extra tasks wait in the
	 * queue.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(MAX_FAILURES);
	/**
	 * One thread, so decodes from storage run one at a time in submission order.
	 */
	private static ExecutorService threadPool2 = Executors.newFixedThreadPool(1);

	private Context mContext;

	private IimageLoadOKListener imageLoadOKListener;

	public IimageDoLoadListener iimageDoLoadListener;
	public int inGroup = -1;
	public boolean isFillParent;

	public RemoteImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {

	}

	public void setLoadOkListener(IimageLoadOKListener imageLoadOKListener) {
		this.imageLoadOKListener = imageLoadOKListener;
	}

	/**
	 * Set only when a decode from storage throws OutOfMemoryError and never cleared, after which
	 * checkDb returns true without loading anything.
	 */
	private boolean iOutOfMemoryError = false;

	public void setImageUrl(String url) {

		// A false result means the URL is not indexed and must be downloaded; a true result means
		// loading from storage has already started.
		if (!this.checkDb(url))
		{
			try
			{
				loadImg(url);
			}
			catch (RejectedExecutionException e)
			{
				//Nothing! 
			}
		}
		// Stored after the load is queued; the posted callback compares the finished URL with this
		// field and drops the result if another URL was set meanwhile.
		mUrl = url;
	}
	
	/**
	 * Shows the default image and records the URL without loading it; the load starts later when
	 * onBegin is called.
	 */
	public void setImageUrlByHander(String url) {
		loadDefaultImage();
		mUrl = url;
	}

	private boolean checkDb(String url) {
		if (iOutOfMemoryError)
			return true;
		String imgurl = RemoteImageService.getInstance().getmImageDB().search(url);
		// An empty result means the URL is not in the index.
		if (imgurl.equals("")) {
			return false;
		}
		else {
			loadImgFromSD(imgurl);
			return true;
		}
	}

	/**
	 * Decodes synchronously on the calling thread; it returns null when the URL is not indexed,
	 * the file does not decode or memory runs out.
	 */
	public Bitmap getfromDb(String url) {
		Bitmap bm = null;
		String imgurl = RemoteImageService.getInstance().getmImageDB().search(url);
		if (imgurl.equals(""))
			return null;
		else {
			try {
				bm = BitmapFactory.decodeFile(Constants.SaveDir.getSDCARDVcloudImg().getPath() + "/" + imgurl);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				System.gc();
				Log.i("REMOTE_IMAGE_OutOfMemoryError", "iOutOfMemoryError");
			}

			return bm;
		}
	}

	public void setDefaultImage(Integer resid) {
		this.mDefaultImage = resid;
	}

	/**
	 * Does nothing until setDefaultImage has been called; in fill-parent mode the image becomes
	 * the background, otherwise it is decoded and set as content.
	 */
	private void loadDefaultImage()
	{
		if (mDefaultImage != null) {
			if (isFillParent) {
				super.setBackgroundResource(mDefaultImage);
			}else{
				InputStream is = this.getResources().openRawResource(mDefaultImage);// 获取资源图片来源路径

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;// 为false时解码出完整的Bitmap
				Bitmap btp = BitmapFactory.decodeStream(is, null, options);

				super.setImageBitmap(btp);
			}

		}
	}

	/**
	 * Position and list let the posted callback skip a row that scrolled out of view before its
	 * image arrived.
	 */
	public void setImageUrl(String url, int position, ListView litView) {
		mPosition = position;
		mListView = litView;
		setImageUrl(url);
	}

	private void loadImg(final String TaskUrl) {
			loadDefaultImage();
			if (imageLoadOKListener != null) {
				imageLoadOKListener.onBegin();
			}
			threadPool.submit(new Runnable() {
				public void run() {
					InputStream stream = null;
					// For example, a URL ending in "/a/pic.jpg" gives "pic.tmp".
					String filename = TaskUrl.substring(TaskUrl.lastIndexOf('/') + 1).replace(".jpg", ".tmp");
					Log.w(RemoteImageService.TAG, "begin load bitmap from url: " + TaskUrl);
					try {
						new MyURLStreamHandler();
						URL imageUrl = new URL(TaskUrl);
						try {
							HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
							con.setRequestProperty("Referer", "http://www.carsite.example/china");
							con.setDoInput(true);
							con.connect();

							stream = con.getInputStream();
							Bitmap bmp = BitmapFactory.decodeStream(stream);
							try {
								if (bmp != null) {
									saveBitmap(bmp, filename, TaskUrl);
									Log.d(RemoteImageService.TAG, "Image cached " + TaskUrl);
								} else {
									Log.w(RemoteImageService.TAG, "Failed to cache " + TaskUrl);
								}
							} catch (NullPointerException e) {
								Log.w(RemoteImageService.TAG, "Failed to cache " + TaskUrl);
							}

						} catch (IOException e) {
							Log.w(RemoteImageService.TAG, "Couldn't load bitmap from url: " + TaskUrl);
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
								}
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					// saveBitmap recycles the downloaded bitmap, so the callback decodes the saved
					// file again through the index instead of using bmp.
					handler.post(new Runnable() {
						public void run() {
							Bitmaptemp bmptemp = new Bitmaptemp();
							bmptemp.bitmap = getfromDb(TaskUrl);
							if (bmptemp == null) {
								Log.w(RemoteImageService.TAG, "Trying again to download " + TaskUrl);
								setImageUrl(TaskUrl);
							} else {
								// A newer setImageUrl call replaced the URL; onComplete is not
								// sent in this case.
								if (!TaskUrl.equals(mUrl)) {
									return;
								}
								// With visible rows 10 to 15, position 8 or 16 returns here and
								// keeps the default image.
								if (null != mListView
										&& (mPosition < mListView.getFirstVisiblePosition() || mPosition > mListView
												.getLastVisiblePosition())) {
									return;
								}
								if (bmptemp.bitmap != null) {
									setImageBitmap(bmptemp.bitmap);
									Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.my_alpha_action);
									// Overrides the duration from the animation resource.
									animation.setDuration(500);
									RemoteImageView.this.startAnimation(animation);
									animation.startNow();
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
	 * Writes the bitmap as a JPEG at quality 100 and adds url to filename in the index unless the
	 * file cannot be opened; the bitmap is recycled in every handled case, so callers must not use
	 * it afterwards.
	 */
	public void saveBitmap(Bitmap bitmap, String filename, String url) throws IOException {
		File file = new File(Constants.SaveDir.getSDCARDVcloudImg(), filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();

			}

			RemoteImageService.getInstance().getmImageDB().add(url, filename);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
	}

	/**
	 * openConnection delegates to the URL's own connection and setURL swallows any exception from
	 * the base class.
	 */
	public class MyURLStreamHandler extends URLStreamHandler {
		protected URLConnection openConnection(URL u) throws IOException
		{
			return u.openConnection();
		}

		public void setURL(URL u, String protocol, String host, int port, String file, String ref)
		{
			try
			{
				super.setURL(u, protocol, host, port, file, ref);
			}
			catch (Exception ex)
			{
				ex.toString();
			}
		}
	}

	/**
	 * In fill-parent mode the bitmap becomes the background; referencebmp keeps it so doCycle can
	 * recycle it.
	 */
	public void setImageBitmap( Bitmap bm)
	{
		if (isFillParent) {
			BitmapDrawable bd = new BitmapDrawable(bm);
			super.setBackgroundDrawable(bd);
		}else{
		super.setImageBitmap(bm);}
		 referencebmp=bm;
	}

	/**
	 * Recycles the last bitmap given to setImageBitmap and clears the content; referencebmp must
	 * not be drawn afterwards.
	 */
	public void doCycle()
	{		
		if(referencebmp!=null){
			try{
		        	referencebmp.recycle();
					Log.i("REMOTE_IMAGE_BBB_doCycle", "im be recycle");
				}catch(Exception e){
					
				}
		}
		super.setImageBitmap(null);
	}

	/**
	 * Counts recycles of bmRef; on the 41st it exceeds 40, System.gc runs and the count restarts
	 * at 0.
	 */
	int GC_TIME=0;
	/**
	 * The bitmap from the previous storage load of this view, recycled when the next one is shown.
	 */
	Bitmap bmRef = null;
	public Bitmap referencebmp;
	/**
	 * bm is a field of the task so the posted runnable can read what the worker thread decoded; on
	 * OutOfMemoryError it stays null and the image is cleared.
	 */
	private void loadImgFromSD(final String imgurl)
	{
		if (imageLoadOKListener != null) {
			imageLoadOKListener.onBegin();
		}

		threadPool2.submit(new Runnable() {
			Bitmap bm = null;
			public void run() {
				try
				{
					bm = BitmapFactory.decodeFile(Constants.SaveDir.getSDCARDVcloudImg().getPath() + "/" + imgurl);

				}
				catch (OutOfMemoryError e)
				{
					System.gc();
					System.gc();
					System.gc();
					iOutOfMemoryError = true;
					Log.i("REMOTE_IMAGE_OutOfMemoryError", "iOutOfMemoryError");
				}
				handler.post(new Runnable() {
					public void run() {

						setImageBitmap(bm);
						if (imageLoadOKListener != null) {
							imageLoadOKListener.onComplete();
						}

						// The previous bitmap is recycled only after the new one replaces it on
						// screen.
						if (bmRef != null)
						{
							bmRef.recycle();
							bmRef = null;
							GC_TIME++;
							if (GC_TIME > 40)
							{
								System.gc();
								GC_TIME = 0;
							}
							Log.i("REMOTE_IMAGE_AAA_doCycle", "im be recycle");
						}
						bmRef = bm;
					}
				});
			}
		});
	}
	/**
	 * Runs the deferred load for the URL stored by setImageUrlByHander, following the same path as
	 * setImageUrl.
	 */
	@Override
	public void onBegin() {
		if (!this.checkDb(mUrl))
		{
			try
			{
				loadImg(mUrl);
			}
			catch (RejectedExecutionException e)
			{
				//Nothing! 
			}
		}
	}

}
