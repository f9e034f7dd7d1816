/*
 * Looks up the device's position on a background thread and reports progress through three
 * optional listeners. getLocation starts the thread, which posts a connect message, polls
 * getLocations, and then posts either the result map or the thrown exception. The handler, bound
 * to the thread that created this object, turns each message into a listener call. The result map
 * holds "lat" and "lng" on success, "flag" "0" when neither GPS nor network is enabled, and "flag"
 * "1" when every attempt missed. Set listeners before calling getLocation, because each message
 * reaches whichever listener is set when it is handled.
 */
package com.calbedor.club.Service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calbedor.club.Interface.OnLocationCompleteListener;
import com.calbedor.club.Interface.OnLocationConnectListener;
import com.calbedor.club.Interface.OnLocationErrorListener;

import java.util.HashMap;

public class LocationAsync {
	private static final int LOCATION_CONNECT=0;
	private static final int LOCATION_COMPLETE=1;
	private static final int LOCATION_ERROR=-1;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object, so listener callbacks run on that thread, usually the UI thread.
	 */
	private LocationHandler mHandler=new LocationHandler(this);
	private OnLocationConnectListener mOnLocationConnectListener;
	private OnLocationCompleteListener mOnLocationCompleteListener;
	private OnLocationErrorListener mOnLocationErrorListener;

	/**
	 * i is the number of one-second polling attempts. A value of 0 or less yields an empty map
	 * with no flag.
	 */
	public void getLocation(Context context,int i) {
		final Context current_context = context;
		final int tryloc = i;
		new Thread(){
			@Override
			public void run() {
				// The finally block runs after both success and failure, so the shared listener
				// stops receiving updates once polling ends.
				try {
					// requestLocationUpdates needs a Looper on the calling thread, so the worker
					// prepares one before polling.
					Looper.prepare();
					sendMessage(LOCATION_CONNECT);
					HashMap<String, String> message=getLocations(current_context,tryloc);
					sendMessage(LOCATION_COMPLETE, message);
				} catch (Exception e) {
					sendMessage(LOCATION_ERROR, e);
				} finally {
					((LocationManager) current_context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
				}
			}
		}.start();
	}
	
	private void sendMessage(int what,Object obj){
		Message message=mHandler.obtainMessage(what,obj);
		mHandler.sendMessage(message);
	}
	
	private void sendMessage(int what){
		Message message=mHandler.obtainMessage(what);
		mHandler.sendMessage(message);
	}

	public void setmOnLocationConnectListener(OnLocationConnectListener mOnLocationConnectListener){
		this.mOnLocationConnectListener=mOnLocationConnectListener;
	}
	
	public void setmOnLocationCompleteListener(OnLocationCompleteListener mOnLocationCompleteListener){
		this.mOnLocationCompleteListener=mOnLocationCompleteListener;
	}
	
	public void setmOnLocationErrorListener(OnLocationErrorListener mOnLocationErrorListener){
		this.mOnLocationErrorListener=mOnLocationErrorListener;
	}

	private HashMap<String, String> getLocations(Context current_context,int i) {
		HashMap<String, String> locations = new HashMap<String, String>();
		LocationManager locationManager = (LocationManager) current_context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		int count = 0;
		int maxcount = i;
		// GPS is preferred. The network provider is used only when GPS is disabled.
		String provider = LocationManager.GPS_PROVIDER;
		if (!locationManager.isProviderEnabled("gps") && !locationManager.isProviderEnabled("network")){
			locations.put("flag", "0");
			return locations;
		}
		if (!locationManager.isProviderEnabled("gps"))
			provider = LocationManager.NETWORK_PROVIDER;
		// Example with maxcount 3 and no fix ever: three passes run, each sleeping one second, so
		// about three seconds pass and "flag" ends as "1".
		while (count++ < maxcount) {
			location = locationManager.getLastKnownLocation(provider);
			// Updates are requested only on the first pass. Later passes just reread the last
			// known location, which those updates can refresh.
			if (count <= 1)
				locationManager.requestLocationUpdates(provider, 60000, 0, locationListener);
			if (location != null) {
				long gpstime =(long) 0;
				Long current = System.currentTimeMillis();
				Long gpsUtc = location.getTime();
				gpstime = gpsUtc;
				// a GPS fix older than five minutes falls back to the network provider
				if (provider == "gps" && current - gpstime > 5 * 60 * 1000) {
					location = locationManager.getLastKnownLocation("network");
					if (count <= 1)
						locationManager.requestLocationUpdates("network", 60000, 0, locationListener);
				}
			} else if (provider != "network") {
				location = locationManager.getLastKnownLocation("network");
				if (count <= 1)
					locationManager.requestLocationUpdates("network", 60000, 0, locationListener);
			}

			if (location != null) {
				// Coordinates are stored as decimal strings produced by Double.toString.
				locations.put("lat", Double.toString(location.getLatitude()));
				locations.put("lng", Double.toString(location.getLongitude()));
				locations.remove("flag");
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Written after each miss; a later success removes "flag" again before returning
			// the coordinates.
			locations.put("flag", "1");
		}
		return locations;
	}
	
	/**
	 * Static and shared by every instance. Its callbacks do nothing, and it exists only to keep
	 * the update requests alive. Removing it in getLocation cancels requests registered by any
	 * instance.
	 */
	public static final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	private class LocationHandler extends Handler{
		private LocationAsync mLocation;
		private LocationHandler(LocationAsync location){
			mLocation=location;
		}
		@Override
		public void handleMessage(Message msg) {
			// Message codes not matched here are ignored.
			switch (msg.what) {
			case LOCATION_CONNECT:
				if (mOnLocationConnectListener!=null) {
					mOnLocationConnectListener.onLocationConnect(mLocation);
				}
				break;
			case LOCATION_COMPLETE:
				if (mOnLocationCompleteListener!=null) {
					mOnLocationCompleteListener.onLocationComplete(mLocation, msg.obj);
				}
				break;
			case LOCATION_ERROR:
				if (mOnLocationErrorListener!=null) {
					mOnLocationErrorListener.onLocationError(mLocation, (Exception)msg.obj);
				}
				break;
			}
		}
	}
}
