package com.sysarix.baocms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysarix.baocms.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	/** Runs the main looper until the condition holds (Retrofit answers on the main looper). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
