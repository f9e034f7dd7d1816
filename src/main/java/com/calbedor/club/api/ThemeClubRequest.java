/*
 * Builds the forum list as ClubEntity items, either from JSON cached in HttpCacheDb, from the
 * built-in JSON when no cache exists, or from the server on refresh. A refresh sends the last
 * stamp, and the server may answer with isUpdate "0". In that case parserJson reparses the JSON
 * kept in the static dbJsonText instead of the response. Every non-empty parse updates the two
 * static fields and replaces the cache entry, so these fields are shared by all instances. They
 * must be filled before an unchanged answer can be resolved.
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

public class ThemeClubRequest extends ListBaseRequest<ClubEntity> implements
		BaseRequest<ListDataResult<ClubEntity>> {

	/**
	 * Cache key under which the raw forum JSON and its stamp are stored.
	 */
	private String Tag = "themeList.ashx";
	/**
	 * Shared by all instances; starts at "0", so a refresh before any successful parse sends stamp
	 * 0.
	 */
	private static String updateTime = "0";
	/**
	 * Last forum JSON that produced a non-empty list; reparsed when the server reports no update.
	 */
	private static String dbJsonText = "";
	private boolean misRefesh = false;

	/**
	 * Only isRefesh is read: false reads cache or built-in data, true requests the server.
	 */
	public ListDataResult<ClubEntity> getList(boolean isRefesh,
			boolean isAdd2Cache) throws ApiException {
		misRefesh = isRefesh;
		if (!isRefesh) {
			HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
					.getInstance().getGlobalContext());
			String[] data = httpCacheDb.search(Tag);
			// The second element of the search result is taken as the cached JSON; null, or text
			// equal to the key, means no cache.
			if (data[1] != null && !data[1].equals(Tag)) {
				return parserJson(data[1]);
			} else {
				// 无缓存时使用内置的默认论坛列表
				String initValue = "{ "
						+ "\"sucess\":1, "
						+ "\"message\":\"\","
						+ "\"stamp\":68714054,"
						+ "\"isUpdate\":1,"
						+ "\"bbsList\": ["
						+ "{"
						+ " \"bbsName\": \"ACE REPUBLIC论坛\", \"bbsId\": 200081, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"运通德系改装论坛\", \"bbsId\": 200078, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"亿佰欧论坛\", \"bbsId\": 200072, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"FIST Auto论坛\", \"bbsId\": 200071, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"金驰之星论坛\", \"bbsId\": 200073, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"autovox论坛\", \"bbsId\": 200074, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"300+论坛\", \"bbsId\": 200075, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"CNoption论坛\", \"bbsId\": 200076, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"Lowerclub论坛\", \"bbsId\": 200077, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"用户投诉论坛\", \"bbsId\": 200067, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"经销商版论坛\", \"bbsId\": 200056, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"服务商版论坛\", \"bbsId\": 200055, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"社区公告论坛\", \"bbsId\": 200054, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"车168论坛\", \"bbsId\": 200079, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"儿童安全座椅论坛\", \"bbsId\": 200080, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"活动报道论坛\", \"bbsId\": 200069, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"卡丁车论坛\", \"bbsId\": 200064, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"摩托车论坛\", \"bbsId\": 200063, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"GPS论坛\", \"bbsId\": 200060, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"自驾游论坛\", \"bbsId\": 200042, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"摄影论坛\", \"bbsId\": 200050, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"精彩连载论坛\", \"bbsId\": 200068, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"车展快报论坛\", \"bbsId\": 200051, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"精彩作业论坛\", \"bbsId\": 200009, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"维修保养论坛\", \"bbsId\": 200028, \"bbsType\": \"o\" },"
						+ "{"
						+ " \"bbsName\": \"装饰改装论坛\", \"bbsId\": 200029, \"bbsType\": \"o\" }" + "] }";
				// The built-in JSON has isUpdate 1, so it is parsed as is and then stored with its
				// own stamp.
				return parserJson(initValue); 
			}

		} else {

			StringHashMap params = new StringHashMap();
			// Sending the stamp from the last non-empty parse lets the server answer isUpdate "0"
			// when the list has not changed.
			params.put("stamp", updateTime);
			return sendRequest(params, isRefesh);
		}
	}

	@Override
	public ListDataResult<ClubEntity> sendRequest(StringHashMap params,
			boolean isRefesh) throws ApiException {

		String Url = PostProtocol.MakeThemeClubUrl(params);
		String responseJson = ApiHelper.getInstance().getURL(Url, isRefesh);
		return parserJson(responseJson);
	}

	@Override
	public ListDataResult<ClubEntity> parserJson(String datajson)
			throws ApiException {

		try {
			JSONObject root = new JSONObject(datajson);
			ListDataResult<ClubEntity> ret = getCommResult(root);
			// The stamp is read from the incoming JSON before any swap, so the new stamp is stored
			// even when the list comes from dbJsonText.
			String stamp = root.getString("stamp");
			// 未更新时改用上次保存的数据
			if (root.getString("isUpdate").equals("0")) {
				datajson = dbJsonText;
				root = new JSONObject(datajson);
			}
			// sucess is checked on the JSON actually used, which after a swap is the stored copy.
			if (root.getString("sucess").equals("1")) {
				JSONArray jsonArray = root.getJSONArray("bbsList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					ClubEntity club = new ClubEntity();
					club.setBbsId(object.getInt("bbsId"));
					club.setBbsType(object.getString("bbsType"));
					club.setBbsName(object.getString("bbsName"));
					ret.resourceList.add(club);
				}
			}
			// Caching here does not depend on a flag: any non-empty list refreshes the static
			// copies and the cache entry, replacing the old one by delete then add.
			if (ret.resourceList.size() > 0) {
				HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
						.getInstance().getGlobalContext());
				updateTime = stamp;
				dbJsonText = datajson;
				httpCacheDb.delete(Tag);
				httpCacheDb.add(Tag, datajson, stamp);
			}
			return ret;
		} catch (JSONException e) {
			throw new ApiException(-20004, "解析Json异常", e);
		}
	}

}
