/*
 * Shows the signed-in user's profile details (head image, gender, name, verification status,
 * registration time and place, prestige and score) and styles the page for a day or night theme.
 * Views are bound and shared services are obtained in initViews. loadLoginState then reads the
 * stored login flag and the locally saved UserInfo into fields, and updateViews copies that record
 * into the views. onResume repeats loadLoginState, applyTheme and updateViews, so the page
 * reflects the local database and the current theme each time it returns to the foreground.
 * fetchAndSaveUserInfo pulls a fresh record from the server into the database but does not touch
 * the views. Each lifecycle step also writes a distinct value to the shared AppState.pageState.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MyInfoMoreActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Record last read from the local database; every value updateViews displays comes from here,
	 * and fetchAndSaveUserInfo takes the user id from it.
	 */
	private UserInfo userInfo;
	
	/**
	 * Refreshed from preferences by loadLoginState on every call; no shown method reads it
	 * afterwards.
	 */
	private boolean isLoggedIn = false;
	private Context context;
	private Resources resources;
	private Intent intent;
	/**
	 * Local store created in initViews; loadLoginState reads from it and fetchAndSaveUserInfo
	 * writes to it.
	 */
	private UserDb userDao;
	/**
	 * Obtained from the SystemFramework singleton in initViews; used only for the server fetch.
	 */
	ApiClient apiClient;
	public final String TAG = "MyInfoMoreActivity";
	
	private RelativeLayout rootLayout;
	private RelativeLayout topLayout;
	private TextView titleView;
	private ImageButton backButton;
	
	private ImageView headImage;
	private ImageView genderImage;
	private TextView nameView;
	private TextView authView;
	private TextView nameInfoView;
	private TextView genderInfoView;
	private TextView authInfoView;
	private TextView registTimeView;
	private TextView registPlaceView;
	private TextView scoreView;
	private TextView prestigeView;
	
	private TextView hint1View;
	private TextView hint2View;
	
	private TextView infoView1;
	private TextView infoView2;
	private TextView infoView3;
	private TextView infoView4;
	private TextView infoView5;
	private TextView infoView6;
	private TextView infoView7;
	
	private ImageView divider1;
	private ImageView divider2;
	private ImageView divider3;
	private ImageView divider4;
	
	private ImageView sectionDivider1;
	private ImageView sectionDivider2;
	private ImageView sectionDivider3;
	private ImageView sectionDivider4;
	private ImageView sectionDivider5;
	
	private RelativeLayout itemLayout1;
	private RelativeLayout itemLayout2;
	private RelativeLayout itemLayout3;
	private RelativeLayout itemLayout4;
	private RelativeLayout itemLayout5;
	private RelativeLayout itemLayout6;
	private RelativeLayout itemLayout7;
	private RelativeLayout hintLayout;
	
	/**
	 * Built once in onCreate and reused for every head-image load, so placeholder, caching and
	 * rounding stay the same across refreshes.
	 */
	private DisplayImageOptions imageOptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before any findViewById call, because initViews looks up every
		// view from it.
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.my_info_more);
		// The default head shows while loading, for an empty URL and on failure; images are cached
		// in memory and on disk, and RoundedBitmapDisplayer(5) rounds their corners with a 5-pixel
		// radius.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.day_public_default_head)
		.showImageForEmptyUri(R.drawable.day_public_default_head)
		.showImageOnFail(R.drawable.day_public_default_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The order matters: applyTheme and updateViews read fields that initViews and
		// loadLoginState assign, so initViews must already have run or these calls fail with a
		// NullPointerException.
		loadLoginState();
		applyTheme();
		updateViews();
		// Each lifecycle step stores a different value in the shared AppState so that other code
		// can tell which step this page last passed through.
		AppState.pageState = 1;
		Logger.log(MyInfoMoreActivity.class, "MyInfoMoreActivity->OnResume()");
	}
	
	@Override
	public void onStop()
	{
		// The state is written before super.onStop so it is already updated when the superclass
		// logic runs.
		AppState.pageState = 2;
		Logger.log(MyInfoMoreActivity.class, "MyInfoMoreActivity->OnStop()");
		super.onStop();
	}
	
	@Override
	public void finish()
	{
		// The value is recorded before super.finish runs, so it also applies when finish comes
		// from the back button or the back key.
		AppState.pageState = 3;
		Logger.log(MyInfoMoreActivity.class, "MyInfoMoreActivity->finish()");
		super.finish();
	}

	/**
	 * Only themeMode 0 (day) and 1 (night) are handled; any other value leaves every view with its
	 * previous colours. Both branches restyle exactly the same set of views, so adding a view
	 * means adding it to both.
	 */
	private void applyTheme()
	{
		if (themeMode == 0)
		{
			rootLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
			topLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.public_bg_blue_day));
			
			titleView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
			backButton.setImageDrawable(resources.getDrawable(R.drawable.day_public_btn_back));
			nameView.setTextColor(resources.getColor(R.color.color_515151));
			nameInfoView.setTextColor(resources.getColor(R.color.color_515151));
			genderInfoView.setTextColor(resources.getColor(R.color.color_515151));
			authInfoView.setTextColor(resources.getColor(R.color.color_515151));
			registTimeView.setTextColor(resources.getColor(R.color.color_515151));
			registPlaceView.setTextColor(resources.getColor(R.color.color_515151));
			scoreView.setTextColor(resources.getColor(R.color.color_515151));
			prestigeView.setTextColor(resources.getColor(R.color.color_515151));
			infoView1.setTextColor(resources.getColor(R.color.color_515151));
			infoView2.setTextColor(resources.getColor(R.color.color_515151));
			infoView3.setTextColor(resources.getColor(R.color.color_515151));
			infoView4.setTextColor(resources.getColor(R.color.color_515151));
			infoView5.setTextColor(resources.getColor(R.color.color_515151));
			infoView6.setTextColor(resources.getColor(R.color.color_515151));
			infoView7.setTextColor(resources.getColor(R.color.color_515151));
			
			divider1.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_999999));
			divider2.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_999999));
			divider3.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_999999));
			divider4.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_999999));
			
			hint1View.setTextColor(resources.getColor(R.color.color_999999));
			hint2View.setTextColor(resources.getColor(R.color.color_999999));
			
			itemLayout1.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_item_selector_ffffff));
			itemLayout2.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_item_selector_ffffff));
			itemLayout3.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_item_selector_ffffff));
			itemLayout4.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_item_selector_ffffff));
			itemLayout5.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_item_selector_ffffff));
			itemLayout6.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_item_selector_ffffff));
			itemLayout7.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_item_selector_ffffff));
			
			sectionDivider1.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F0F0));
			sectionDivider2.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F0F0));
			sectionDivider3.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F0F0));
			sectionDivider4.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F0F0));
			sectionDivider5.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F0F0));
			
			hintLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F0F0));
			// This sets only the background behind the head; updateViews sets the image drawn on
			// top and then hands it to the image loader.
			headImage.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_default_head));
			
		}
		else if(themeMode == 1){
			rootLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
			topLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_0A4D80));
			
			titleView.setTextColor(getResources().getColor(R.color.color_C8C9CA));
			backButton.setImageDrawable(resources.getDrawable(R.drawable.night_public_btn_back));
			nameView.setTextColor(resources.getColor(R.color.color_808080));
			nameInfoView.setTextColor(resources.getColor(R.color.color_808080));
			genderInfoView.setTextColor(resources.getColor(R.color.color_808080));
			authInfoView.setTextColor(resources.getColor(R.color.color_808080));
			registTimeView.setTextColor(resources.getColor(R.color.color_808080));
			registPlaceView.setTextColor(resources.getColor(R.color.color_808080));
			scoreView.setTextColor(resources.getColor(R.color.color_808080));
			prestigeView.setTextColor(resources.getColor(R.color.color_808080));
			infoView1.setTextColor(resources.getColor(R.color.color_808080));
			infoView2.setTextColor(resources.getColor(R.color.color_808080));
			infoView3.setTextColor(resources.getColor(R.color.color_808080));
			infoView4.setTextColor(resources.getColor(R.color.color_808080));
			infoView5.setTextColor(resources.getColor(R.color.color_808080));
			infoView6.setTextColor(resources.getColor(R.color.color_808080));
			infoView7.setTextColor(resources.getColor(R.color.color_808080));
			
			divider1.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			divider2.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			divider3.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			divider4.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			
			hint1View.setTextColor(resources.getColor(R.color.color_808080));
			hint2View.setTextColor(resources.getColor(R.color.color_808080));
			
			itemLayout1.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_item_selector));
			itemLayout2.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_item_selector));
			itemLayout3.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_item_selector));
			itemLayout4.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_item_selector));
			itemLayout5.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_item_selector));
			itemLayout6.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_item_selector));
			itemLayout7.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_item_selector));
			
			sectionDivider1.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			sectionDivider2.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			sectionDivider3.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			sectionDivider4.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			sectionDivider5.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
			
			hintLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
			headImage.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_default_head));
			
		}
		
	}
	
	/**
	 * Precondition for the rest of the class: it binds every view field and creates the resources,
	 * database and API client references that loadLoginState, applyTheme, updateViews and
	 * fetchAndSaveUserInfo dereference.
	 */
	@Override
	public void initViews()
	{
		// The context and resources are cached here because applyTheme and loadLoginState read
		// them through these fields instead of calling this directly.
		context = this;
		resources = getResources();
		userDao = new UserDb(context);
		apiClient = SystemFramework.getInstance().getApiClient();
		rootLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
		hintLayout = (RelativeLayout)findViewById(R.id.rlayout_hint2);
		topLayout = (RelativeLayout)findViewById(R.id.top);
		backButton = (ImageButton)findViewById(R.id.back);
		titleView = (TextView)findViewById(R.id.title);
		// The back button is the only view wired to this activity's onClick, which is why that
		// switch handles just one id.
		backButton.setOnClickListener(this);
		
		headImage = (ImageView)findViewById(R.id.head);
		genderImage = (ImageView)findViewById(R.id.gender);
		nameView = (TextView)findViewById(R.id.name);
		authView = (TextView)findViewById(R.id.auth);
		nameInfoView = (TextView)findViewById(R.id.nameinfo);
		genderInfoView = (TextView)findViewById(R.id.genderinfo);
		authInfoView = (TextView)findViewById(R.id.authinfo);
		registTimeView = (TextView)findViewById(R.id.registtime);
		registPlaceView = (TextView)findViewById(R.id.registplace);
		scoreView = (TextView)findViewById(R.id.score);
		prestigeView = (TextView)findViewById(R.id.weiwang);
		
		hint1View = (TextView)findViewById(R.id.hint1);
		hint2View = (TextView)findViewById(R.id.hint2);
		
		infoView1 = (TextView)findViewById(R.id.tv1);
		infoView2 = (TextView)findViewById(R.id.tv2);
		infoView3 = (TextView)findViewById(R.id.tv3);
		infoView4 = (TextView)findViewById(R.id.tv4);
		infoView5 = (TextView)findViewById(R.id.tv5);
		infoView6 = (TextView)findViewById(R.id.tv6);
		infoView7 = (TextView)findViewById(R.id.tv7);
		
		divider1 = (ImageView)findViewById(R.id.line1);
		divider2 = (ImageView)findViewById(R.id.line2);
		divider3 = (ImageView)findViewById(R.id.line3);
		divider4 = (ImageView)findViewById(R.id.line4);
		
		sectionDivider1 = (ImageView)findViewById(R.id.line11);
		sectionDivider2 = (ImageView)findViewById(R.id.line12);
		sectionDivider3 = (ImageView)findViewById(R.id.line13);
		sectionDivider4 = (ImageView)findViewById(R.id.line14);
		sectionDivider5 = (ImageView)findViewById(R.id.line15);
		
		itemLayout1 = (RelativeLayout)findViewById(R.id.layout1);
		itemLayout2 = (RelativeLayout)findViewById(R.id.layout2);
		itemLayout3 = (RelativeLayout)findViewById(R.id.layout3);
		itemLayout4 = (RelativeLayout)findViewById(R.id.layout4);
		itemLayout5 = (RelativeLayout)findViewById(R.id.layout5);
		itemLayout6 = (RelativeLayout)findViewById(R.id.layout6);
		itemLayout7 = (RelativeLayout)findViewById(R.id.layout7);
		
		// The views are filled as soon as they are bound; onResume repeats the same load and
		// refresh later, so both paths show the same data.
		loadLoginState();
		updateViews();
	}
	
	/**
	 * Both values are re-read from storage on every call, so a record saved elsewhere, for example
	 * by fetchAndSaveUserInfo, appears only after this runs again.
	 */
	private void loadLoginState()
	{
		// Passes false as the fallback for the stored login flag.
		isLoggedIn = PrefsUtil.getBoolean(context, "autohomeclub", "isLogin", Boolean.valueOf(false));
		
		// updateViews calls methods on this object without a null check, so it must not be null
		// when the views are refreshed.
		userInfo = this.userDao.getUserInfo();
	}
	
	/**
	 * Needs a non-null userInfo whose gender and auth status are non-null, because equals is
	 * called on them directly. Unlike applyTheme, it treats every non-zero themeMode as night.
	 */
	public void updateViews()
	{
		// A theme-matching default head is set first so that the view is never blank while the
		// image loader works; the loader then replaces it with the fetched image or its own
		// placeholder.
		if (themeMode == 0)
		{
			headImage.setImageDrawable(getResources().getDrawable(R.drawable.day_public_default_head));
		}
		else
		{
			headImage.setImageDrawable(getResources().getDrawable(R.drawable.night_public_default_head));
		}
		
		imageLoader.displayImage(userInfo.getHeadUrl(), this.headImage, imageOptions);
		// Visibility is reset before the branches so that a gender icon hidden on an earlier
		// refresh comes back once the record has a known gender code.
		genderImage.setVisibility(View.VISIBLE);
		
		// Gender code "1" and "2" each get a day or a night icon; any other value, including an
		// empty string, hides the icon but still keeps its space because INVISIBLE is used rather
		// than GONE.
		if (userInfo.getGender().equals("1"))
		{			
			if(themeMode == 0)
			{
				genderImage.setBackgroundDrawable(resources.getDrawable(R.drawable.nan));
			}
			else
			{
				genderImage.setBackgroundDrawable(resources.getDrawable(R.drawable.night_nan));
			}
		}
		else if (userInfo.getGender().equals("2"))
		{
			if(themeMode == 0)
			{
				genderImage.setBackgroundDrawable(resources.getDrawable(R.drawable.nv));
			}
			else
			{
				genderImage.setBackgroundDrawable(resources.getDrawable(R.drawable.night_nv));
			}
		}
		else
		{
			genderImage.setVisibility(View.INVISIBLE);
		}
		
		nameView.setText(userInfo.getName());
		
		// Only the exact string "1" counts as verified; every other value hides the badge and
		// shows the negative label in the details list.
		if (userInfo.getAuthStatus().equals("1"))
		{
			if (themeMode == 0)
			{
				authView.setText("认证");				
				authView.setBackgroundDrawable(resources.getDrawable(R.drawable.day_icon_auth));
			}
			else
			{
				// Night mode clears the badge text so that a label set in day mode does not stay
				// after the theme changes.
				authView.setText(""); 
				authView.setBackgroundDrawable(resources.getDrawable(R.drawable.night_icon_auth));
			}
			
			authView.setVisibility(View.VISIBLE);
			authInfoView.setText("是");			
		}
		else
		{
			authView.setVisibility(View.INVISIBLE);
			authInfoView.setText("否");
		}
		nameInfoView.setText(userInfo.getName());
		
		// Uses the same codes as the icon above: "1" and "2" map to their own labels and
		// everything else maps to a third, neutral label.
		if (userInfo.getGender().equals("1"))
		{
			genderInfoView.setText("男");
		}
		else if (userInfo.getGender().equals("2"))
		{
			genderInfoView.setText("女");
		}
		else
		{
			genderInfoView.setText("保密");
		}
		
		registTimeView.setText(userInfo.getRegisterTime());
		// Province and city are joined with two spaces; for example "P" and "C" show as "P  C",
		// and a null part is printed as the text "null" by Java string concatenation.
		registPlaceView.setText(userInfo.getProvince() + "  " + userInfo.getCity());
		prestigeView.setText(userInfo.getPrestige());
		scoreView.setText(userInfo.getScore());
	}
	
	/**
	 * Fetches the current user's record from the server using the id held in the userInfo field,
	 * then saves a copy to the local database. Failures propagate as ApiException. Neither the
	 * field nor the views are updated here.
	 */
	@Override
	public void fetchAndSaveUserInfo() throws ApiException
	{
		// The returned value is used without a null check, so a null result ends in a
		// NullPointerException on the next line.
		UserInfo friendItem = this.apiClient.getUserInfo(userInfo.getUserId(), true, true);
		
		// This local variable shadows the field of the same name. Only the twelve properties set
		// below are copied; properties such as user id, head URL and registration time keep
		// whatever a new UserInfo starts with before the save.
		UserInfo userInfo = new UserInfo();
		userInfo.setGender(friendItem.getGender());
		userInfo.setEliteCount(friendItem.getEliteCount());
		userInfo.setTopicCount(friendItem.getTopicCount());
		userInfo.setCity(friendItem.getCity());
		userInfo.setReplyCount(friendItem.getReplyCount());
		userInfo.setAuthStatus(friendItem.getAuthStatus());
		userInfo.setCarName(friendItem.getCarName());
		userInfo.setProvince(friendItem.getProvince());
		userInfo.setPrestige(friendItem.getPrestige());
		userInfo.setScore(friendItem.getScore());
		userInfo.setName(friendItem.getName());
		userInfo.setLevel(friendItem.getLevel());
		
		this.userDao.saveUserInfo(userInfo);
	}
	
	/**
	 * Re-renders from the userInfo field already in memory and does not reload the database first.
	 */
	@Override
	public void onRetry()
	{
		updateViews();
	}
	
	/**
	 * Returns false for every key, including back, so this method never reports a key event as
	 * handled.
	 */
	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent)
	{
		// Key code 4 is KeyEvent.KEYCODE_BACK; it closes the page with the same exit animation as
		// the on-screen back button.
		if (i == 4)
		{
			this.finish();
			this.overridePendingTransition(R.anim.activity_nomove, R.anim.activity_exit_left_right);
		}
		return false;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				// overridePendingTransition must come right after finish so that it replaces the
				// default exit animation for this close.
				this.finish();
				overridePendingTransition(R.anim.activity_nomove, R.anim.activity_exit_left_right);
				break;
				

			default:
				break;
		}
	}
	
}
