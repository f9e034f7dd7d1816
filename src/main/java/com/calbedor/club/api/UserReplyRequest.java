/*
 * Loads the topics the current user has replied to, as TopicEntity items. Without a refresh,
 * getList reads only the cache entry keyed by the user name from DataCache.user plus Tag. When
 * that entry is absent it returns an empty result and makes no network call. With a refresh it
 * requests the page from the server using the authorization. parserJson maps dataList entries and,
 * when getList asked for caching, stores the raw JSON under the same user-scoped key.
 * DataCache.user must be set whenever the cache is read or written.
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

public class UserReplyRequest extends ListBaseRequest<TopicEntity> implements
		BaseRequest<ListDataResult<TopicEntity>> {

	/**
	 * Suffix joined to the user name to form a cache key per user.
	 */
	private String Tag = "UserReplyRequest";

	private boolean mIsAddCache; // 是否缓存数据
	private boolean misRefesh = false;

	public ListDataResult<TopicEntity> getList(String authorization,
			int pageIndex, int pageSize, String orderBy, boolean isRefesh, boolean isAddCache)
			throws ApiException {
		mIsAddCache = isAddCache;
		misRefesh  = isRefesh;
		ListDataResult<TopicEntity> ret;
		if (!isRefesh) {
			// 缓存按用户名区分
			HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
					.getInstance().getGlobalContext());
			// Keying by user name keeps one account's cached replies from being shown to another.
			String[] data = httpCacheDb.search(DataCache.user.getUserName()
					+ Tag);
			// The returned key must also match, so an entry found for a different key is not used.
			if (data[1] != null && data[0].equals(DataCache.user.getUserName() + Tag)) {
				return parserJson(data[1]);
			} else {
				// With no cached entry, an empty result is returned without contacting the server.
				ret = new ListDataResult<TopicEntity>();
			}
		} else {
			StringHashMap params = new StringHashMap();
			params.put("authorization", authorization);
			// Integers are turned into strings, as the parameter map holds strings.
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("orderBy", orderBy);
			ret = sendRequest(params,isRefesh);
		}
		return ret;
	}

	@Override
	public ListDataResult<TopicEntity> sendRequest(StringHashMap params,boolean isRefesh)
			throws ApiException {
		String Url = PostProtocol.MakeUserReplyListUrl(params);
		String responseJson = ApiHelper.getInstance()
				.getURL(Url,isRefesh);
		return parserJson(responseJson);
	}

	@Override
	public ListDataResult<TopicEntity> parserJson(String jsonText)
			throws ApiException {

		JSONObject root;
		try {
			root = new JSONObject(jsonText);
			ListDataResult<TopicEntity> ret = getCommResult(root);
			// Total is read before sucess is checked, so totalCount must exist even in failure
			// responses; non-numeric text throws NumberFormatException.
			ret.Total = Integer.parseInt(root.getString("totalCount"));
			// A dataList given as an empty string means no replies, and parsing is skipped.
			if (ret.sucess == 1 && !root.getString("dataList").equals("")) {
				JSONArray jsonArray = root.getJSONArray("dataList");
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
					entity.setReplyid(object.getString("replyid"));
					// A missing isClosed, or "0", leaves the default; any other value marks the
					// topic closed.
					if (object.has("isClosed")
							&& !object.getString("isClosed").equals("0")) {
						entity.isClosed = true;
					}
					entity.setFloor(object.getInt("floor"));
					ret.resourceList.add(entity);
				}
				// Only non-empty results are cached, so an empty page never replaces earlier
				// cached replies; reparsing cached JSON with caching on rewrites the same entry.
				if (mIsAddCache && ret.resourceList.size() > 0) {
					HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
							.getInstance().getGlobalContext());
					httpCacheDb.delete(DataCache.user.getUserName() + Tag);
					httpCacheDb.add(DataCache.user.getUserName() + Tag,
							jsonText, "");
				}
			}
			return ret;
		} catch (JSONException e) {
			throw new ApiException(-20004, "解析Json异常",e);
		}		

	}

}
