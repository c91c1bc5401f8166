/*
 * Robolectric tests for the register and forgotten-password screens, run against the shop server
 * that AppTest starts for each test. fill types values into the form and askCode gets an SMS code
 * that the server records. Each test then submits the form and checks the toast the screen shows.
 * A successful register or reset is confirmed by logging in through the login screen with the new
 * password.
 */
package com.sysarix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.sysarix.baocms.activity.ForgetActivity;
import com.sysarix.baocms.activity.RegisterActivity;
import com.sysarix.baocms.model.UserInfos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

public class AccountTest extends AppTest {

	/**
	 * Pairs ids[i] with values[i]; passing fewer values than ids throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void fill(Activity activity, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static final int[] REGISTER = {R.id.register_username, R.id.register_verification,
			R.id.register_password, R.id.register_password_again};
	private static final int[] FORGET = {R.id.forget_phone, R.id.forget_verification,
			R.id.forget_password, R.id.forget_password_again};

	/** Asks for the SMS code and waits for the count-down to start and the server to send it. */
	private String askCode(final Activity activity, int phoneId, int buttonId, String account) throws Exception {
		((EditText) activity.findViewById(phoneId)).setText(account);
		final Button button = (Button) activity.findViewById(buttonId);
		button.performClick();
		// Both conditions are needed: the toast shows the server sent the code, and the disabled
		// button shows the countdown has started. The label then ends with the seconds character.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()) && !button.isEnabled());
		assertTrue(button.getText().toString().endsWith("秒"));
		// The server keeps the last code sent to each account, so the test can type the real one.
		return server.codeOf(account);
	}

	@Test
	public void registerChecksEachFieldBeforeAskingTheServer() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row is phone, code, password, repeat and the expected toast. Each row has one field
		// wrong, so every local check is reached in turn. An empty repeat gets the same toast as
		// an empty password.
		String[][] cases = {{"", "1", "a", "a", "手机号为空"}, {"138", "", "a", "a", "验证码为空"},
				{"138", "1", "", "a", "密码为空"}, {"138", "1", "a", "", "密码为空"}, {"138", "1", "a", "b", "前后输入密码不一致"}};
		for (String[] c : cases) {
			fill(activity, REGISTER, c[0], c[1], c[2], c[3]);
			activity.findViewById(R.id.register_registerbtn).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// With every field empty, the code button only toasts and stays enabled, so no countdown
		// starts without a phone number.
		fill(activity, REGISTER, "", "", "", "");
		activity.findViewById(R.id.register_verification_btn).performClick();
		assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.register_verification_btn).isEnabled());
	}

	@Test
	public void registerWithTheSmsCodeMakesAnAccountThatLogsIn() throws Exception {
		final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = askCode(activity, R.id.register_username, R.id.register_verification_btn, "13700137000");

		// Picks a code certain to differ from the real one: 000000 unless the server sent 000000,
		// then 111111.
		fill(activity, REGISTER, "13700137000", "000000".equals(code) ? "111111" : "000000", "secret", "secret");
		activity.findViewById(R.id.register_registerbtn).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code keeps the screen open for another try.
		assertFalse(activity.isFinishing());

		fill(activity, REGISTER, "13700137000", code, "secret", "secret");
		activity.findViewById(R.id.register_registerbtn).performClick();
		// The screen finishing is the sign that the server accepted the registration.
		waitFor(() -> activity.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		loggedIn("13700137000", "secret");
		assertEquals("13700137000", UserInfos.getInstance().loadAccount().member.account);
	}

	@Test
	public void forgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
		final ForgetActivity activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		// Submitting before asking for a code fails first on the empty phone field.
		activity.findViewById(R.id.forget_new_password).performClick();
		assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
		String code = askCode(activity, R.id.forget_phone, R.id.forget_verification_btn, ShopServer.MEMBER_ACCOUNT);

		fill(activity, FORGET, ShopServer.MEMBER_ACCOUNT, code, "newpass", "other");
		activity.findViewById(R.id.forget_new_password).performClick();
		// No wait is needed: the mismatch is caught on the device before any request, so the toast
		// is immediate.
		assertEquals("前后输入密码不一致", ShadowToast.getTextOfLatestToast());
		fill(activity, FORGET, ShopServer.MEMBER_ACCOUNT, code, "newpass", "newpass");
		activity.findViewById(R.id.forget_new_password).performClick();
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Logging in with the new password proves the server replaced the old one.
		loggedIn(ShopServer.MEMBER_ACCOUNT, "newpass");
		assertTrue(UserInfos.getInstance().isExist());
	}
}
