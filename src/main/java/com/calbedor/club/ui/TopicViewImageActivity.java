/*
 * Displays one image, named by the "imageUrl" extra, and can save it to external storage and
 * register it with the media store. onCreate picks a landscape or portrait layout, and
 * FillStaticUIData binds the back and save buttons. FillUI either reuses the static bmp or
 * downloads through RemoteImageView; the completion callback stores the result in bmp and lays a
 * ViewScroll over it. finish recycles and clears bmp. Saving goes through saveBitmap, which writes
 * the file with saveBitmap2 and then inserts a MediaStore row.
 */
package com.calbedor.club.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.RemoteImageView;
import com.calbedor.club.CommCtrls.ViewScroll;
import com.calbedor.club.Constants;
import com.calbedor.club.Interface.IimageLoadOKListener;
import com.calbedor.club.R;
import com.calbedor.club.data.MgrException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TopicViewImageActivity extends BaseActivity implements
		View.OnClickListener {
	private String imageUrl;
	private ProgressBar loadBar;
	private RemoteImageView topicImage;
	private RelativeLayout rootLayout;
	private Button btIvBack, btIvSave;
	/**
	 * Shared by every instance; finish is where it is recycled and set back to null.
	 */
	private static Bitmap bmp;// 静态变量，防止横竖屏切换的时候再次下载
	private ViewScroll detail;
	private LinearLayout.LayoutParams parm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		imageUrl = intent.getStringExtra("imageUrl");
		Configuration config = getResources().getConfiguration();

		// In any other orientation no layout is set here.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.webview_image2);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.webview_image);
		}
	}

	@Override
	public void FillStaticUIData() {
		loadBar = (ProgressBar) findViewById(R.id.webview_pb);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		btIvBack = (Button) findViewById(R.id.btIvBack);
		btIvSave = (Button) findViewById(R.id.btIvSave);
		topicImage = (RemoteImageView) findViewById(R.id.topicImage);
		btIvBack.setOnClickListener(this);
		btIvSave.setOnClickListener(this);

	}

	@Override
	public void LoadData() throws MgrException {

	}

	@Override
	public void FillUI() {
		// A bitmap kept from an earlier instance is shown at once, with no download and no
		// progress bar.
		if (bmp != null) {
			topicImage.setImageBitmap(bmp);
			detail = new ViewScroll(this, bmp, topicImage);
			parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			rootLayout.addView(detail, parm);
		} else {
			// 显示等待图片
			topicImage.setLoadOkListener(new IimageLoadOKListener() {
				@Override
				public void onComplete() {
					// 显示真实图片
					loadBar.setVisibility(View.GONE);
					// finish sets topicImage to null, so a completion arriving after that shows
					// the failure toast instead of touching the view.
					if (topicImage == null) {
						Toast.makeText(TopicViewImageActivity.this,
								"联网失败，或图片已删除，请稍后重试！", 5000).show();
					} else {
						// Storing the loaded bitmap in the static field is what lets a recreated
						// instance skip the download.
						bmp = topicImage.referencebmp;
						if (bmp != null) {
							detail = new ViewScroll(TopicViewImageActivity.this, bmp,
									topicImage);
							parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT);
							rootLayout.addView(detail, parm);
						} else {
							Toast.makeText(TopicViewImageActivity.this,
									"联网失败，或图片已删除，请稍后重试！", 5000).show();
						}
					}
				}

				@Override
				public void onBegin() {
					loadBar.setVisibility(View.VISIBLE);
				}
			});
			topicImage.setImageUrl(imageUrl);
		}
	}

	@Override
	public void finish() {
		try {
			if (bmp != null) {
				// Views and references are dropped before recycle so the layout no longer holds
				// the bitmap. This only runs when a bitmap was loaded.
				rootLayout.removeAllViews();
				topicImage = null;
				bmp.recycle();
				bmp = null;
				detail = null;
				System.gc();
				System.gc();
				System.gc();
			}
		} catch (Exception ex) {
			// Errors here are only logged, and super.finish still runs.
			Log.i("On finish Exception", ex.toString());
		}
		Log.i("On finish", "TopicViewImageActivity On finish");
		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btIvBack.getId()) {
			finish();
		} else if (v.getId() == btIvSave.getId()) {
			// The name is the text after the last '/'; "a/b/p1.jpg" gives "p1.jpg". With no slash,
			// lastIndexOf returns -1, so the whole string is used.
			String filename = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
			// This local variable hides the static field. The saved bitmap comes from getfromDb,
			// not the one on screen, and saveBitmap2 recycles it.
			Bitmap bmp = topicImage.getfromDb(imageUrl);
			if (bmp != null) {
				String path = saveBitmap(bmp, filename);
				// Only a successful save is reported; a failed write shows nothing.
				if (path != null) {
					Toast.makeText(this, "图片成功保存于:" + path, 3000).show();
				}
			}
		}
	}

	private String saveBitmap(Bitmap bitmap, String filename) {
		String filepath = saveBitmap2(bitmap, filename);
		// A failed write inserts no media store row.
		if (filepath == null) {
			return null;
		}
		// 得到内容协议对象
		Uri STORAGE_URI = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// 创建属性值 对象
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, "示例图库");// 名称
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "示例图库");// Android设备上显示的名称
		values.put(MediaStore.Images.Media.DATE_TAKEN, "");// 照片拍摄日期
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, "");
		// The row points the gallery at the file just written.
		values.put(MediaStore.Images.ImageColumns.DATA, filepath);// _data 文件路径
		values.put(MediaStore.Images.Media.SIZE, "");// 文件大小

		ContentResolver cr = this.getContentResolver();
		cr.insert(STORAGE_URI, values);
		return filepath;
	}

	private String saveBitmap2(Bitmap bitmap, String filename) {
		// The file goes straight into the directory from Constants.SaveDir.getSDCARD(), and
		// FileOutputStream replaces any existing file of the same name.
		File file = new File(Constants.SaveDir.getSDCARD(), filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Setting file to null turns an open or write failure into a null return.
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		// Recycled on every path, so the caller must not draw or reuse this bitmap afterwards.
		bitmap.recycle();
		return file == null ? null : file.getPath();
	}

}
