/*
 * Shared base for list requests: getCommResult copies the reply's sucess code and message into a
 * new, otherwise empty ListDataResult, and throws if either key is missing or the code is
 * non-numeric.
 */
package com.calbedor.club.api;

import com.calbedor.club.api.entity.ListDataResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ListBaseRequest<T>
{	
	protected ListDataResult<T> getCommResult(JSONObject json)throws NumberFormatException, JSONException
	{
		ListDataResult<T> ret = new ListDataResult<T>();
		ret.sucess = Integer.parseInt(json.get("sucess").toString());
		ret.message = json.get("message").toString();
		return ret;
	}
}
