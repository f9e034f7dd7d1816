/*
 * Lazily creates a single holder for the application context, a ClubDataMgr built on that context,
 * and an ApiClient. getInstance is synchronized, so concurrent first calls build only one
 * instance.
 */
package com.calbedor.club.Service;

import android.content.Context;

import com.calbedor.club.config.ApiClient;
import com.calbedor.club.data.ClubDataMgr;

public class SystemFramework {
	private static SystemFramework sInstance = null;
	
	private Context globalContext;
	
	private ClubDataMgr clubDataMgr;

	/**
	 * Created by the field initializer, before getInstance assigns globalContext and clubDataMgr.
	 */
	private ApiClient apiClient = new ApiClient();

	public synchronized static SystemFramework getInstance() {
		if (sInstance == null) {
			sInstance = new SystemFramework();
			sInstance.globalContext = MyApplication.getInstance();
			
			sInstance.clubDataMgr = new ClubDataMgr(sInstance.globalContext);
		}
		return sInstance;
	}
	
	public Context getGlobalContext() {
		return globalContext;
	}

	/** The other version's name for the global context. */
	public Context getContext() {
		return globalContext;
	}
	
	public ClubDataMgr getClubDataMgr() {
		return clubDataMgr;
	}

	/** The other version's API client. */
	public ApiClient getApiClient() {
		return apiClient;
	}

}
