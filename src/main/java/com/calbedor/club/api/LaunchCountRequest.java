/*
 * Reports an app launch to the server and reads back a reply count along with update and sign-in
 * data. LaunchCount fixes pid, sid and pf, encodes the launch time, and always sends with refresh
 * true. parserJson stores the version and download address in DataCache and the issign flag in
 * shared preferences.
 */
package com.calbedor.club.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.utility.StringHashMap;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchCountRequest extends ListBaseRequest<String> implements BaseRequest<String>
{
	public String LaunchCount(String deviceid,String dtime)throws ApiException
	{
		StringHashMap params = new StringHashMap();
		params.put("did", deviceid);
		params.put("pid", "1");
		params.put("sid", "2");
		params.put("pf","1");
		// Stays "0" if encoding fails, because the exception is swallowed.
		String time ="0";
		try
		{
			// PostProtocol appends values as given, so the encoding happens here.
			time = URLEncoder.encode(dtime, "GB2312");				
		}
		catch(Exception e)
		{}
		params.put("ltime",time);
		return sendRequest(params,true);
	}

	@Override
	public String sendRequest(StringHashMap params, boolean isRefesh)throws ApiException 
	{
		String url = PostProtocol.GetStartUrl(params);
		String result=ApiHelper.getInstance().getURL(url, isRefesh);
		return parserJson(result);
	}

	@Override
	public String parserJson(String jsonText) throws ApiException 
	{
		String replyCount="0";
		try
		{
			JSONObject root = new JSONObject(jsonText);
			int success = Integer.parseInt(root.getString("success"));
			// Reads the key "success", unlike the "sucess" key read by
			// ListBaseRequest.getCommResult, which this class does not use. Any other value
			// returns "0" and stores nothing.
			if(success==1)
			{
				replyCount = root.getJSONObject("body").getString("replycount");
				int issign =root.getJSONObject("body").getInt("issign");
				DataCache.newVersion= root.getJSONObject("body").getString("appleversion");
				DataCache.downURL=root.getJSONObject("body").getString("appupaddress");
				SharedPreferences sharedPreferences = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohomeclub", Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putInt("issign",issign);
				editor.commit();
			}
			return replyCount;
		}
		catch(JSONException e)
		{
			throw new ApiException(-20004, "解析Json异常", e);
		}
	}

}
