/*
 * Lets the user pick a country from a list and returns the choice to the screen that started it.
 * onCreate reads the currently selected country from the "country" extra, builds the adapter
 * around it, and starts CountryListLoadTask, which fetches the list through the API client on a
 * background thread. needsRefresh uses a stored timestamp to decide whether that load should use
 * the network. The adapter is attached to the list only when the load reports code 0. Tapping a
 * row puts that country into the shared result intent, sets result code 1 and closes the screen.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.adapter.CountryAdapter;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.model.AreaInfo;
import com.calbedor.club.util.Logger;
import com.calbedor.club.Service.SystemHelper;
import com.umeng.analytics.MobclickAgent;

public class CountryActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as a result code, not a request code. The item listener passes it to setResult, and the
	 * login screen accepts a pick only when resultCode is 1.
	 */
	private final int requestCode = 1;
	private ViewGroup rootLayout;
	private ViewGroup titleLayout;
	private ImageButton backButton;
	private TextView titleText;

	Context context;
	private ListView countryList;
	CountryAdapter countryAdapter;

	private ApiClient apiClient;
	private Resources resources;
	/**
	 * Created once in onCreate and filled by the item listener; it becomes the data returned to
	 * the caller.
	 */
	Intent intent;
	AreaInfo selectedCountry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.county);
		context = this;
		resources = getResources();
		intent = new Intent();
		apiClient = SystemFramework.getInstance().getApiClient();

		rootLayout = (ViewGroup) findViewById(R.id.country_rlayout);
		// Null when the caller passed no "country" extra; the adapter then has no preselected
		// entry.
		selectedCountry = (AreaInfo) getIntent().getSerializableExtra("country");
		titleLayout = (ViewGroup) findViewById(R.id.login_layout_title);
		backButton = (ImageButton) titleLayout.findViewById(R.id.public_title_back);
		titleText = (TextView) titleLayout.findViewById(R.id.public_title_content);
		titleLayout.findViewById(R.id.login_register).setVisibility(View.GONE);
		titleText.setText("国家选择");
		backButton.setOnClickListener(this);

		countryList = (ListView) findViewById(R.id.country_listview);
		countryList.setOnItemClickListener(itemClickListener);

		countryAdapter = new CountryAdapter((Activity) context);
		countryAdapter.setSelectedCountry(selectedCountry);

		new CountryListLoadTask().execute("");
	}

	@Override
	public void onResume() {
		super.onResume();
		applyTheme();
		// The adapter is attached to the list only after the load task succeeds, so before that
		// this refresh has no visible effect.
		countryAdapter.notifyDataSetChanged();
		AppState.pageState = 1;
		MobclickAgent.onResume(context); //友盟
	}

	private void applyTheme() {
		if (BaseActivity.themeMode == 0) {// day
			titleLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_117ACB));
			backButton.setImageDrawable(resources
					.getDrawable(R.drawable.day_public_btn_back));
			titleText.setTextColor(resources.getColor(R.color.color_FFFFFF));
		} else if (BaseActivity.themeMode == 1) {// night
			titleLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_0A4D80));
			backButton.setImageDrawable(resources
					.getDrawable(R.drawable.night_public_btn_back));
			titleText.setTextColor(resources.getColor(R.color.color_C8C9CA));
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new CountryItemClickListener(this);

	/**
	 * Returns true in three cases: no timestamp is stored (0), at least one day (86,400,000 ms)
	 * has passed since it, or the clock now reads earlier than the stored time. Example: stored
	 * 1,000,000 and now 50,000,000 gives a gap of 49,000,000, under a day, so false. With now at
	 * 90,000,000 the gap is 89,000,000, so true.
	 */
	public boolean needsRefresh() {

		long nowTime = System.currentTimeMillis();
		long expiresTime = PrefsUtil.getLong("expires_time_country", 0L);
		if (expiresTime == 0) {
			return true;
		} else if (nowTime - expiresTime >= 1 * 24 * 60 * 60 * 1000) {
			return true;
		} else if (nowTime < expiresTime) {
			return true;
		} else {
			return false;
		}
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			this.finish();
			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_vertical_exit);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CountryActivity.this.finish();
			overridePendingTransition(R.anim.activity_nomove,
					R.anim.activity_vertical_exit);
		}
		// Returns false for every key code, including back once finish has been called.
		return false;
	}

	class CountryListLoadTask extends AsyncTask<String, Integer, PageResult<AreaInfo>> {
		/**
		 * Starts as an empty result, so if the API call throws ApiException the task returns this
		 * object and onResult reads its code.
		 */
		private PageResult<AreaInfo> result = new PageResult<AreaInfo>();

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PageResult<AreaInfo> doInBackground(String... params) {
			return loadCountries(params);
		}

		protected PageResult<AreaInfo> loadCountries(String... params) {
			try {
				// Only a refresh with the network available calls loadCountries(true, true). A due
				// refresh while offline falls back to the same (false, false) call used when no
				// refresh is needed.
				if (needsRefresh()) {
					Logger.log(CountryActivity.class, "第1次或超过1天，更新国家数据");
					if (SystemHelper.CheckNetState()) {
						result = apiClient.loadCountries(true, true);
					} else {
						result = apiClient.loadCountries(false, false);
					}
				} else {
					result = apiClient.loadCountries(false, false);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(PageResult<AreaInfo> result) {
			onResult(result);
		}

		public void onResult(PageResult<AreaInfo> result) {
			super.onPostExecute(result);
			// Any nonzero code leaves the list without an adapter and shows the result's message
			// as a toast.
			if (result.code == 0) {
				this.result = result;
				countryAdapter.setItems(this.result.items);
				countryList.setAdapter(countryAdapter);
			} else {
				Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 选中一个国家: 带回给调用者 */
	static class CountryItemClickListener implements AdapterView.OnItemClickListener {
		private final CountryActivity activity;

		CountryItemClickListener(CountryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the activity's package-private intent and adapter. The same Intent object is
			// reused, so each tap overwrites its country extra before the screen closes.
			activity.intent.putExtra("country", (AreaInfo) activity.countryAdapter.getItem(position));
			activity.setResult(activity.requestCode, activity.intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.activity_nomove, R.anim.activity_vertical_exit);
		}
	}
}
