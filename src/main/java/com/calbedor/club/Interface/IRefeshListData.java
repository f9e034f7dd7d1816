/*
 * Callback contract of four methods, each given an AFListView: refresh data, reload data, finish a
 * reload and refresh the list UI.
 */
package com.calbedor.club.Interface;

import com.calbedor.club.CommCtrls.AFListView;

public interface IRefeshListData {

	 void refeshListData(AFListView listView);
	
	 void reloadListData(AFListView listView);
	
	 void reloadComplete(AFListView listView);
	
	 void refeshListUI(AFListView listView);
}
