/*
 * Application subclass that stores itself in a static field on creation and initialises the global
 * ImageLoader once, with default settings.
 */
package com.calbedor.club.Service;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: keeps the process-wide context that SystemFramework hands out and sets
 * up the image loader.
 */
public class MyApplication extends Application {

	private static MyApplication sInstance;

	public static MyApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before init, so code run during setup already finds the instance; getInstance
		// returns null before onCreate.
		sInstance = this;
		init(this);
	}

	public static void init(Context context) {
		// The isInited check lets init be called again from elsewhere without initialising the
		// loader twice.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}
}
