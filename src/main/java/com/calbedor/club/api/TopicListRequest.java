/*
 * Fetches one page of topics for a forum from the server on every call, with no cache read.
 * getList builds the request parameters and a Tag string from the forum type, forum id and
 * ordering. sendRequest turns the parameters into a URL and passes the response to parserJson.
 * parserJson maps each dataList entry to a TopicEntity, sets Total from totalCount, then logs and
 * URL-encodes Tag.
 */
package com.calbedor.club.api;

import android.util.Log;

import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.utility.StringHashMap;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛帖子列表接口
 * 
 * 
 */
public class TopicListRequest extends ListBaseRequest<TopicEntity> implements
		BaseRequest<ListDataResult<TopicEntity>> {
	/**
	 * Rebuilt by each getList call from the forum type, forum id and ordering.
	 */
	private String Tag = "";
	private boolean mIsAddCache; // 是否缓存数据

	public ListDataResult<TopicEntity> getList(String bbstype,
			String bbsId, String pageIndex, String pageSize,String OrderBy,boolean isRefesh,boolean isAddCache) throws ApiException {
		mIsAddCache = isAddCache;

		StringHashMap params = new StringHashMap();
		params.put("bbs", bbstype);
		params.put("bbsId", bbsId);
		// OrderBy must be non-null. Example: "refine" with type "c" and id "5" adds refine=jing
		// and gives the tag "topiclist.ashx?refine=jing&bbstype=c&bbsid=5"; any other value is put
		// into the tag as given.
		if(OrderBy.equals("refine")){
			params.put("refine", "jing");	
			Tag = "topiclist.ashx?refine=jing&bbstype="+bbstype+"&bbsid="+bbsId;
		}else{
			Tag = "topiclist.ashx?refine="+OrderBy+"&bbstype="+bbstype+"&bbsid="+bbsId;
		}
		
		// orderBy is sent for every ordering, including "refine".
		params.put("orderBy", OrderBy);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);

		ListDataResult<TopicEntity> ret = sendRequest(params,isRefesh);
		return ret;
	}

	@Override
	public ListDataResult<TopicEntity> sendRequest(StringHashMap params,boolean isRefesh) throws ApiException {
		String Url = PostProtocol.MakeTopicListUrl(params);
		String responseJson = ApiHelper.getInstance().getURL(Url,isRefesh);
		return parserJson(responseJson);
	}

	@Override
	public ListDataResult<TopicEntity> parserJson(String datajson) throws ApiException {
		JSONObject root;
		try {
			root = new JSONObject(datajson);
			ListDataResult<TopicEntity> ret = getCommResult(root);
			if (ret.sucess == 1) {
				JSONArray jsonArray = root.getJSONArray("dataList");
				// totalCount is read as text and parsed; a non-numeric value throws
				// NumberFormatException, which the JSONException handler below does not catch.
				ret.Total = Integer.parseInt(root.getString("totalCount"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					TopicEntity entity = new TopicEntity();
					entity.setTitle(object.getString("title"));
					entity.setPostUserName(object.getString("postUserName"));
					entity.setReplyCounts(object.getInt("replyCounts"));
					entity.setLastReplyDate(object.getString("lastReplyDate"));
					entity.setTopicType(object.getString("topicType"));
					entity.setIsView(object.getInt("isView"));
					entity.setBbsId(object.getInt("bbsId"));
					entity.setBbsType(object.getString("bbsType"));
					entity.setTopicId(object.getInt("topicId"));
					// A missing isClosed, or the value "0", leaves the entity's default; any other
					// value marks the topic closed.
					if (object.has("isClosed")
							&& !object.getString("isClosed").equals("0")) {
						entity.isClosed = true;
					}
					ret.resourceList.add(entity);

				}
				Log.v("tag", Tag);
				try {
					// Encoding failures are ignored and leave Tag unencoded.
					Tag = URLEncoder.encode(Tag,"utf-8");
				} catch (Exception e) {
				}
			}
			return ret;
		} catch (JSONException e) {
			throw new ApiException(-20004, "解析Json异常", e);
		}
	}

}
