/*
 * Fetches the registration address as a raw JSON string, using fixed pid, sid and rtype values and
 * refresh false, without parsing it.
 */
package com.calbedor.club.api;

import com.calbedor.club.utility.StringHashMap;

public class RegisterAddressRequest {
	public String GetAddress() throws ApiException {
		StringHashMap map = new StringHashMap();
		map.put("pid", "2");
		map.put("sid", "2");
		map.put("rtype", "1");
		
		String urlString = PostProtocol.GetRegisterAddress(map);
		String jsonString = ApiHelper.getInstance().getURL(urlString, false);
		
		return jsonString;
	}
}
