/*
 * Displays a statement page in a WebView under a shared title bar, whose back button closes the
 * screen with an exit animation, as the hardware back key does. All setup happens in onCreate. The
 * title bar colors are reapplied on every resume from the static BaseActivity.themeMode, since
 * this class extends Activity rather than BaseActivity. AppState.pageState is updated at resume,
 * stop and finish in the same way as on the other screens. A nested AsyncTask sends an agreement
 * request through the API client and hands the result to the result's own handle method.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.data.result.ApiResult;
import com.umeng.analytics.MobclickAgent;

public class AgreementActivity extends Activity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleText, loadingText;
	private WebView webView;
	private Context context;
	private ViewGroup titleLayout;
	private Resources resources;
	/**
	 * Read only by the loadUrl call in onCreate, so changing it later does not reload the page.
	 */
	String protocolUrl = "http://static.example/club2.3/html/protocol.html";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agreement);
		
		context = this;
		resources = context.getResources();
		titleLayout = (ViewGroup) findViewById(R.id.agreement_layout_title);
		backButton = (ImageButton) titleLayout
				.findViewById(R.id.public_title_back);
		titleText = (TextView) titleLayout
				.findViewById(R.id.public_title_content);
		
		// The shared title layout contains a register control, which this screen hides.
		titleLayout.findViewById(R.id.login_register).setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.agreement_webview);
		
		// Color 0 is fully transparent ARGB, so the layout behind the WebView shows through
		// wherever the page draws no background.
		webView.setBackgroundColor(0);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl(protocolUrl);

		titleText.setText("声明");
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyTheme();
		AppState.pageState = 1;
		MobclickAgent.onResume(context); //友盟
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
	@Override
	public void onStop() {
		AppState.pageState = 2;
		super.onStop();
	}
	
	@Override
	public void finish() {
		AppState.pageState = 3;
		super.finish();
	}

	// 应用主题
	private void applyTheme() {
		// Modes other than 0 and 1 leave the title bar as it was.
		if (BaseActivity.themeMode == 0) {// day
			titleLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_117ACB));
			backButton.setImageDrawable(resources
					.getDrawable(R.drawable.day_public_btn_back));
			titleText.setTextColor(resources.getColor(R.color.color_FFFFFF));
		} else if (BaseActivity.themeMode == 1) {// night
			titleLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_0A4D80));
			backButton.setImageDrawable(resources
					.getDrawable(R.drawable.night_public_btn_back));
			titleText.setTextColor(resources.getColor(R.color.color_C8C9CA));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			this.finish();
			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_exit_left_right);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AgreementActivity.this.finish();
			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_exit_left_right);
		}
		// Returns false for every key code, including back once finish has been called.
		return false;
	}

	/**
	 * Expects exactly three string parameters, which are passed in order to requestAgreement.
	 * Fewer than three throws ArrayIndexOutOfBoundsException on the background thread.
	 */
	class AgreementRequestTask extends AsyncTask<String, Integer, ApiResult<Integer>> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public ApiResult<Integer> doInBackground(String... params) {

			return request(params);
		}

		public ApiResult<Integer> request(String... params) {

			// Built before the call so that an ApiException still yields a non-null result.
			// onResult needs this, because it calls handle() without a null check.
			ApiResult<Integer> apiResult = new ApiResult<Integer>();

			try {
				apiResult = SystemFramework.getInstance().getApiClient()
						.requestAgreement(params[0], params[1], params[2]);
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return apiResult;
		}

		@Override
		public void onPostExecute(ApiResult<Integer> result) {
			onResult(result);
		}

		/**
		 * Runs on the UI thread through onPostExecute. The super call is AsyncTask's empty
		 * default, so handle() alone decides what happens with the result.
		 */
		public void onResult(ApiResult<Integer> result) {
			super.onPostExecute(result);
			result.handle();
		}

	}
}
