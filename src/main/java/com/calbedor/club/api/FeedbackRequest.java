/*
 * Loads one page of feedback entries, either from a cached JSON row or from the server, and parses
 * the reply into a ListDataResult of FeedbackEntity. GetFeedList chooses between the cache and the
 * network. sendRequest builds the URL with PostProtocol and fetches it through ApiHelper, and
 * parserJson handles text from either source. mIsAddCache carries GetFeedList's caching choice
 * into parserJson, so it is set before any parse runs.
 */
package com.calbedor.club.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.db.HttpCacheDb;
import com.calbedor.club.model.FeedbackEntity;
import com.calbedor.club.utility.StringHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest implements BaseRequest<ListDataResult<FeedbackEntity>> {

	private String Tag = "feedback";
	/**
	 * Holds the choice from the last GetFeedList call and is false until the first call.
	 */
	private boolean mIsAddCache;

	public ListDataResult<FeedbackEntity> GetFeedList(String deviceid, int projectid, int systemid, int pageindex,
			int pagesize,  boolean isRefesh,boolean isAddCache) throws ApiException {

		mIsAddCache = isAddCache;
		// 先从缓存拿数据
		if (!isRefesh) {
			HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
			String[] data = httpCacheDb.search(Tag);
			// The cached row is used only when its first element equals Tag and its JSON is
			// present; the paging arguments are not compared against it.
			if (data[1] != null && data[0].equals(Tag)) {
				return parserJson(data[1]);
			}
		}
		StringHashMap params = new StringHashMap();
		params.put("did", deviceid);
		params.put("pid", projectid + "");
		params.put("sid", systemid + "");
		params.put("pageindex", pageindex + "");
		params.put("pagesize", pagesize + "");

		// sendRequest is always called with refresh true, whatever isRefesh was.
		return sendRequest(params, true);
	}

	@Override
	public ListDataResult<FeedbackEntity> sendRequest(StringHashMap params, boolean isRefesh) throws ApiException {
		String url = PostProtocol.GetFeedback(params);
		String responseJson = ApiHelper.getInstance().getURL(url, isRefesh);
		return parserJson(responseJson);
	}

	@Override
	public ListDataResult<FeedbackEntity> parserJson(String jsonText) throws ApiException {
		
		ListDataResult<FeedbackEntity> ret = new ListDataResult<FeedbackEntity>();
		try {
			JSONObject root = new JSONObject(jsonText);
			// A non-numeric success value throws NumberFormatException, which the JSONException
			// handler below does not wrap.
			int success = Integer.parseInt(root.getString("success"));
			// The value is unused, but a reply without message still fails here with
			// JSONException.
			root.getString("message");

			// Any other value returns an empty result and stores nothing.
			if (success == 1) {
				String currentTime = root.getString("currenttime");
				ret.Total = root.getJSONObject("body").getInt("total");
				ret.pageCount = root.getJSONObject("body").getInt("page");
				JSONArray jsonArray = root.getJSONObject("body").getJSONArray("item");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject object = jsonArray.getJSONObject(i);
					FeedbackEntity entity = new FeedbackEntity();
					entity.setId(object.getInt("ID"));
					entity.setFeedcontent(object.getString("Content"));
					entity.setFeedtime(object.getString("ctime"));
					entity.setIsanswer(object.getInt("IsAnswer"));
					entity.setAnswercontent(object.getString("AnswerContent"));
					entity.setAnswertime(object.getString("rtime"));


					ret.resourceList.add(entity);
				}
				
				if (!currentTime.equals("")) {
					SharedPreferences sharedPreferences = SystemFramework.getInstance().getGlobalContext()
							.getSharedPreferences("autohomeclub", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("feedtime", currentTime);
					editor.commit();
				}

				// With no items the old cache row stays. A reply that was read from the cache is
				// written back unchanged when mIsAddCache is true.
				if (mIsAddCache && ret.resourceList.size() > 0) {
					HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
					httpCacheDb.delete(Tag);
					httpCacheDb.add(Tag, jsonText, "");
				}
			}
		} catch (JSONException e) {

			throw new ApiException(-20004, "解析Json异常", e);
		}
		return ret;
	}
}
