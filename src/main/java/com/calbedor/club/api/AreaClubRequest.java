/*
 * Supplies the area forum list grouped by first letter, from a local cache or from the server.
 * Unless a refresh is asked for, getList reads the cached JSON through HttpCacheDb, or a built-in
 * list when none is cached; with a refresh, sendRequest fetches it through PostProtocol and
 * ApiHelper. Both paths end in parserJson, which groups the entries and, when it produced any
 * group, writes the parsed text back to the cache under the same tag, so the built-in list is
 * stored on first use too.
 */
package com.calbedor.club.api;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.db.HttpCacheDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.utility.StringHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaClubRequest extends ListBaseRequest<Map<String,List>> implements BaseRequest<Map<String,List>> {
	
	/**
	 * Key under which the list is cached in HttpCacheDb; it is both read and replaced under this
	 * name.
	 */
	private String Tag="areaList.ashx";

	private boolean misRefesh=false;
	
	/**
	 * With isRefesh false nothing goes to the network; with true the cache is skipped, and the
	 * server answer replaces the cached copy when it holds entries.
	 */
	public Map<String,List> getList(boolean isRefesh,boolean isAdd2Cache) throws ApiException {

		misRefesh = isRefesh; 
               
		Map<String,List> map = null;

		if(!isRefesh){

			
			HttpCacheDb httpCacheDb = new HttpCacheDb(
					SystemFramework.getInstance()
							.getGlobalContext());
			String[] data = httpCacheDb.search(Tag);
			
			// A null second element, or one equal to the tag itself, counts as no cached data.
			if (data[1] == null || data[1].equals(Tag)) {				
				// built-in area list used when nothing is cached yet
				String initValue="{ \"sucess\":1, " +
						"\"message\":\"\",\"bbsList\": [ " +
						"{ \"bbsName\": \"安徽\", \"bbsId\": 100001, \"bbsType\": \"a\", \"firstLetter\": \"A\" }," +
						"{ \"bbsName\": \"澳门\", \"bbsId\": 100034, \"bbsType\": \"a\", \"firstLetter\": \"A\" }," +
						"{ \"bbsName\": \"北京\", \"bbsId\": 100002, \"bbsType\": \"a\", \"firstLetter\": \"B\" }," +
						"{ \"bbsName\": \"重庆\", \"bbsId\": 100003, \"bbsType\": \"a\", \"firstLetter\": \"C\" }," +
						"{ \"bbsName\": \"福建\", \"bbsId\": 100004, \"bbsType\": \"a\", \"firstLetter\": \"F\" }," +
						"{ \"bbsName\": \"甘肃\", \"bbsId\": 100005, \"bbsType\": \"a\", \"firstLetter\": \"G\" }," +
						"{ \"bbsName\": \"广东\", \"bbsId\": 100006, \"bbsType\": \"a\", \"firstLetter\": \"G\" }," +
						"{ \"bbsName\": \"广西\", \"bbsId\": 100007, \"bbsType\": \"a\", \"firstLetter\": \"G\" }," +
						"{ \"bbsName\": \"贵州\", \"bbsId\": 100008, \"bbsType\": \"a\", \"firstLetter\": \"G\" }," +
						"{ \"bbsName\": \"海南\", \"bbsId\": 100009, \"bbsType\": \"a\", \"firstLetter\": \"H\" }," +
						"{ \"bbsName\": \"河北\", \"bbsId\": 100010, \"bbsType\": \"a\", \"firstLetter\": \"H\" }," +
						"{ \"bbsName\": \"黑龙江\", \"bbsId\": 100011, \"bbsType\": \"a\", \"firstLetter\": \"H\" }," +
						"{ \"bbsName\": \"河南\", \"bbsId\": 100012, \"bbsType\": \"a\", \"firstLetter\": \"H\" }," +
						"{ \"bbsName\": \"湖北\", \"bbsId\": 100013, \"bbsType\": \"a\", \"firstLetter\": \"H\" }," +
						"{ \"bbsName\": \"湖南\", \"bbsId\": 100014, \"bbsType\": \"a\", \"firstLetter\": \"H\" }," +
						"{ \"bbsName\": \"海外\", \"bbsId\": 100099, \"bbsType\": \"a\", \"firstLetter\": \"H\" }," +
						"{ \"bbsName\": \"江苏\", \"bbsId\": 100016, \"bbsType\": \"a\", \"firstLetter\": \"J\" }," +
						"{ \"bbsName\": \"江西\", \"bbsId\": 100017, \"bbsType\": \"a\", \"firstLetter\": \"J\" }," +
						"{ \"bbsName\": \"吉林\", \"bbsId\": 100018, \"bbsType\": \"a\", \"firstLetter\": \"J\" }," +
						"{ \"bbsName\": \"辽宁\", \"bbsId\": 100019, \"bbsType\": \"a\", \"firstLetter\": \"L\" }," +
						"{ \"bbsName\": \"宁夏\", \"bbsId\": 100020, \"bbsType\": \"a\", \"firstLetter\": \"N\" }," +
						"{ \"bbsName\": \"内蒙古\", \"bbsId\": 100015, \"bbsType\": \"a\", \"firstLetter\": \"N\" }," +
						"{ \"bbsName\": \"青海\", \"bbsId\": 100021, \"bbsType\": \"a\", \"firstLetter\": \"Q\" }," +
						"{ \"bbsName\": \"山西\", \"bbsId\": 100022, \"bbsType\": \"a\", \"firstLetter\": \"S\" }," +
						"{ \"bbsName\": \"山东\", \"bbsId\": 100023, \"bbsType\": \"a\", \"firstLetter\": \"S\" }," +
						"{ \"bbsName\": \"上海\", \"bbsId\": 100024, \"bbsType\": \"a\", \"firstLetter\": \"S\" }," +
						"{ \"bbsName\": \"四川\", \"bbsId\": 100025, \"bbsType\": \"a\", \"firstLetter\": \"S\" }," +
						"{ \"bbsName\": \"陕西\", \"bbsId\": 100031, \"bbsType\": \"a\", \"firstLetter\": \"S\" }," +
						"{ \"bbsName\": \"台湾\", \"bbsId\": 100032, \"bbsType\": \"a\", \"firstLetter\": \"T\" }," +
						"{ \"bbsName\": \"天津\", \"bbsId\": 100026, \"bbsType\": \"a\", \"firstLetter\": \"T\" }," +
						"{ \"bbsName\": \"西藏\", \"bbsId\": 100027, \"bbsType\": \"a\", \"firstLetter\": \"X\" }," +
						"{ \"bbsName\": \"新疆\", \"bbsId\": 100028, \"bbsType\": \"a\", \"firstLetter\": \"X\" }," +
						"{ \"bbsName\": \"香港\", \"bbsId\": 100033, \"bbsType\": \"a\", \"firstLetter\": \"X\" }," +
						"{ \"bbsName\": \"云南\", \"bbsId\": 100029, \"bbsType\": \"a\", \"firstLetter\": \"Y\" }," +
						"{ \"bbsName\": \"浙江\", \"bbsId\": 100030, \"bbsType\": \"a\", \"firstLetter\": \"Z\" } " +
						"] }";
				// Parsing the built-in text also writes it to the cache, so the next call takes
				// the else branch.
				map=parserJson(initValue);
			} else {
				map=parserJson(data[1]);
			}
			
			
			
		}else {

			StringHashMap params = new StringHashMap();
			// Sent with no parameters; the URL comes entirely from PostProtocol.MakeAreaClubUrl.
			return sendRequest(params, isRefesh);

		}
		
		return map;
		
	}

	@Override
	public Map<String,List> sendRequest(StringHashMap params,boolean isRefesh) throws ApiException {
		String url = PostProtocol.MakeAreaClubUrl(params);
		String responseJson = ApiHelper.getInstance().getURL(url, isRefesh);

	
		return parserJson(responseJson);

	}

	@Override
	public Map<String,List> parserJson(String jsonText) throws ApiException {

		// LinkedHashMap keeps the letters in the order of their first appearance in the answer.
		Map<String,List> carMap = new LinkedHashMap<String,List>();
			
			try {

				JSONObject jsonObject = new JSONObject(jsonText);
				
				// sucess is read as a string and compared to "1"; any other value returns an empty
				// map and leaves the cache alone, while a missing key raises PARSER_XML_ERROR.
				String sucess=jsonObject.getString("sucess");
				int i=1;
				
				if(sucess.equals(String.valueOf(i))){
					JSONArray jsonArray = jsonObject.getJSONArray("bbsList");
					String firstLetter="";
					List<ClubEntity> carList=null;
					// entries arrive sorted, so group consecutive ones by first letter
					for ( i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						
						ClubEntity club=new ClubEntity();
						
						club.setBbsId(jsonObj.getInt("bbsId"));
						club.setBbsType(jsonObj.getString("bbsType"));
						club.setBbsName(jsonObj.getString("bbsName"));
						club.setFirstLetter(jsonObj.getString("firstLetter"));
						
						// A new list starts whenever the letter changes, so letters A, A, B give
						// {A: [2 clubs], B: [1 club]}, but a letter that comes back after a gap
						// gets a fresh list that replaces the earlier one in the map.
						if(club.getFirstLetter().equals(firstLetter)){
							carList.add(club);
						}else{
							firstLetter=club.getFirstLetter();
							carList=new ArrayList<ClubEntity>();
							carList.add(club);
							carMap.put(firstLetter, carList);
						}
						
						
												
					}
					
					// The cache is replaced only when at least one club was parsed, so an empty
					// list from the server never overwrites a stored copy.
					if(carMap.size()>0){
						HttpCacheDb httpCacheDb = new HttpCacheDb(
								SystemFramework.getInstance()
										.getGlobalContext());						
						httpCacheDb.delete(Tag);
						httpCacheDb.add(Tag, jsonText, "");
					}

					return carMap;
				}
				return carMap;


			} catch (JSONException e) {
				throw new ApiException(ApiException.PARSER_XML_ERROR,
						"解析Json异常", e);
			}
			

	}

}
