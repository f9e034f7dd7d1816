/*
 * Every screen subclass gets a fixed lifecycle from this base: onCreate registers it with
 * ActivityStackMgr and builds a swipe detector, setContentView runs the init hooks in a set order
 * and then starts a LoadThread, and finish unregisters it. Loading hooks run on that worker thread
 * and report through _handler with codes 0 (begin), 1 (finish), 2 (error) and 3 (loaded), so the
 * UI hooks run on the main thread. Nearly every hook is empty here and is there to be overridden.
 * onPause and onResume store and read back the pause date in shared preferences.
 */
package com.calbedor.club.CommCtrls;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.calbedor.club.Service.ActivityStackMgr;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.utility.StringHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base screen for the app: registers itself with the activity stack, after setContentView runs
 * initViews and initData, then LoadData and loadData on a worker thread, and routes
 * begin/finish/error callbacks back to the UI thread through _handler.
 */
public abstract class BaseActivity extends Activity {
	
	/** Day (0) or night (1) theme of the other version's screens. */
	public static int themeMode = 0;

	/** Set when the "my" page must reload the user, and when the user logged in or out. */
	public static boolean needRefresh, userChanged;

	/** The image loader of the other version's screens. */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public int TAG = 0;
	//更新的最后页面是那个画面
	public int lastscreen = 0;	
	//下一个页面画面到哪个画面
	public int nextscreen = 0;	
	//当前是在第几个画面
	public int screenIndex = 0;
	
	/**
	 * Built in onCreate and null until then, which dispatchTouchEvent checks before use.
	 */
	private GestureDetector detector = null;
	
	/**
	 * 是否启用滑动手势
	 */
	private boolean gestureEnable = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     MobclickAgent.onError(this);
	     // Pairs with popNofinishActivity in finish, so a screen stays registered from creation
	     // until it finishes.
	     ActivityStackMgr.getActivityStackMgr().pushActivity(this);

