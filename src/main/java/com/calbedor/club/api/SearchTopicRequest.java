/*
 * Searches topics by keyword with paging. getList encodes the keyword in GB2312, turns the page
 * number into a start offset and calls sendRequest. sendRequest fetches through
 * PostProtocol.GetTopicSearchUrl, always with refresh true, and hands the body to parserJson.
 * parserJson fills a ListDataResult with the status, message, total count and one TopicEntity per
 * hit.
 */
package com.calbedor.club.api;

import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.utility.StringHashMap;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTopicRequest implements BaseRequest<ListDataResult<TopicEntity>>{
	/**
	 * @func 获取搜索总记录 
	 */
	public ListDataResult<TopicEntity> getList(String keywords,int pageindex,int pagesize ) throws ApiException {
		StringHashMap map =  new  StringHashMap();
		String keyString = "";
		try {
			// On an encoding failure the exception is dropped and the search goes out with an
			// empty q.
			keyString = URLEncoder.encode(keywords, "GB2312");
		} catch (Exception e) {
			
		}
		
		map.put("q", keyString);
		map.put("type", "0");
		map.put("classId", "0");
		// pageindex is 1-based: page 1 of 20 gives pagestart 0, and page 3 of 20 gives 40.
		map.put("pagestart", "" + (pageindex-1)*pagesize);
		map.put("pagesize", "" + pagesize);
		map.put("entry", "19");
		map.put("appid", "YOUR_APP_ID");
		
		return sendRequest(map,true);
	}
	@Override
	public ListDataResult<TopicEntity> sendRequest(StringHashMap map,
			boolean isrefresh) throws ApiException {
		String urlString = PostProtocol.GetTopicSearchUrl(map);
		String jsonString = ApiHelper.getInstance().getURL(urlString, true);
				
		return parserJson(jsonString);
	}

	@Override
	public ListDataResult<TopicEntity> parserJson(String jsonString)
			throws ApiException {
		ListDataResult<TopicEntity>  disscussionList = new ListDataResult<TopicEntity>();
		try {
			JSONObject jsonobject = new JSONObject(jsonString);
			// Keys in this reply are capitalised (Success, Message, Result); a status other than 1
			// returns a result holding only sucess and message.
			disscussionList.sucess =  jsonobject.getInt("Success");
			disscussionList.message =  jsonobject.getString("Message");
			if (disscussionList.sucess != 1)
				return disscussionList;

			disscussionList.Total = jsonobject.getJSONObject("Result").getInt("totalCount");
			JSONArray jsonArray = jsonobject.getJSONObject("Result").getJSONArray("topicList");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				TopicEntity entity = new TopicEntity();
				entity.setTopicId(jsonObj.getInt("topicId"));
				// "title" goes to the red title and "oldtitle" to the plain title, so both forms
				// of the title are kept.
				entity.setRedtitle(jsonObj.getString("title"));
				entity.setTitle(jsonObj.getString("oldtitle"));
				entity.setBbsId(jsonObj.getInt("bbsId"));
				entity.setPostUserName(jsonObj.getString("postUserName"));
				entity.setBbsType(jsonObj.getString("bbsType"));
				entity.setTopicType(jsonObj.getString("topicType"));
				entity.setPostTopicDate(jsonObj.getString("postDate"));
				entity.setClubName(jsonObj.getString("bbsName"));
				
				disscussionList.resourceList.add(entity);
			}
		} catch (JSONException e) {
			// Any JSON error, including a missing key, becomes ApiException code -20004.
			throw new ApiException(-20004, "解析Json异常", e);
		}
		return disscussionList;
	}

}
