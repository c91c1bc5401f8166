package com.sysarix.baocms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.sysarix.baocms.activity.LoginActivity;

import com.sysarix.baocms.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.ShopServer;

/**
 * Each test gets a fresh shop server stand-in; the JVM's proxy settings send the app's requests for
 * shop.example to it, and the app's static state starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopServer server;

	@Before
	public void startServer() {
		server = new ShopServer(0).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		BaoCMSApplication.cookieStore = null;
		Global.token = null;
		Global.tag = "";
		Global.function = null;
		Global.city_id = null;
		Global.city_name = null;
		Global.Cookie = null;
		Global.Dingwei_Cookie = null;
		Global.SHOPCART_REFRESH = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Fills in and sends the login screen. */
	protected static LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_username)).setText(account);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		return activity;
	}

	/** Logs in through the login screen and waits until the member is saved. */
	protected static void loggedIn(String account, String password) throws InterruptedException {
		final LoginActivity activity = login(account, password);
		waitFor(() -> activity.isFinishing());
	}

	/** Calls jsObj.method(args) as the page's JavaScript would. */
	protected static void invoke(Object jsObj, String method, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = jsObj.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(jsObj, (Object[]) args);
	}

	/** Runs the main looper until the condition holds (Retrofit answers on the main looper). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
