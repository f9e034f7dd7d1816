/*
 * Reverse-geocodes a coordinate to the first matching address with a Chinese locale, making up to
 * two attempts.
 */
package com.calbedor.club.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class LocationHelper {
	public static final Address getAddressbyGeoPoint(Context cntext,
			double Latitude, double Longitude) {
		Address result = null;
		for (int i = 0; result == null && i < 2; i++) {
			// A latitude or longitude of exactly zero skips the lookup, so both passes do nothing
			// and null is returned.
			if (Latitude != 0 && Longitude != 0) {
				try {
					Geocoder gc = new Geocoder(cntext, Locale.CHINA);
					List<Address> lstAddress = null;
					lstAddress = gc.getFromLocation(Latitude, Longitude, 1);
					if (lstAddress.size() > 0) {
						result = lstAddress.get(0);
					}
				} catch (Exception e) {
					// A failed lookup leaves result null, which lets the loop try once more.
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
