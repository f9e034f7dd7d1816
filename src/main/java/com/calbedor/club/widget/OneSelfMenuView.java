/*
 * Builds a menu from ClubMenuItem children found in onFinishInflate: two title rows and five items
 * for collections, topics, drafts, sign-in and friends. refreshMenu must be called after
 * inflation. It reads the theme from BaseActivity.themeMode and the login flag and draft count
 * from PrefsUtil, then sets each item's lines, text, icons, badge and background. When logged out,
 * the draft, topic and friend items are greyed and lose their click listener. onClick opens the
 * activity for the tapped item with a slide transition and logs Umeng events for three of the
 * items.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbedor.club.CommCtrls.ActivityAnimUtil;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.ui.DraftActivity;
import com.calbedor.club.ui.MyCollectActivity;
import com.calbedor.club.ui.MineTabActivity;
import com.calbedor.club.ui.MyFriendsActivity;
import com.calbedor.club.ui.SignActivity;
import com.umeng.analytics.MobclickAgent;

/**我的页面各个ListItem 选项菜单页*/
public class OneSelfMenuView extends LinearLayout implements View.OnClickListener {
	
    private static final int PADDING_DEFAULT = 16;
    private static final int COLOR_DARK_GRAY = 0xff868788;
    private static final int COLOR_DARK_TEXT = 0xff636363;
    private static final int COLOR_LIGHT_BG = 0xfff0f3f5;
    private static final int COLOR_DARK_BG = 0xff262626;
    private static final int COLOR_NIGHT_TEXT = 0xff333333;
    private static final int COLOR_NIGHT_SUBTEXT = 0xff949494;
    private static final int PADDING_SMALL = 16;
    private static final int MARGIN_LEFT = 30;
    private static final int MARGIN_NONE = 0;
	
	private Context context;
	/**
	 * True when BaseActivity.themeMode is 0; that case picks the drawables without the _night
	 * suffix and the first color of each two-way choice.
	 */
	private boolean isNightMode;
	private ClubMenuItem forumItem;
	private ClubMenuItem personageItem;
	private ClubMenuItem collectItem;
	private ClubMenuItem topicItem;
	private ClubMenuItem draftItem;
	private ClubMenuItem signItem;
	private ClubMenuItem friendItem;
	/**
	 * Built in onFinishInflate and applied to the left text of the two title rows.
	 */
	private RelativeLayout.LayoutParams menuItemParams;
	/**
	 * Left-image params taken from collectItem with 30 px margins on both sides, then applied to
	 * every item's left image.
	 */
	private RelativeLayout.LayoutParams leftMarginParams;
	/**
	 * Right-side params from collectItem with a 30 px right margin, reused by four items.
	 */
	private RelativeLayout.LayoutParams rightMarginParams;
	
	public OneSelfMenuView(Context context) {
		super(context);
		this.context = context;
	}
	