	     detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
				private float firstX;
				private float firstY;
				private float secondX;
				private float secondY;
			
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
				
				}

				// Closes the screen on a rightward fling of more than 150 px whose
				// vertical-to-horizontal ratio is under 0.4: from (100, 200) to (400, 260) gives
				// dx 300 and ratio 60/300 = 0.2, so finish runs and true is returned, while ending
				// at (400, 350) gives 150/300 = 0.5 and nothing happens. A matching leftward fling
				// also returns false.
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					boolean result = false;
					firstX = e1.getX();
					firstY = e1.getY();
					secondX = e2.getX();
					secondY = e2.getY();
					// 向右水平滑动时关闭当前页面
					if (secondX - firstX > 150
							&& ((firstX - secondX) != 0)
							&& (float) Math.abs(firstY - secondY)
									/ (float) Math.abs(firstX - secondX) < 0.4) {																
							finish();
							result = true;									
					} else if (firstX - secondX > 150
							&& ((firstX - secondX) != 0)
							&& (float) Math.abs(firstY - secondY)
									/ (float) Math.abs(firstX - secondX) < 0.4) {
							result = false;				
					}
					return result;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});
	}
	
	
	/**
	 * Swipe-to-close is off by default, so a subclass must call this with true for the fling
	 * handling to take effect.
	 */
	public void setGestureEnable(boolean gestureEnable) {
		this.gestureEnable = gestureEnable;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result;
		// The listener returns true only from a closing fling, so only that gesture is kept from
		// the child views and every other event is dispatched normally.
		if ((detector != null) && 
				gestureEnable &&
				detector.onTouchEvent(event)) {
			result = true;
		} else {
		    result = super.dispatchTouchEvent(event);
		}
		
		return result;
	}
	
	
	
	
	/** Plays the transition that ActivityAnimUtil set for the screen just started. */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		ActivityAnimUtil.apply(this);
	}
	
	@Override
	public void finish() {
		// Every close through finish, the fling included, removes the screen from the stack it
		// joined in onCreate.
		ActivityStackMgr.getActivityStackMgr().popNofinishActivity(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		 try 
	        {
	    		// Saves today's date as yyyy-MM-dd under lastPauseTime, and any exception is
	    		// swallowed so pausing is never interrupted.
	    		SharedPreferences localsp = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohomeclub",	Activity.MODE_PRIVATE);
	    	
	    		SharedPreferences.Editor editor = localsp.edit();
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    		Date dt   =  new Date();
	    		String datestr = sdf.format(dt);
	    		editor.putString("lastPauseTime" , datestr );
	    		editor.commit();
	        
	        }catch (Exception ex){}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		 try 
	        {
			 	// Reads back the date saved by onPause and hands it to StringHelper.getTimeSpan,
			 	// swallowing exceptions as onPause does.
			 	SharedPreferences localsp = SystemFramework.getInstance().getGlobalContext().getSharedPreferences("autohomeclub",	Activity.MODE_PRIVATE);
			 	String lastTime = localsp.getString("lastPauseTime", "");
			 	StringHelper.getTimeSpan(lastTime);
	        
	        }catch (Exception ex){}
	}

	
	@Override
	public void setContentView(int layoutResID)
	{
		// A failure while inflating the layout is caught, so the init hooks and the loading thread
		// below still run.
		try{			 
			super.setContentView(layoutResID );	
		}catch(Exception ex) {
			ex.toString();
		}
		// Hooks run in this order, so views found in initViews are ready for initListeners and
		// initData, and static UI is filled before background loading starts.
		this.huilurry();
		this.initViews();
		this.initView();
		this.initListeners();
		this.initData();
		this.FillStaticUIData();
		
		LoadThread lt = new LoadThread();
		lt.start();
	}
	
	public void reLoadData()
	{
		// Starts an independent loading pass whose callbacks reach the UI through the same
		// _handler as the first.
		LoadThread lt = new LoadThread();
		lt.start();
	}
	
	//实现跳转到其他画面的方法
	public void ChangeScreen(int tag) {
		
	}
	//弹出信息窗口
	public void popWindow(int tag)
	{
		
	}
	/**
	 * Calls with a String argument bind to this overload rather than
	 * Activity.setTitle(CharSequence), so they change nothing unless a subclass overrides it.
	 */
	public void setTitle(String title) {
		
	}
	
	private class LoadThread extends Thread{
		public LoadThread()
		{
		}
		
		/**
		 * Sends 0 (begin) before LoadData and 1 (finish) after it, then 3 (the other version's
		 * loaded hooks) on success. On failure, 1 is sent first and then the error message 2, so
		 * LoadDataFinish runs even when loading failed.
		 */
		public void run() {
			
			BaseActivity.this._handler.sendEmptyMessage(0);
			// The four hooks run in order on the worker thread, and the first exception of any
			// kind skips the rest.
			try {
				LoadData();
				loadData();
				onLoadData();
				fetchAndSaveUserInfo();
			} catch (Exception e) {
				BaseActivity.this._handler.sendEmptyMessage(1); 
				showException(e);
				return;
				}  
			try{
					BaseActivity.this._handler.sendEmptyMessage(1); 
					BaseActivity.this._handler.sendEmptyMessage(3);
			}catch(Exception e){
				showException(e);
			}
		}
	}
	
	 /**
	  * Created with no Looper while the activity is being constructed, so its cases run on the
	  * main thread where UI hooks may touch views.
	  */
	 private Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LoadDataBegin();
				break;
			case 1:
				LoadDataFinish();
				break;
				
			// Runs after message 1 of the same pass, since both are queued in order on this
			// handler.
			case 3:
				onDataLoaded();
				updateView();
				onRefresh();
				refresh();
				refreshUi();
				break;
				
			case 2:
				LoadDataErro();
				onRetry();
				String c = msg.getData().getString("err"); 
				// Shows a fixed network-error toast whatever text the message carries.
				Toast.makeText(BaseActivity.this, "联网错误,请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
		}
	}
	};
	
	
	/**
	 * Callable from any thread, since it only posts message 2 carrying e.toString() under err to
	 * _handler.
	 */
	public void showException(Exception e)
	{
		Message m = new Message();
		m.what = 2;
		Bundle b = new Bundle();
		String errStr = e.toString(); 
		b.putString("err", errStr);
		m.setData(b);
		_handler.sendMessage(m);
	}
	
	/** The other version's name for showException. */
	public void handleException(ApiException e) {
		showException(e);
	}
	
	protected void showException (String str)
	{
		Message m = new Message();
		m.what = 2;
		Bundle b = new Bundle();
		String errStr = str; 
		b.putString("err", errStr);
		m.setData(b);
		_handler.sendMessage(m);
	}	
		
	// 更新静态信息
	public void FillStaticUIData()
	{		
	}
	
	// 加载数据
	public void LoadData() throws MgrException
	{		
	}
	
	// 找到控件 (setContentView 之后)
	public void initViews()
	{
	}
	
	public void initView()
	{
	}
	
	// 设置监听 (initViews 之后)
	public void initListeners()
	{
	}
	
	// 填充初始数据 (initViews 之后)
	public void initData()
	{
	}
	
	// 加载数据 (后台线程, LoadData 之后)
	public void loadData() throws ApiException
	{
	}
	
	// 其他版本的加载 (后台线程, loadData 之后)
	public void onLoadData() throws ApiException
	{
	}
	
	public void fetchAndSaveUserInfo() throws ApiException
	{
	}
	
	// 其他版本的更新控件 (加载成功后, UI 线程)
	public void onDataLoaded()
	{
	}
	
	public void updateView()
	{
	}
	
	public void onRefresh()
	{
	}
	
	public void refresh()
	{
	}
	
	public void refreshUi()
	{
	}
	
	// 其他版本的加载出错 (UI 线程)
	public void onRetry()
	{
	}
	
	// 加载数据开始
	public void LoadDataBegin()
	{		
	}
	
	// 加载数据结束
	public void LoadDataFinish()
	{		
		// Reached through message 1 on both success and failure, so FillUI runs even after an
		// error, and an exception from FillUI becomes a network-error toast instead of a crash.
		try {
		FillUI();		
		} catch (Exception e) {			
			Toast.makeText(this, "联网错误，请检查网络状态", Toast.LENGTH_SHORT).show();
		}

	}
	// 更新控件
	public void FillUI()
	{		
	}
	
	// 加载数据出错
	public void LoadDataErro()
	{
		
	}
	
	// 发送出错消息
	protected void sendErroMsg(String err)
	{
		// Triggers the same error hooks and toast as showException, with no err text attached to
		// the message.
		_handler.sendEmptyMessage(2);		
	}
	
	
	private void huilurry()
	{
	}
	
	//菜单实现
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {	
		return false;
	}
	
	public void OpenMenu()
	{
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning false lets normal menu processing continue for every item.
		return false;
	}
	
	/**
	 * Captures the current default handler when built and, when invoked, logs the throwable's
	 * message under a tag containing the thread id.
	 */
	public class MyUncaughtExceptionHandler implements
	Thread.UncaughtExceptionHandler { 
		private Thread.UncaughtExceptionHandler defaultHandler;

		MyUncaughtExceptionHandler() { 
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); 
		}

		@Override
		public void uncaughtException(Thread thread, Throwable perro) { 
			String message = perro.getMessage();
			Log.i("huilurry:"+thread.getId(),"perro="+message);
		}
	}
}
