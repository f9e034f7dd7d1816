/*
 * Shows a screen that links a saved Sina or QQ session to a new username and a mobile number
 * checked by an SMS PIN. After inflation the layout finds its views, wires listeners and applies
 * the day or night theme. The host then calls setListener and setPlatform, which loads that
 * platform's saved token fields from preferences. Text watchers and focus changes keep
 * usernameValid and mobileValid current, and together with agreementChecked these flags decide
 * whether the bind button is enabled. The send-PIN button runs PinTask. The bind button runs
 * BindTask, which checks the name, gets a login ticket, binds the account, fetches the user
 * profile, saves it to UserDb and reports the outcome through LoginCallback.
 */
package com.calbedor.club.CommCtrls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.PathProvider;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.AreaInfo;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.data.result.ApiResult;
import com.calbedor.club.ui.AgreementActivity;
import com.calbedor.club.ui.MainActivity;
import com.calbedor.club.util.Logger;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.util.ServerClock;
import com.devspark.appmsg.AppMsg;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * The layout owns all of its view state; the host supplies only a LoginCallback, a platform and an
 * optional area, and hears results back through the callback.
 */
public class AnotherLoginRelativeLayout extends RelativeLayout implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Later code casts this to Activity for the progress dialog, AppMsg and isFinishing, so the
	 * layout must be inflated with an Activity context.
	 */
	private Context context;
	private Intent intent;
	private ViewGroup rootLayout;
	private ViewGroup titleLayout;
	private ImageButton titleBack;
	private TextView titleText;

	private ViewGroup usernameLayout;
	private ImageView usernameIcon;
	private EditText usernameInput;
	private Button usernameDelete;
	private ImageView usernameCorrect;
	private ImageView usernameError;

	private ViewGroup countryLayout;
	private ImageView countryIcon;
	private TextView countryName;

	private ViewGroup mobileLayout;
	private ImageView mobileIcon;
	private RelativeLayout mobileInputLayout;
	private EditText mobileInput;
	private Button mobileDelete;
	private Button sendPinButton;

	private ViewGroup pinLayout;
	private ImageView pinIcon;
	private RelativeLayout pinInputLayout;
	private EditText pinInput;
	private Button pinDelete;

	private TextView hintText;
	private TextView agreementText;

	private RelativeLayout bindLayout;
	private ProgressBar bindProgress;
	private TextView bindText;

	private ImageView wideLine1;
	private ImageView wideLine2;
	private ImageView thinLine1;
	private ImageView thinLine2;
	private ImageView thinLine3;

	InputMethodManager inputMethodManager = null;
	/**
	 * Stays true until the username field first holds text; updateUsernameClear uses it to keep
	 * the delete button hidden for that first fill.
	 */
	private boolean initialFocus = true;
	private Resources resources;
	private UserDb userDao;

	/**
	 * usernameValid is set by validateUsername and mobileValid by updateSendPinButton;
	 * updateBindButton reads both.
	 */
	private boolean usernameValid = false;
	private boolean mobileValid = false;
	/**
	 * Starts true, and is the third condition the bind button needs.
	 */
	boolean agreementChecked = true;

	/**
	 * Shared across BindTask's phases: it is created in onPreExecute and dismissed in
	 * onBindResult, and stays null if the Activity was already finishing when the task started.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * onClick and BindTask call this without a null check, so setListener must run before the user
	 * can press back, country or bind.
	 */
	private LoginCallback listener;
	/**
	 * initViews sets this to AreaInfo.getDefault(), and only a non-null setArea replaces it. Its
	 * mobile length gates the send-PIN button, and its code goes with the PIN request.
	 */
	private AreaInfo area;

	private ApiClient apiClient;

	/**
	 * Set by setPlatform. fillAccountInfo loads the token fields below only for SINA or QQ; any
	 * other value leaves them as they were.
	 */
	private SHARE_MEDIA platform;
	private String uid;
	private String accessToken;
	private String expiresTime;
	private String openId;
	private String gender;
	private String bindToken;

	/**
	 * Each constructor keeps the context, which resource lookups, the dialog and the toasts depend
	 * on.
	 */
	public AnotherLoginRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AnotherLoginRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AnotherLoginRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only after inflation, so lookups and theming happen here. resources
		// must be set before initViews because applyTheme reads it.
		resources = context.getResources();
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		apiClient = SystemFramework.getInstance().getApiClient();
		initViews();
	}

	/**
	 * Looks up each child view by id, attaches click, focus and text listeners, and finishes by
	 * setting the default area and the theme.
	 */
	private void initViews() {
		rootLayout = (ViewGroup) findViewById(R.id.anotherlogin_rlayout);

		titleLayout = (ViewGroup) findViewById(R.id.login_layout_title);
		titleBack = (ImageButton) titleLayout
				.findViewById(R.id.public_title_back);
		titleText = ((TextView) titleLayout
				.findViewById(R.id.public_title_content));
		// The shared title bar has a register button, which is hidden on this screen.
		titleLayout.findViewById(R.id.login_register).setVisibility(View.GONE);

		usernameLayout = (ViewGroup) findViewById(R.id.anotherlogin_username_rlayout);
		usernameIcon = (ImageView) findViewById(R.id.anotherlogin_username_icon);
		usernameInput = (EditText) findViewById(R.id.anotherlogin_username_input);
		usernameDelete = (Button) findViewById(R.id.anotherlogin_username_del);
		usernameCorrect = (ImageView) findViewById(R.id.anotherlogin_username_correct);
		usernameError = (ImageView) findViewById(R.id.anotherlogin_username_error);

		countryLayout = (ViewGroup) findViewById(R.id.anotherlogin_country_rlayout);
		countryIcon = (ImageView) findViewById(R.id.anotherlogin_country_icon);
		countryName = (TextView) findViewById(R.id.anotherlogin_country_name);

		mobileLayout = (ViewGroup) findViewById(R.id.anotherlogin_mobile_rlayout);
		mobileIcon = (ImageView) findViewById(R.id.anotherlogin_mobile_icon);
		mobileInputLayout = (RelativeLayout) findViewById(R.id.anotherlogin_mobile_input_layout);
		mobileInput = (EditText) findViewById(R.id.anotherlogin_mobile_input);
		mobileDelete = (Button) findViewById(R.id.anotherlogin_mobile_del);
		sendPinButton = (Button) findViewById(R.id.anotherlogin_mobile_send_pin);

		pinLayout = (ViewGroup) findViewById(R.id.anotherlogin_pin_rlayout);
		pinIcon = (ImageView) findViewById(R.id.anotherlogin_pin_icon);
		pinInputLayout = (RelativeLayout) findViewById(R.id.anotherlogin_pin_input_layout);
		pinInput = (EditText) findViewById(R.id.anotherlogin_pin_input);
		pinDelete = (Button) findViewById(R.id.anotherlogin_pin_del);

		hintText = (TextView) findViewById(R.id.anotherlogin_hint);
		agreementText = (TextView) findViewById(R.id.anotherlogin_agreement);
		bindLayout = (RelativeLayout) findViewById(R.id.anotherlogin_bind_layout);
		bindProgress = (ProgressBar) findViewById(R.id.anotherlogin_bind_pb);
		bindText = (TextView) findViewById(R.id.anotherlogin_bind_tv);

		wideLine1 = (ImageView) findViewById(R.id.anotherlogin_wideline1);
		wideLine2 = (ImageView) findViewById(R.id.anotherlogin_wideline2);
		thinLine1 = (ImageView) findViewById(R.id.anotherlogin_thinline1);
		thinLine2 = (ImageView) findViewById(R.id.anotherlogin_thinline2);
		thinLine3 = (ImageView) findViewById(R.id.anotherlogin_thinline3);

		titleText.setText("");

		titleBack.setOnClickListener(this);
		usernameInput.setOnFocusChangeListener(this);
		usernameInput.addTextChangedListener(usernameWatcher);
		usernameDelete.setOnClickListener(this);
		countryLayout.setOnClickListener(this);
		mobileInput.setOnFocusChangeListener(this);
		mobileDelete.setOnClickListener(this);
		mobileInput.addTextChangedListener(mobileWatcher);
		// Puts the cursor in the mobile field first.
		mobileInput.requestFocus();
		pinInput.addTextChangedListener(pinWatcher);
		pinInput.setOnFocusChangeListener(this);
		pinDelete.setOnClickListener(this);
		sendPinButton.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		agreementText.setOnClickListener(this);

		// Set before any user typing so that the mobile watcher, which reads the area's mobile
		// length, finds a non-null area.
		area = AreaInfo.getDefault();
		applyTheme();
	}

	/**
	 * Copies the saved session for the current platform into the token fields. When
	 * isCountrySelect is true the username text is kept, so a name the user edited survives a
	 * country change. It then re-validates the name, hides the delete button, shows the area name
	 * and refreshes the bind gate.
	 */
	private void fillAccountInfo(boolean isCountrySelect) {
		if (SHARE_MEDIA.SINA == platform) {
			if (!isCountrySelect) {
				usernameInput.setText(PrefsUtil.getString("sina_user_name", ""));
			}
			accessToken = PrefsUtil.getString("sina_access_token", "");
			expiresTime = String
					.valueOf(PrefsUtil.getLong("sina_expires_time", (long) 0));
			// The uid comes from PathProvider.ShareKeys rather than from preferences.
			uid = String.valueOf(PathProvider.ShareKeys.sinaUid);
			openId = PrefsUtil.getString("sina_openid", "");
			gender = PrefsUtil.getString("sina_user_gender", "");
		} else if (SHARE_MEDIA.QQ == platform) {
			if (!isCountrySelect) {
				usernameInput.setText(PrefsUtil.getString("qq_user_name", ""));
			}
			accessToken = PrefsUtil.getString("qq_access_token", "");
			expiresTime = String
					.valueOf(PrefsUtil.getLong("qq_expires_time", (long) 0));
			uid = String.valueOf(PathProvider.ShareKeys.qqUid);
			openId = PrefsUtil.getString("qq_openid", "");
			gender = PrefsUtil.getString("qq_user_gender", "");
		}
		try {
			// This runs even when the prefilled name is empty, so a platform with no saved name
			// still produces the format toast.
			validateUsername(usernameInput.getText().toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Hidden after validation because the invalid branch of validateUsername makes it visible.
		usernameDelete.setVisibility(View.INVISIBLE);

		countryName.setText(area.getName());
		updateBindButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anotherlogin_username_del:
			usernameInput.setText("");
			Logger.debug(AnotherLoginRelativeLayout.class,
					"Anotherlogin -  username delete  button is onClick");
			break;
		case R.id.anotherlogin_country_rlayout:
			listener.onCountrySelect(area);
			Logger.debug(AnotherLoginRelativeLayout.class,
					"Anotherlogin - title country button is onClick");
			break;
		case R.id.anotherlogin_mobile_del:
			mobileInput.setText("");
			Logger.debug(AnotherLoginRelativeLayout.class,
					"Anotherlogin -  mobile delete  button is onClick");
			break;
		case R.id.anotherlogin_mobile_send_pin:
			// The three strings become params[0..2] of requestPin in this order: the typed number,
			// the area code, and the required mobile length.
			if (SystemHelper.CheckNetState()) {
				new PinTask().execute(mobileInput.getText().toString(),
						area.getCode() + "", area.getMobileLength() + "");
			} else {
				ToastHelper.show(context, null, 0);
			}
			Logger.debug(AnotherLoginRelativeLayout.class,
					"Anotherlogin -  send_pi button is onClick");
			break;
		case R.id.anotherlogin_pin_del:
			pinInput.setText("");
			Logger.debug(AnotherLoginRelativeLayout.class,
					"Anotherlogin -  PIN delete  button is onClick");
			break;
		case R.id.anotherlogin_agreement:
			intent = new Intent(context, AgreementActivity.class);
			context.startActivity(intent);
			Logger.debug(AnotherLoginRelativeLayout.class,
					"Anotherlogin -  agreement is onClick");
			break;
		case R.id.anotherlogin_bind_layout:
			if (SystemHelper.CheckNetState()) {
				// The eight values map by position to params[0..7] in BindTask.bindAccount.
				// apiClient.bindAccount receives the first seven, then the login ticket, then
				// bindToken last, so reordering them here changes what the server receives.
				new BindTask()
						.execute(usernameInput.getText().toString().trim(),
								mobileInput.getText().toString().trim(),
								pinInput.getText().toString().trim(),
								accessToken, expiresTime, uid, openId,
								bindToken);
			} else {
				ToastHelper.show(context, null, 0);
			}
			Logger.debug(AnotherLoginRelativeLayout.class,
					"Anotherlogin -  bind button is onClick");
			break;
		case R.id.public_title_back:
			listener.onBack();
			Logger.debug(AnotherLoginRelativeLayout.class,
					"Anotherlogin - title back button is onClick");
			break;
		}
	}

	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}

	/**
	 * Fills the fields and validates at once, so the views must already be inflated when the host
	 * calls this.
	 */
	public void setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		fillAccountInfo(false);
	}

	/**
	 * A null area is ignored and the previous one stays. A new area refreshes the tokens and
	 * country name but keeps the typed username.
	 */
	public void setArea(AreaInfo area) {
		if (area != null) {
			this.area = area;
			fillAccountInfo(true);
		}
	}

	/**
	 * Enables send-PIN only when the mobile text is non-empty, its length equals
	 * area.getMobileLength() and isMutex is true. The same test sets mobileValid, so it also
	 * decides part of the bind gate. Example: if the required length is 11, ten digits disable the
	 * button. Passing false disables it whatever the text is, which PinTask relies on while a
	 * request is running.
	 */
	public void updateSendPinButton(boolean isMutex) {
		String mobile = mobileInput.getText().toString();
		if (!TextUtils.isEmpty(mobile) && mobile.length() == area.getMobileLength()
				&& isMutex) {
			// A themeMode of 0 selects day drawables; any other value selects night drawables.
			if (BaseActivity.themeMode == 0) {
				sendPinButton
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.day_public_btn_bg_selector));
			} else {
				sendPinButton
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.night_public_btn_bg_selector));
			}
			sendPinButton.setEnabled(true);
			mobileValid = true;
		} else {
			if (BaseActivity.themeMode == 0) {
				sendPinButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.public_btn_bg_u));
			} else {
				sendPinButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.night_public_btn_bg_u));
			}
			sendPinButton.setEnabled(false);
			mobileValid = false;
		}
	}

	/**
	 * Bind is enabled only when all three flags are true.
	 */
	public void updateBindButton() {
		// Example: a valid name with a 10-digit number where 11 are required leaves mobileValid
		// false, so bind stays disabled.
		if (usernameValid && mobileValid && agreementChecked) {
			if (BaseActivity.themeMode == 0) {
				bindLayout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.day_public_btn_bg_selector));
			} else {
				bindLayout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.night_public_btn_bg_selector));
			}
			bindLayout.setEnabled(true);
		} else {
			if (BaseActivity.themeMode == 0) {
				bindLayout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.public_btn_bg_u));
			} else {
				bindLayout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.night_public_btn_bg_u));
			}
			bindLayout.setEnabled(false);
		}
	}

	public boolean validateUsername(String username)
			throws UnsupportedEncodingException {
		username = username.trim().replace(" ", "");
		boolean isValid = true;
		if (ServerClock.getTextLength(username) < 4
				|| ServerClock.getTextLength(username) > 20
				|| !Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", username)) {
			isValid = false;
			usernameValid = false;
			usernameCorrect.setVisibility(View.INVISIBLE);
			// The error icon is hidden here, but updateUsernameState shows it just after. The
			// final state for a bad name is therefore error shown and delete hidden, despite the
			// VISIBLE below.
			usernameError.setVisibility(View.INVISIBLE);
			usernameDelete.setVisibility(View.VISIBLE);
		} else {
			usernameValid = true;
			usernameCorrect.setVisibility(View.VISIBLE);
			usernameError.setVisibility(View.INVISIBLE);
			usernameDelete.setVisibility(View.INVISIBLE);
		}
		if (!isValid) {
			// The toast says 4 to 20 characters made of Chinese characters, letters, digits or
			// underscore, with one Chinese character counting as two.
			showToast("4-20个字符(汉字、字母、数字、下划线)，一个汉字为2个字符");
		}
		updateUsernameState(isValid);
		return isValid;
	}

	/**
	 * Every branch ends with updateBindButton, so entering or leaving any of the three fields
	 * rechecks the bind gate.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.anotherlogin_username_input:
			// Leaving a non-empty name validates it. Leaving an empty one only shows the error
			// icon and leaves usernameValid unchanged.
			if (!hasFocus) {
				String username = usernameInput.getText().toString();
				if (!TextUtils.isEmpty(username)) {
					try {
						validateUsername(username);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					usernameError.setVisibility(View.VISIBLE);
				}
				usernameDelete.setVisibility(View.INVISIBLE);
			} else {
				// While the user is editing, the status icons are hidden so an old tick or error
				// mark does not linger.
				usernameDelete.setVisibility(View.VISIBLE);
				usernameError.setVisibility(View.INVISIBLE);
				usernameCorrect.setVisibility(View.INVISIBLE);
			}
			updateBindButton();
			break;
		case R.id.anotherlogin_mobile_input:
			if (hasFocus) {
				updateMobileClear();
			} else {
				mobileDelete.setVisibility(View.INVISIBLE);
			}
			updateBindButton();
			break;
		case R.id.anotherlogin_pin_input:
			if (hasFocus) {
				updatePinClear();
			} else {
				pinDelete.setVisibility(View.INVISIBLE);
			}
			updateBindButton();
			break;
		}
	}

	/**
	 * For a valid name, resets the row background to the theme colour and shows the tick; for an
	 * invalid one, only shows the error icon. It never changes usernameValid, which the caller
	 * owns.
	 */
	public void updateUsernameState(boolean valid) {

		if (valid) {
			if (BaseActivity.themeMode == 0) {
				usernameLayout.setBackgroundDrawable(resources
						.getDrawable(R.drawable.drawable_FFFFFF));
			} else {
				usernameLayout.setBackgroundDrawable(resources
						.getDrawable(R.drawable.drawable_1A1A1A));
			}
			usernameCorrect.setVisibility(View.VISIBLE);
		} else {
			usernameError.setVisibility(View.VISIBLE);
		}
		usernameDelete.setVisibility(View.INVISIBLE);
	}

	/**
	 * Empty text hides the delete button. The first time the field holds text, usually the name
	 * set by fillAccountInfo's setText, the button also stays hidden and initialFocus is cleared.
	 * Any later change shows it.
	 */
	public void updateUsernameClear() {
		if (TextUtils.isEmpty(usernameInput.getText().toString())) {
			usernameDelete.setVisibility(View.INVISIBLE);
		} else {
			if (initialFocus) {
				usernameDelete.setVisibility(View.INVISIBLE);
				initialFocus = false;
			} else {
				usernameDelete.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateMobileClear() {
		if (TextUtils.isEmpty(mobileInput.getText())) {
			mobileDelete.setVisibility(View.INVISIBLE);
		} else {
			mobileDelete.setVisibility(View.VISIBLE);
		}
	}

	public void updatePinClear() {
		if (TextUtils.isEmpty(pinInput.getText())) {
			pinDelete.setVisibility(View.INVISIBLE);
		} else {
			pinDelete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * All three watchers act after the text has changed and then re-run the bind gate.
	 */
	TextWatcher usernameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			updateUsernameClear();
			updateBindButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int after,
				int count) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};
	TextWatcher mobileWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			updateMobileClear();
			// Must run before updateBindButton, because it sets mobileValid, which the gate reads.
			updateSendPinButton(true);
			updateBindButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int after,
				int count) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
	TextWatcher pinWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			updatePinClear();
			updateBindButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int after,
				int count) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * Builds a new AppMsg with a 3000 duration and a transparent style in the sticky layout. The
	 * cast requires an Activity context.
	 */
	private void showToast(String msg) {
		AppMsg.Style style = new AppMsg.Style(3000, R.color.transparent);
		AppMsg appMsg = AppMsg.makeText((Activity) context, msg, style,
				R.layout.sticky);
		if (!appMsg.isShowing()) {
			appMsg.show();
		}
	}

	/**
	 * themeMode 0 selects day colours and any other value selects night colours. Both branches
	 * give send-PIN and bind their disabled-look backgrounds without changing their enabled state;
	 * updateSendPinButton and updateBindButton set the real look later.
	 */
	public void applyTheme() {
		if (BaseActivity.themeMode == 0) {
			rootLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_F0F3F5));
			titleLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_117ACB));
			titleBack.setImageDrawable(resources
					.getDrawable(R.drawable.day_public_btn_back));
			titleText.setTextColor(resources.getColor(R.color.color_FFFFFF));

			usernameIcon
					.setImageDrawable(resources
							.getDrawable(R.drawable.day_login_username_icon));
			usernameInput.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			usernameInput.setTextColor(resources.getColor(R.color.color_666666));
			usernameInput.setHintTextColor(resources
					.getColor(R.color.color_CCCCCC));
			usernameDelete
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.day_public_btn_delete_selector));
			usernameLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));

			countryLayout
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.day_public_item_selector_ffffff));
			countryIcon.setImageDrawable(resources
					.getDrawable(R.drawable.day_login_country_icon));
			countryName.setTextColor(resources.getColor(R.color.color_666666));

			mobileLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			mobileIcon.setImageDrawable(resources
					.getDrawable(R.drawable.day_login_mobile_icon));
			mobileInputLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			mobileInput.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			mobileInput
					.setTextColor(resources.getColor(R.color.color_666666));
			mobileInput.setHintTextColor(resources
					.getColor(R.color.color_CCCCCC));
			mobileDelete
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.day_public_btn_delete_selector));
			sendPinButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.public_btn_bg_u));

			pinLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			pinInputLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			pinIcon.setImageDrawable(resources
					.getDrawable(R.drawable.day_login_pin_icon));
			pinInput.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_FFFFFF));
			pinInput.setTextColor(resources.getColor(R.color.color_666666));
			pinInput.setHintTextColor(resources.getColor(R.color.color_CCCCCC));
			pinDelete.setBackgroundDrawable(resources
					.getDrawable(R.drawable.day_public_btn_delete_selector));

			bindText.setTextColor(resources.getColor(R.color.color_FFFFFF));
			bindLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.public_btn_bg_u));
			agreementText.setTextColor(resources
					.getColor(R.color.color_117ACB));
			hintText.setTextColor(resources.getColor(R.color.color_999999));
			wideLine1.setBackgroundColor(resources
					.getColor(R.color.color_999999));
			wideLine2.setBackgroundColor(resources
					.getColor(R.color.color_999999));
			thinLine1.setBackgroundColor(resources
					.getColor(R.color.color_CFD4CF));
			thinLine2.setBackgroundColor(resources
					.getColor(R.color.color_CFD4CF));
			thinLine3.setBackgroundColor(resources
					.getColor(R.color.color_CFD4CF));
		} else {
			rootLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_262626));
			titleLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_0A4D80));
			titleBack.setImageDrawable(resources
					.getDrawable(R.drawable.night_public_btn_back));
			titleText.setTextColor(resources.getColor(R.color.color_C8C9CA));
			usernameLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			usernameIcon
					.setImageDrawable(resources
							.getDrawable(R.drawable.night_login_username_icon));
			usernameInput
					.setTextColor(resources.getColor(R.color.color_666666));
			usernameInput.setHintTextColor(resources
					.getColor(R.color.color_2F2F2F));
			usernameDelete
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_btn_delete_selector));

			countryLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.night_public_item_selector));
			countryIcon.setImageDrawable(resources
					.getDrawable(R.drawable.night_login_country_icon));
			countryName.setTextColor(resources.getColor(R.color.color_666666));

			mobileLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			mobileIcon.setImageDrawable(resources
					.getDrawable(R.drawable.night_login_mobile_icon));
			mobileInputLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			mobileInput.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			mobileInput
					.setTextColor(resources.getColor(R.color.color_666666));
			mobileInput.setHintTextColor(resources
					.getColor(R.color.color_2F2F2F));
			mobileDelete
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_btn_delete_selector));
			sendPinButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.night_public_btn_bg_u));

			pinLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			pinInputLayout.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			pinIcon.setImageDrawable(resources
					.getDrawable(R.drawable.night_login_pin_icon));
			pinInput.setBackgroundDrawable(resources
					.getDrawable(R.drawable.drawable_1A1A1A));
			pinInput.setTextColor(resources.getColor(R.color.color_666666));
			pinInput.setHintTextColor(resources.getColor(R.color.color_2F2F2F));
			pinDelete
					.setBackgroundDrawable(resources
							.getDrawable(R.drawable.night_public_btn_delete_selector));

			bindText.setTextColor(resources.getColor(R.color.color_C8C9CA));
			bindLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.night_public_btn_bg_u));
			agreementText.setTextColor(resources
					.getColor(R.color.color_0E4977));
			hintText.setTextColor(resources.getColor(R.color.color_666666));
			wideLine1.setBackgroundColor(resources
					.getColor(R.color.color_333333));
			wideLine2.setBackgroundColor(resources
					.getColor(R.color.color_333333));
			thinLine1.setBackgroundColor(resources
					.getColor(R.color.color_2E2E2E));
			thinLine2.setBackgroundColor(resources
					.getColor(R.color.color_2E2E2E));
			thinLine3.setBackgroundColor(resources
					.getColor(R.color.color_2E2E2E));
		}
	}

	/**
	 * username and loginResult are written in doInBackground and read on the UI thread in
	 * onBindResult.
	 */
	class BindTask extends AsyncTask<String, Void, ApiResult<Integer>> {
		String username;
		UserInfo loginResult;
		// marks a failed user name check
		int failCode = -2;

		@Override
		public ApiResult<Integer> doInBackground(String... params) {
			return bindAccount(params);
		}

		@Override
		public void onPostExecute(ApiResult<Integer> result) {
			onBindResult(result);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown and onBindStart is called only if the Activity is still live.
			// Cancelling the dialog only dismisses it, because nothing links it to the task.
			if (!((Activity) context).isFinishing()) {
				progressDialog = ProgressDialog
						.show(context, null, "正在绑定用户信息...", true);
				progressDialog.setCancelable(true);
				listener.onBindStart();
			}
		}

		/**
		 * Checks the name first and turns any non-zero reply into failCode. Otherwise it fetches a
		 * login ticket and binds. If the bind returns 0, it loads the user with the bind's result
		 * as a string. If no ticket is returned, the check reply is passed through.
		 */
		public ApiResult<Integer> bindAccount(String... params) {
			username = params[0];
			ApiResult<Integer> result = new ApiResult<Integer>();
			try {
				result = apiClient.checkUserName(params[0]);
				if (result.returnCode != 0) {
					// Overwriting only the code keeps the server message while letting
					// onBindResult tell a name rejection apart from other failures.
					result.setReturnCode(failCode);
				} else {
					String lt = apiClient.getLoginTicket();
					// If no login ticket comes back, result still holds the successful
					// checkUserName reply, and loginResult stays null.
					if (!TextUtils.isEmpty(lt)) {
						result = apiClient.bindAccount(params[0], params[1], params[2],
								params[3], params[4], params[5], params[6], lt,
								params[7]);
						if (result.getReturnCode() == 0) {
							loginResult = apiClient.getUserInfo(result.getResult() + "", true,
									true);
							// From here the result reports the user-info call, so a bind that
							// succeeds followed by a failed profile fetch counts as a failure.
							result.setReturnCode(loginResult.getReturnCode());
							result.setMessage(loginResult.getMessage());
						}
					}
				}
			} catch (ApiException ex) {
				// On either exception the method returns whatever result held at that moment,
				// which is the fresh ApiResult if checkUserName itself threw.
				ex.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return result;
		}

		public void onBindResult(ApiResult<Integer> result) {
			super.onPostExecute(result);
			// The dialog can be null when onPreExecute skipped it for a finishing Activity.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success is a return code of 0 from both bindAccount and getUserInfo, because
			// bindAccount copies the user info code into result, and a fetched loginResult.
			if (result.getReturnCode() == 0 && loginResult != null) {
				UserInfo userInfo = new UserInfo();
				userInfo.setAuthKey(PrefsUtil.getString("user_authentication_key", ""));
				userInfo.setUserId(loginResult.getUserId());
				userInfo.setHeadUrl(loginResult.getHeadUrl());
				userInfo.setGender(loginResult.getGender());
				userInfo.setAuthStatus(loginResult.getAuthStatus());
				userInfo.setScore(loginResult.getScore());
				userInfo.setAuthority(loginResult.getAuthority());
				userInfo.setMobile(loginResult.getMobile());
				userInfo.setProvince(loginResult.getProvince());
				userInfo.setCity(loginResult.getCity());
				userInfo.setSignature(loginResult.getSignature());
				userInfo.setLevel(loginResult.getLevel());
				userInfo.setEmail(loginResult.getEmail());
				userInfo.setBindMobile(loginResult.getBindMobile());
				userInfo.setRegisterTime(loginResult.getRegisterTime());
				userInfo.setLastLoginTime(loginResult.getLastLoginTime());
				userInfo.setUserName(username);
				// 设置用户缺省昵称
				userInfo.setName(username);
				// Replaces the mobile set above with the bound mobile, so the saved user keeps
				// getBindMobile.
				userInfo.setMobile(loginResult.getBindMobile());
				userInfo.setPassword("");

				// These static flags tell other screens that the logged-in user has changed.
				PageConfig.loginChanged = true;
				BaseActivity.userChanged = true;

				// The database is opened before saveLoginUser, and the helper is kept in the
				// userDao field.
				userDao = new UserDb(context);
				userDao.open();
				userDao.saveLoginUser(userInfo);
				PrefsUtil.putBoolean(context, "autohomeclub", "isLogin", true);

				// MainActivity.instance is read through a static field, so the main activity must
				// already exist.
				MainActivity.instance.refreshUserCenter();
				MainActivity.instance.refreshAttention();
				listener.onBindFinished(true, "");
			} else if (result.getReturnCode() == failCode) {
				// A name rejection marks the name invalid and shows the error icon before
				// reporting the server message.
				usernameValid = false;
				usernameCorrect.setVisibility(View.INVISIBLE);
				usernameError.setVisibility(View.VISIBLE);
				listener.onBindFinished(false, result.getMessage());
			} else {
				listener.onBindFinished(false, result.getMessage());
			}
			// Logged in every branch, including success.
			Logger.info(AnotherLoginRelativeLayout.class, result.getReturnCode() + "   "
					+ result.getMessage());
		}
	}

	class PinTask extends AsyncTask<String, Void, ApiResult<Integer>> {
		@Override
		public ApiResult<Integer> doInBackground(String... params) {
			return requestPin(params);
		}

		@Override
		public void onPostExecute(ApiResult<Integer> result) {
			onPinResult(result);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Disables send-PIN and clears mobileValid while the request is running.
			updateSendPinButton(false);
		}

		/**
		 * Returns the server reply, or the fresh ApiResult if sendMobileCode throws.
		 */
		public ApiResult<Integer> requestPin(String... params) {
			ApiResult<Integer> result = new ApiResult<Integer>();
			try {
				result = apiClient.sendMobileCode(params[0], params[1], params[2]);
			} catch (ApiException ex) {
				ex.printStackTrace();
			}
			return result;
		}

		public void onPinResult(ApiResult<Integer> result) {
			super.onPostExecute(result);
			// 2020603 is handled the same as 0, with a toast saying the code was sent. 2010205
			// gets a toast saying one phone receives only one code per 24 hours and this one
			// already has.
			if (result.getReturnCode() == 0 || result.getReturnCode() == 2020603) {
				showToast("手机验证码发送成功，请您注意查收。");
			} else if (result.getReturnCode() == 2010205) {
				showToast("同一手机24小时内只发送一次验证码，此手机在24小时内发送过验证码");
			} else {
				showToast(result.getMessage());
			}
			// Re-runs the full check with isMutex true, so the button comes back only if the
			// number still has the required length.
			updateSendPinButton(true);
		}
	}

	/**
	 * Implemented by the host screen. onBindStart and onBindFinished come from BindTask, while
	 * onBack and onCountrySelect come from taps on the title back button and the country row.
	 */
	public interface LoginCallback {
		public void onBindStart();

		/**
		 * Gets true with an empty message on success, and false with the server's message
		 * otherwise.
		 */
		public void onBindFinished(boolean result, String resultMessage);

		public void onBack();

		/**
		 * Receives the current area; setArea accepts a replacement.
		 */
		public void onCountrySelect(AreaInfo area);
	}

}
