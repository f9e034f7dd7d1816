/*
 * Builds the request URLs for the forum, feedback/statistics and search endpoints. Each builder
 * writes a fixed base and endpoint path plus "?" into a StringBuffer. It then passes that buffer,
 * with the caller's parameters, to RegroupParams, which appends every pair and returns the
 * finished string. The builders hold no state and only build strings; the request classes pass the
 * result to ApiHelper.getInstance().getURL.
 */
package com.calbedor.club.api;

import com.calbedor.club.utility.StringHashMap;

import java.util.Iterator;
import java.util.Map;

public class PostProtocol
{
	/**
	 * The only builder without a parameter map: the URL ends at the endpoint, with no "?" and no
	 * query.
	 */
	public static String MakeSelectionCategoryUrl()
	{
		// The StringBuffer is local to each call, so concurrent calls share nothing.
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");	
		sb.append("jingxuan/category.ashx");
		return sb.toString();
	}
	/**
	 * The builders from here through MakeReplyCountUrl share the forum base path and differ only
	 * in the endpoint. OwnerReplyCountRequest uses MakeReplyCountUrl and RecommendClubRequest uses
	 * MakerecommendClubUrl.
	 */
	public static String MakeTopicListUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("topicList/topiclist.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeAppRecommandUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/home/");
		sb.append("AppRecommand.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	
	public static String MakeUserTopicListUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("member/userTopicList.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeUserReplyListUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("member/userReplyList.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeSelectionUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("topicList/jingxuan.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeAreaClubUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("bbsList/areaList.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeClubUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("bbsList/bbsList.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeSeriesClubUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("bbsList/seariesList.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeThemeClubUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("bbsList/themeList.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakerecommendClubUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("bbsList/recommendList.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeJinghuaUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("jingxuan/HomeJingHua.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeLoginUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("member/login.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	public static String MakeReplyCountUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.forum-service.example/clubapp/");
		sb.append("topicdetail/ownerReplyCount.ashx");
		sb.append("?");
		return RegroupParams(sb,params);
	}
	
	/**
	 * GetFeedback, GetStartUrl, getAlertUrl and GetRegisterAddress use a different host and base
	 * path from the forum builders above. FeedbackRequest calls GetFeedback and LaunchCountRequest
	 * calls GetStartUrl.
	 */
	public static String GetFeedback(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://test2.api.forum-service.example/statistics/");
		sb.append("GetSuggestion.ashx");
		sb.append("?");
		return RegroupParams(sb, params);
	}
	
	public static String GetStartUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://test2.api.forum-service.example/statistics/");
		sb.append("Start.ashx");
		sb.append("?");
		return RegroupParams(sb, params);
	}
	
	/**
	 * GetTopicSearchUrl and GetClubSearchUrl share the search host and differ only in the handler
	 * name.
	 */
	public static String GetTopicSearchUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://search.forum-service.example/");
		sb.append("/Api/");
		sb.append("AppSouClubDataHandler.ashx");
		sb.append("?");
		return RegroupParams(sb, params);
	}
	
	public static String GetClubSearchUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://search.forum-service.example/");
		sb.append("/Api/");
		sb.append("AppNewClubListHandler.ashx");
		sb.append("?");
		return RegroupParams(sb, params);
	}
	
	public static String getAlertUrl(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://test2.api.forum-service.example/statistics/");
		sb.append("UpgradePromptAll.ashx");
		sb.append("?");
		return RegroupParams(sb, params);
	}
	
	/**
	 * Appends each entry as "&key=value" in the map's iteration order, so a non-empty query always
	 * starts with "?&". For example, with "?" already written, the entries did=abc and pid=1 give
	 * "?&did=abc&pid=1", though the order may differ. An empty map leaves the URL ending in "?".
	 */
	private static String RegroupParams(StringBuffer sb,StringHashMap params)
	{
		
		// The raw Map.Entry below drops the generic type, so getValue() returns Object and needs
		// toString.
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = it.next();
			// Keys and values are appended with no URL encoding, so callers encode any value that
			// needs it, as LaunchCount does for ltime.
			sb.append("&" + entry.getKey() + "=");
			// A null value throws NullPointerException from toString.
			sb.append(entry.getValue().toString());
		}
		
		return sb.toString();
	}
	
	public static String GetRegisterAddress(StringHashMap params)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("http://test2.api.forum-service.example/statistics/");
		sb.append("UrlAddressRedirect.ashx");
		sb.append("?");
		return RegroupParams(sb, params);
	}
}
