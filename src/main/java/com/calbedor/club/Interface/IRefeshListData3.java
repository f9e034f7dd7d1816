/*
 * The same four list callbacks plus beginListData, all five given an AFListView3 as their only
 * argument.
 */
package com.calbedor.club.Interface;

import com.calbedor.club.CommCtrls.AFListView3;

public interface IRefeshListData3 {

	 void refeshListData(AFListView3 listView);
	
	 void reloadListData(AFListView3 listView);
	
	 void reloadComplete(AFListView3 listView);
	
	 void refeshListUI(AFListView3 listView);
	
	 void beginListData(AFListView3 listView);
}
