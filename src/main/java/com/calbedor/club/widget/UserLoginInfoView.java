/*
 * Shows a signed-in user's profile card. bindUser fills the avatar, the gender and verification
 * icons, the name and three UserBaseDataView cells (points, prestige and registration place) from
 * a UserInfo. It also sets the more button to open MyInfoMoreActivity. Child views are found in
 * onFinishInflate, so bindUser works only after the view has been inflated from its layout.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.ActivityAnimUtil;
import com.calbedor.club.R;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.ui.MyInfoMoreActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserLoginInfoView extends RelativeLayout {

	private static final String TAG = "UserLoginInfoView";

	private CircleImageView avatarView;

	private ImageView genderImage;

	private ImageView authImage;

	private TextView nameText;

	private TextView carInfoText;

	private UserBaseDataView integralView;

	private UserBaseDataView prestigeView;

	private UserBaseDataView addressView;

	private Button moreButton;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built in initOptions. The default head image shows while loading, for an empty URL and on
	 * failure, and loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions displayOptions;

	Context context;

	public UserLoginInfoView(Context context) {
		super(context);
		initOptions(context);
	}

	public UserLoginInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOptions(context);
	}

	public UserLoginInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOptions(context);
	}

	@Override
	protected void onFinishInflate() {
		avatarView = (CircleImageView) findViewById(R.id.user_icon);
		genderImage = (ImageView) findViewById(R.id.sex_img);
		authImage = (ImageView) findViewById(R.id.authentication);
		nameText = (TextView) findViewById(R.id.user_name);
		carInfoText = (TextView) findViewById(R.id.car_info);
		integralView = (UserBaseDataView) findViewById(R.id.integral);
		prestigeView = (UserBaseDataView) findViewById(R.id.prestige);
		addressView = (UserBaseDataView) findViewById(R.id.address);
		moreButton = (Button) findViewById(R.id.more_button);
	}

	public void bindUser(UserInfo userInfo) {
		imageLoader.displayImage(userInfo.getHeadUrl(), avatarView,
				displayOptions);
		// Gender "1" picks the man icon; any other value, null included, picks the girl icon.
		genderImage
				.setImageResource("1".equals(userInfo
						.getGender())
						? R.drawable.man
						: R.drawable.girl);
	    // The verification badge shows only for auth status "1" and otherwise takes no space.
	    authImage.setVisibility("1".equals(userInfo.getAuthStatus())
	    		? View.VISIBLE
	    		: View.GONE);
		nameText.setText(userInfo.getUserName());
		// The car line is hidden on every bind, whatever the UserInfo holds.
		carInfoText.setVisibility(View.GONE);
		integralView.setLinesVisible(false, false);
		integralView.setTopText(userInfo.getPoints()
				);
		integralView.setBottomText("积分");
		// Only the middle cell, prestige, shows its side lines; the two outer cells hide theirs.
		prestigeView.setLinesVisible(true, true);
		prestigeView.setTopText(userInfo.getPrestige()
				);
		prestigeView.setBottomText("威望");
		addressView.setLinesVisible(false, false);
		addressView.setTopText(userInfo.getRegistPlace());
		addressView.setBottomText("地址");
		// Each bind sets a new listener, replacing the one from any earlier bind.
		moreButton.setOnClickListener(new MoreButtonClickListener(this));
	}

	/**
	 * Runs from every constructor, so context and displayOptions are ready before onFinishInflate
	 * or bindUser.
	 */
	private void initOptions(Context context) {
		this.context = context;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.day_public_default_head)
				.showImageForEmptyUri(R.drawable.day_public_default_head)
				.showImageOnFail(R.drawable.day_public_default_head).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/** The more button: the user's details page. */
	static class MoreButtonClickListener implements View.OnClickListener {
		private final UserLoginInfoView view;

		MoreButtonClickListener(UserLoginInfoView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The two transition resources are passed before the activity starts. The start uses
			// the context stored by initOptions.
			ActivityAnimUtil.setTransition(R.anim.activity_enter_right_left, R.anim.activity_nomove);
			view.context.startActivity(new Intent(view.context, MyInfoMoreActivity.class));
		}
	}

}
