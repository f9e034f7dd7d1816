/*
 * Loads a page of the current user's own topics. When isRefesh is false, getList only reads the
 * cache entry keyed by DataCache.user's user name plus Tag, and returns an empty result on a miss
 * without touching the network. When isRefesh is true, it fetches the page through sendRequest.
 * parserJson builds the result and, if getList set mIsAddCache and the page is not empty, replaces
 * that cache entry with the raw JSON. DataCache.user must be non-null whenever the cache is read
 * or written.
 */
package com.calbedor.club.api;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.db.HttpCacheDb;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.utility.StringHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTopicRequest extends ListBaseRequest<TopicEntity> implements
		BaseRequest<ListDataResult<TopicEntity>> {
	private String Tag = "UserTopicRequest";
	/**
	 * parserJson reads this flag, so getList must set it before any parse; a cached reply parsed
	 * with it true is written back to the cache.
	 */
	private boolean mIsAddCache;
	private boolean misRefesh = false;

	public ListDataResult<TopicEntity> getList(String authorization,
			int pageIndex, int pageSize, String orderBy, boolean isRefesh,
			boolean isAddCache) throws ApiException {
		mIsAddCache = isAddCache;
		misRefesh = isRefesh;
		ListDataResult<TopicEntity> result = null;
		if (!isRefesh) {
			HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
					.getInstance().getGlobalContext());
			String[] data = httpCacheDb.search(DataCache.user.getUserName()
					+ Tag);
			// On a miss the caller gets a fresh result with an empty resourceList and zeroed
			// counts; no request is made.
			if (data[1] == null
					|| !data[0].equals(DataCache.user.getUserName() + Tag)) {
				// 设置默认
				result = new ListDataResult<TopicEntity>();
			} else {
				result = parserJson(data[1]);
			}
		} else {
			StringHashMap params = new StringHashMap();
			params.put("authorization", authorization);
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("orderBy", orderBy);
			result = sendRequest(params, isRefesh);
		}
		return result;
	}

	@Override
	public ListDataResult<TopicEntity> sendRequest(StringHashMap params,
			boolean isRefesh) throws ApiException {
		String url = PostProtocol.MakeUserTopicListUrl(params);
		String responseJson = ApiHelper.getInstance().getURL(url, isRefesh);
		return parserJson(responseJson);
	}

	@Override
	public ListDataResult<TopicEntity> parserJson(String jsonText)
			throws ApiException {

		JSONObject json;
		try {
			json = new JSONObject(jsonText);
			ListDataResult<TopicEntity> ret = getCommResult(json);
			// totalCount is parsed with Integer.parseInt, whose NumberFormatException is not
			// caught by the JSONException handler below.
			ret.Total = Integer.parseInt(json.getString("totalCount"));

			// An empty-string dataList means the page has no topics, so the result carries only
			// the common fields and Total.
			if (ret.sucess == 1 && !json.getString("dataList").equals("")) {

				JSONArray jsonArray = json.getJSONArray("dataList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					TopicEntity entity = new TopicEntity();
					entity.setTitle(object.getString("title"));
					entity.setPostUserName(object.getString("postUserName"));
					entity.setReplyCounts(object.getInt("replyCounts"));
					entity.setLastReplyDate(object.getString("lastReplyDate"));
					entity.setTopicType(object.getString("topicType"));
					entity.setTopicId(object.getInt("topicId"));
					entity.setBbsType(object.getString("bbsType"));
					entity.setBbsId(object.getInt("bbsId"));
					// Any isClosed value other than "0" marks the topic closed; when the key is
					// absent the entity keeps its default.
					if (object.has("isClosed")) {
						if (!object.getString("isClosed").equals("0"))
							entity.isClosed = true;
					}
					ret.resourceList.add(entity);
				}
				// Empty pages never overwrite the cache, so the last non-empty page stays
				// available for offline reads.
				if (mIsAddCache && ret.resourceList.size() > 0) {
					HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
							.getInstance().getGlobalContext());
					httpCacheDb.delete(DataCache.user.getUserName() + Tag);
					httpCacheDb.add(DataCache.user.getUserName() + Tag,
							jsonText, "");
				}

				return ret;
			} else {
				return ret;
			}
		} catch (JSONException e) {
			throw new ApiException(-20004, "解析Json异常",
					e);
		}
	}
}
