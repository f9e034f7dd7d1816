/*
 * Loads the featured-topics data (a focus list with images and a paged topic list) into a
 * RecomendEntity from one of three sources: the local HTTP cache, a built-in JSON fallback, or the
 * network. getList chooses the source. Without refresh it parses the cached row stored under Tag,
 * or the embedded JSON when no row exists. With refresh it goes through sendRequest, which fetches
 * the URL and hands the body to parserJson. parserJson reads the mIsAddCache field that getList
 * sets, so getList must run before parserJson to decide whether the raw reply is written back to
 * the cache.
 */
package com.calbedor.club.api;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.db.HttpCacheDb;
import com.calbedor.club.model.RecomendEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.utility.StringHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRequest implements
		BaseRequest<RecomendEntity> {
	/**
	 * Used as the HttpCacheDb key for search, delete and add; a cached value equal to this string
	 * is also treated as no data.
	 */
	private String Tag = "HomeJingHua.ashx";
	// 是否缓存数据
	private boolean mIsAddCache;
	
	/**
	 * pageindex and pagesize are only used on the refresh path; a non-refresh call ignores them
	 * and reads the cache or fallback instead.
	 */
	public RecomendEntity getList(int pageindex, int pagesize,
			boolean isrefresh, boolean isAddCache) throws ApiException {
		
		RecomendEntity list = null; 
		// Stored before any parsing because parserJson reads the field, not a parameter; with
		// isAddCache true even a cached or fallback parse rewrites the cache with that same JSON.
		mIsAddCache = isAddCache;
		if (!isrefresh) {
			HttpCacheDb httpCache = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
			// Element 1 of the returned array is taken as the cached JSON body; null, or a value
			// equal to Tag, falls through to the built-in JSON.
			String[] data = httpCache.search(Tag);
			if (data[1] != null && !data[1].equals(Tag))
				list = parserJson(data[1]);
			else {
				// Fallback shaped like a real reply: success flag 1, and a body with totalCount,
				// focuslist (keys "topicid", "imgUrl") and jinghualist (keys "topicId",
				// "clubName"), matching exactly what parserJson reads, so a cache miss still
				// yields filled lists.
				String initValue = "{\"sucess\":1,\"message\":\"\",\"cache\":0,\"body\":{\"totalCount\":8841,\"focuslist\":[{\"topicid\":16663028,\"imgUrl\":\"http://img.forum.example/2012/9/4/x_a8cf_aae53ebd.jpg\",\"Title\":\"个性与时尚的结合 提奥迪TTS Roadster\"," +
						"\"bbsType\":\"c\",\"bbsId\":148, \"postUserName\":\"user01\",\"topicType\":\"精\",\"replyCounts\":427,\"lastReplyDate\":\"2分钟前\",\"isView\":0,\"isClosed\":0 }," +
						"{\"topicid\":16762833,\"imgUrl\":\"http://img.forum.example/2012/9/7/x_3a2b_008161f1.jpg\",\"Title\":\"蜜月之旅197季：马代蜜都帕茵岛的爱情\",\"bbsType\":\"a\",\"bbsId\":100002, \"postUserName\":\"user02\"," +
						"\"topicType\":\"精\",\"replyCounts\":74,\"lastReplyDate\":\"3分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicid\":16807194,\"imgUrl\":\"http://img.forum.example/2012/9/7/x_d691_8e782e90.jpg\",\"Title\":\"家用完全称职 速锐1.5TI 豪华型购车记\",\"bbsType\":\"c\",\"bbsId\":2806, \"postUserName\":\"user03\",\"topicType\":\"精\",\"replyCounts\":538,\"lastReplyDate\":\"2分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicid\":16809449,\"imgUrl\":\"http://img.forum.example/2012/9/10/x_8aea_a0f716b4.jpg\",\"Title\":\"满足对配置的需求 英菲尼迪FX35购车记\",\"bbsType\":\"c\",\"bbsId\":122, \"postUserName\":\"user04\",\"topicType\":\"精\",\"replyCounts\":91,\"lastReplyDate\":\"13分钟前\",\"isView\":0,\"isClosed\":0 }]," +
						"\"jinghualist\":[ {\"topicId\":16777172,\"Title\":\"媳妇当车模210季：清纯女孩的完美爱情\",\"bbsType\":\"c\",\"clubName\":\"POLO 论坛\",\"bbsId\":145, \"postUserName\":\"user05\",\"topicType\":\"精\",\"replyCounts\":455,\"lastReplyDate\":\"3分钟前\",\"isView\":0,\"isClosed\":0 }," +
						"{\"topicId\":16854557,\"Title\":\"高端阵地第170季：2013款GT-R购车分享\",\"bbsType\":\"c\",\"clubName\":\"日产GT-R论坛\",\"bbsId\":436, \"postUserName\":\"user06\",\"topicType\":\"精\",\"replyCounts\":411,\"lastReplyDate\":\"2分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16854360,\"Title\":\"精挑细选第164季：入手奥迪Q5 2.0TFSI\",\"bbsType\":\"c\",\"clubName\":\"奥迪Q5论坛\",\"bbsId\":812, \"postUserName\":\"user07\",\"topicType\":\"精\",\"replyCounts\":172,\"lastReplyDate\":\"15分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16783529,\"Title\":\"各方面表现均衡 朗动1.6L尊贵型提车记\",\"bbsType\":\"c\",\"clubName\":\"朗动论坛\",\"bbsId\":2764, \"postUserName\":\"user08\",\"topicType\":\"精\",\"replyCounts\":268,\"lastReplyDate\":\"6分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16790569,\"Title\":\"小“胃口”大实惠 汉兰达2.7L用车点评\",\"bbsType\":\"c\",\"clubName\":\"汉兰达论坛\",\"bbsId\":771, \"postUserName\":\"user09\",\"topicType\":\"精\",\"replyCounts\":126,\"lastReplyDate\":\"2分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16741689,\"Title\":\"难抵制现车诱惑 高尔夫1.4TSI购车分享\",\"bbsType\":\"c\",\"clubName\":\"高尔夫论坛\",\"bbsId\":871, \"postUserName\":\"user10\",\"topicType\":\"精\",\"replyCounts\":95,\"lastReplyDate\":\"8分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16723416,\"Title\":\"实用的“大块头” 提迈锐宝2.0 豪华版\",\"bbsType\":\"c\",\"clubName\":\"迈锐宝论坛\",\"bbsId\":2313, \"postUserName\":\"user11\",\"topicType\":\"精\",\"replyCounts\":158,\"lastReplyDate\":\"3分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16866555,\"Title\":\"霸气外露！荣威550换轮毂改BC绞牙避震\",\"bbsType\":\"c\",\"clubName\":\"荣威550论坛\",\"bbsId\":537, \"postUserName\":\"user12\",\"topicType\":\"精\",\"replyCounts\":94,\"lastReplyDate\":\"13分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16821160,\"Title\":\"节省上千元开销！逍客2万公里保养清单\",\"bbsType\":\"c\",\"clubName\":\"逍客论坛\",\"bbsId\":564, \"postUserName\":\"user13\",\"topicType\":\"精\",\"replyCounts\":158,\"lastReplyDate\":\"4分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16847531,\"Title\":\"DIY省钱达人128季 翻新五菱之光保险杠\",\"bbsType\":\"c\",\"clubName\":\"五菱之光论坛\",\"bbsId\":2456, \"postUserName\":\"user14\",\"topicType\":\"精\",\"replyCounts\":84,\"lastReplyDate\":\"16分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":13859674,\"Title\":\"犀利的眼神！科鲁兹改装海拉3透镜氙灯\",\"bbsType\":\"c\",\"clubName\":\"科鲁兹论坛\",\"bbsId\":657, \"postUserName\":\"user15\",\"topicType\":\"精\",\"replyCounts\":295,\"lastReplyDate\":\"9分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16725003,\"Title\":\"写给海洋的回忆录 自驾环游重庆至贵州\",\"bbsType\":\"c\",\"clubName\":\"和悦RS论坛\",\"bbsId\":816, \"postUserName\":\"user16\",\"topicType\":\"精\",\"replyCounts\":117,\"lastReplyDate\":\"11分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16729065,\"Title\":\"“失落帝国”的重生 美女探秘迪拜神话\",\"bbsType\":\"a\",\"clubName\":\"广西\",\"bbsId\":100007, \"postUserName\":\"user17\",\"topicType\":\"精\",\"replyCounts\":274,\"lastReplyDate\":\"2分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16820869,\"Title\":\"尝尽美食看遍美景 带你领略繁华的香港\",\"bbsType\":\"c\",\"clubName\":\"思域论坛\",\"bbsId\":135, \"postUserName\":\"user18\",\"topicType\":\"精\",\"replyCounts\":38,\"lastReplyDate\":\"13分钟前\",\"isView\":0,\"isClosed\":0 },{\"topicId\":16662412,\"Title\":\"小女子与阳光相遇！18天畅游青海/新疆\",\"bbsType\":\"c\",\"clubName\":\"福克斯论坛\",\"bbsId\":364, \"postUserName\":\"user19\",\"topicType\":\"精\",\"replyCounts\":278,\"lastReplyDate\":\"3分钟前\",\"isView\":0,\"isClosed\":0 }] }}" ; 
				list = parserJson(initValue);
			}
		} else {
			// Page values go out as strings, e.g. page 2 of 20 becomes pageindex "2" and pagesize
			// "20".
			StringHashMap mapList = new StringHashMap();
			mapList.put("pageindex", "" + pageindex);
			mapList.put("pagesize", "" + pagesize);
			list = sendRequest(mapList, isrefresh);
		}
		return list;
	}

	@Override
	public RecomendEntity sendRequest(
			StringHashMap map, boolean isrefresh) throws ApiException {
		String urlString = PostProtocol.MakeJinghuaUrl(map);
		// isrefresh is passed on to ApiHelper.getURL, so the caller's refresh flag also reaches
		// the HTTP layer.
		String jsonString = ApiHelper.getInstance().getURL(urlString, isrefresh);

		return parserJson(jsonString);
	}

	@Override
	public RecomendEntity parserJson(String jsonString)
			throws ApiException {

		// Returned even when the success flag is not 1, in which case both lists stay empty and
		// Total is left unset.
		RecomendEntity recommendEntity = new RecomendEntity();
		try {
			JSONObject jsonobject = new JSONObject(jsonString);

			// A missing "sucess" key makes getInt throw, which ends up as the ApiException below
			// rather than an empty result.
			if (jsonobject.getInt("sucess") == 1) {
				// Focus items use lowercase "topicid" and carry an image URL; every listed key is
				// required, and one missing key aborts the whole parse.
				JSONArray jsonArray = jsonobject.getJSONObject("body").getJSONArray("focuslist");
				for(int j=0;j<jsonArray.length();j++){
					JSONObject jsonObj = jsonArray.getJSONObject(j);
					
					TopicEntity entity = new TopicEntity();
					entity.setTopicId(jsonObj.getInt("topicid"));
					entity.setFocusImgUrl(jsonObj.getString("imgUrl"));
					entity.setTitle(jsonObj.getString("Title"));
					entity.setBbsType(jsonObj.getString("bbsType"));
					entity.setBbsId(jsonObj.getInt("bbsId"));
					entity.setPostUserName(jsonObj.getString("postUserName"));
					entity.setTopicType(jsonObj.getString("topicType"));
					entity.setReplyCounts(jsonObj.getInt("replyCounts"));
					entity.setLastReplyDate(jsonObj.getString("lastReplyDate"));
					entity.setIsView(jsonObj.getInt("isView"));
					recommendEntity.getFocusList().add(entity);
				}
				
				// The body's totalCount is stored on the paged list, not the focus list.
				recommendEntity.getJinghuaList().Total = jsonobject.getJSONObject("body").getInt("totalCount");		
				jsonArray = jsonobject.getJSONObject("body").getJSONArray("jinghualist");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					
					TopicEntity entity = new TopicEntity();
					entity.setTopicId(jsonObj.getInt("topicId"));
					entity.setTitle(jsonObj.getString("Title"));
					entity.setBbsType(jsonObj.getString("bbsType"));
					entity.setClubName(jsonObj.getString("clubName"));
					entity.setBbsId(jsonObj.getInt("bbsId"));
					entity.setPostUserName(jsonObj.getString("postUserName"));
					entity.setTopicType(jsonObj.getString("topicType"));
					entity.setReplyCounts(jsonObj.getInt("replyCounts"));
					entity.setLastReplyDate(jsonObj.getString("lastReplyDate"));
					entity.setIsView(jsonObj.getInt("isView"));
					
					recommendEntity.getJinghuaList().resourceList.add(entity);
				}
	
				// The cache is only written when the paged list has at least one item, so an empty
				// reply does not replace stored data; the old row under Tag is removed before the
				// new body is added.
				if (mIsAddCache && recommendEntity.getJinghuaList().resourceList.size() > 0) {
					//缓存数据库
					HttpCacheDb httpCache = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
					httpCache.delete(Tag);
					httpCache.add(Tag, jsonString, "");
				}
			}
		} catch (JSONException e) {
			// Every JSON error, including a missing key, becomes ApiException code -20004, and no
			// partly filled entity is returned.
			throw new ApiException(-20004, "解析Json异常", e);
		}
		return recommendEntity;
	}

	
}
