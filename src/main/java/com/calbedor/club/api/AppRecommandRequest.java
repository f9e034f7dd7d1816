/*
 * Loads the recommended-app list: getList sends the cached app id and client type, sendRequest
 * builds the URL with PostProtocol and fetches it through ApiHelper, and parserJson maps each
 * element of the answer into an MAppRecommand.
 */
package com.calbedor.club.api;

import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.model.MAppRecommand;
import com.calbedor.club.utility.StringHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommandRequest extends ListBaseRequest<MAppRecommand>
		implements BaseRequest<ListDataResult<MAppRecommand>> {

	public ListDataResult<MAppRecommand> getList(boolean isRefesh) throws ApiException {
		
		
		StringHashMap params=new StringHashMap();
				
		params.put("appId", String.valueOf(DataCache.appId));
		params.put("clientType", String.valueOf(DataCache.clientType));		

		return this.sendRequest(params, isRefesh);
		
	}
	
	@Override
	public ListDataResult<MAppRecommand> sendRequest(StringHashMap params,boolean isRefesh) throws ApiException {
		String url = PostProtocol.MakeAppRecommandUrl(params);
		String responseJson=ApiHelper.getInstance().getURL(url, isRefesh);

		return parserJson(responseJson);

	}

	@Override
	public ListDataResult<MAppRecommand> parserJson(String jsonText) throws ApiException {
		try {
			ListDataResult<MAppRecommand> ret=new ListDataResult<MAppRecommand>();

			
			// The answer must be a top-level JSON array, not an object; anything else is reported
			// as PARSER_XML_ERROR.
			JSONArray jsonArray = new JSONArray(jsonText);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				// All eight keys are required on every element, so one missing field fails the
				// whole list instead of skipping that app; an empty array gives an empty result.
				MAppRecommand app = new MAppRecommand();
				app.setId(object.getInt("Id"));
				app.setAppName(object.getString("AppName"));
				app.setAppUrl(object.getString("AppUrl"));
				app.setAppDesc(object.getString("AppDesc"));
				app.setIconUrl(object.getString("IconUrl"));
				app.setDdownUrl(object.getString("DownUrl"));
				app.setUpdateDate(object.getString("UpdateDate"));
				app.setDeveloper(object.getString("Developer"));
				ret.resourceList.add(app);
			}
			
			return ret;
		} catch (JSONException e) {
			throw new ApiException(ApiException.PARSER_XML_ERROR,"解析Json异常", e);
		}

	}

}
