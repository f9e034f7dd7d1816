/*
 * Launch screen. It starts a location lookup and stores the screen size in DataCache. After a
 * one-second delay it checks external storage, creates the image and photo folders, checks free
 * space, loads phone info and any auto-login user, then opens MainActivity. Location runs on a
 * separate path. When it completes, DataTask reverse-geocodes the coordinates and saves province,
 * city, latitude and longitude to MySharedPreferences and DataCache. The two paths do not wait for
 * each other, so MainActivity may open before location data is stored.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.calbedor.club.Constants;
import com.calbedor.club.Interface.OnLocationCompleteListener;
import com.calbedor.club.Interface.OnLocationConnectListener;
import com.calbedor.club.Interface.OnLocationErrorListener;
import com.calbedor.club.R;
import com.calbedor.club.Service.LocationAsync;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.db.MySharedPreferences;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.MUserEntity;
import com.calbedor.club.utility.LocationHelper;
import com.calbedor.club.utility.PhoneHelper;

import java.io.File;
import java.util.HashMap;

public class SplashActivity extends Activity implements OnLocationConnectListener, OnLocationCompleteListener,
        OnLocationErrorListener{

	/**
	 * Delay in milliseconds before the storage checks and navigation run.
	 */
	private static final int SPLASH_DISPLAY_TIME = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		LocationAsync location = new LocationAsync();
		location.setmOnLocationConnectListener(this);
		location.setmOnLocationCompleteListener(this);
		location.setmOnLocationErrorListener(this);
		location.getLocation(this, 3);
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        DataCache.ScreenWidth = dm.widthPixels;
		DataCache.ScreenHeight = dm.heightPixels;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String sdcardState = Environment.getExternalStorageState();
				// With no mounted card, a dialog is shown and MainActivity is never started.
				if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
					SystemHelper.ExitDialogNoCard(SplashActivity.this);
				} else {
					File destDir = new File(Constants.SaveDir
							.getSDCARDVcloudImg().getPath());
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					File destDir1 = new File(Constants.SaveDir
							.getSDCARDPublishPhoto().getPath());
					if (!destDir1.exists()) {
						destDir1.mkdirs();
					}
					String[] freeSize = SystemHelper.getSDCardStorageFreeSize();
					// The third entry is parsed as an int and anything below 1 shows the low-space
					// dialog. For example, "0" shows it with the first two entries joined in the
					// message, and MainActivity is not opened.
					if (Integer.parseInt(freeSize[2]) < 1) {
						SystemHelper.DialogShowCardStoregeLow(SplashActivity.this,
								"SD卡空间不足，剩余空间:" + freeSize[0] + freeSize[1]);
					} else {
						DataCache.phoneinfo = PhoneHelper.getPhoneInfo(SystemFramework.getInstance().getGlobalContext());
						UserDb db = new UserDb(SplashActivity.this);
						// A stored auto-login user is put into DataCache and marked logged in
						// before the main screen opens.
						if (db.isAutoLogin()) {
							MUserEntity user = db.getAutoLoginUser();
							DataCache.user = user;
							DataCache.isLogin = true;
						}
						try {
							String path = Environment.getExternalStorageDirectory().getAbsolutePath();
							File file = new File(path+"/mobclick_agent_cached_"+getPackageName());
							// Removes a cached file on external storage named after the package.
							// Any failure is silently ignored.
							file.delete();
						} catch (Exception e) {
						}
						Intent mainIntent = new Intent(SplashActivity.this,
								MainActivity.class);
						startActivity(mainIntent);
						// Finishing takes the splash out of the back stack.
						finish();
					}
				}
			}
		}, SPLASH_DISPLAY_TIME);
	}
	
	private boolean isShowSlide() {
		SharedPreferences sharedata = getSharedPreferences(
				"autohomeclub", 0);
		String im = sharedata.getString("lversion", "");
		if (im.equals("1.3.3")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Set by onLocationComplete and read by DataTask, which expects "lat" and "lng" keys.
	 */
	HashMap<String, String> loc;

	@Override
	public void onLocationConnect(LocationAsync location) {

	}

	@Override
	public void onLocationComplete(LocationAsync location, Object obj) {
		loc = (HashMap<String, String>) obj;
		new DataTask().execute("");
	}
	
	class DataTask extends AsyncTask<String, Void, String> {

		private String m = "正在定位";

		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			// execute("") passes an empty string, so the task returns "" on success and the
			// failure text otherwise.
			m = params[0];
			Address mAddress = null;
			try {
				// A missing key or bad number makes the parse throw. That is caught, mAddress
				// stays null, and the failure branch runs.
				mAddress = LocationHelper.getAddressbyGeoPoint(SplashActivity.this,
						Double.parseDouble(loc.get("lat")),
						Double.parseDouble(loc.get("lng")));
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			if (mAddress != null) {
				String provinceName = mAddress.getAdminArea();
				String cityName = mAddress.getLocality();
				String lat = loc.get("lat");
				String lng = loc.get("lng");
				// Values are saved first and then read back, so DataCache holds exactly what
				// preferences store.
				MySharedPreferences.setProvince(provinceName);
				MySharedPreferences.setCity(cityName);
				MySharedPreferences.setlat(lat);
				MySharedPreferences.setlng(lng);
				DataCache.provinceName = MySharedPreferences.getProvince();
				DataCache.cityName = MySharedPreferences.getCity();
				DataCache.lat = MySharedPreferences.getlat();
				DataCache.lng = MySharedPreferences.getlng();
				// Set only when an address was found.
				MySharedPreferences.setIsGPSScaned(true);
			} else {
				m = "定位失败";
			}
			return m;
		}

		public void onPostExecute(String dtype) {
			super.onPostExecute(dtype);
		}
	}

	/**
	 * Errors are ignored. DataTask does not run, so stored and cached location stay as they were.
	 */
	@Override
	public void onLocationError(LocationAsync location, Exception error) {

	}
}