	public OneSelfMenuView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}
	
	public OneSelfMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
	}
	
	/**
	 * Must run after onFinishInflate, which sets every item field; calling it earlier throws on
	 * the null items.
	 */
	public void refreshMenu() {
		isNightMode = BaseActivity.themeMode == 0;
		boolean isLogin = PrefsUtil.getBoolean(context, "autohomeclub", "isLogin", false);
		
		styleItem(this.forumItem,R.string.forum);
		forumItem.setLineHeights(2, 2);
		
		styleItem(this.personageItem,R.string.personage);
		personageItem.setLineVisibility(MARGIN_NONE, MARGIN_NONE);
		personageItem.setLineHeights(2, 2);
		
		setupMenuItem(collectItem,leftMarginParams,R.string.my_collect,"",(isNightMode ? R.drawable.my_collect :R.drawable.my_collect_night),R.drawable.day_icon_arrow_right);
		collectItem.setRightLayoutParams(this.rightMarginParams);
		setupMenuItem(topicItem,leftMarginParams,R.string.my_topic,"",(isNightMode ? R.drawable.my_topic :R.drawable.my_topic_night),R.drawable.day_icon_arrow_right);
		topicItem.setRightLayoutParams(this.rightMarginParams);
		// The draft count is stored per user under a key ending in the user id, with "0" as the
		// default id.
		String uid = PrefsUtil.getString("user_id_key", "0");
		int draftCount = PrefsUtil.getInt("draft_count_key_" + uid, 0);
		// With a count of 3 while logged in, str is "3", so the count shows on the draft badge
		// background and the arrow is hidden; with a count of 0 or when logged out, str is empty
		// and the arrow is shown instead.
		setupMenuItem(draftItem,leftMarginParams,R.string.my_draft,draftCount==0||!isLogin?"":draftCount+"",
				(isNightMode ? R.drawable.draft :R.drawable.draft_night),draftCount==0 ||!isLogin? R.drawable.day_icon_arrow_right:(isNightMode?R.drawable.replymsg_draft:R.drawable.replymsg_draft_night));
		
		setupMenuItem(signItem,leftMarginParams,R.string.sign_in,"",(isNightMode ? R.drawable.sign_in :R.drawable.sign_in_night),R.drawable.day_icon_arrow_right);
		signItem.setRightLayoutParams(this.rightMarginParams);
		setupMenuItem(friendItem,leftMarginParams,R.string.my_friend,"",(isNightMode ? R.drawable.my_friend :R.drawable.my_friend_night),R.drawable.day_icon_arrow_right);
		friendItem.setRightLayoutParams(this.rightMarginParams);
		friendItem.setLineVisibility(MARGIN_NONE, MARGIN_NONE);
		friendItem.setLineColors(isNightMode?COLOR_LIGHT_BG:COLOR_DARK_BG, isNightMode?0xffe5e3e7:COLOR_DARK_BG);
		friendItem.setLineHeights(1, 2);
		
		// Listeners are re-added here because the logged-out branch removes them, so a refresh
		// after login restores clicks. setupMenuItem above has already reset the grey text and
		// icons.
		if (isLogin) {
			draftItem.setOnClickListener(this);
			topicItem.setOnClickListener(this);
			friendItem.setOnClickListener(this);
        } else {
            // Collect and sign-in keep their listeners when logged out.
            draftItem.setOnClickListener(null);
            draftItem.setLeftTextColor(0xffcccccc);
            draftItem.setLeftImageResource(R.drawable.my_draft_n);
            topicItem.setOnClickListener(null);
            topicItem.setLeftTextColor(0xffcccccc);
            topicItem.setLeftImageResource(R.drawable.my_topic_n);
            friendItem.setOnClickListener(null);
            friendItem.setLeftTextColor(0xffcccccc);
            friendItem.setLeftImageResource(R.drawable.my_friend_n);
        }
	}
	
	/**
	 * Title-row styling: left text only, with both right-side views hidden and a theme-dependent
	 * background.
	 */
	private void styleItem(ClubMenuItem item, int strResId) {
		item.setLineVisibility(View.GONE, MARGIN_NONE);
        item.setLineColors(isNightMode ? 0xffe5e3e7 : COLOR_DARK_BG, !isNightMode? COLOR_DARK_BG : 0xffe5e3e7);
        item.setLeftTextRes(strResId);
        item.setLeftTextColor(isNightMode ? COLOR_DARK_GRAY : COLOR_DARK_TEXT);
        item.setLeftTextSize(16);
        item.setRightVisibility(View.GONE);
        item.setRightImageVisibility(View.GONE);
        item.setLeftTextLayoutParams(menuItemParams);
        item.setBackgroundResource(isNightMode ? R.drawable.drawable_F0F3F5:R.drawable.drawable_262626);
	}
	
	@Override
	protected void onFinishInflate() {
		// WRAP_CONTENT in both directions, aligned to the parent bottom (rule 12 with TRUE), 12 px
		// above it and 30 px from the left.
		menuItemParams = new RelativeLayout.LayoutParams(-2, -2);
		menuItemParams.addRule(12,-1);
		menuItemParams.bottomMargin = 12;
		menuItemParams.leftMargin = MARGIN_LEFT;
		this.forumItem = (ClubMenuItem) findViewById(R.id.forum_menu);
		this.personageItem = (ClubMenuItem) findViewById(R.id.personage_menu);
		collectItem = (ClubMenuItem) findViewById(R.id.my_collect_menu_item);
		collectItem.setOnClickListener(this);
		
		topicItem = (ClubMenuItem) findViewById(R.id.my_topic_menu_item);
		topicItem.setOnClickListener(this);
		draftItem = (ClubMenuItem) findViewById(R.id.my_draft_menu_item);
		draftItem.setOnClickListener(this);
		
		signItem = (ClubMenuItem) findViewById(R.id.sign_in_menu_item);
		signItem.setOnClickListener(this);
		friendItem = (ClubMenuItem) findViewById(R.id.my_friend_menu_item);
		friendItem.setOnClickListener(this);
		
		// These params, read from collectItem and changed here, are later set on the items by
		// refreshMenu.
		leftMarginParams = collectItem.getLeftImageLayoutParams();
		leftMarginParams.leftMargin = MARGIN_LEFT;
		leftMarginParams.rightMargin = MARGIN_LEFT;
		rightMarginParams = collectItem.getRightLayoutParams();
		rightMarginParams.rightMargin = MARGIN_LEFT;
	}
	
	/** 设置各个按钮的功能*/
	@Override
	public void onClick(View view) {
		Intent it;
		// Each case sets the enter and exit animations through ActivityAnimUtil before
		// startActivity; only collect, topic and friend log an analytics event.
		switch (view.getId()) {
			case R.id.my_collect_menu_item:
				MobclickAgent.onEvent(context, "wode_wodeshouchang_click");
				it = new Intent();
				it.setClass(context, MyCollectActivity.class);
				ActivityAnimUtil.setTransition(R.anim.activity_enter_right_left, R.anim.activity_nomove);
				context.startActivity(it);
				break;
			case R.id.my_topic_menu_item:
				MobclickAgent.onEvent(context, "wode_wodezhutie_click");
				it = new Intent();
				it.setClass(context, MineTabActivity.class);
				ActivityAnimUtil.setTransition(R.anim.activity_enter_right_left, R.anim.activity_nomove);
				context.startActivity(it);
				break;
			case R.id.my_draft_menu_item:
				it = new Intent();
				it.setClass(context, DraftActivity.class);
				ActivityAnimUtil.setTransition(R.anim.activity_enter_right_left, R.anim.activity_nomove);
				context.startActivity(it);
				break;
			case R.id.sign_in_menu_item:
				it = new Intent();
				it.setClass(context, SignActivity.class);
				ActivityAnimUtil.setTransition(R.anim.activity_enter_right_left, R.anim.activity_nomove);
				context.startActivity(it);
				break; 
			case R.id.my_friend_menu_item:
				MobclickAgent.onEvent(context, "wode_wodehaoyou_click");
				it = new Intent();
				it.setClass(context, MyFriendsActivity.class);
				ActivityAnimUtil.setTransition(R.anim.activity_enter_right_left, R.anim.activity_nomove);
				context.startActivity(it);
				break;
		}
	}

	/**设置菜单项的文字、图标和背景*/
    private void setupMenuItem(ClubMenuItem item, RelativeLayout.LayoutParams layoutParams, int textId, String str, int leftImageId, int rightImageId) {
        // Every call resets the lines, left text, icons, right side and background, so a refresh
        // fully overwrites earlier styling such as the logged-out grey.
        setItemMargins(item, MARGIN_NONE, MARGIN_NONE, isNightMode ? COLOR_LIGHT_BG : COLOR_DARK_BG, isNightMode ? COLOR_LIGHT_BG : COLOR_DARK_BG);
        setItemColors(item, textId, isNightMode ? COLOR_NIGHT_TEXT : COLOR_NIGHT_SUBTEXT, PADDING_SMALL);
        boolean isEmpty = TextUtils.isEmpty(str);
        // A left image id of 0 hides the left image.
        item.setLeftImageVisibility(leftImageId == 0 ? View.GONE : View.VISIBLE);
        item.setLeftImageResource(leftImageId);
        boolean isImgExit = leftImageId != 0;
        int i;
        // i and i2 hold View visibility values, 0 for VISIBLE and 8 for GONE. With a left image,
        // the right image is made visible with that image; otherwise it is gone with id 0.
        if (isImgExit) {
            i = 0;
        } else {
            i = 8;
        }
        int i2;
        if (isImgExit) {
            i2 = leftImageId;
        } else {
            i2 = 0;
        }
        // setItemPadding runs next and sets the right image again, so its values are the ones that
        // remain.
        setItemSpacing(item, i, i2);
        // An empty str shows the right image (rightImageId) and hides the right text; a non-empty
        // str hides the image and shows str in white at size 14 on a background of rightImageId.
        i = isEmpty ? 0 : 8;
        i2 = isEmpty ? rightImageId : 0;
        setItemPadding(item, i, i2);
        setItemText(item, isEmpty ? 8 : 0, str, isEmpty ? 0 : rightImageId);
        item.setLeftImageLayoutParams(layoutParams);
        // The item background is a selector chosen by theme, applied last.
        item.setBackgroundResource(isNightMode ? R.drawable.day_public_item_selector_ffffff : R.drawable.day_item_selector_1a1a1a_383838);
    }
    
    private void setItemMargins(ClubMenuItem item, int start, int end, int colorStart, int colorEnd) {
        item.setLineVisibility(start, end);
        item.setLineColors(colorStart, colorEnd);
    }

    private void setItemColors(ClubMenuItem item, int textId, int rightTextColor, int rightSize) {
        item.setLeftTextRes(textId);
        item.setLeftTextColor(rightTextColor);
        item.setLeftTextSize(rightSize);
    }

    private void setItemPadding(ClubMenuItem item, int i, int rightImageId) {
        item.setRightImageVisibility(i);
        item.setRightImageResource(rightImageId);
    }

    private void setItemText(ClubMenuItem item, int i, CharSequence text, int rightBg) {
        item.setRightVisibility(i);
        item.setRightText(text);
        item.setRightTextColor(Color.WHITE);
        item.setRightTextSize(14);
        item.setRightBackgroundResource(rightBg);
    }

    private void setItemSpacing(ClubMenuItem item, int i, int rightImageId) {
        item.setRightImageVisibility(i);
        item.setRightImageResource(rightImageId);
    }
}
