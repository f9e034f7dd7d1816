/*
 * Shows one forum topic as paged HTML in a WebView and handles paging, author-only filtering,
 * bookmarking, sharing and replying around it. FillStaticUIData binds views and WebView callbacks,
 * LoadData works out pageCount and the wheel labels in pageData, and FillUI then builds the page
 * URL and loads it, so FillUI relies on fields the other two have set. Every page change follows
 * the same path: update pageIndex, call buildUrl, then load url. onPageStarted then calls setPage
 * to refresh the page label and the pull directions. Replies go through publish, which starts
 * login or the publisher for a result; onActivityResult chains the two and finally calls Jump2.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.ArrayWheelAdapter;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.ObservableWebView;
import com.calbedor.club.CommCtrls.OnWheelScrollListener;
import com.calbedor.club.CommCtrls.PullupdownView;
import com.calbedor.club.CommCtrls.WheelView;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.FirstStartPreferences;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.db.ImageViewTypedb;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.model.TopicEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * Also acts as the pull view's UpdateHandle, so pull-to-page gestures arrive in onUpdate.
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener,
		PullupdownView.UpdateHandle {

	private ProgressBar webload_progressbar;
	TopicEntity topic;
	private ObservableWebView webview;
	public Button back;

	public TextView btnSeeAll;
	public TextView btnSeeAuthor;
	public Button lastPage;
	public Button nextPage;
	public Button reply_host;
	private Button pageRefresh;
	public Button share_topic;
	private Button SwatchPage, cancleSwatch;
	private Button btnReload;
	/**
	 * Page labels "1".."pageCount" for the wheel; index i holds page i+1, so the wheel position is
	 * always pageIndex-1.
	 */
	private String pageData[];
	private WheelView pageNums;
	private LinearLayout pageSwatchLayout;
	private EditText swatchtxt;
	/**
	 * Current page, 1-based, and kept within 1..pageCount by the buttons and the jump field.
	 */
	private int pageIndex=1;
	/**
	 * Posts per page; used both to work out pageCount and as the pageSize query parameter, so the
	 * two always agree.
	 */
	private int pageSize=20;
	private int pageCount=0;
	/**
	 * "0" loads all posts and "1" loads the author's posts only; it picks the URL prefix in
	 * buildUrl and filters the reply count in LoadData.
	 */
	private String owner="0";
	/**
	 * Set by the all/author toggles so that LoadData re-queries the filtered reply count instead
	 * of writing a history entry.
	 */
	private boolean isReload=false;
	private boolean fromHistory=false;
	private String refferTopicKey="";
	private Button btStore;
	private TextView topicViewType;
	private ImageView topicViewType_icon;
	private RelativeLayout topicBar;
	private RelativeLayout errLayout;
	private RelativeLayout pageLayout;
	private RelativeLayout wheelViewLayout;
	private TextView txtNum;
	private RelativeLayout touchtishi;
	private ResizeLayout resizeLayout;
	/**
	 * Stops the progress bar from being hidden more than once per page; onPageStarted clears it
	 * again.
	 */
	boolean isfinish=false;
	/**
	 * The activity's own launch intent; publish and onActivityResult reuse it to carry reply
	 * extras, so earlier extras stay on it.
	 */
	Intent intent;
	private PullupdownView pullView;
	private String url;
	// 帖子楼层的id
	private String targetReplyId = "0";
	public static enum ImageType {
		High, Low
	}
	private TopicActivity.ImageType imageType = TopicActivity.ImageType.High;
	
	/**
	 * Name and floor of the post being replied to, passed to the login and publish screens.
	 */
	private String mName = "";
	private int mfloor = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		intent=getIntent();
		fromHistory=intent.getBooleanExtra("fromHistory", false);
		topic=(TopicEntity) intent.getSerializableExtra("topicinfo");	
		refferTopicKey=intent.getStringExtra("refferTopicKey");
		overridePendingTransition(R.anim.slide_in, R.anim.stack_push);
		
		setContentView(R.layout.topic);
		setGestureEnable(true);
	}
	public void FillStaticUIData() {
		Log.v("topic","FillStaticUIData begin");
		webload_progressbar = (ProgressBar)findViewById(R.id.webload_progressbar);
		SwatchPage = (Button)findViewById(R.id.SwatchPage);
		cancleSwatch = (Button)findViewById(R.id.cancleSwatch);
		this.resizeLayout = ((ResizeLayout)findViewById(R.id.resizeLayout));
		btStore = ((Button)findViewById(R.id.btstore));
		btStore.setOnClickListener(this);
		wheelViewLayout=(RelativeLayout)findViewById(R.id.wheelViewLayout);
		swatchtxt = (EditText)findViewById(R.id.swatchtxt);
		
		// A smaller height hides the page bar and wheel, and a larger height brings them back.
		// Zero heights come from the first layout pass and are ignored.
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener(){
			public void OnResize(int w, int h, int oldw, int oldh)
			{
				Log.i("OnResize","resizeLayout OnResizenew height:"+ h+" old height:"+oldh);
				if (h <= 0 || oldh <= 0)
					return;
				if(h<oldh){//小
					if(wheelViewLayout.getVisibility()==View.VISIBLE){
						pageLayout.setVisibility(View.GONE);
						wheelViewLayout.setVisibility(View.GONE);
						MobclickAgent.onEvent(TopicActivity.this,"pagenumclick","输入页码");
					}
				}else{//大
					if(wheelViewLayout.getVisibility()==View.GONE){
						pageLayout.setVisibility(View.VISIBLE);	
						wheelViewLayout.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		
		pageNums = (WheelView)findViewById(R.id.pageNums);
		pageNums.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Copies the label the wheel stopped on into the jump field, so pressing the jump
				// button uses it.
				String num = pageData[wheel.getCurrentItem()];
				swatchtxt.setText(num);
			}
		});
		
		topicBar= (RelativeLayout)findViewById(R.id.topicBar);
		pageSwatchLayout = (LinearLayout)findViewById(R.id.pageSwatchLayout);
		topicViewType_icon= (ImageView) findViewById(R.id.topicViewType_icon);
		topicViewType = (TextView)findViewById(R.id.topicViewType);
		txtNum = (TextView)findViewById(R.id.txtNum);
		pageLayout=(RelativeLayout)findViewById(R.id.pageLayout);
		errLayout=(RelativeLayout)findViewById(R.id.errLayout);
		touchtishi=(RelativeLayout)findViewById(R.id.touchtishi);
		back = (Button)findViewById(R.id.back);
		btnSeeAll = (TextView)findViewById(R.id.btnSeeAll);
		btnSeeAuthor = (TextView)findViewById(R.id.btnSeeAuthor);
		btnReload=(Button) findViewById(R.id.btnReload);
		btnSeeAll.setTextColor(getResources().getColor(R.color.bluecoco));
		pageRefresh = (Button)findViewById(R.id.pageRefresh);
		lastPage = (Button)findViewById(R.id.lastPage);
		nextPage = (Button)findViewById(R.id.nextPage);
		share_topic = (Button)findViewById(R.id.share_topic);
		reply_host = (Button)findViewById(R.id.reply_host);
		webview = (ObservableWebView)findViewById(R.id.webview);
		
		topicViewType.setOnClickListener(this);
		share_topic.setOnClickListener(this);
		reply_host.setOnClickListener(this);
		back.setOnClickListener(this);
		btnSeeAll.setOnClickListener(this);
		btnSeeAuthor.setOnClickListener(this);
		pageRefresh.setOnClickListener(this);
		btnReload.setOnClickListener(this);
		lastPage.setOnClickListener(this);
		nextPage.setOnClickListener(this);
		txtNum.setOnClickListener(this);
		cancleSwatch.setOnClickListener(this);
		SwatchPage.setOnClickListener(this);
		
		FirstStartPreferences preferences=new FirstStartPreferences();		
		// The flag is set before the dialog shows, so the hint overlay and dialog appear only on
		// the first visit.
		if(!preferences.isUsed("Topic")){
			touchtishi.setVisibility(View.VISIBLE);
			preferences.setUsed(true, "Topic");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统提示")
				   .setMessage("当前为大图模式，您可以在“更多”中切换到“小图模式")
				   .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {						
										return;
									}
								}).show();
		}
		
		webview.setBackgroundColor(0);	
		
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.loadUrl("http://www.youku.com");
		
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
			
			@Override
			public void onProgressChanged(WebView view, int progress) {				
				// Hides the bar once when loading reaches 100; below that the bar only tracks
				// progress.
				if( (progress>=100)&&!isfinish){
					isfinish=true;
					webload_progressbar.setVisibility(View.GONE);
					Log.i("webview","closed tool bar " + progress);
				}else{
					webload_progressbar.setProgress(progress);
				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Re-arms the progress logic for the new page and calls setPage, so the page label
				// and pull directions follow every load.
				isfinish=false;
				view.setVisibility(View.VISIBLE);
				webload_progressbar.setVisibility(View.VISIBLE);
				setPage();
			}
			
			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				super.onUnhandledKeyEvent(view, event);
			}
			
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl ){
				Log.v("toopicerror","toopicerror:"+failingUrl);
				// On a load error, hides the WebView, blanks its content and shows the error
				// layout with its reload button.
				view.setVisibility(View.GONE);				
				webview.loadData("", "text/html", "UTF-8");
				webload_progressbar.setVisibility(View.GONE);
				errLayout.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);	
			}
			// Always returns true, so the WebView never follows a link itself; each link is either
			// routed below or dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// Decoded first so the "㊣"-separated fields and the action markers can be
					// matched as plain text; if decoding fails, the raw URL is used.
					url = URLDecoder.decode(url,"UTF-8");
					Log.v("url", "shouldOverrideUrlLoading:"+url);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Intent intent;
				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				String[] split = url.split("㊣");
				// A link of the form "actionfrom:browser㊣<target>" opens the target in the in-app
				// browser activity.
				if(split[0].equals("actionfrom:browser")){	
					Intent intent2=new Intent();
					intent2.setClass(TopicActivity.this, CommonBrowserActivity.class);
					intent2.putExtra("url", split[1]);
					startActivity(intent2);
					
				}else{
					if(hitTestResult == null)
					{
						Log.v("hitTestResult", "null");
					}
					else{
						Log.i("NewsdetailClient", "hitTestResult.getType()="+hitTestResult.getType()); 
						// A tap on an image inside a link opens the image viewer with the decoded
						// URL instead.
						if(hitTestResult.getType()==WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ){ 
					    	//如果图片
					    	intent = new Intent(TopicActivity.this,TopicViewImageActivity.class);
							intent.putExtra("imageUrl", url);
							startActivity(intent);
					    	return true;
					    }else{
							// Reply links carry "㊣"-separated fields: index 1 is the reply id, 2
							// the user name and 3 the floor. If the floor does not parse, mfloor
							// keeps its previous value.
							if(url.toLowerCase().contains("actionfrom:appreply")){
								String[] info = url.split("㊣");
								targetReplyId=info[1];
								mName=info[2];
								try {
									mfloor = Integer.parseInt(info[3]);
								} catch (Exception e) {
									
								}
								
								DataCache.refferCountKey="ReplyToBuildingNum";	
								MobclickAgent.onEvent(TopicActivity.this, "ReplyToBuildingAllNum", topic.getTitle());
								publish();
							} 
					    }
					}
				}				
				return true;
			}
		});
		
		 // Hides the first-use hint overlay 4 seconds after setup, whether or not it was shown.
		 new Handler().postDelayed(new Runnable(){    
		       public void run() {    		            	
		    	   touchtishi.setVisibility(View.GONE);
		       }    
		  }, 4000); 
		
		pullView = (PullupdownView) findViewById(R.id.pulldown);
		pullView.setUpdateHandle(this);
		
		// setLayerType is only available from API 11, so call it through reflection
		try { 
		        if(android.os.Build.VERSION.SDK_INT > 10) {
		            Class<?> c =
		                Class.forName("android.webkit.WebView");
		            Method m = c.getMethod(
		                "setLayerType", int.class, Paint.class);
		            m.invoke(webview, 1, null);
		        }
		} catch(Exception e) {
		    // Any failure of the reflective call is ignored, and the WebView keeps its default
		    // layer type.
		    e.toString();
		}
		 
		Log.v("topic","FillStaticUIData end");
	}
	
	public void LoadData() throws MgrException 
	{
		Log.v("topic","loaddata begin");
		// With a null topic nothing is computed, and pageCount and pageData keep their previous
		// values.
		if(topic!=null){		
			
			if(isReload){
				// Both query paths parse the returned count with Integer.parseInt, so a
				// non-numeric reply throws NumberFormatException out of LoadData.
				String replyCount = SystemFramework.getInstance().getClubDataMgr().getOwnerReplyCount(topic.getTopicId(),topic.getBbsId(),topic.getBbsType(),owner);
				topic.setReplyCounts(Integer.parseInt(replyCount));
			}else{				
					HistoryDb db=new HistoryDb(this);
					// A first open records the topic in history with type "2"; bookmarks use type
					// "4" in the same table.
					db.add(new HistoryEntity(topic.getTopicId(), topic.getTitle(), topic.getBbsId(), topic.getBbsType(),"2"));
					if(fromHistory){
						String replyCount = SystemFramework.getInstance().getClubDataMgr().getOwnerReplyCount(topic.getTopicId(),topic.getBbsId(),topic.getBbsType(),owner);
						topic.setReplyCounts(Integer.parseInt(replyCount));
					}
			}
			// Ceiling division with at least one page. 45 replies at 20 per page give 45/20+1 = 3
			// pages, 40 give 2, and 0 give 1.
			if(topic.getReplyCounts()==0){
				pageCount=1;
			}else{
				pageCount=(topic.getReplyCounts()%pageSize == 0)?(topic.getReplyCounts()/pageSize):(topic.getReplyCounts()/pageSize+1);
			}
			
			pageData = new String[pageCount];
	        for (int i = 0; i < pageData.length; i++) {
	        	pageData[i] = ""+(i+1);
	        }
			Log.v("topic","loaddata end");
		}
	}

	@Override
	public void FillUI() 
	{
		Log.v("topic","fillUI begin");
		// Sets the adapters
		pageNums.setAdapter(new ArrayWheelAdapter<String>(pageData));
		pageNums.setVisibleItems(5);
		// Screens narrower than 480 px get size 18 labels and wider ones get 33.
		if(DataCache.ScreenWidth<480 ) {
		  pageNums.TEXT_SIZE = 18;
		}else {
		  pageNums.TEXT_SIZE = 33;
		}
		
		if(SystemHelper.CheckNetState()){
			try {
				errLayout.setVisibility(View.GONE);		
				// The stored image type is replaced right away by DataCache.mIsSmallMode, so only
				// that flag decides between low and high images.
				imageType = ImageViewTypedb.getImageViewType();
				txtNum.setText(pageIndex+"/"+pageCount);
				swatchtxt.setText(pageIndex+"");			
				if(DataCache.mIsSmallMode){
					imageType=ImageType.Low;
				}else{
					imageType=ImageType.High;
				}
				// Any exception while building or loading is swallowed, and the error layout stays
				// hidden.
				buildUrl();
				webview.loadUrl(url);
			} catch (Exception e) {
			}
		}else{
			webload_progressbar.setVisibility(View.GONE);
			errLayout.setVisibility(View.VISIBLE);		
		}
		if(topic != null){
			MobclickAgent.onEvent(this, "ForumDetailSelectNum",topic.getTitle());
			MobclickAgent.onEvent(this, "ForumDetailFrom",refferTopicKey);
			
			HistoryDb db=new HistoryDb(this);
			// The bookmark icon shows the filled state when a type "4" history entry exists for
			// this topic.
			if(db.isExist("4", topic.getTopicId())){
				btStore.setBackgroundResource(R.drawable.save1);
			}else{
				btStore.setBackgroundResource(R.drawable.save0);				
			}
		}
		
		Log.v("topic","fillUI end");

	}	
	
	/**
	 * Builds
	 * "<base>mobile-<bbsType>-<bbsId>-<topicId>-<pageIndex>.html?pageSize=20&gprs=<0|1>&clientType=Android&r=<random>&v=2&openlink=0",
	 * plus "#pid<replyId>" when a reply id is set. For example, type c, board 12, topic 345, page
	 * 2 gives "mobile-c-12-345-2.html?...". The random r makes every URL different. An owner value
	 * other than "0" or "1" adds no prefix.
	 */
	private void buildUrl(){
		String gprs = "0";
		if(topic!=null){
			url = "http://club.calbedor.com.cn/bbs/";
			if (owner.equals("0"))
		 	{
		 		url += "mobile-";
		 	}
		 	else if (owner.equals("1"))
		 	{
		 		url += "mobileowner-";
		 	}
		 	url += topic.getBbsType() + "-"
		 			+ topic.getBbsId() + "-" + topic.getTopicId()
		 			+ "-" + pageIndex ;
			url += ".html" + "?pageSize="+ pageSize ;
			if(imageType == TopicActivity.ImageType.Low)
		 	{
		 		gprs = "1";
		 	}
		 	url += "&gprs=" + gprs
		 			+ "&clientType=Android"
		 			+ "&r=" + Math.random() + "&v=2&openlink=0";
		 	// The fragment lets the page scroll to a given reply; Jump2 sets it to the reply just
		 	// posted.
		 	if(!(topic.getReplyid().equals(""))){
		 		url += "#pid"+topic.getReplyid();
		 	}
			
			Log.v("url",url);
		}
	}
	
	
	
	
	@Override
	protected void onPause() {
    	Log.v("topic","pause begin");	        	 
        super.onPause();
        Log.v("topic","pause end");
	}
	@Override
	public void finish() {
		Log.v("topic","finish begin");
			// Stops and clears the WebView before finishing so no load keeps running after the
			// activity closes.
			webview.stopLoading();
			webview.clearCache(true);
			webview.clearView();
        System.gc();
        System.gc();
		super.finish();
		Log.v("topic","finish end");
	}
	
	public void onClick(View v) {
		//Handle button click event
				InputMethodManager imm = (InputMethodManager) swatchtxt.getContext().getSystemService(
	    				Context.INPUT_METHOD_SERVICE);
				IBinder windowToken = swatchtxt.getWindowToken();
				Intent intent=new Intent();
				
				// The keyboard token and a fresh intent are taken up front because several cases
				// below need them.
				switch(v.getId())
				{
				case R.id.back:
					finish();
					break;
				case R.id.topicViewType:
					showpopwindow(v);
					break;
				case R.id.btnReload:
					// Resets to showing all posts but leaves isReload and pageIndex as they are.
					owner="0";
					super.reLoadData();
					break;
				case R.id.btstore:
					if(topic != null){
						HistoryDb db=new HistoryDb(this);
						// Toggles the bookmark: adds a type "4" entry if none exists, otherwise
						// deletes it, and swaps the icon to match.
						if(!db.isExist("4", topic.getTopicId())){
							db.add(new HistoryEntity(topic.getTopicId(), topic.getTitle(), topic.getBbsId(), topic.getBbsType(),"4"));	
							btStore.setBackgroundResource(R.drawable.save1);
							Toast.makeText(this, "添加收藏成功", Toast.LENGTH_SHORT).show();
						}else{
							db.delete(topic.getTopicId()+"","4");						
							btStore.setBackgroundResource(R.drawable.save0);
							Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.share_topic:
					if(topic!=null){
						String urlFormat="http://club.calbedor.com.cn/bbs/thread-%s-%d-%d-1.html";
						// Integer.valueOf throws NumberFormatException if the board or topic id is
						// not numeric.
						String url=String.format(urlFormat, topic.getBbsType(),Integer.valueOf(topic.getBbsId()),Integer.valueOf(topic.getTopicId()));
						String msg=topic.getTitle()+" "+url+"  （分享自 @汽车之家）";
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/*");
						intent.putExtra(Intent.EXTRA_SUBJECT, "汽车之家论坛分享");
						intent.putExtra(Intent.EXTRA_TEXT, msg);
						startActivity(Intent.createChooser(intent,"汽车之家论坛分享"));
					}
					break;
				case R.id.txtNum:
					MobclickAgent.onEvent(this, "pagenumclick","底部页码");
					if(pageSwatchLayout.getVisibility() == View.GONE)
					{
						swatchtxt.setText(pageIndex+"");
						// Syncs the wheel to the current page; pageIndex-1 converts the 1-based
						// page to the wheel's 0-based index.
						pageNums.setCurrentItem(pageIndex-1);
						pageSwatchLayout.setVisibility(View.VISIBLE);
					}else{
						pageSwatchLayout.setVisibility(View.GONE);
					}
					break;
				case R.id.pageRefresh:
					// Reloads the current URL with "&temp" appended and scrolls back to the top.
					webview.loadUrl(url+"&temp");
					webview.scrollTo(0, 0);
					break;
				case R.id.lastPage:
					if(CheckNetState())
					if(pageIndex!=1){
						pageIndex--;
						txtNum.setText(pageIndex+"/"+pageCount);
						buildUrl();
						webview.loadUrl(url);
						pageSwatchLayout.setVisibility(View.GONE);
					}
					break;
				case R.id.nextPage:
					if(CheckNetState())
					if(pageCount!=1 && pageIndex!=pageCount){
						if(pageIndex==pageCount)
							pageIndex=pageCount;
						else 
							pageIndex++;
						txtNum.setText(pageIndex+"/"+pageCount);
						buildUrl();
						webview.loadUrl(url);
						pageSwatchLayout.setVisibility(View.GONE);
					}
					break;
				case R.id.reply_host:
					// A reply from this button goes to the topic author at floor 0 with reply id
					// "0".
					nextscreen = 2;
					DataCache.refferCountKey="ReplyNum";
					MobclickAgent.onEvent(this, "ReplyAllNum", topic.getTitle());
					targetReplyId="0";
					mName=topic.getPostUserName();
					mfloor=0;	
					
					publish();
					break;
				case R.id.btnSeeAll:
					pageSwatchLayout.setVisibility(View.GONE);
					// Both filter toggles reset to page 1, recolour the two labels, hide the
					// filter bar and set isReload so LoadData fetches the filtered reply count.
					pageIndex=1;
					btnSeeAll.setTextColor(getResources().getColor(R.color.bluecoco));
					btnSeeAuthor.setTextColor(Color.WHITE);
					topicViewType.setText("查看全部");
					topicBar.setVisibility(View.INVISIBLE);
					isReload=true;		
					owner="0";
					super.reLoadData();
					break;
				case R.id.btnSeeAuthor:
					pageSwatchLayout.setVisibility(View.GONE);
					pageIndex=1;
					btnSeeAll.setTextColor(Color.WHITE);
					btnSeeAuthor.setTextColor(getResources().getColor(R.color.bluecoco));
					topicViewType.setText("只看楼主");
					topicBar.setVisibility(View.INVISIBLE);
					isReload=true;
					owner="1";
					super.reLoadData();
					break;				
				case R.id.cancleSwatch:
	
					MobclickAgent.onEvent(this, "pagenumclick","取消跳转");
					pageSwatchLayout.setVisibility(View.GONE);
		    		imm.hideSoftInputFromWindow(
		    				windowToken, 0);
					break;
				case R.id.SwatchPage:
					MobclickAgent.onEvent(this, "pagenumclick","跳转页码");
					if(!swatchtxt.getText().toString().equals("")){
						String temp=swatchtxt.getText().toString();
						//避免输入的页码太长
						if (temp.toCharArray().length < 6) {
							int pageNum = Integer.parseInt(swatchtxt.getText().toString());
							if(pageNum <= pageCount){
								pageIndex = pageNum;
							}
						}
					}
					// A value of zero or less, such as "-1", lands here and shows an error on the
					// page label instead of loading.
					if(pageIndex>0){
						if(pageIndex>pageCount)
							pageIndex=pageCount;
						txtNum.setText(pageIndex+"/"+pageCount);	
						buildUrl();
						webview.loadUrl(url);
						pageSwatchLayout.setVisibility(View.GONE);
					}else{
						txtNum.setError("页码错误!");
					}
					imm.hideSoftInputFromWindow(
		    				windowToken, 0);
					break;
				default:
					break;
				}
			}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first calls popWindow(0) when screenIndex is non-zero, then closes the jump
			// panel, and only then falls through to the default handling.
			if(screenIndex != 0)
			{
				popWindow(0);
				return true;
			}
			if(pageSwatchLayout.getVisibility() == View.VISIBLE)
			{
				pageSwatchLayout.setVisibility(View.GONE);
				return true;
			}
			super.onKeyDown(keyCode, event);
			break;
		default:
			super.onKeyDown(keyCode, event);
			break;
		}
		// Returns false whenever the key was not consumed above, whatever the superclass returned.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		Log.v("topic","onDestroy begin");	        	 
		super.onDestroy();
		Log.v("topic","onDestroy end");
	}
	
	
	
	/**
	 * Walks dir depth-first, deletes entries whose lastModified is below numDays, and returns how
	 * many deletions succeeded, including those inside subfolders. A null or non-directory dir
	 * returns 0, and an exception stops the walk and keeps the count so far.
	 */
	public int clearCacheFolder(File dir, long numDays) {
		   int deletedFiles = 0;
		   if (dir!= null && dir.isDirectory()) {
			  try {
				 for (File child:dir.listFiles()) {
					if (child.isDirectory()) {
					  deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
					   if (child.delete()) {
						  deletedFiles++;
					   }
					}
				 }
			  }
			  catch(Exception e) {
				 e.printStackTrace();
			  }
		   }
		   return deletedFiles;
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 1235 is the login screen; on success it goes straight on to the publisher (1236)
		// with the same reply extras.
		if(requestCode==1235&&resultCode==RESULT_OK){			
			intent.putExtra("targetReplyId", targetReplyId);
			intent.putExtra("topic", topic);
			intent.setClass(TopicActivity.this, NewPublishTabActivity.class);
			startActivityForResult(intent,1236);		
		}else if(requestCode==1236&&resultCode==RESULT_OK){
			// The publisher returns the new reply count and the new reply's id as strings.
			String replyCount=data.getStringExtra("replyCount");
			String outReplyId=data.getStringExtra("outReplyId");
			Jump2(replyCount,outReplyId);
		}
		
	}
	/**
	 * Both branches send the same extras; only the target screen and request code differ, so the
	 * login result is picked up in onActivityResult.
	 */
	private void publish(){
		if(!DataCache.isLogin){
			intent.putExtra("floor", mfloor);
			intent.putExtra("replyName",mName);
			intent.putExtra("targetReplyId", targetReplyId);			
			intent.putExtra("topic", topic);
			intent.setClass(TopicActivity.this, LoginTabActivity.class);	
			startActivityForResult(intent,1235);	
		}else{
			intent.putExtra("floor", mfloor);
			intent.putExtra("replyName",mName);
			intent.putExtra("targetReplyId", targetReplyId);			
			intent.putExtra("topic", topic);
			intent.setClass(TopicActivity.this, NewPublishTabActivity.class);	
			startActivityForResult(intent,1236);
		}	
	}
	
	
	/**
	 * Jumps to the last page after a post. For example, replyCount "41" gives pageCount 3 and
	 * pageIndex 3. Setting the reply id makes buildUrl add the "#pid" fragment so the new reply is
	 * in view.
	 */
	public void Jump2(String replyCount,String outReplyId){
				
		topic.setReplyCounts(Integer.parseInt(replyCount));
		topic.setReplyid(outReplyId);
		if(topic.getReplyCounts()==0){
			pageCount=1;
		}else{
			pageCount=(topic.getReplyCounts()%pageSize == 0)?(topic.getReplyCounts()/pageSize):(topic.getReplyCounts()/pageSize+1);
		}
		
		pageIndex=pageCount;
		txtNum.setText(pageIndex+"/"+pageCount);
		buildUrl();		
		webview.loadUrl(url);
		Log.i("loadUrl",url);	
		try {
			// getCurrentFocus may return null; the exception is swallowed and the keyboard stays
			// as it is.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}	
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, 1, 0, "文本复制");
		// On API 11 and above it returns false, so the menu is not shown.
		if(Build.VERSION.SDK_INT<11)
			return super.onCreateOptionsMenu(menu);		
		else{
			return false;
		}		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();
		
		return false;
		
	}
	
	/**
	 * Toggles the filter bar between VISIBLE and INVISIBLE and swaps the arrow icon to match.
	 */
	public void showpopwindow(View v){
		if (topicBar.getVisibility() == View.INVISIBLE) {
			topicViewType_icon.setBackgroundResource(R.drawable.xiala1);
			topicBar.setVisibility(View.VISIBLE);
		} else {
			topicViewType_icon.setBackgroundResource(R.drawable.xiala2);
			topicBar.setVisibility(View.INVISIBLE);
		}	 
	}
	
	/**
	 * Same result as SystemHelper.CheckNetState, but it also shows a toast when there is no
	 * connection.
	 */
	private boolean CheckNetState(){
		boolean state=SystemHelper.CheckNetState();
		if (!state) {
			Toast.makeText(this, "联网错误,请检查网络状态", 3000).show();
		}
	   return state;
	}
	private boolean mIsToastShow;
	public void setPage(){
		// The label is updated through mhandler's message queue rather than set directly.
		mhandler.sendEmptyMessage(0);
		// isPull codes used here: 0 means no paging (single page), 2 means next only, 3 means
		// both, and 1 means previous only. With 5 pages, page 1 gives 2 with a "page 2" title, and
		// page 5 gives 1 with a "page 4" title.
		if (pageCount < 2) {
			pullView.isPull=0;
		} else if (pageIndex == 1) {
			pullView.isPull=2;
			pullView.nextPageTitle = "第" + (pageIndex + 1) + "页";
		} else if (pageIndex > 1 && pageIndex < pageCount) {
			pullView.isPull=3;
			pullView.nextPageTitle = "第" + (pageIndex + 1) + "页";
			pullView.previousPageTitle = "第" + (pageIndex - 1) + "页";
		} else if (pageIndex == pageCount) {
			pullView.isPull=1;
			pullView.previousPageTitle = "第" + (pageIndex - 1) + "页";
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
    public boolean onUpdate(int i) {
		String message = "";
		// 0 means a pull to the previous page and anything else means the next page; then the new
		// page is loaded and the pull state is recomputed.
		if (i == 0) {
			pageIndex = pageIndex - 1;
			message="进入上一页";
		} else {
			pageIndex = pageIndex + 1;
			message="进入下一页";
		}
		buildUrl();
		webview.loadUrl(url);
		setPage();
		mIsToastShow = true;
		if (mIsToastShow) {
			final TextView toast = (TextView) findViewById(R.id.toast);
			if (toast != null) {
				toast.setText(message);
				toast.setVisibility(View.VISIBLE);
				toast.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fading_in));
				// The toast label fades out after 1.5 seconds.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.startAnimation(AnimationUtils.loadAnimation(TopicActivity.this, R.anim.fading_out));
						toast.setVisibility(View.INVISIBLE);
						mIsToastShow = false;
					};
				}, 1500);
			}
		}
		return true;
	}
	
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Handles message 0 only, which setPage sends; any failure while setting the
					// text is ignored.
					txtNum.setText(pageIndex + "/" + pageCount);
				} catch (Exception ex) {
					ex.toString();
				}
				break;
			default:
				break;
			}
		}
	};
	
}
