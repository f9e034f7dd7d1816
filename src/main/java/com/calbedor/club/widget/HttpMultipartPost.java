/*
 * Uploads form fields and local files as one multipart POST on a background thread while a dialog
 * shows percent progress. doInBackground assembles and sends the body, keeping the response text
 * and a success flag in fields. onPostExecute then closes the dialog and passes the flag and the
 * text to the listener, which must be set before the task finishes.
 */
package com.calbedor.club.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.club.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, Integer> {

	private Context mContent;
	private String uploadUrl;
	private String result;
	private ProgressBar progressBar;
	private TextView uploadtxt;
	private String[] mfilePath = new String[0];
	/**
	 * Byte length of the whole body, set before sending so that progress percentages divide by the
	 * full size.
	 */
	private long totalSize;
	/**
	 * True only when the request completed and its response body was read.
	 */
	private boolean ret;
	private Dialog dialog;
	private Map<String, String> params;
	private UploadFinishedListener uploadFinishedListener;

	public UploadFinishedListener getUploadFinishedListener() {
		return uploadFinishedListener;
	}

	public void setUploadFinishedListener(UploadFinishedListener uploadFinishedListener) {
		this.uploadFinishedListener = uploadFinishedListener;
	}

	public HttpMultipartPost(Context ctx, String uploadUrl, Map<String, String> params, String[] filepathString) {
		this.mContent = ctx;
		this.params = params;
		this.mfilePath = filepathString;
		this.uploadUrl = uploadUrl;
	}

	@Override
	protected void onPreExecute() {
		dialog = new Dialog(mContent, R.style.Theme_CustomDialogNoTitleFullScreen);
		dialog.setContentView(R.layout.upload);
		this.progressBar = (ProgressBar) dialog.findViewById(R.id.uploadbar);
		this.uploadtxt = (TextView) dialog.findViewById(R.id.uploadtxt);
		this.uploadtxt.setText("初始化...");
		WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(lps);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(HttpResponse... arg0) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Disabling expect-continue makes the client send the body at once instead of waiting for
		// a 100 Continue reply.
		httpParams.setParameter("http.protocol.expect-continue", false);
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(uploadUrl);
		try {
			CustomMultiPartEntity multipart = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				public void transferred(long num) {
					// Bytes sent so far as a whole percent: 512,000 of 1,024,000 gives 50.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});

			for (Map.Entry<String, String> param : params.entrySet()) {
				// Each value is URL-encoded with the gb2312 charset before being wrapped, so the
				// server receives the encoded text.
				String svalue = URLEncoder.encode(param.getValue(), "gb2312");
				multipart.addPart(param.getKey(), new StringBody(svalue));

			}

			if (mfilePath != null) {
				// Part names use the array index, so skipped entries leave gaps: for a remote URL
				// followed by a local path, the file goes out as name1.
				for (int index = 0; index < mfilePath.length; index++) {
					String item = mfilePath[index];
					// remote URLs are skipped, only local files are uploaded
					if (item != null && !item.equals("") && !item.equals("null") && !(item.substring(0, 5).equals("http:")) && !item.startsWith("https:")) {
						multipart.addPart("name" + index, new FileBody(new File(item)));
					}
				}
			}

			totalSize = multipart.getContentLength();

			httpPost.setEntity(multipart);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			result = EntityUtils.toString(response.getEntity());
			Log.v("result", result);

			ret = true;
			return null;
		} catch (Exception e) {
			ret = false;
			System.out.println(e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressBar.setProgress(progress[0]);
		uploadtxt.setText("已提交:" + progress[0] + "%");
	}

	@Override
	protected void onPostExecute(Integer result) {
		dialog.dismiss();
		if (uploadFinishedListener != null) {
			uploadFinishedListener.finished(ret, this.result);
		}
	}

	public interface UploadFinishedListener {
		public void finished(boolean ret, String result);
	}
}
