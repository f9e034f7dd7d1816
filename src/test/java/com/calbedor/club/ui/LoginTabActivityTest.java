/*
 * Tests the login screen against the test server. A good login finishes with RESULT_OK and saves
 * an auto-login user whose key is a live server token. It also copies the user's clubs into
 * favourites, and the splash screen logs in again from that saved user. Other tests cover the
 * register link, a wrong password, empty fields refused on the screen, switching MainActivity to
 * the mine tab when started with Index 3, and logging out from the More screen. login fills both
 * fields and taps the button without waiting.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.db.UserDb;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTabActivityTest extends AppTest {

	private LoginTabActivity login(String name, String pwd) {
		LoginTabActivity a = start(LoginTabActivity.class, new Intent());
		((EditText) a.findViewById(R.id.txtUserName)).setText(name);
		((EditText) a.findViewById(R.id.txtpassword)).setText(pwd);
		a.findViewById(R.id.btnLogin).performClick();
		return a;
	}

	@Test
	public void goodLoginSavesUserAndReturnsOk() {
		LoginTabActivity a = login("testuser", "123456");
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(DataCache.isLogin);
		UserDb db = new UserDb(a);
		assertTrue(db.isAutoLogin());
		assertEquals("testuser", db.getAutoLoginUser().getUserName());
		assertEquals(server.data.user("testuser"), server.data.tokens.get(db.getAutoLoginUser().getKey()));
		// Each of the user's server clubs becomes one favourite entry of kind "3".
		assertEquals(server.data.user("testuser").clubs.size(), new HistoryDb(a).Search("3").size());

		// Clears the in-memory login so that only the saved auto-login user can restore it.
		DataCache.user = null;
		DataCache.isLogin = false;
		start(SplashActivity.class, new Intent());
		// Advances the main looper by one second so the work the splash posts can run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(DataCache.isLogin);
		assertEquals(db.getAutoLoginUser().getKey(), DataCache.user.getKey());
	}

	@Test
	public void registerOpensTheServersAddressOutside() {
		start(LoginTabActivity.class, new Intent()).findViewById(R.id.btnregist).performClick();
		Intent[] open = new Intent[1];
		// Polls until an intent is started, holding it in a one-element array because a lambda
		// cannot assign a local.
		waitFor(() -> (open[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, open[0].getAction());
		// The register URL opened outside the app is the one held in the server data.
		assertEquals(server.data.registerUrl, open[0].getDataString());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndSavesNothing() {
		LoginTabActivity a = login("testuser", "654321");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// No user row is saved when the login fails.
		assertTrue(new UserDb(a).search().isEmpty());
		assertFalse(DataCache.isLogin);
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() {
		LoginTabActivity a = login("", "123456");
		// An empty name is refused with an error on the name field.
		assertEquals("输入正确的用户名!", ((EditText) a.findViewById(R.id.txtUserName)).getError().toString());
		((EditText) a.findViewById(R.id.txtUserName)).setText("testuser");
		((EditText) a.findViewById(R.id.txtpassword)).setText("");
		a.findViewById(R.id.btnLogin).performClick();
		assertEquals("输密码!", ((EditText) a.findViewById(R.id.txtpassword)).getError().toString());
		// No dialog appeared and the server issued no token, so no request was sent.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(server.data.tokens.isEmpty());
	}

	@Test
	public void loginFromMineSwitchesMainToTheMineTab() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Index 3 marks a login started from the mine tab, which should switch MainActivity to
		// "mine".
		LoginTabActivity a = start(LoginTabActivity.class, new Intent().putExtra("Index", 3));
		((EditText) a.findViewById(R.id.txtUserName)).setText("testuser");
		((EditText) a.findViewById(R.id.txtpassword)).setText("123456");
		a.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> "mine".equals(main.mHost.getCurrentTabTag()));
	}

	@Test
	public void logoutInMoreClearsTheUser() {
		waitFor(login("testuser", "123456")::isFinishing);
		MoreTabActivity more = start(MoreTabActivity.class, new Intent());
		// With a user logged in, the login row asks for confirmation before logging out.
		more.findViewById(R.id.login_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !DataCache.isLogin);
		assertNull(DataCache.user);
		assertFalse(new UserDb(more).isAutoLogin());
		// The row's label returns to 登录.
		assertEquals("登录", ((android.widget.TextView) more.findViewById(R.id.login_txt)).getText().toString());
	}
}
