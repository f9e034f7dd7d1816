/*
 * Requests fetch with sendRequest and turn the response text into T through parserJson.
 */
package com.calbedor.club.api;

import com.calbedor.club.utility.StringHashMap;

public interface  BaseRequest<T> {
	 public T sendRequest(StringHashMap map,boolean isRefesh) throws ApiException;
	 public T parserJson(String jsonText) throws ApiException;
}
