/*
 * Wraps the forum server's HTTP endpoints. Each method builds a GET URL or a form POST, sends it
 * through ApiHelper, parses the reply with parse, and maps fields into PageResult, ApiResult,
 * PublishResult or UserInfo; several methods delegate to request classes instead. The auth token
 * comes from an argument, from PrefsUtil's user_authentication_key, or from UserDb through
 * token(). bindAccount writes the login into preferences, and downloadClubs writes into
 * ClubDbHelper. Transport failures become NETWORK_ERROR or UPLOAD_READFILE_FAILED, and unparsable
 * replies become INVALID_RESPONSE.
 */
package com.calbedor.club.config;

import android.content.Context;
import android.net.Uri;

import com.calbedor.club.api.ApiException;
import com.calbedor.club.api.ApiHelper;
import com.calbedor.club.api.AreaClubRequest;
import com.calbedor.club.api.RecommendRequest;
import com.calbedor.club.api.SearchClubRequest;
import com.calbedor.club.api.SearchTopicRequest;
import com.calbedor.club.api.SelectionCategoryRequest;
import com.calbedor.club.api.SeriesClubRequest;
import com.calbedor.club.api.ThemeClubRequest;
import com.calbedor.club.api.TopicListRequest;
import com.calbedor.club.api.UserTopicRequest;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.result.ApiResult;
import com.calbedor.club.data.result.PageResult;
import com.calbedor.club.db.ClubDbHelper;
import com.calbedor.club.db.HttpCacheDb;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.AreaInfo;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.ClubHistory;
import com.calbedor.club.model.MessageItem2;
import com.calbedor.club.model.PhotoInfo;
import com.calbedor.club.model.PublishResult;
import com.calbedor.club.model.SearchResult;
import com.calbedor.club.model.SelectionGroup;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.model.UserRequest;
import com.calbedor.club.utility.PhoneHelper;
import com.calbedor.club.utility.StringHashMap;
import com.calbedor.club.Service.SystemFramework;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The other version's API client: its calls go to the API host (clubapp/<area>/<Name>.ashx) through
 * ApiHelper; each answer is {"sucess":"1"|"0","message":...} (the account and push calls:
 * {"returncode":0 on success,"message":...}) plus the call's own fields.
 */
public class ApiClient {

	/**
	 * Publish calls (session, upload, topic, reply, message) post under URL; account, friends,
	 * club sync and country calls use MEMBER; the message, push, topic list and photo calls spell
	 * out their full paths.
	 */
	private static final String URL = "http://api.forum-service.example/clubapp/publish/";
	private static final String MEMBER = "http://api.forum-service.example/clubapp/member/";

	/** A new publish session: a number that also seeds the upload indexes. "" when refused. */
	public String getSessionId() throws ApiException {
		// The success flag is read with optInt, so "1" counts whether sent as text or as a number,
		// and a missing flag reads as 0.
		JSONObject json = parse(ApiHelper.getInstance().getURL(URL + "SessionId.ashx", true));
		return json.optInt("sucess") == 1 ? json.optString("sessionId") : "";
	}

	/** Uploads a local picture as the multipart part fileField; returns its web address, "" when refused. */
	public String uploadImage(String authKey, String path, String fileField, String index) throws ApiException {
		String text;
		try {
			// authKey and index go into the query unencoded; the file travels as the multipart
			// part named fileField.
			text = ApiHelper.getInstance().post(URL + "UploadImage.ashx?authorization=" + authKey + "&index=" + index,
					fileField, new File(path));
		} catch (Exception e) {
			// Any failure of the post, including an unreadable file, becomes
			// UPLOAD_READFILE_FAILED rather than NETWORK_ERROR.
			throw new ApiException(ApiException.UPLOAD_READFILE_FAILED, e.getMessage(), e);
		}
		JSONObject json = parse(text);
		// Returns "" rather than null when refused.
		return json.optInt("sucess") == 1 ? json.optString("url") : "";
	}

	public PublishResult publishTopic(String authKey, String sessionId, String forumId, String title, String content)
			throws ApiException {
		// The arguments alternate name and value; publish turns them into form pairs in this
		// order.
		return publish("PublishTopic.ashx", "authorization", authKey, "sessionId", sessionId, "bbsId", forumId,
				"title", title, "content", content);
	}

