/*
 * Shows the sign page in a WebView, adding the device IMEI and, when logged in, the user key as
 * Authorization to the query. Every link click goes through shouldOverrideUrlLoading. It sends
 * logged-out users to LoginTabActivity and adds the credentials again for links on the sign page's
 * host. Any other link loads unchanged. A load error swaps the WebView for an error layout whose
 * reload button requests the last URL again.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.ObservableWebView;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.utility.PhoneHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SignActivity extends BaseActivity {
	private static final String SIGN_PAGE_URL = "http://sp.club.example/clubapp/topicdetail/topic_QianDao.aspx?issign=0";
	private ObservableWebView webview;
	private ProgressBar webload_progressbar;
	/**
	 * The last URL requested, stored decoded. The reload button uses it.
	 */
	private String URL;
	/**
	 * Whether the progress bar has already been hidden for the current page. onPageStarted resets
	 * it.
	 */
	boolean isfinish = false;
	private RelativeLayout errLayout;
	private Button btreload, btreturn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sign_page);
	}

	@Override
	public void FillStaticUIData() {
		btreload = (Button) findViewById(R.id.btnReload);
		webload_progressbar = (ProgressBar) findViewById(R.id.webload_progressbar);
		webview = (ObservableWebView) findViewById(R.id.webview);
		errLayout = (RelativeLayout) findViewById(R.id.errLayout);
		btreturn = (Button) findViewById(R.id.btreturn);
		webview.setBackgroundColor(0);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(false);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The bar is hidden at 60 % rather than 100 %. For example, 45 updates the bar, 60
				// hides it, and a later 80 only sets progress on the hidden bar.
				if (progress >= 60 && !isfinish) {
					isfinish = true;
					webload_progressbar.setVisibility(View.GONE);
					Log.i("webview", "closed tool bar " + progress);
				} else {
					webload_progressbar.setProgress(progress);

				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isfinish = false;
				view.setVisibility(WebView.VISIBLE);
				webload_progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				super.onUnhandledKeyEvent(view, event);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.v("toopicerror", failingUrl);
				view.setVisibility(WebView.GONE);
				// Replaces whatever the WebView shows with an empty document while the error
				// layout is displayed.
				webview.loadData("", "text/html", "UTF-8");
				webload_progressbar.setVisibility(View.GONE);
				errLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// If decoding fails, URL keeps its previous value and that value is what gets
					// loaded below.
					URL = URLDecoder.decode(url, "UTF-8");
					Log.v("url", url);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// A logged-out user is sent to the login screen and the clicked link is not loaded
				// at all.
				if (!DataCache.isLogin) {
					Intent intent = new Intent();
					intent.setClass(SignActivity.this, LoginTabActivity.class);
					startActivity(intent);
				} else if (isSignHost(URL)) {
					URL += ("&imei=" + PhoneHelper.getIMEI() + "&Authorization=" + DataCache.user
							.getKey());
					webview.loadUrl(URL);
				} else {
					webview.loadUrl(URL);
				}
				// Always true, so the WebView never follows a link by itself; every load goes
				// through the branches above.
				return true;
			}
		});
		btreturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		btreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errLayout.setVisibility(View.GONE);
				webview.loadUrl(URL);
			}
		});
	}

	@Override
	public void LoadData() throws MgrException {

	}

	@Override
	public void FillUI() {
		// The base address already has a query string, so the extra parameters start with "&".
		URL = SIGN_PAGE_URL + "&imei="
				+ PhoneHelper.getIMEI();
		if (DataCache.isLogin) {
			URL +=("&Authorization="+DataCache.user.getKey());
		}
		webview.loadUrl(URL);
	}

	/**
	 * Compares only hosts, ignoring case. A null URL or one without a host returns false.
	 */
	private static boolean isSignHost(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(SIGN_PAGE_URL).getHost());
	}

}
