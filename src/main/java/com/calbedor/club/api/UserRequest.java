/*
 * Logs a member in, either by user name and password or by a stored key, and turns the server's
 * JSON reply into an MUserEntity. Login posts the credentials through ApiHelper.post. LoginByKey
 * first tries the reply cached under Tag unless a refresh is asked for; otherwise it goes through
 * sendRequest, which builds a URL with PostProtocol and fetches it. Every path ends in parserJson.
 * On success, parserJson fills the entity and replaces the cached reply under Tag with the new
 * JSON.
 */
package com.calbedor.club.api;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.db.HttpCacheDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.MUserEntity;
import com.calbedor.club.utility.StringHashMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRequest extends ListBaseRequest<MUserEntity> implements
		BaseRequest<MUserEntity> {
	/**
	 * Login stores its arguments here so parserJson can copy them onto the returned entity; on an
	 * instance used only for LoginByKey they stay "".
	 */
	private String userName = "";
	private String pwd = "";
	/**
	 * Cache key under which the last successful login reply is stored and looked up.
	 */
	private String Tag = "UserRequest";
	private boolean ismyclub = false;
	private boolean ismyclubRefesh = false;

	public MUserEntity Login(String UserName, String Pwd, int userInfo)
			throws ApiException {
		ismyclub = false;
		MUserEntity user = null;
		this.userName = UserName;
		this.pwd = Pwd;

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		try {
			// The value is the user name, "|" and the hex MD5 of the password, URL-encoded as
			// GB2312; if that encoding is unsupported, the exception is swallowed and no
			// Authorization pair is added.
			postParams.add(new BasicNameValuePair("Authorization",
					URLEncoder.encode(userName + "|" + MD5(Pwd), "GB2312")));
		} catch (UnsupportedEncodingException e1) {
		}
		postParams
				.add(new BasicNameValuePair("userInfo", userInfo + ""));
		String url = "https://sp.club.example/clubapp/member/login.ashx";
		try {

			// An IOException from the post is only printed, so user stays null and the caller gets
			// null. Any other failure, including an ApiException from parserJson, becomes
			// ApiException -20000, so a -20004 parse error reaches the caller as -20000.
			user = this.parserJson(ApiHelper.getInstance().post(
					url.toString(), postParams));
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {
			throw new ApiException(-20000, e.getMessage() == null ? "" : e.getMessage());
		}
		return user;
	}

	/**
	 * Returns the digest as 32 lower-case hex digits, or "" when the MD5 algorithm cannot be
	 * obtained.
	 */
	public static String MD5(String s) {
		MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] chars = s.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Each char is narrowed to a byte, keeping only its low 8 bits.
			bytes[i] = (byte) chars[i];
		}
		byte[] md5Bytes = digest.digest(bytes);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff maps the signed byte to 0..255; values under 16 get a leading "0"
			// so each byte yields two digits, e.g. 0x0A gives "0a".
			int val = (md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	public MUserEntity LoginByKey(String Key, int userInfo, boolean isRefesh)
			throws ApiException {
		ismyclub = true;
		ismyclubRefesh = isRefesh;
		// Without a refresh, a cached reply under Tag is parsed and returned with no network call;
		// a null data[1] means nothing is cached.
		if (!isRefesh) {
			HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
					.getInstance().getGlobalContext());
			String[] data = httpCacheDb.search(Tag);
			if (data[1] != null && data[0].equals(Tag)) {
				return parserJson(data[1]);
			}
		}
		StringHashMap params = new StringHashMap();
		params.put("isAutho", "1");
		params.put("Authorization", Key);
		params.put("userInfo", userInfo + "");
		// Always passes true to sendRequest, whatever isRefesh was.
		return sendRequest(params, true);
	}

	@Override
	public MUserEntity sendRequest(StringHashMap params, boolean isRefesh)
			throws ApiException {
		String url = PostProtocol.MakeLoginUrl(params);
		String responseJson = ApiHelper.getInstance().getURL(url, isRefesh);
		return parserJson(responseJson);
	}

	@Override
	public MUserEntity parserJson(String jsonText) throws ApiException {
		JSONObject json;
		try {
			json = new JSONObject(jsonText);
			MUserEntity user = new MUserEntity();
			// The server's status field is spelled "sucess"; any value other than "1" throws
			// ApiException -20000 carrying the server's "message".
			if (json.getString("sucess").equals("1")) {
				user.setLoginName(userName);
				user.setPwd(pwd);
				user.setKey(json.getString("authorization"));
				JSONObject userInfo = json.getJSONObject("userInfo");
				if (userInfo != null) {
					user.setUserName(userInfo.getString("userName"));
					user.setUserPic(userInfo.getString("userPic"));
					user.setGrade(userInfo.getString("grade"));
					user.setWeiWang(userInfo.getString("weiWang"));
				}
				// regCar and clubList are read through org.json getters, which throw JSONException
				// when the key is absent, so a reply without them ends as ApiException -20004.
				JSONObject regClubobj = userInfo.getJSONObject("regCar");
				if (regClubobj != null) {
					ClubEntity regClub = new ClubEntity();
					regClub.setBbsId(regClubobj.getInt("bbsId"));
					regClub.setBbsName(regClubobj.getString("bbsName"));
					regClub.setBbsType(regClubobj.getString("bbsType"));
					user.setRegistClub(regClub);
				}
				JSONArray cls = userInfo.getJSONArray("clubList");
				if (cls != null) {
					ArrayList<ClubEntity> carClubList = new ArrayList<ClubEntity>();
					for (int i = 0; i < cls.length(); i++) {
						JSONObject clubJSON = cls.getJSONObject(i);
						ClubEntity club = new ClubEntity();
						club.setBbsId(clubJSON.getInt("bbsId"));
						club.setBbsName(clubJSON.getString("bbsName"));
						club.setBbsType(clubJSON.getString("bbsType"));
						carClubList.add(club);
					}
					user.setClubList(carClubList);

				}
			} else {
				throw new ApiException(-20000,
						json.getString("message"));
			}
			// Only successful replies reach this point; the old entry is deleted before the new
			// JSON is added, stamped with the current time as "yyyy-MM-dd HH:mm:ss".
			HttpCacheDb httpCacheDb = new HttpCacheDb(SystemFramework
					.getInstance().getGlobalContext());
			httpCacheDb.delete(Tag);
			Date date = new Date();
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String overdueTime = format.format(date);
			httpCacheDb.add(Tag, jsonText, overdueTime);
			if (ismyclub) {

			}
			return user;
		} catch (JSONException e) {
			// Malformed or incomplete JSON is reported as code -20004.
			throw new ApiException(-20004, "解析Json异常",
					e);
		}
	}
}
