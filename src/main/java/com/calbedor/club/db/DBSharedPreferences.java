/*
 * Saves and reads a username and password pair in a named SharedPreferences file, using this
 * Activity as the context. The pair comes back as a two-element array indexed by
 * ARRAY_INDEX_USERNAME and ARRAY_INDEX_PASSWORD.
 */
package com.calbedor.club.db;

import android.app.Activity;
import android.content.SharedPreferences;

public class DBSharedPreferences extends Activity {
	public static final String PASSWORD = "PASSWORD";
	public static final String USERNAME = "USERNAME";
	 public static final String SETTING_INFOS_CLOUD_VIDEO = "CLOUD_VIDEO";
	 
	 
	 public static final int ARRAY_INDEX_USERNAME = 0;
	 public static final int ARRAY_INDEX_PASSWORD = 1;
	 


	public void saveToDB(String setting_infos, String username, String password) {
		// Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously, so the values are
		// stored by the time saveToDB returns.
		SharedPreferences settings = getSharedPreferences(setting_infos, 0);
		SharedPreferences.Editor editor = settings.edit();
		 editor.putString(USERNAME, username);
		 editor.putString(PASSWORD, password);
		 editor.commit();
	}
	
	
	public String[] getDBInfo(String setting_infos) {
        String[] result = new String[2];
        
		SharedPreferences settings = getSharedPreferences(setting_infos, 0);
		
		
		 // Either entry is null when nothing was saved under this file name.
		 String username = settings.getString(USERNAME, null);
		 String password = settings.getString(PASSWORD, null);
		 result[ARRAY_INDEX_USERNAME] = username;
		 result[ARRAY_INDEX_PASSWORD] = password;
		 return result;
	}
	
}
