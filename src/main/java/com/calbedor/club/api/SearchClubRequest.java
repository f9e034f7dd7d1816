/*
 * Searches clubs by keyword. getList encodes the keyword in GB2312, adds entry 18, and calls
 * sendRequest. sendRequest builds the search URL and fetches it. parserJson turns each body
 * element into a ClubEntity.
 */
package com.calbedor.club.api;

import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.utility.StringHashMap;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClubRequest implements BaseRequest<ArrayList<ClubEntity>>{
	/**
	 * @func 获取搜索总记录 
	 */
	public ArrayList<ClubEntity> getList(String keywords ) throws ApiException {
		StringHashMap map =  new  StringHashMap();
		String keyString = "";
		try {
			// If encoding throws, the exception is dropped, keyString stays empty and the request
			// is sent with an empty kw.
			keyString = URLEncoder.encode(keywords, "GB2312");
		} catch (Exception e) {

		}
		
		map.put("entry", "18");
		map.put("kw", keyString);
		
		return sendRequest(map, true);
	}
	@Override
	public ArrayList<ClubEntity> sendRequest(StringHashMap map,
			boolean isrefresh) throws ApiException {
		String urlString = PostProtocol.GetClubSearchUrl(map);
		// The isrefresh argument is not used; true is always passed, so search results are fetched
		// fresh.
		String jsonString = ApiHelper.getInstance().getURL(urlString, true);
				
		return parserJson(jsonString);
	}

	@Override
	public ArrayList<ClubEntity> parserJson(String jsonString)
			throws ApiException {
		ArrayList<ClubEntity> newsDataEntityList = new ArrayList<ClubEntity>();
		try {
			JSONObject jsonobject = new JSONObject(jsonString);
			// This reply's status key is "success"; any value other than 1 returns an empty list
			// rather than throwing.
			if(jsonobject.getInt("success") != 1)
				return newsDataEntityList;
			
			JSONArray jsonArray = jsonobject.getJSONArray("body");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);				
				ClubEntity clubEntity = new ClubEntity();
				clubEntity.setBbsId(jsonObj.getInt("id"));
				clubEntity.setBbsName(jsonObj.getString("Name"));
				clubEntity.setBbsType(jsonObj.getString("BBSType"));
				// The first letter is set to an empty string for every result, since none of the
				// fields read here supply it.
				clubEntity.setFirstLetter("");
				newsDataEntityList.add(clubEntity);
			}
		} catch (JSONException e) {
			throw new ApiException(-20004, "解析Json异常", e);
		}
		return newsDataEntityList;
	}

}
