/*
 * Shows a web page in a WebView, taking the address from the intent extra "url", with back,
 * forward and reload buttons and a load progress bar. The WebViewClient keeps ordinary links
 * inside the view but hands video, apk, wtai dialing and browser: links to other apps. It shares
 * isfinish with the WebChromeClient so the progress bar is hidden once per page. FillStaticUIData
 * must run before FillUI, since FillUI loads into the webView it finds. finish pauses the WebView
 * and, when fromnotification was set, starts MainActivity before closing.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonBrowserActivity extends BaseActivity implements
		View.OnClickListener {
	private WebSettings webSet;
	/**
	 * Set false by onPageStarted and true by onProgressChanged at 100, so the progress bar is
	 * hidden once per page load.
	 */
	boolean isfinish = false;// 标记网页是否加载完成
	public Context ctx;
	private String url = null;
	private String type = null;// 上一页的标题
	private RelativeLayout mTop;// 头Layout
	private Button article_videopage_return;
	private Button pagerefreshbt;
	private WebView webView;
	private RelativeLayout bottomlayout;
	private Button btn_previouse, btn_next;
	private ProgressBar webload_progressbar;

	/**
	 * Read from the launching intent; when true, finish also starts MainActivity.
	 */
	private boolean fromnotification = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// All three extras are read before setContentView; a missing "url" extra leaves url null.
		fromnotification = intent.getBooleanExtra("fromnotification", false);
		url = intent.getStringExtra("url");
		type = intent.getStringExtra("type");// 传过来的上个页面的标题
		// 设置转场动画
		this.overridePendingTransition(R.anim.slide_in, R.anim.stack_push);
		setContentView(R.layout.articlepage_commonbrower);// 设置本页视图
	}

	public void FillStaticUIData() {

		ctx = this;
		mTop = (RelativeLayout) findViewById(R.id.articlepagetoplayout);
		article_videopage_return = (Button) findViewById(R.id.article_videopage_return);
		article_videopage_return.setOnClickListener(this);
		webload_progressbar = (ProgressBar) findViewById(R.id.webload_progressbar);
		webView = (WebView) findViewById(R.id.articlepagewebview_common);
		btn_previouse = (Button) findViewById(R.id.btn_previouse);
		btn_next = (Button) findViewById(R.id.btn_next);
		pagerefreshbt = (Button) findViewById(R.id.pagerefreshbt);
		bottomlayout = (RelativeLayout) findViewById(R.id.bottomlayout);
		btn_previouse.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		pagerefreshbt.setOnClickListener(this);

		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
		// and goes to the network only otherwise.
		webSet = webView.getSettings();
		webSet.setDefaultTextEncodingName("UTF-8");
		webSet.setSupportZoom(true);
		webSet.setBuiltInZoomControls(true);
		webSet.setAppCacheEnabled(true);
		webSet.setDomStorageEnabled(true);
		webSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSet.setPluginsEnabled(true);
		webSet.setUseWideViewPort(true);// 取得缩放比例
		webSet.setLoadWithOverviewMode(true);
		webSet.setJavaScriptEnabled(true);// 支持JS

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the link itself; only the final
				// else branch returns false.
				boolean flag = true;// true:我们自己处理 false:交给WebView处理
				// Matches on the URL's end only, so ".../a.mp4?x=1" falls through to the WebView;
				// both 3gp and mp4 are sent with type video/mp4.
				if (url.endsWith("3gp") || url.endsWith("mp4")) {
					// // 用外部播放器播放，如果没有安装，捕获异常
					try {
						Intent intent = new Intent("android.intent.action.VIEW");
						Uri uri = Uri.parse(url);
						// 设置数据和类型
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
					} catch (Exception e) {
						// If no app handles the intent, the exception is only printed and the link
						// still counts as handled, so nothing loads.
						e.printStackTrace();// 异常信息保存到日志中去
					}
				} else if (url.endsWith("apk")) {
					// 交给外部程序打开，如果没有，捕获异常
					try {
						Intent intent = new Intent("android.intent.action.VIEW");
						Uri uri = Uri.parse(url);
						// 设置数据
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();// 异常信息保存到日志中去
					}
				} else if (url.startsWith("wtai://wp/mc")) {
					// 处理wtai拨号协议
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						String NUM = url.substring(url.indexOf(";") + 1,
								url.length());
						intent.setData(Uri.parse("tel:" + NUM));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("browser:")) {
					// replace drops every "browser:" in the string, not only the prefix, before
					// the address is opened with ACTION_VIEW.
					String myurl = url.replace("browser:", "");
					// Three address prefixes each record a MobclickAgent event under
					// ArticlePageActivity with their own label; any other address opens with no
					// event.
					if (myurl.startsWith("http://dealer.carclub.example")) {
						MobclickAgent.onEvent(CommonBrowserActivity.this, "ArticlePageActivity", "文章最终页-经销商链接点击量");
					} else if (myurl.startsWith("http://tuan.carclub.example")) {
						MobclickAgent.onEvent(CommonBrowserActivity.this, "ArticlePageActivity", "文章最终页-团购链接点击量");
					} else if (myurl.startsWith("http://m.youku.com")) {
						MobclickAgent.onEvent(CommonBrowserActivity.this, "ArticlePageActivity", "文章最终页-视频链接点击量");
					}
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(myurl));
					startActivity(viewIntent);
				} else {
					flag = false;// 表示让WebView去处理
				}
				return flag;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each new page resets isfinish so the progress bar can be hidden again when
				// progress reaches 100.
				isfinish = false;
				webload_progressbar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webload_progressbar.setVisibility(View.GONE);
				// Replaces the failed page with an empty document, then shows the error
				// description through showException.
				webView.loadData("", "text/html", "UTF-8");
				showException(description);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				int pageProgress = newProgress;

				// Trace: 40 sets progress to 40; the first 100 hides the bar and sets isfinish; a
				// repeat 100 for the same page only sets progress, and the bar stays hidden.
				if (pageProgress >= 100 && isfinish == false) {
					isfinish = true;
					webload_progressbar.setVisibility(View.GONE);
				} else {
					webload_progressbar.setProgress(pageProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only a key-down of Back while history exists is consumed as a page back step;
				// otherwise false lets Back reach the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()) {
						webView.goBack();
						result = true;
					}
				}
				return result;
			}
		});

		// initStaticUI needs mTop, the buttons and bottomlayout already found above, or it would
		// throw NullPointerException.
		initStaticUI();// 初始化页面静态UI
		super.FillStaticUIData();
	}

	@Override
	public void FillUI() {
		// Without network, as reported by SystemHelper.CheckNetState, nothing is loaded and the
		// view stays blank.
		if (SystemHelper.CheckNetState()) {
			webView.loadUrl(url);
		}
	}

	/**
	 * @see 初始化静态UI--设计成换肤要
	 */
	public void initStaticUI() {
		Resources rs = this.getResources();
		mTop.setBackgroundColor(rs.getColor(R.color.myheadbg));
		article_videopage_return.setBackgroundDrawable(rs
				.getDrawable(R.drawable.btnback));
		article_videopage_return.setTextColor(Color.WHITE);
		bottomlayout.setBackgroundColor(rs.getColor(R.color.white));
		btn_previouse.setBackgroundResource(R.drawable.btnlastpage);
		btn_next.setBackgroundResource(R.drawable.btnnextpage);
		pagerefreshbt.setBackgroundResource(R.drawable.btnreload);
		pagerefreshbt.setTextColor(Color.WHITE);
	}

	@Override
	public void finish() {
		webView.stopLoading();
		webView.clearView();
		System.gc();
		System.gc();
		Class<?> webviewclass = null;
		try {
			webviewclass = Class.forName("android.webkit.WebView");
			// Calls WebView.onPause through reflection; any reflection failure is printed and
			// finishing still continues.
			Method m = webviewclass.getMethod("onPause", (Class[]) null);
			m.invoke(webView, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (fromnotification) {
			Intent mainIntent1 = new Intent(this, MainActivity.class);
			this.startActivity(mainIntent1);
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The return button goes through finish above, so it also pauses the WebView and honours
		// fromnotification.
		case R.id.article_videopage_return:
			finish();
			break;
		case R.id.btn_previouse:
			// 网页后退
			webView.goBack();
			break;
		case R.id.btn_next:
			// 网页前进
			webView.goForward();
			break;
		case R.id.pagerefreshbt:
			// 刷新
			webView.reload();
			break;
		}

	}
}
