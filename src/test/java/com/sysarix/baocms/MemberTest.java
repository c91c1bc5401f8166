/*
 * Robolectric tests for logging in and out against the shop server. Empty fields are checked on
 * the device and only toast. The right password saves the member through UserInfos and sets
 * Global.token; the wrong one shows the server's message and saves nothing. The member tab swaps
 * between a login button and member details, and logging out clears the saved member, the token
 * and WebView cookies.
 */
package com.sysarix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.sysarix.baocms.activity.CommonFirstActivity;
import com.sysarix.baocms.activity.ForgetActivity;
import com.sysarix.baocms.activity.LoginActivity;
import com.sysarix.baocms.activity.MainActivity;
import com.sysarix.baocms.activity.RegisterActivity;
import com.sysarix.baocms.model.MsgInfos;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

public class MemberTest extends AppTest {

	@Test
	public void loginWithAnEmptyFieldOnlyToastsAndLinksOpenRegisterAndForget() {
		LoginActivity activity = login("", "123456");
		// An empty phone is caught first, even with a password filled in.
		assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
		activity = login(ShopServer.MEMBER_ACCOUNT, "");
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		// Neither empty-field attempt reached the server, so no member was saved.
		assertFalse(UserInfos.getInstance().isExist());

		activity.findViewById(R.id.login_register).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.login_forget).performClick();
		assertEquals(ForgetActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginWithTheRightPasswordSavesTheMember() throws Exception {
		final LoginActivity activity = login(ShopServer.MEMBER_ACCOUNT, ShopServer.MEMBER_PASSWORD);
		waitFor(() -> activity.isFinishing());
		MsgInfos saved = UserInfos.getInstance().loadAccount();
		// The token kept in memory and the saved one must match for later requests.
		assertEquals(Global.token, saved.token);
		assertEquals(ShopServer.MEMBER_ACCOUNT, saved.member.account);
		// The saved cookie comes from the login response's Set-Cookie, so the session id leads.
		assertTrue(saved.cookie.startsWith("PHPSESSID="));
		// A login marks the shopping cart for reload.
		assertTrue(Global.SHOPCART_REFRESH);
	}

	@Test
	public void loginWithAWrongPasswordShowsTheServersMessageAndSavesNothing() throws Exception {
		login(ShopServer.MEMBER_ACCOUNT, "wrong");
		// The toast text is the message from the server's reply, not a local string.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserInfos.getInstance().isExist());
		assertNull(Global.token);
	}

	@Test
	public void memberTabLoggedOutOffersLoginThenLoggedInShowsTheMemberAndLogsOut() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved member, the tab offers the login button, which opens LoginActivity.
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login).getVisibility());
		main.findViewById(R.id.mine_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		loggedIn(ShopServer.MEMBER_ACCOUNT, ShopServer.MEMBER_PASSWORD);
		// A new MainActivity is needed, since the tab picks up the saved member when it is
		// created.
		final MainActivity logged = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The balance comes from a request made by the tab, so the test waits for it before
		// checking the other fields.
		waitFor(() -> ((TextView) logged.findViewById(R.id.mine_money)).getText().toString().contains(ShopServer.MEMBER_BALANCE));
		assertEquals(View.GONE, logged.findViewById(R.id.mine_login).getVisibility());
		assertEquals("积分：120", ((TextView) logged.findViewById(R.id.mine_integral)).getText().toString());
		logged.findViewById(R.id.mine_center).performClick();
		Intent center = shadowOf(logged).getNextStartedActivity();
		assertEquals(CommonFirstActivity.class.getName(), center.getComponent().getClassName());
		assertEquals("/mcenter/index.html", center.getStringExtra("url"));

		// A WebView cookie is set so that logout's clearing of CookieManager can be seen.
		CookieManager.getInstance().setCookie("http://shop.example/", "PHPSESSID=x");
		logged.findViewById(R.id.mine_logout).performClick();
		waitFor(() -> !UserInfos.getInstance().isExist());
		assertNull(Global.token);
		// Logout removes WebView cookies too, so pages no longer carry the old session.
		assertNull(CookieManager.getInstance().getCookie("http://shop.example/"));
		assertEquals(View.VISIBLE, logged.findViewById(R.id.mine_login).getVisibility());
	}
}
