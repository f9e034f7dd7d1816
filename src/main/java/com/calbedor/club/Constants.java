/*
 * Holds shared values: API base addresses, a client tag and credential fields, request codes for
 * login and publish results, a swipe length, and SaveDir helpers that build external-storage
 * directory paths.
 */
package com.calbedor.club;

import android.os.Environment;

import java.io.File;

/**
 * Fields declared in an interface are implicitly public static final, so every constant here is
 * fixed at compile time.
 */
public interface Constants {
    public static final String TAG = "autohome_club";
    public static final String APP_NAME="AUTOHOME_CARRANK ANDROID CLIENT";
    public static final String VERSION="1.3.3";
    public static final String CURRENT_SYSTEM="android";//操作系统
    /**
     * Tab-separated fields joined with "\t".
     */
    public static final String USER_AGENT="Android\t2.3"+"\t"+"club"+"\t"+"1.3.2";
    public static final String API_URL = "http://sp.carforum.example/clubapp/";
    public static final String API_URL_SOU = "http://sou.carforum.example/";
    public static final String API_URL_BASE = "http://sp.carforum.example/home/";
    public static final String API_URL_SIGN = "http://sp.carforum.example/clubapp/topicdetail/topic_QianDao.aspx"; //签到URL
    public static final String API_URL_Statistics = "http://test2.sp.carforum.example/statistics/";
    public static final String API_URL_TOPIC_DETAIL = "http://club.carforum.example/bbs/";

    public static final String API_TOKEN_KEY = "realclient"; //token key
    public static final String Agent_TAG = "4";


    public static final String CLIENT_USERNAME = "YOUR_CLIENT_USERNAME";// userName
    public static final String CLIENT_PWD = "YOUR_CLIENT_PASSWORD";

    public static final int GESTURE_LENGTH = 150;//滑屏手势长度
    /**
     * These request codes are 1234 to 1238 and must stay distinct so each returning screen can
     * tell its result apart.
     */
    public static final int MORE_LOGIN=1234;//更多界面登录回调标示
    public static final int TOPIC_LOGIN=1235;//主题界面登录回调标示
    public static final int TOPIC_PUBLISH=1236;//主题界面发回复回调标示
    public static final int TOPICLIST_LOGIN=1237;//主题列表界面发表主题登录回调标示
    public static final int TOPICLIST_PUBLISH=1238;//主题列表界面发表主题发表主题回调标示


    /**
     * Each method returns a File under the external storage root only when the state equals
     * MEDIA_MOUNTED, and null otherwise, so callers must check for null. new File only builds a
     * path and does not create the directory.
     */
    class SaveDir {//保存文件位置
        public static File getSDCARD() {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File sdcardDir = new File(Environment
                        .getExternalStorageDirectory().getPath() + "/autohome");
                return sdcardDir;
            } else {
                return null;
            }
        }
        public static File getSDCARDVcloudImg() {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File sdcardDir = new File(Environment
                        .getExternalStorageDirectory().getPath()
                        + "/autohome/img");
                return sdcardDir;
            } else {
                return null;
            }
        }
        public static File getSDCARDPublishPhoto() {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File sdcardDir = new File(Environment
                        .getExternalStorageDirectory().getPath()
                        + "/autohome/club/publish");
                return sdcardDir;
            } else {
                return null;
            }
        }
    }

    /**
     * Plain int levels from 1 to 3 rather than an enum.
     */
    class DownloadSpeed {//下载速度 1 低速 2中速 3高速
        public static final int LOW = 1;
        public static final int MIDDLE = 2;
        public static final int HIGH = 3;
    }
}
