/*
 * A username box with a dropdown of saved accounts. It works on the activity's txtUserName and
 * txtpassword views rather than its own children, so createChildControls must run before any other
 * method. The login names stored in UserDb are bound to the AutoCompleteTextView through an
 * ArrayAdapter. Picking a name copies the matching password from the cached list into the password
 * field and hides the keyboard. AddUser inserts or updates a record and reloads the list.
 */
package com.calbedor.club.CommCtrls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calbedor.club.R;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.MUserEntity;

import java.util.ArrayList;

/************************************************************
 * <p>
 * LoginCombox
 * </p>
 * <ul type="disc">
 * <li>登录框</li>
 * </ul>
 ************************************************************/
public class LoginCombox extends FrameLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private AutoCompleteTextView comboBoxEdit = null;
	/**
	 * 密码控件
	 */
	private EditText txtpassword;
	/**
	 * Given only a title in createChildControls; onClick shows it.
	 */
	private android.app.AlertDialog.Builder builder;
	private UserDb userDb;
	/**
	 * 上下文对象
	 */
	private Activity activity;
	/**
	 * Result of the last search; onItemClick looks up passwords here.
	 */
	private ArrayList<MUserEntity> UserItems;
	/**
	 * 用户名数组
	 */
	String[] userArray;

	public LoginCombox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获得用户名
	 * 
	 * @return
	 */
	public String getText() {
		return comboBoxEdit.getText().toString();
	}

	/**
	 * 设置用户名
	 * 
	 * @param text
	 */
	public void setText(String text) {
		comboBoxEdit.setText(text);
	}

	/**
	 * 设置错误提示信息
	 * 
	 * @param index
	 *            控件索引
	 * @param erro
	 *            错误信息
	 */
	public void setErro(int index, String erro) {
		// Index 0 targets the username field; any other value targets the password field.
		if (index == 0)
			this.comboBoxEdit.setError(erro);
		else
			this.txtpassword.setError(erro);
	}

	// 编辑输入框改变事件
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// 这里需要注意设置AutoCompleteTextView的阈值为1，因为下拉框只有输入了字符才会显示。
			comboBoxEdit.setThreshold(1);
		}
	};

	/**
	 * 加载用户名
	 */
	private void loadData() {
		UserItems = userDb.search();
		if (UserItems != null && UserItems.size() > 0) {
			userArray = new String[UserItems.size()];
			for (int i = 0; i < UserItems.size(); i++)
				userArray[i] = UserItems.get(i).getLoginName();
		}
		// If the search returns null or empty, userArray keeps its earlier value, so the dropdown
		// keeps its previous names, or has no adapter on the first load.
		if (userArray != null) {
			// 将用户名数组绑定到数组适配器中
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_dropdown_item_1line, userArray);
			// 设置AutoCompleteTextView的下拉框的数据
			comboBoxEdit.setAdapter(adapter);
		}
	}

	/**
	 * 新增、修改 用户信息
	 * 
	 * @param mUserEntity
	 */
	public void AddUser(MUserEntity mUserEntity) {
		// isExist picks insert versus update; the reload makes the changed name show in the
		// dropdown.
		if (!userDb.isExist(mUserEntity)) {
			userDb.add(mUserEntity);// 添加
		} else {
			userDb.update(mUserEntity);// 修改
		}
		loadData();
	}

	/**
	 * 创建子控件并初始化
	 * 
	 * @param pActivity
	 */
	public void createChildControls(Activity pActivity) {
		activity = pActivity;
		userDb = new UserDb(activity);
		// 选择登录帐号的对话框
		builder = new AlertDialog.Builder(pActivity);
		builder.setTitle("请选择登录帐号");
		// Both views are looked up in the activity, so its layout must already be set.
		comboBoxEdit = (AutoCompleteTextView) activity
				.findViewById(R.id.txtUserName);
		txtpassword = (EditText) activity.findViewById(R.id.txtpassword);
		// 添加文本框输入事件
		comboBoxEdit.addTextChangedListener(textWatcher);
		comboBoxEdit.setOnItemClickListener(this);
		// 如果不加这个语句，默认就是2。
		comboBoxEdit.setThreshold(1);
		this.loadData();
	}

	@Override
	public void onClick(View v) {
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg3 > -1) {
			// AutoCompleteTextView replaces the text with the chosen entry before calling this
			// listener, so the text is the picked name.
			String LoginName = comboBoxEdit.getText().toString();
			String pwd = "";
			if (!LoginName.equals("")) {
				// The first matching login wins; with no match, the password field is cleared.
				for (int i = 0; i < UserItems.size(); i++) {
					if (UserItems.get(i).getLoginName().equals(LoginName)) {
						pwd = UserItems.get(i).getPwd();
						break;
					}
				}
				this.txtpassword.setText(pwd);
				InputMethodManager localInputMethodManager = (InputMethodManager) this.txtpassword
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The password field's window token identifies the window whose soft keyboard is
				// hidden.
				IBinder localIBinder = this.txtpassword.getWindowToken();
				localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
			}
		}
	}
}
