/*
 * Clears the image cache in the background. A progress dialog opens on the UI thread, then the
 * worker deletes the image database and each entry of the image directory while advancing the
 * dialog. The finishing step shows a toast, measures the directory again into the supplied
 * TextView and closes the dialog.
 */
package com.calbedor.club.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.Constants;
import com.calbedor.club.Service.RemoteImageService;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.utility.GetFileSizeUtil;

import java.io.File;

public class ClearCacheTask extends AsyncTask<String, Void, String> {

	/**
	 * Set from the first execute argument and handed back unchanged to onPostExecute.
	 */
	private String type;

	Context ctx;
	String ret = "";
	private ProgressDialog progressDialog;

	TextView tv;

	public ClearCacheTask(Context cx,TextView tv) {
		super();
		ctx = cx;
		this.tv=tv;
	}

	@Override
	public void onPreExecute() {
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("正在清空缓存...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.show();
		TextView msg = (TextView) progressDialog.findViewById(android.R.id.message);
		if (msg != null) {
			msg.setTextSize(16);
		}
		super.onPreExecute();
	}

	private void setDialogText(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) v;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				setDialogText(child);
			}
		} else {
			if (v instanceof TextView) {
				((TextView) v).setTextSize(16);
			}
		}
	}

	@Override
	public String doInBackground(String... params) {
		// The database is cleared first; the directory check then skips the loop when the path is
		// missing or is not a directory.
		RemoteImageService.getInstance().getmImageDB().delete();
		File destDir = new File(Constants.SaveDir.getSDCARDVcloudImg().getPath());
		if (destDir.isDirectory()) {
			String[] children = destDir.list();
			// The bar maximum is the entry count, and progress is set before each deletion, so
			// with 5 entries it ends at 4.
			progressDialog.setMax(children.length);
			for (int i = 0; i < children.length; i++) {
				progressDialog.setProgress(i);
				new File(destDir, children[i]).delete();
			}
		}
		// Requires at least one execute argument, because params[0] becomes the task result.
		type = params[0];
		return type;
	}

	@Override
	public void onPostExecute(String dtype) {
		super.onPostExecute(dtype);
		Toast.makeText(SystemFramework.getInstance().getGlobalContext(), "缓存清空完毕", Toast.LENGTH_SHORT).show();
		File destDir = new File(Constants.SaveDir.getSDCARDVcloudImg().getPath());
		try {
			long l = GetFileSizeUtil.getInstance().getFileSize(destDir);
			tv.setText(GetFileSizeUtil.getInstance().FormetFileSize(l));
			// Integer division to whole megabytes: 52,428,800 bytes gives 50 and shows the label,
			// while 52,428,799 bytes gives 49 and hides it.
			if (l / 1024 / 1024 >= 50) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressDialog.dismiss();
	}
}
