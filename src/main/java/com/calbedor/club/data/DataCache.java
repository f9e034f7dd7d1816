/*
 * Keeps process-wide static state that screens and requests share without passing it around.
 * Nothing here is synchronized, and every field is read and written directly.
 */
package com.calbedor.club.data;

import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.model.MUserEntity;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.ui.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataCache {

	/**
	 * UserTopicRequest builds its cache keys from this user's name, so it must be set before topic
	 * lists are read from or written to the cache.
	 */
	public static MUserEntity user = null;
	public static ListDataResult<TopicEntity> topicList = null;
	public static ListDataResult<TopicEntity> replyList = null;
	public static float ScreenWidth = 0;
	public static float ScreenHeight = 0;
	public static int versionCode;
	public static String newVersion = "1.3.3";
	public static String downURL = "";
	public static int isSign = 0;
	public static String replyCount = "0";
	public static String SessionID = null;
	public static int CurrentTag = 0;
	public static int clientType = 2;
	public static int appId = 5;
	public static String phoneinfo;
	public static boolean CurrentNetState;
	public static MainActivity mainActivity;
	public static String cityName = "";
	public static String provinceName = "";
	public static String lat = "0";
	public static String lng = "0";
	public static int isShowed = 0;
	public static int isUpdateShowed = -1;
	public static boolean isLogin = false;
	public static boolean isChangeUser = false;
	public static Map<String, List> Citys = new TreeMap<String, List>();
	public static boolean isGPRSRemind = false;
	public static String testArea = "";
	public static String testAreaCode = "";
	public static String refferCountKey = "";
	public static boolean mIsSmallMode = false;
}
