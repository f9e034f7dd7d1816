/*
 * Fetches the alert list from the server and turns the JSON answer into AlertEntity objects, each
 * with its buttons. getAlert fills fixed version, project and system parameters and calls
 * sendRequest, which builds the URL through PostProtocol, downloads it with the shared ApiHelper
 * and hands the text to parserJson.
 */
package com.calbedor.club.api;

import com.calbedor.club.model.AlertEntity;
import com.calbedor.club.utility.StringHashMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertRequest implements BaseRequest<ArrayList<AlertEntity>> {

	public ArrayList<AlertEntity> getAlert() throws ApiException
	{		
		StringHashMap params=new StringHashMap();
		params.put("appVersionId", "1.3.3");
		params.put("projectId", "1");
		params.put("systemId", "2");
		
		return this.sendRequest(params, true);
	}
	
	@Override
	public ArrayList<AlertEntity> sendRequest(StringHashMap params,boolean refresh) throws ApiException
	{
		String url = PostProtocol.getAlertUrl(params);
		String responseJson=ApiHelper.getInstance().getURL(url, refresh);
		return parserJson(responseJson);
	}
	
	@Override
	public ArrayList<AlertEntity> parserJson(String jsonText) throws ApiException
	{
		ArrayList<AlertEntity> ret = new ArrayList<AlertEntity>();
		
		try {		
						
			JSONObject jsonObject=new JSONObject(jsonText);
			// Both returncode and message must be present, or the JSONException below is raised;
			// message is read only for that check and its value is dropped.
			int success=jsonObject.getInt("returncode");
			jsonObject.getString("message");
			// A non-zero returncode or a missing result both yield an empty list rather than an
			// error.
			if (success != 0) {
				return ret;
			}
			if(jsonObject.has("result")){
				JSONObject result=jsonObject.getJSONObject("result");
				JSONArray alertArray=result.getJSONArray("alerttip");
				
				int len = alertArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj=alertArray.getJSONObject(i);
					
					AlertEntity entity = new AlertEntity();
					entity.setSign(obj.getString("sign"));
					entity.setTitle(obj.getString("title"));
					entity.setMessage(obj.getString("showmessage"));
					entity.setDelayMinite(obj.getInt("interval"));
					
					JSONArray btnaArray=obj.getJSONArray("actionbtn");
					for (int j = 0; j < btnaArray.length(); j++) {
						JSONObject btnobj=btnaArray.getJSONObject(j);
						// Each button is built as an inner instance of its own alert and appended
						// to that alert's list; all four button keys are required.
						AlertEntity.BtnEntity btnEntity = entity.new BtnEntity();
						btnEntity.setAction(btnobj.getString("action"));
						btnEntity.setBackurl(btnobj.getString("backurl"));
						btnEntity.setBtntitle(btnobj.getString("btnstr"));
						btnEntity.setOpenurl(btnobj.getString("openurl"));
						entity.getBtnList().add(btnEntity);
					}
					
					ret.add(entity);
				}
			}
		} catch (JSONException e) {
			throw new ApiException(ApiException.PARSER_XML_ERROR,"解析Json异常", e);
		}
		
		return ret;
	}

}
