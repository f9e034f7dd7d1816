/*
 * Log-in screen: it reads a user name from a LoginCombox and a password, checks that both are
 * non-empty, and runs UserTask to sign in. When the intent carried a topic, the floor, reply name
 * and target reply id also go to UserTask. The register button fetches a register address on a
 * worker thread and opens it in a view intent through the main-thread handler.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.LoginCombox;
import com.calbedor.club.CommCtrls.UserTask;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.model.TopicEntity;
import com.umeng.analytics.MobclickAgent;

public class LoginTabActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout loginLayout;
	/**
	 * Copied from the "Index" extra. It stays 0 when the intent has no extras, because that
	 * exception is swallowed.
	 */
	public int backScreen;
	private LoginCombox userComBox;
	private EditText txtpassword;
	private Button btnLogin, btnregist;
	private Button btn_login_back;
	private Intent intent;
	private TopicEntity topic1;
	/**
	 * The "0" default is replaced in onCreate by getStringExtra, which gives null when the extra
	 * is missing.
	 */
	private String targetReplyId ="0";
	private String replyName;
	private int mfloor;
	/**
	 * Created along with the activity on the main thread, so runnables that RegistThread posts
	 * here run on that thread and may start activities.
	 */
	private Handler mHandler=new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = this.getIntent();
		try {
			backScreen = intent.getExtras().getInt("Index");
		} catch (Exception e) {
		}
		try{
			// Each read fails quietly. A missing topic leaves topic1 null, which later picks the
			// plain log-in path.
			topic1 = (TopicEntity) intent.getSerializableExtra("topic");
			targetReplyId = intent.getStringExtra("targetReplyId");
			replyName = intent.getStringExtra("replyName");
			mfloor = intent.getIntExtra("floor", 0);
		} catch (Exception e) {
		}	
		super.setContentView(R.layout.main_login_dialog);

	}

	@Override
	public void FillStaticUIData() {
		loginLayout = (RelativeLayout) findViewById(R.id.login2Layout);
		userComBox = (LoginCombox) findViewById(R.id.userComBox);
		txtpassword = (EditText) findViewById(R.id.txtpassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnregist = (Button) findViewById(R.id.btnregist);
		btn_login_back = (Button) findViewById(R.id.btn_login_back);
		btnLogin.setOnClickListener(this);
		btnregist.setOnClickListener(this);
		btn_login_back.setOnClickListener(this);
		userComBox.createChildControls(this);

	}

	@Override
	public void LoadData() {
	}

	@Override
	public void FillUI() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLogin) {
			// Hides the soft keyboard from the password field's window before the input is
			// checked.
			InputMethodManager manager = ((InputMethodManager) txtpassword
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
			IBinder binder = txtpassword.getWindowToken();
			manager.hideSoftInputFromWindow(binder, 0);
			String userName = userComBox.getText().toString();
			String pwd = txtpassword.getText().toString();
			// An empty user name is reported at index 0 and an empty password at index 1 of the
			// combo box. UserTask runs only when both are filled.
			if (userName.equals("")) {
				userComBox.setErro(0, "输入正确的用户名!");
			} else if (pwd.equals("")) {
				userComBox.setErro(1, "输密码!");
			} else if(topic1 == null){
				// Without a topic only the credentials go to UserTask; with one, the reply context
				// from the intent goes along too.
				new UserTask(this, userComBox, userName, pwd).execute();
			} else {
				new UserTask(this, userComBox, userName, pwd, mfloor, replyName,targetReplyId,topic1).execute();
			}
		} else if (v.getId() == R.id.btnregist) {
			MobclickAgent.onEvent(this, "registclick");
			// The address lookup runs off the main thread in RegistThread.
			new RegistThread().start();

		} else if (v.getId() == R.id.btn_login_back) {
			finish();
		}
	}

	public class RegistThread extends Thread{
		public void run() {
			try {
				// GetRegisterAddress runs on this worker thread. On MgrException the trace is
				// printed and no page is opened.
				final String addressURL = SystemFramework.getInstance()
						.getClubDataMgr().GetRegisterAddress();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Uri uri = Uri.parse(addressURL);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
			} catch (MgrException e) {
				e.printStackTrace();
			}
			
		}

	}
}
