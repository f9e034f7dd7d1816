/*
 * Hosts the forum topic list inside a SlidingMenu layout. onCreate puts TopicListFragment into the
 * slidingmenu_content container and MenuFragment into slidingmenu_menu_2, and registers this
 * activity as the listener for both. Sort and filter choices arrive through the listener
 * callbacks, which write into the list fragment's fields and restart its list refresh. A broadcast
 * receiver is registered in onCreate and removed in onDestroy; it posts to a Handler that
 * refreshes the menu's message counter. Lifecycle methods record a state code in the shared
 * AppState.activityState and report page sessions to MobclickAgent.
 */
package com.calbedor.club.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.calbedor.club.R;
import com.calbedor.club.common.AppState;
import com.calbedor.club.fragment.MenuFragment;
import com.calbedor.club.fragment.TopicListFragment;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.util.Logger;
import com.lxh.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

public class NewTopicListActivity extends FragmentActivity implements
		TopicListFragment.TopicListFragmentListener, MenuFragment.MenuFragmentListener {
	private SlidingMenu slidingMenu;  
	public final String tag = "NewTopicListActivity"; 
	
	/**
	 * The handler is created together with the activity, so it is bound to the main looper. Every
	 * message it gets refreshes the menu counter, whatever its what value; PushReceiverMsg sends
	 * message 0.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			menuFragment.refreshMsg();
		}
	};
	Context context;
	private FragmentManager fragmentManager;  
	TopicListFragment topicListFragment;  
	MenuFragment menuFragment;  
	/**
	 * This field must stay non-null from onCreate to onDestroy, because onDestroy unregisters it
	 * without a check.
	 */
	public PushReceiverMsg msgReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.topic_slidingmenu_main);
		msgReceiver = new PushReceiverMsg();
		// This action string must match the one compared in PushReceiverMsg.onReceive, or no
		// broadcast will reach the handler.
		registerReceiver(msgReceiver, new IntentFilter("com.calbedor.club.main.activity.msgcounter.refresh.action"));
		// configure the SlidingMenu  
        slidingMenu = new SlidingMenu(this);  
        // This listener has an empty onOpen. menuListener is a second listener, passed at the
        // later a(...) call.
        slidingMenu.a(new SlidingMenu.e(){
		
			@Override
			public void onOpen() {
			}
		});
        slidingMenu.l(1);  
        slidingMenu.p( R.dimen.slidingmenu_shadow_width);  
        slidingMenu.n(R.drawable.slidingmenu_shadow);  
        slidingMenu.f( R.dimen.slidingmenu_offset);  
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        slidingMenu.b(0.35f);  
        // The value is 15 percent of the screen width in pixels, using integer math: a 1080 px
        // wide screen gives 1080*15/100 = 162.
        slidingMenu.e(dm.widthPixels*15/100);
        slidingMenu.a(this, 1);  
        fragmentManager = getSupportFragmentManager();  
        
        slidingMenu.d(1);  
		slidingMenu.a(R.layout.topic_slidingmenu_content);  
		slidingMenu.b(R.layout.topic_slidingmenu_menu);
		slidingMenu.a(menuListener);
		
		slidingMenu.c(R.layout.topic_slidingmenu_menu_2); 
		slidingMenu.o( R.drawable.slidingmenu_shadow_2);
		// The list fragment is given the SlidingMenu itself.
		topicListFragment = new TopicListFragment(slidingMenu);
		menuFragment = new MenuFragment();
		// The listener is set before the fragment is committed, so onClubInfoLoaded, onSortChanged
		// and onFilterChanged reach this activity.
		menuFragment.setListener(this);
		// The two fragments are placed by two separate transactions, and each commit is scheduled
		// rather than run at once.
		fragmentManager.beginTransaction().replace(R.id.slidingmenu_content, topicListFragment)  
		.commit();  
		fragmentManager.beginTransaction().replace(R.id.slidingmenu_menu_2, menuFragment)  
		.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClubInfoLoaded(ClubEntity clubInfo) {
		if( menuFragment!= null) {
			menuFragment.setClubInfo(clubInfo);
		}
	}
	
	@Override
	public void onSortChanged(int type) {
		// Type 1 sorts by last reply date and type 2 by topic id. Any other value leaves the
		// static sortField as it was, and the list still refreshes. Because sortField is static,
		// the choice persists across instances.
		if( type == 1 ) { //按回复时间排序
			TopicListFragment.sortField = "lastreplydate";
		} else if( type == 2 ) {  //按发帖时间排序
			TopicListFragment.sortField = "topicid";
		}
		topicListFragment.listView.startRefresh();	
	}

	@Override
	public void onFilterChanged(int type) {
		//Menu值从1-5 (1 全部 2 我的话题, 3 主题活动 4 新车体验 5优秀车友)
		topicListFragment.topicType = 0;
		topicListFragment.myTopicFlag = 0;
		// The reset above means types 3 to 5 always leave myTopicFlag at 0, and an unknown type
		// falls back to the "all" pair (0, 0). For example, type 4 gives topicType 28 and
		// myTopicFlag 0.
		if( type == 1 ) { //全部
			topicListFragment.topicType = 0;
			topicListFragment.myTopicFlag = 0;
		} else if( type == 2 ) { //我的话题
			topicListFragment.topicType = 0;
			topicListFragment.myTopicFlag = 1;
		} else if( type == 3) { //话题活动
			topicListFragment.topicType = 9;
		}else if( type == 4) { //新车体验
			topicListFragment.topicType = 28;
		}else if( type == 5) { //优秀车友
			topicListFragment.topicType = 29;
		}
		// startRefresh runs only after both fields are set, so the reload sees the new pair.
		topicListFragment.listView.startRefresh();
	}

	
	@Override
	public void onResume() {
		// The codes this class writes to AppState.activityState are 1 on resume, 2 on pause and 3
		// on finish.
		AppState.activityState = 1;
		Logger.info(NewTopicListActivity.class, tag + "->"+"OnResume()");
		super.onResume();
		//银库统计
		MobclickAgent.onResume(context);
		MobclickAgent.onEvent(context, "luntan_liebiao_pv");
		
	}
	
	@Override
	public void onPause() {
		Logger.info(NewTopicListActivity.class, tag + "->"+"onPause()");
		AppState.activityState = 2;
		super.onPause();
		//银库统计
		MobclickAgent.onPause(context);
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The finishing code is set as soon as finish is requested, before onPause and onDestroy
		// run.
		AppState.activityState = 3;
		Logger.info(NewTopicListActivity.class, tag + "->"+"finish()");
		super.finish();
	}
	
	/**
	 * While the menu's onOpen fires, this listener disables the topic list view. The null checks
	 * cover a fragment or list view that does not exist yet.
	 */
	SlidingMenu.e menuListener = new SlidingMenu.e() {
        @Override
        public void onOpen() {
        	if( topicListFragment != null && topicListFragment.listView != null ) {
        		topicListFragment.listView.setEnabled(false);
        	}
        }
    };
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called. The method returns true only on the finish path and
        // false for every other case, including the menu key.
        boolean isfinish = false;
    	if( keyCode == KeyEvent.KEYCODE_BACK ) {
    		// When j() returns true, back calls i() instead of finishing. The menu key always
    		// calls i().
    		if( slidingMenu.j() ) {
    			slidingMenu.i();
    		} else {
    			finish();
    			isfinish = true;
    		}
    	} else if( keyCode == KeyEvent.KEYCODE_MENU ) {
    		slidingMenu.i();
    	}
        return isfinish;
    }

/**
 * Registered while the activity lives: the refresh action refreshes the menu's message counter.
 */
public class PushReceiverMsg extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The null check on the action comes before equals, so a broadcast with no action is
			// ignored.
			if(intent.getAction() != null){
				if(intent.getAction().equals("com.calbedor.club.main.activity.msgcounter.refresh.action")){
					// The refresh goes through the handler rather than calling
					// menuFragment.refreshMsg directly.
					handler.sendEmptyMessage(0);
				}
			}
		}
	}
	
}