	public PublishResult sendReply(String authKey, String sessionId, int bbsId, int topicId, String content,
			String targetReplyId) throws ApiException {
		// bbsId and topicId become text through + "".
		return publish("SendReply.ashx", "authorization", authKey, "sessionId", sessionId, "bbsId", bbsId + "",
				"topicId", topicId + "", "content", content, "targetReplyId", targetReplyId);
	}

	/** A private message from the user to another; status 0 when stored. */
	public PublishResult sendMessage(String userId, String otherId, String otherName, String content) throws ApiException {
		// The token comes from UserDb through token(), not from an argument as in the other
		// publish calls.
		return publish("SendMessage.ashx", "authorization", token(), "userId", userId, "otherId", otherId, "otherName", otherName,
				"content", content);
	}

	/**
	 * The user's friends by the letters of their names, in letter order (type and order 1: the only list
	 * there is); the refresh flag goes to ApiHelper as in the main version's requests, nothing is cached.
	 */
	public Map<String, List> getFriendGroups(String userId, int type, int order, boolean refresh, boolean addCache)
			throws ApiException {
		// Groups keep the server's order in a LinkedHashMap. Example: dataList [{groupName A,
		// friendList [u1,u2]}, {groupName B, friendList [u3]}] gives {A: [u1,u2], B: [u3]}.
		JSONArray groups = parse(ApiHelper.getInstance().getURL(MEMBER + "FriendList.ashx?authorization=" + token() + "&userId="
				+ userId, refresh)).optJSONArray("dataList");
		Map<String, List> result = new LinkedHashMap<String, List>();
		// A missing dataList gives an empty map; each group is expected to carry a friendList.
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONArray friends = groups.optJSONObject(i).optJSONArray("friendList");
			List<UserInfo> items = new ArrayList<UserInfo>();
			for (int k = 0; k < friends.length(); k++)
				items.add(user(friends.optJSONObject(k)));
			result.put(groups.optJSONObject(i).optString("groupName"), items);
		}
		return result;
	}

	/**
	 * A user's profile (with no id, the profile of the kept token's user); an unknown user is an
	 * ApiException with the server's message.
	 */
	public UserInfo getUserInfo(String userId, boolean refresh, boolean addCache) throws ApiException {
		// The token is read from PrefsUtil and defaults to ""; userId is joined into the URL
		// without encoding.
		JSONObject json = parse(ApiHelper.getInstance().getURL(MEMBER + "UserInfo.ashx?userId=" + userId + "&authorization="
				+ PrefsUtil.getString("user_authentication_key", ""), refresh));
		// Any flag other than 1 becomes an ApiException carrying the server's message.
		if (json.optInt("sucess") != 1)
			throw new ApiException(ApiException.INVALID_RESPONSE, json.optString("message"));
		return user(json.optJSONObject("userInfo"));
	}

	/** A page of the topics a user posted, newest first, and their total. */
	public PageResult<TopicEntity> getUserTopics(String userId, int pageIndex, int pageSize, boolean refresh, boolean addCache)
			throws ApiException {
		// UserTopicRequest parses the text; the page then copies its resourceList and Total.
		ListDataResult<TopicEntity> list = new UserTopicRequest().parserJson(ApiHelper.getInstance().getURL(MEMBER
				+ "UserTopicList.ashx?userId=" + userId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, refresh));
		PageResult<TopicEntity> page = new PageResult<TopicEntity>();
		page.items.addAll(list.resourceList);
		page.totalCount = list.Total;
		return page;
	}

	/** A page of the user's conversation with another, newest message first, and its total; code 0 on success. */
	public PageResult<MessageItem2> getSessionMessages(String otherId, String userId, int pageIndex, int pageSize,
			boolean refresh, boolean addCache) throws ApiException {
		JSONObject json = parse(ApiHelper.getInstance().getURL("http://api.forum-service.example/clubapp/message/SessionMessages.ashx"
				+ "?authorization=" + token() + "&userId=" + userId + "&otherId=" + otherId + "&pageIndex=" + pageIndex + "&pageSize="
				+ pageSize, refresh));
		PageResult<MessageItem2> page = new PageResult<MessageItem2>();
		// Maps the success flag to code 0 and anything else to 1, the reverse of the server's
		// convention.
		page.code = json.optInt("sucess") == 1 ? 0 : 1;
		page.message = json.optString("message");
		// totalCount is the server's count of all messages, not the size of this page.
		page.totalCount = json.optInt("totalCount");
		JSONArray list = json.optJSONArray("dataList");
		// A missing dataList leaves items empty; the loop keeps the server's order.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject m = list.optJSONObject(i);
			page.items.add(new MessageItem2(m.optString("userName"), m.optString("headUrl"),
					m.optString("content"), m.optString("sendTime")));
		}
		return page;
	}

	/** Whether the user name is free: code 0, else the server's message. */
	public ApiResult<Integer> checkUserName(String userName) throws ApiException {
		// apiResult treats a missing returncode as 1, so only an explicit 0 means success.
		return apiResult(form(MEMBER + "CheckUserName.ashx", "userName", userName));
	}

	/** Has the server send a verification code to the number; 2010205 when one went there within 24 hours. */
	public ApiResult<Integer> sendMobileCode(String mobile, String areaCode, String mobileLength) throws ApiException {
		return apiResult(form(MEMBER + "SendMobileCode.ashx", "mobile", mobile, "areaCode", areaCode, "mobileLength",
				mobileLength));
	}

	/** A one-time ticket that a bind must carry; "" when refused. */
	public String getLoginTicket() throws ApiException {
		// optString gives "" when lt is absent, whatever the success flag says.
		return parse(ApiHelper.getInstance().getURL(MEMBER + "LoginTicket.ashx", true)).optString("lt");
	}

	/**
	 * Binds a third-party account to a new user with the mobile number, proving the code by
	 * md5(lt + mobile + code); on success the result is the user's id, and his token and id are kept.
	 */
	public ApiResult<Integer> bindAccount(String userName, String mobile, String code, String accessToken,
			String expiresTime, String uid, String openId, String lt, String bindToken)
			throws ApiException, NoSuchAlgorithmException {
		// MD5 of lt, mobile and code joined in that order, using the platform default charset.
		// BigInteger with signum 1 keeps the value positive, and %032x pads to 32 lowercase hex
		// digits, so a digest that starts with a zero byte still yields two leading zeros.
		String sign = String.format("%032x",
				new BigInteger(1, MessageDigest.getInstance("MD5").digest((lt + mobile + code).getBytes())));
		JSONObject json = form(MEMBER + "BindAccount.ashx", "userName", userName, "mobile", mobile, "sign", sign,
				"accessToken", accessToken, "expiresTime", expiresTime, "uid", uid, "openId", openId, "lt", lt,
				"bindToken", bindToken);
		ApiResult<Integer> result = apiResult(json);
		// Token and id are written only on returncode 0; a failed bind leaves the stored login
		// untouched.
		if (result.returnCode == 0) {
			// userId is read as an int for the result and as text for the prefs; a missing one
			// gives 0 and "" respectively.
			result.setResult(json.optInt("userId"));
			Context context = SystemFramework.getInstance().getGlobalContext();
			PrefsUtil.putString(context, "autohomeclub", "user_authentication_key", json.optString("authorization"));
			PrefsUtil.putString(context, "autohomeclub", "user_id_key", json.optString("userId"));
		}
		return result;
	}

	/** The user (by token) accepts the agreement of the version. */
	public ApiResult<Integer> requestAgreement(String authKey, String version, String agree) throws ApiException {
		return apiResult(form(MEMBER + "Agreement.ashx", "authorization", authKey, "version", version, "agree", agree));
	}

	/**
	 * The countries for phone login: the kept copy unless refresh or none is kept; cache keeps a
	 * fetched answer and its time (CountryActivity refreshes daily).
	 */
	public PageResult<AreaInfo> loadCountries(boolean refresh, boolean cache) throws ApiException {
		String url = MEMBER + "CountryList.ashx";
		HttpCacheDb db = new HttpCacheDb(SystemFramework.getInstance().getGlobalContext());
		// Index 1 of search's row holds the cached reply text, null when nothing is stored;
		// refresh skips the cache entirely.
		String text = refresh ? null : db.search(url)[1];
		// A cached answer is used as is: nothing is written back and the stored time stays.
		if (text == null) {
			text = ApiHelper.getInstance().getURL(url, refresh);
			if (cache) {
				// Delete then add keeps a single cached row per URL; the fetch time goes both with
				// the row and into expires_time_country.
				db.delete(url);
				db.add(url, text, String.valueOf(System.currentTimeMillis()));
				PrefsUtil.putLong("expires_time_country", System.currentTimeMillis());
			}
		}
		JSONObject json = parse(text);
		PageResult<AreaInfo> page = new PageResult<AreaInfo>();
		page.code = json.optInt("sucess") == 1 ? 0 : 1;
		page.message = json.optString("message");
		JSONArray list = json.optJSONArray("dataList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.optJSONObject(i);
			page.items.add(new AreaInfo(c.optString("name"), c.optInt("code"), c.optInt("mobileLength")));
		}
		// Countries arrive as one list, so totalCount is just the item count.
		page.totalCount = page.items.size();
		return page;
	}

	/** Sends the device's push settings, with its push client id, to the push server. */
	public void savePushConfig(String clientId, UserRequest config) throws ApiException {
		// The device id comes from PhoneHelper; the switch, the system flag and the start and end
		// times are sent as text.
		JSONObject json = form("http://api.forum-service.example/clubapp/push/PushSetting.ashx", "clientId", clientId,
				"deviceId", PhoneHelper.getIMEI(), "pushSwitch", config.getPushSwitch() + "", "allowSystem",
				config.getAllowSystem() + "", "startTime", config.getStartTime() + "", "endTime", config.getEndTime() + "");
		// optInt defaults to 0 here, so a reply without returncode raises nothing.
		if (json.optInt("returncode") != 0)
			throw new ApiException(ApiException.INVALID_RESPONSE, json.optString("message"));
	}

	/** Series clubs by brand ("letter brand"): the kept list, or the server's on refresh (main version's request). */
	public Map<String, List> getSeriesClubs(boolean refresh, boolean addCache) throws ApiException {
		// Delegates to SeriesClubRequest with both flags and returns its map unchanged.
		return new SeriesClubRequest().getList(refresh, addCache);
	}

	/** Area clubs by first letter: the kept list, or the server's on refresh. */
	public Map<String, List> getAreaClubs(boolean refresh, boolean addCache) throws ApiException {
		return new AreaClubRequest().getList(refresh, addCache);
	}

	/** Theme clubs: the kept list, or the server's on refresh. */
	public PageResult<ClubEntity> getThemeClubs(boolean refresh, boolean addCache) throws ApiException {
		// page copies the request's list and total into a PageResult.
		return page(new ThemeClubRequest().getList(refresh, addCache));
	}

	/** The clubs whose names hold the keyword. */
	public ArrayList<ClubEntity> getSuggestions(String keyword) throws ApiException {
		return new SearchClubRequest().getList(keyword);
	}

	/** The clubs (on the first page) and a page of the topics that match the keyword, with their totals. */
	public SearchResult search(String keyword, int pageIndex, int pageSize, boolean fromTopicList, String bbsId)
			throws ApiException {
		SearchResult result = new SearchResult();
		// Clubs are fetched only for page 1, so clubCount is the number found then and 0 on later
		// pages. Example: pageIndex 2 returns topics only, with a club count of 0.
		if (pageIndex == 1)
			result.getClubs().addAll(getSuggestions(keyword));
		result.setClubCount(result.getClubs().size());
		ListDataResult<TopicEntity> topics = new SearchTopicRequest().getList(keyword, pageIndex, pageSize);
		result.getTopics().addAll(topics.resourceList);
		// topicCount is the server's Total, not the size of this page.
		result.setTopicCount(topics.Total);
		return result;
	}

	/**
	 * A page of a club's topics in the order (lastreplydate, topicid), of one kind (0 all), or only
	 * the logged-in user's.
	 */
	public PageResult<TopicEntity> getClubTopics(String bbsType, int bbsId, int pageIndex, int pageSize, String orderBy,
			int topicType, boolean mine) throws ApiException {
		StringHashMap params = new StringHashMap();
		params.put("bbs", bbsType);
		params.put("bbsId", bbsId + "");
		params.put("orderBy", orderBy);
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		params.put("topicType", topicType + "");
		// The stored token is added only when mine is set; otherwise the request carries no
		// identity.
		if (mine)
			params.put("authorization", PrefsUtil.getString("user_authentication_key", ""));
		return page(new TopicListRequest().sendRequest(params, true));
	}

	/** A page of the featured (精华) topics of the home page. */
	public PageResult<TopicEntity> getFeaturedTopics(int pageIndex, int pageSize) throws ApiException {
		// Only the getJinghuaList part of RecommendRequest's result is kept.
		return page(new RecommendRequest().getList(pageIndex, pageSize, true, false).getJinghuaList());
	}

	/** The categories of the chosen (精选) topics, "全部" (0) first. */
	public ArrayList<SelectionGroup> getCategories() throws ApiException {
		return new SelectionCategoryRequest().getList(false, true).resourceList;
	}

	/** A page of the chosen topics of a category. */
	public PageResult<TopicEntity> getCategoryTopics(String categoryId, int pageIndex, int pageSize) throws ApiException {
		// Built by hand from the JSON, unlike the request-class calls; the success flag is not
		// read here.
		JSONObject json = parse(ApiHelper.getInstance().getURL("http://api.forum-service.example/clubapp/topicList/jingxuan.ashx?categoryId="
				+ categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, true));
		PageResult<TopicEntity> page = new PageResult<TopicEntity>();
		page.totalCount = json.optInt("totalCount");
		JSONArray list = json.optJSONArray("dataList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			TopicEntity t = new TopicEntity();
			t.setTopicId(o.optInt("topicId"));
			t.setTitle(o.optString("title"));
			t.setBbsId(o.optInt("bbsId"));
			t.setBbsType(o.optString("bbsType"));
			// bbsName maps to setClubName, and replyCount further down maps to setReplyCounts.
			t.setClubName(o.optString("bbsName"));
			t.setPostUserName(o.optString("postUserName"));
			t.setReplyCounts(o.optInt("replyCount"));
			t.setTopicType(o.optString("topicType"));
			t.setLastReplyDate(o.optString("lastReplyDate"));
			page.items.add(t);
		}
		return page;
	}

	/** Sends the user's club changes (ClubDbHelper's sync lists: collected, visited); true when the server took them. */
	public boolean uploadClubs(String authKey, String clubs, String history) throws ApiException {
		// true only for a success flag of exactly 1; transport and parse errors throw from form.
		return form(MEMBER + "UploadClubs.ashx", "authorization", authKey, "clubs", clubs, "history", history).optInt("sucess") == 1;
	}

	/** Keeps here, as in sync, each club the server keeps for the user (collected "3", visited "4") that is not kept yet. */
	public void downloadClubs(String authKey) throws ApiException {
		JSONObject json = parse(ApiHelper.getInstance().getURL(MEMBER + "DownloadClubs.ashx?authorization=" + authKey, true));
		String userId = PrefsUtil.getString("user_id_key", "0");
		ClubDbHelper db = ClubDbHelper.getInstance(SystemFramework.getInstance().getGlobalContext());
		// Type "3" reads the clubs array and "4" the history array, and each club is saved under
		// its own type.
		for (String type : new String[] { "3", "4" }) {
			JSONArray list = json.optJSONArray(type.equals("3") ? "clubs" : "history");
			for (int i = 0; list != null && i < list.length(); i++) {
				ClubHistory club = new ClubHistory();
				club.setClubId(list.optJSONObject(i).optInt("bbsId"));
				club.setBbsName(list.optJSONObject(i).optString("bbsName"));
				club.setBbsType(list.optJSONObject(i).optString("bbsType"));
				// The stored user id, or 0 when none is kept; every saved row belongs to that
				// user.
				club.setUserId(Integer.parseInt(userId));
				// The isClubSaved check keeps a repeated download from adding duplicates; clubs
				// already present are left as they are.
				if (!db.isClubSaved(type, club.getClubId(), userId))
					db.saveClub(club, type, "1");
			}
		}
	}

	/**
	 * Turns a request class's ListDataResult into a PageResult with the same items and Total; code
	 * and message are left as constructed.
	 */
	private static <T> PageResult<T> page(ListDataResult<T> list) {
		PageResult<T> page = new PageResult<T>();
		page.items.addAll(list.resourceList);
		page.totalCount = list.Total;
		return page;
	}

	/** A topic's photos in page order, with the place of imageUrl among them (index -1 when it is not there). */
	public PageResult<PhotoInfo> getTopicPhotos(String topicId, String imageUrl) throws ApiException {
		// imageUrl is itself a URL, so Uri.encode escapes its reserved characters before it goes
		// into the query; topicId is not encoded.
		JSONObject json = parse(ApiHelper.getInstance().getURL("http://api.forum-service.example/clubapp/topicdetail/TopicPhotos.ashx?topicId="
				+ topicId + "&imageUrl=" + Uri.encode(imageUrl), true));
		PageResult<PhotoInfo> page = new PageResult<PhotoInfo>();
		page.code = json.optInt("sucess") == 1 ? 0 : 1;
		page.message = json.optString("message");
		page.totalCount = json.optInt("totalCount");
		// index falls back to -1 when the field is missing.
		page.index = json.optInt("index", -1);
		JSONArray list = json.optJSONArray("dataList");
		for (int i = 0; list != null && i < list.length(); i++)
			page.items.add(new PhotoInfo(list.optJSONObject(i).optString("imageUrl")));
		return page;
	}

	/** The logged-in user's token. */
	private String token() {
		// Reads UserDb on every call, so a new login takes effect on the next request.
		return new UserDb(SystemFramework.getInstance().getGlobalContext()).getUserInfo().getAuthKey();
	}

	private UserInfo user(JSONObject json) {
		UserInfo user = new UserInfo();
		// Every field is read with optString, so a missing one becomes "" rather than failing.
		user.setUserId(json.optString("userId"));
		user.setUserName(json.optString("userName"));
		user.setName(json.optString("name"));
		user.setHeadUrl(json.optString("headUrl"));
		user.setGender(json.optString("gender"));
		user.setProvince(json.optString("province"));
		user.setCity(json.optString("city"));
		user.setRegisterTime(json.optString("registerTime"));
		user.setRegistPlace(json.optString("registPlace"));
		user.setScore(json.optString("score"));
		user.setPoints(json.optString("points"));
		user.setPrestige(json.optString("prestige"));
		user.setAuthority(json.optString("authority"));
		user.setAuthStatus(json.optString("authStatus"));
		return user;
	}

	/** Form POST of name/value pairs; "sucess" 1 gives status 0. */
	private PublishResult publish(String path, String... pairs) throws ApiException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// pairs must alternate name and value; an odd count reads past the array's end.
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		String text;
		try {
			text = ApiHelper.getInstance().post(URL + path, params);
		} catch (Exception e) {
			// Transport failures become NETWORK_ERROR; a reply that fails to parse raises
			// INVALID_RESPONSE from parse.
			throw new ApiException(ApiException.NETWORK_ERROR, e.getMessage(), e);
		}
		JSONObject json = parse(text);
		// Status is 0 on success and 1 otherwise; topicID, replyCount and replyId are "" when
		// absent.
		return new PublishResult(json.optInt("sucess") == 1 ? 0 : 1, json.optString("message"),
				json.optString("topicID"), json.optString("replyCount"), json.optString("replyId"));
	}

	/** Form POST of name/value pairs, answered in JSON. */
	private JSONObject form(String url, String... pairs) throws ApiException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		try {
			return parse(ApiHelper.getInstance().post(url, params));
		} catch (ApiException e) {
			// An ApiException from parse is rethrown as is, so a bad reply keeps INVALID_RESPONSE
			// instead of being wrapped again as NETWORK_ERROR.
			throw e;
		} catch (Exception e) {
			throw new ApiException(ApiException.NETWORK_ERROR, e.getMessage(), e);
		}
	}

	/** An answer's "returncode" (0 success) and message. */
	private ApiResult<Integer> apiResult(JSONObject json) {
		ApiResult<Integer> result = new ApiResult<Integer>();
		// Defaults to 1, so a reply without returncode counts as a failure.
		result.setReturnCode(json.optInt("returncode", 1));
		result.setMessage(json.optString("message"));
		return result;
	}

	private JSONObject parse(String text) throws ApiException {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			// The raw text is kept in the message; any text that is not a JSON object, such as an
			// array or an HTML error page, ends up here.
			throw new ApiException(ApiException.INVALID_RESPONSE, "无效的响应: " + text, e);
		}
	}
}
