/*
 * Fetches the reply count for one topic's owner. getCount packs the topic, forum and owner values
 * into the query and always sends with refresh true, and parserJson returns the replyCount string.
 */
package com.calbedor.club.api;

import com.calbedor.club.utility.StringHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerReplyCountRequest extends ListBaseRequest<String> implements BaseRequest<String>
{
	public String getCount(int topicId, int bbsId, String bbsType, String owner)throws ApiException
	{
		StringHashMap params = new StringHashMap();
		params.put("topicId",topicId+"");
		params.put("bbsId",bbsId+"");
		params.put("bbsType",bbsType);
		params.put("owner",owner);
		
		return this.sendRequest(params,true);
	}
	
	@Override
	public String sendRequest(StringHashMap params,boolean isRefesh) throws ApiException
	{
		String url = PostProtocol.MakeReplyCountUrl(params);
		String responseJson = ApiHelper.getInstance().getURL(url,isRefesh);
		return parserJson(responseJson);
	}
	
	@Override
	public String parserJson(String jsonText) throws ApiException
	{
		String replyCount = "0";
		try
		{
			JSONObject root = new JSONObject(jsonText);
			// Compares the "sucess" string directly rather than through getCommResult. Any other
			// value leaves the default "0", and a missing key throws a JSONException that is
			// rethrown as ApiException.
			if(root.getString("sucess").equals("1"))
			{
				replyCount = root.getString("replyCount");
			}
			
		} 
		catch (JSONException e)
		{
			throw new ApiException(-20004, "解析Json异常", e);
		}
		
		return replyCount;
	}
}
