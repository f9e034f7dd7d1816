package com.calbedor.club.config;

import com.calbedor.club.api.ApiException;
import com.calbedor.club.api.ApiHelper;
import com.calbedor.club.model.PublishResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The other version's API client: its calls go to the API host (clubapp/publish/*.ashx) through
 * ApiHelper; each answer is {"sucess":"1"|"0","message":...} plus the call's own fields.
 */
public class ApiClient {

	private static final String URL = "http://api.forum-service.example/clubapp/publish/";

	/** A new publish session: a number that also seeds the upload indexes. "" when refused. */
	public String getSessionId() throws ApiException {
		JSONObject json = parse(ApiHelper.getInstance().getURL(URL + "SessionId.ashx", true));
		return json.optInt("sucess") == 1 ? json.optString("sessionId") : "";
	}

	/** Uploads a local picture as the multipart part fileField; returns its web address, "" when refused. */
	public String uploadImage(String authKey, String path, String fileField, String index) throws ApiException {
		String text;
		try {
			text = ApiHelper.getInstance().post(URL + "UploadImage.ashx?authorization=" + authKey + "&index=" + index,
					fileField, new File(path));
		} catch (Exception e) {
			throw new ApiException(ApiException.UPLOAD_READFILE_FAILED, e.getMessage(), e);
		}
		JSONObject json = parse(text);
		return json.optInt("sucess") == 1 ? json.optString("url") : "";
	}

	public PublishResult publishTopic(String authKey, String sessionId, String forumId, String title, String content)
			throws ApiException {
		return publish("PublishTopic.ashx", "authorization", authKey, "sessionId", sessionId, "bbsId", forumId,
				"title", title, "content", content);
	}

	public PublishResult sendReply(String authKey, String sessionId, int bbsId, int topicId, String content,
			String targetReplyId) throws ApiException {
		return publish("SendReply.ashx", "authorization", authKey, "sessionId", sessionId, "bbsId", bbsId + "",
				"topicId", topicId + "", "content", content, "targetReplyId", targetReplyId);
	}

	/** Form POST of name/value pairs; "sucess" 1 gives status 0. */
	private PublishResult publish(String path, String... pairs) throws ApiException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		String text;
		try {
			text = ApiHelper.getInstance().post(URL + path, params);
		} catch (Exception e) {
			throw new ApiException(ApiException.NETWORK_ERROR, e.getMessage(), e);
		}
		JSONObject json = parse(text);
		return new PublishResult(json.optInt("sucess") == 1 ? 0 : 1, json.optString("message"),
				json.optString("topicID"), json.optString("replyCount"), json.optString("replyId"));
	}

	private JSONObject parse(String text) throws ApiException {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			throw new ApiException(ApiException.INVALID_RESPONSE, "无效的响应: " + text, e);
		}
	}
}
