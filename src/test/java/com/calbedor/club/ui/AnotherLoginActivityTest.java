/*
 * Tests binding a SINA third-party sign-in to a new forum account. The bind screen takes its name
 * from the stored SINA answer, asks for a mobile code, and sends the bind to the test server.
 * signedInWithSina seeds the prefs and uid that the sign-in would leave, starts MainActivity, then
 * opens the bind screen. bind clicks and waits for either an error message or the screen
 * finishing. One test walks a wrong code and then the right one through to a logged-in user; the
 * other checks that a taken name is refused.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.PathProvider;
import com.calbedor.club.R;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AnotherLoginActivityTest extends AppTest {

	private static final String MOBILE = "13800138000";

	/** The SINA sign-in's answer as it leaves it, then the bind screen as its caller starts it. */
	private AnotherLoginActivity signedInWithSina(String name) {
		PrefsUtil.putString(RuntimeEnvironment.getApplication(), "autohomeclub", "sina_user_name", name);
		PrefsUtil.putString(RuntimeEnvironment.getApplication(), "autohomeclub", "sina_access_token", "2.00abc");
		PathProvider.ShareKeys.sinaUid = "1873001";
		// MainActivity.instance must exist before binding, because a successful bind is checked to
		// switch its tab host to "mine".
		start(MainActivity.class, new Intent());
		return start(AnotherLoginActivity.class, new Intent().putExtra("platform", SHARE_MEDIA.SINA));
	}

	private static void type(AnotherLoginActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void bind(AnotherLoginActivity a, String message) {
		View bind = a.findViewById(R.id.anotherlogin_bind_layout);
		assertTrue(bind.isEnabled());
		bind.performClick();
		// A null message means success, which the activity shows by finishing; otherwise the
		// expected error text must appear on screen.
		waitFor(() -> message == null ? a.isFinishing() : texts(a).contains(message));
	}

	@Test
	public void bindsWithTheRightCodeButNotAWrongOne() {
		AnotherLoginActivity a = signedInWithSina("新浪车友");
		assertEquals("新浪车友", ((EditText) a.findViewById(R.id.anotherlogin_username_input)).getText().toString());
		type(a, R.id.anotherlogin_mobile_input, MOBILE);
		a.findViewById(R.id.anotherlogin_mobile_send_pin).performClick();
		waitFor(() -> texts(a).contains("手机验证码发送成功，请您注意查收。"));
		String code = server.data.mobileCodes.get(MOBILE);
		// Picks a code sure to differ from the one the server issued: "111111" if it issued
		// "000000", else "000000".
		type(a, R.id.anotherlogin_pin_input, code.equals("000000") ? "111111" : "000000");
		bind(a, "验证码错误");
		// A refused code creates no server user.
		assertNull(server.data.user("新浪车友"));

		type(a, R.id.anotherlogin_pin_input, code);
		bind(a, null);
		assertEquals("新浪车友", server.data.bound.get("1873001").name);
		UserInfo user = new UserDb(a).getUserInfo();
		assertEquals("新浪车友", user.getUserName());
		assertEquals(String.valueOf(server.data.user("新浪车友").id), user.getUserId());
		// The auth key saved locally must be a live server token that maps to the new user.
		assertEquals(server.data.user("新浪车友"), server.data.tokens.get(user.getAuthKey()));
		assertTrue(PrefsUtil.getBoolean("isLogin", false));
		assertEquals("mine", MainActivity.instance.mHost.getCurrentTabTag());
		MyActivity my = start(MyActivity.class, new Intent());
		assertEquals("新浪车友", ((TextView) my.findViewById(R.id.my_tv_login_name)).getText().toString());
	}

	@Test
	public void refusesATakenUserName() {
		AnotherLoginActivity a = signedInWithSina("testuser");
		type(a, R.id.anotherlogin_mobile_input, MOBILE);
		// The name check is what refuses this bind, as the visible name error and the unfinished
		// screen confirm.
		type(a, R.id.anotherlogin_pin_input, "123456");
		bind(a, "该用户名已被注册");
		assertEquals(View.VISIBLE, a.findViewById(R.id.anotherlogin_username_error).getVisibility());
		assertFalse(a.isFinishing());
		// Nothing is bound to the SINA uid.
		assertFalse(server.data.bound.containsKey("1873001"));
	}
}
