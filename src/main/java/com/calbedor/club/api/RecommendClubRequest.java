/*
 * Loads the list of recommended clubs, from a cached JSON row unless a refresh is asked for, or
 * else from the server with an empty parameter map. parserJson checks the common sucess code
 * through getCommResult and builds one ClubEntity for each bbsList item. It replaces the cache row
 * whenever at least one club was parsed, including when the text came from the cache.
 */
package com.calbedor.club.api;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.db.HttpCacheDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.utility.StringHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendClubRequest extends ListBaseRequest<ClubEntity> implements BaseRequest<ListDataResult<ClubEntity>>
{
	private String Tag = "RecommendClubRequest";
	public ListDataResult<ClubEntity> getList(boolean isRefesh) throws ApiException
	{
		if (!isRefesh)
		{
			HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
					.getInstance().getGlobalContext());
			String[] data = httpCacheDb.search(this.Tag);
			// A cache hit needs stored JSON that is present and not equal to the tag string;
			// otherwise the request goes to the network.
			if (data[1] != null && !data[1].equals(Tag))
			{
				return parserJson(data[1]);
			}
		}
		StringHashMap params = new StringHashMap();
		return this.sendRequest(params,isRefesh);
	}
	
	@Override
	public ListDataResult<ClubEntity> sendRequest(StringHashMap params,boolean isRefesh) throws ApiException
	{
		String url = PostProtocol.MakerecommendClubUrl(params);
		String responseJson = ApiHelper.getInstance().getURL(url,isRefesh);
		return parserJson(responseJson);
	}
	
	@Override
	public ListDataResult<ClubEntity> parserJson(String jsonText)
			throws ApiException
	{
		try
		{
			JSONObject root = new JSONObject(jsonText);
			ListDataResult<ClubEntity> ret = getCommResult(root);		
			// Any other code gives an empty list, so the cache write below is skipped.
			if (ret.sucess == 1)
			{
				ClubEntity club;
				JSONArray jsonArray = root.getJSONArray("bbsList");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject object = jsonArray.getJSONObject(i);
					club = new ClubEntity();
					club.setBbsId(object.getInt("bbsId"));
					club.setBbsType(object.getString("bbsType"));
					club.setBbsName(object.getString("bbsName"));
					ret.resourceList.add(club);

				}
			}
			if(ret.resourceList.size()>0)
			{

				HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
				// The old row is deleted before the new text is added under the same Tag.
				httpCacheDb.delete(Tag);
				httpCacheDb.add(Tag, jsonText, "");
			}
			return ret;
		}
		catch (JSONException e)
		{
			throw new ApiException(-20004, "解析Json异常", e);
		}	
	}
}
