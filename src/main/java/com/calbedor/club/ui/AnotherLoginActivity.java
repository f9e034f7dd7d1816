/*
 * Hosts a binding form for a login made through an external social platform. The form's behavior
 * lives in AnotherLoginRelativeLayout, and this activity answers its callbacks. The platform
 * arrives as the "platform" intent extra, so the extras must be present or loadPlatform fails
 * inside onCreate. When the layout asks for a country, CountryActivity is started and its pick
 * comes back through onActivityResult into the layout. A successful bind shows a toast and closes
 * the screen; a failed one shows the message as an in-app banner.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.AnotherLoginRelativeLayout;
import com.calbedor.club.R;
import com.calbedor.club.common.AppState;
import com.calbedor.club.model.AreaInfo;
import com.devspark.appmsg.AppMsg;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class AnotherLoginActivity extends Activity implements AnotherLoginRelativeLayout.LoginCallback {

	private Context context;
	private final int requestCode = 1;
	private AnotherLoginRelativeLayout loginLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.anotherlogin);

		loginLayout = (AnotherLoginRelativeLayout) findViewById(R.id.anotherlogin_rlayout);
		loginLayout.setListener(this);

		loadPlatform();
	}

	private void loadPlatform() {

		SHARE_MEDIA platform = (SHARE_MEDIA) getIntent().getExtras().get("platform");
		loginLayout.setPlatform(platform);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loginLayout.applyTheme();
		// Runs on every resume along with the theme and the bind-button refresh, so the form is
		// redrawn after returning from the country picker.
		loginLayout.updateSendPinButton(true);
		loginLayout.updateBindButton();
		AppState.pageState = 1;
		MobclickAgent.onResume(context); //友盟
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code, not the request code. CountryActivity finishes with result code
		// 1 and puts the chosen country under the "country" extra; a null intent is ignored.
		if (1 == resultCode) {
			if (data != null) {
				AreaInfo country = (AreaInfo) data.getSerializableExtra("country");
				loginLayout.setArea(country);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_nomove, R.anim.activity_vertical_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBack() {
		finish();
		overridePendingTransition(R.anim.activity_nomove, R.anim.activity_vertical_exit);
	}

	@Override
	public void onBindStart() {

	}

	@Override
	public void onBindFinished(boolean success, String message) {
		if (success) {
			Toast.makeText(context, "恭喜您，注册成功！", Toast.LENGTH_LONG).show();
			// On this path the caller receives RESULT_CANCELED with an intent that carries no
			// extras.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			overridePendingTransition(R.anim.activity_nomove, R.anim.activity_vertical_exit);
		} else {
			showMessage(message);
		}
	}

	private void showMessage(String message) {
		// The banner stays for 5000 ms on a transparent background and uses the sticky layout.
		AppMsg.Style style = new AppMsg.Style(5000, R.color.transparent);
		AppMsg.makeText((Activity) context, message, style, R.layout.sticky).show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context); 
	}
	
	@Override
	public void onStop() {
		AppState.pageState = 2;
		super.onStop();
	}
	
	@Override
	public void finish() {
		AppState.pageState = 3;
		super.finish();
	}

	@Override
	public void onCountrySelect(AreaInfo country) {
		// The current country is passed along so the picker's adapter can mark it as selected.
		Intent intent = new Intent(context, CountryActivity.class);
		intent.putExtra("country", country);
		startActivityForResult(intent, 100);
	}
}
