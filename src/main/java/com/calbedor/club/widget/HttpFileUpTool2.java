/*
 * Wraps a multipart upload. The constructor stores the target URL, form fields, file paths,
 * context and listener, and Upload hands them to a new HttpMultipartPost whose finish callback is
 * forwarded to the listener.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.util.Log;

import com.calbedor.club.Interface.IuploadListener;

import java.util.Map;

import org.apache.http.HttpResponse;

public class HttpFileUpTool2 {

	private static final String TAG = "HttpFileUpTool2";
	private String uploadUrl = "";
	private String[] mfilePath = new String[0];
	private String mName;
	private Context mcontext;
	private Map<String, String> params;
	private IuploadListener iuploadListener = null;
	public int execTimes;

	public HttpFileUpTool2(Context context, Map<String, String> postparams, int JobId, String jobname, String uploadUrl,
			String[] filePath, String allinfo, IuploadListener Listener) {
		this.uploadUrl = uploadUrl;
		this.mfilePath = filePath;
		this.params=postparams;
		this.mcontext = context;
		this.iuploadListener = Listener;
	}

	/**
	 * Each call builds a fresh task, so repeated calls start separate uploads. A failure while
	 * creating or starting the task is only logged, and the listener is not called.
	 */
	public void Upload() {
		try {
			HttpMultipartPost post = new HttpMultipartPost(mcontext, uploadUrl, params, mfilePath);
			post.setUploadFinishedListener(new HttpMultipartPost.UploadFinishedListener() {
				@Override
				public void finished(boolean ret, String result) {
					if (iuploadListener != null) {
						iuploadListener.onUploadFinish(ret, result);
					}
				}
			});
			post.execute(new HttpResponse[0]);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("erro", e.toString());
		}

		return;
	}

}
