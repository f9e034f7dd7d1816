/*
 * Builds the list of selection categories as SelectionGroup items, from one of three sources
 * chosen in getList. Without a refresh it reads JSON cached in HttpCacheDb under Tag, or falls
 * back to the built-in JSON when nothing is cached. With a refresh it fetches from the server
 * through sendRequest. Every path ends in parserJson, which maps dataList entries to
 * SelectionGroup and can replace the cached JSON. parserJson decides whether to cache from
 * mIsAddCache, which getList sets, so getList must run on the same instance first.
 */
package com.calbedor.club.api;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.db.HttpCacheDb;
import com.calbedor.club.model.SelectionGroup;
import com.calbedor.club.utility.StringHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精美分类
 * 
 */
public class SelectionCategoryRequest extends ListBaseRequest<SelectionGroup>
		implements BaseRequest<ListDataResult<SelectionGroup>> {

	/**
	 * Cache key for this request; a cached value equal to the key itself is treated as no cache.
	 */
	private String Tag = "SelectionCategoryRequest";

	/**
	 * Set by each getList call and read later by parserJson, so the flag of the latest getList
	 * decides caching.
	 */
	private boolean mIsAddCache;

	/**
	 * Kept across calls on this instance; parserJson advances it once per parsed entry and wraps
	 * it back to 0 when it reaches 10.
	 */
	int colorindex = 0;

	/**
	 * The first flag only decides caching; the second chooses between local data (false) and a
	 * network fetch (true).
	 */
	public ListDataResult<SelectionGroup> getList(boolean isAddCache,
			boolean isRefesh) throws ApiException {
		mIsAddCache = isAddCache;
		if (!isRefesh) {
			HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
					.getInstance().getGlobalContext());
			// The second element of the search result is taken as the cached JSON text; null, or
			// text equal to the key, falls through to the built-in list.
			String[] data = httpCacheDb.search(Tag);
			if (data[1] != null && !data[1].equals(Tag)) {
				return parserJson(data[1]);
			} else {
				// 无缓存时使用内置的默认分类
				String initJson = "{ "
						+ "\"sucess\":1, "
						+ "\"message\":\"\", "
						+ "\"totalCount\":22, "
						+ "\"dataList\": ["
						+ "{"
						+ " \"categoryId\":0, "
						+ "\"categoryName\": \"全部\", "
						+ "\"categoryColor\": \"0x040404\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":1, "
						+ "\"categoryName\": \"媳妇当车模\", "
						+ "\"categoryColor\": \"0xfe0099\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":2, "
						+ "\"categoryName\": \"顶配风采\", "
						+ "\"categoryColor\": \"0x99cc01\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":3, "
						+ "\"categoryName\": \"现身说法\", "
						+ "\"categoryColor\": \"0xcc0001\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":4, "
						+ "\"categoryName\": \"原创大片\", "
						+ "\"categoryColor\": \"0x622d63\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":5, "
						+ "\"categoryName\": \"蜜月之旅\", "
						+ "\"categoryColor\": \"0x33b6e4\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":6, "
						+ "\"categoryName\": \"经典老车\", "
						+ "\"categoryColor\": \"0x386fa2\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":7, "
						+ "\"categoryName\": \"美人“记”\", "
						+ "\"categoryColor\": \"0xff6419\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":8, "
						+ "\"categoryName\": \"小鬼当家\", "
						+ "\"categoryColor\": \"0x040404\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":9, "
						+ "\"categoryName\": \"即时直播\", "
						+ "\"categoryColor\": \"0x9A100C\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":11, "
						+ "\"categoryName\": \"海外购车\", "
						+ "\"categoryColor\": \"0xe2044f\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":12, "
						+ "\"categoryName\": \"藏地之旅\", "
						+ "\"categoryColor\": \"0x01a29c\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":13, "
						+ "\"categoryName\": \"彩云之南\", "
						+ "\"categoryColor\": \"0x040404\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":14, "
						+ "\"categoryName\": \"海南风情\", "
						+ "\"categoryColor\": \"0x9A100C\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":15, "
						+ "\"categoryName\": \"走遍全球\", "
						+ "\"categoryColor\": \"0x386fa2\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":16, "
						+ "\"categoryName\": \"高端阵地\", "
						+ "\"categoryColor\": \"0xffb60f\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":17, "
						+ "\"categoryName\": \"首发阵营\", "
						+ "\"categoryColor\": \"0x040404\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":18, "
						+ "\"categoryName\": \"探访海外4S\", "
						+ "\"categoryColor\": \"0x9A100C\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":19, "
						+ "\"categoryName\": \"精挑细选\", "
						+ "\"categoryColor\": \"0x386fa2\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":20, "
						+ "\"categoryName\": \"改装有理\", "
						+ "\"categoryColor\": \"0x0083e3\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":21, "
						+ "\"categoryName\": \"摄影课堂\", "
						+ "\"categoryColor\": \"0x040404\" "
						+ "},"
						+ "{"
						+ " \"categoryId\":22, "
						+ "\"categoryName\": \"80后婚礼\", "
						+ "\"categoryColor\": \"0x386fa2\" " + "}" + "]" + "}";
				// Parsing the built-in JSON also caches it when isAddCache is true, because its
				// dataList is non-empty (22 entries, ids 0 to 22 without 10).
				return parserJson(initJson);
			}
		} else {
			// The category request needs no parameters, so an empty map is passed and the URL is
			// built without it.
			StringHashMap params = new StringHashMap();
			return sendRequest(params, isRefesh);
		}
	}

	@Override
	public ListDataResult<SelectionGroup> sendRequest(StringHashMap params,
			boolean isRefesh) throws ApiException {

		// isRefesh is handed on to ApiHelper.getURL together with the URL built by PostProtocol.
		String Url = PostProtocol.MakeSelectionCategoryUrl();
		String responseJson = ApiHelper.getInstance().getURL(Url, isRefesh);
		return parserJson(responseJson);
	}

	/**
	 * Cached, built-in and fetched JSON are all parsed here, so each must carry the common fields
	 * read by getCommResult plus a dataList array.
	 */
	@Override
	public ListDataResult<SelectionGroup> parserJson(String jsonText)
			throws ApiException {

		JSONObject root;
		try {
			root = new JSONObject(jsonText);
			ListDataResult<SelectionGroup> ret = getCommResult(root);
			// Entries are read only when sucess is 1; otherwise the result from getCommResult
			// comes back with its list untouched.
			if (ret.sucess == 1) {
				JSONArray jsonArray = root.getJSONArray("dataList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					SelectionGroup entity = new SelectionGroup();
					entity.id = object.getString("categoryId");
					entity.GroupName = object.getString("categoryName");
					// Example: starting from 0, after 22 entries the counter has passed 10 and 20
					// and ends at 2.
					colorindex++;
					if (colorindex == 10)
						colorindex = 0;
					ret.resourceList.add(entity);
				}

				// Only a non-empty result replaces the cache, so an empty dataList never
				// overwrites earlier cached categories.
				if (mIsAddCache && ret.resourceList.size() > 0) {
					HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
							.getInstance().getGlobalContext());
					// Deleting before adding keeps a single entry under Tag.
					httpCacheDb.delete(Tag);
					httpCacheDb.add(Tag, jsonText, "");
				}

			}
			return ret;
		} catch (JSONException e) {
			// Any malformed JSON or missing key becomes an ApiException with code -20004, so
			// callers handle a single exception type.
			throw new ApiException(-20004, "解析Json异常", e);
		}

	}

}
