/*
 * Five list callbacks (refresh, reload, reload complete, refresh UI and begin), each given the
 * AFListViewSelection it concerns as the only argument.
 */
package com.calbedor.club.Interface;

import com.calbedor.club.CommCtrls.AFListViewSelection;

public interface IRefeshListDataSelection {

	 void refeshListData(AFListViewSelection listView);
	
	 void reloadListData(AFListViewSelection listView);
	
	 void reloadComplete(AFListViewSelection listView);
	
	 void refeshListUI(AFListViewSelection listView);
	
	 void beginListData(AFListViewSelection listView);
}
