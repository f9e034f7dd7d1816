/*
 * The same four refresh, reload, reload-complete and UI callbacks, each given an AFListView2
 * instead.
 */
package com.calbedor.club.Interface;

import com.calbedor.club.CommCtrls.AFListView2;

public interface IRefeshListData2 {

	 void refeshListData(AFListView2 listView);
	
	 void reloadListData(AFListView2 listView);
	
	 void reloadComplete(AFListView2 listView);
	
	 void refeshListUI(AFListView2 listView);
}
