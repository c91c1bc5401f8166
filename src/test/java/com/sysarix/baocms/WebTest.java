package com.sysarix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sysarix.baocms.activity.CommonFirstActivity;
import com.sysarix.baocms.activity.LoginActivity;
import com.sysarix.baocms.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;

public class WebTest extends AppTest {

	/** Starts a web screen with its intent extras, as the page loading it would. */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.first_web);
	}

	/** The page at url starts loading, then calls jsObj.method(args). */
	private static void call(Activity activity, String pageUrl, String method, String... args) throws Exception {
		WebView webView = webView(activity);
		shadowOf(webView).getWebViewClient().onPageStarted(webView, pageUrl, null);
		Object jsObj = shadowOf(webView).getJavascriptInterface("jsObj");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = jsObj.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(jsObj, (Object[]) args);
	}

	private static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void goLoginOpensLoginButOnlyFromAShopPage() throws Exception {
		CommonFirstActivity page = open(CommonFirstActivity.class, "url", "/mcenter/index.html");
		call(page, "http://evil.example/x.html", "goLogin");
		assertNull(shadowOf(page).getNextStartedActivity());
		call(page, "http://shop.example/mcenter/index.html", "goLogin");
		next(page, LoginActivity.class);
		assertTrue(page.isFinishing());
	}

	@Test
	public void shareSendsTheTitleContentAndUrlToTheChooser() throws Exception {
		CommonFirstActivity page = open(CommonFirstActivity.class, "url", "/mobile/shop/detail/shop_id/7.html");
		shadowOf(webView(page)).getWebChromeClient().onReceivedTitle(webView(page), "老街小馆");
		call(page, "http://shop.example/mobile/shop/detail/shop_id/7.html", "getContent", "好吃不贵");
		page.findViewById(R.id.web_share).performClick();
		Intent share = next(page, ShareActivity.class);

		Activity chooser = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		Intent sent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		Intent send = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("老街小馆\n好吃不贵\nhttp://shop.example/mobile/shop/detail/shop_id/7.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(chooser.isFinishing());
	}
}
