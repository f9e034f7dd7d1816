/*
 * Shows the club recommendations and a login button on the minefirst tab. A logged-out user lands
 * here after logging out while on the mine tab. BaseActivity hooks bind the views and adapter, and
 * AFListView calls back through IRefeshListData: reloadListData fetches the clubs into lv.temp,
 * then reloadComplete hands them to the adapter. Tapping a club opens its topic list, and the
 * button opens the login screen.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calbedor.club.CommCtrls.AFListView;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.Interface.IRefeshListData;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.ListAdapter.ClubAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.ClubDataMgr;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.model.ClubEntity;

import java.util.ArrayList;

public class MineFirstTabActivity extends BaseActivity implements View.OnClickListener,IRefeshListData,AdapterView.OnItemClickListener{

	 private Button mybtnLogin;
	 private RelativeLayout recommendLayout;
	 private AFListView recommendListView;
	 private ClubAdapter clubAdapter;//论坛列表	 
	 private ListDataResult<ClubEntity> clubList;
	 /**
	  * Set in FillStaticUIData; reloadListData needs that to have run first.
	  */
	 private ClubDataMgr dataHelper;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.minefirst);
	}
	@Override
	public void FillStaticUIData() {
		mybtnLogin = (Button)findViewById(R.id.mybtnLogin);
		recommendListView = (AFListView)findViewById(R.id.recommendListView);
		recommendLayout = (RelativeLayout)findViewById(R.id.recommendLayout);

		//事件绑定
		mybtnLogin.setOnClickListener(this);
		//布局
		recommendListView.setRefeshListListener(this, 0);
		recommendListView.setOnItemClickListener(this);
		//绑定数据
		clubAdapter = new ClubAdapter(this);
		// The adapter starts empty and is filled only through reloadComplete.
		recommendListView.setAdapter(clubAdapter);
		//数据
		dataHelper = SystemFramework.getInstance().getClubDataMgr();
	}
	@Override
	public void FillUI() {
		
		recommendListView.setAdapter(clubAdapter);
		
	}
	@Override
	public void LoadData() throws MgrException {
		
		
	}
	@Override
	public void onClick(View v) {
		// Index 3 is passed to the login screen as the "Index" extra.
		if (v.getId() == mybtnLogin.getId()) {
			Intent intent = new Intent();
			intent.putExtra("Index", 3);
			intent.setClass(this, LoginTabActivity.class);
			startActivity(intent);
        }        
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the recommendations are hidden, back shows them again and consumes the key;
        // otherwise false leaves the key unhandled here.
        if(keyCode == KeyEvent.KEYCODE_BACK && recommendLayout.getVisibility() == View.GONE)
        {
            recommendLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
	}
	@Override
	public void reloadListData(AFListView lv) {
		
		// The whole list is treated as one page, with a fixed total of 100. On MgrException temp
		// is not set here.
		lv.page = 1;
		try {
				ListDataResult<ClubEntity> ret = dataHelper.getRecommendClubList(false);
                lv.totalPage = 1;
                lv.totalNum = 100;
                lv.temp = ret.resourceList;
        } catch (MgrException e) {

        }
	}
	@Override
	public void reloadComplete(AFListView lv) {
		 // A null temp leaves the adapter's current list in place.
		 if (lv.temp != null) {
             ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
             // The list is marked ended afterward, so no further pages are requested.
             adp.setList((ArrayList)lv.temp);
             //目前不支持翻页
             lv.setIsEnd(true);
		 }	
	}
	@Override
	public void refeshListData(AFListView lv) {
		if (lv != null && lv.adapter == null) {
			

		}		
	}
 
	@Override
	public void refeshListUI(AFListView lv) {
		if (lv != null && lv.adapter == null) {
			
		}
	}
 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent Intent = new Intent();
		if (parent.getId() == recommendListView.getId()) {
			// Only ids from 0 to count-1 open a club; any other id is ignored.
			if (id < clubAdapter.getCount() && clubAdapter.getCount()>0 && id>-1){
				// listView Item点击
				ClubEntity club = (ClubEntity)clubAdapter.getItem(Integer.parseInt(id+""));
            	// The club goes along with a fixed list label, under the "refferClubListKey" key,
            	// for TopicListActivity.
            	Intent.putExtra("clubinfo", club);   
            	Intent.putExtra("refferClubListKey", "我的第一次论坛列表"); 
				Intent.setClass(this, TopicListActivity.class);
				startActivity(Intent);
			}
		}

	}


}
