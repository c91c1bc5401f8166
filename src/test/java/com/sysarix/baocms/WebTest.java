/*
 * Tests the web screens' "jsObj" bridge, their WebViewClient link handling and the cookies they
 * give their pages. It drives Robolectric shadows directly: open starts a screen with extras, call
 * reports a page start and then invokes a bridge method, and next takes the started intent and
 * checks its class. The tests share the CookieManager singleton and static state in Global and
 * UserInfos, and they set that state themselves before the screens that depend on it.
 */
package com.sysarix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysarix.baocms.activity.CloudActivity;
import com.sysarix.baocms.activity.CommonEightActivity;
import com.sysarix.baocms.activity.CommonFirstActivity;
import com.sysarix.baocms.activity.CommonFiveActivity;
import com.sysarix.baocms.activity.CommonFourActivity;
import com.sysarix.baocms.activity.CommonNineActivity;
import com.sysarix.baocms.activity.CommonSecondActivity;
import com.sysarix.baocms.activity.CommonSevenActivity;
import com.sysarix.baocms.activity.CommonSixActivity;
import com.sysarix.baocms.activity.CommonTenActivity;
import com.sysarix.baocms.activity.CommonThirdActivity;
import com.sysarix.baocms.activity.CommunityActivity;
import com.sysarix.baocms.activity.CommunityDeatailActivity;
import com.sysarix.baocms.activity.EleActivity;
import com.sysarix.baocms.activity.FunctionActivity;
import com.sysarix.baocms.activity.LoginActivity;
import com.sysarix.baocms.activity.OrderPayActivity;
import com.sysarix.baocms.activity.PanicBuyActivity;
import com.sysarix.baocms.activity.ShareActivity;
import com.sysarix.baocms.activity.WebActivity;
import com.sysarix.baocms.model.MsgInfos;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class WebTest extends AppTest {

	/** Starts a web screen with its intent extras, as the page loading it would. */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent();
		// Extras come as key and value pairs. An odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() takes the screen to resumed, so it has already loaded its first address when the
		// tests read getLastLoadedUrl.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static WebView webView(Activity activity) {
		// Every screen tested here, WebActivity and FunctionActivity included, is expected to hold
		// its WebView under first_web.
		return (WebView) activity.findViewById(R.id.first_web);
	}

	/** The page at url starts loading, then calls jsObj.method(args). */
	private static void call(Activity activity, String pageUrl, String method, String... args) throws Exception {
		WebView webView = webView(activity);
		// The page address given here decides what some bridge methods accept. For example,
		// goLogin from evil.example starts nothing.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, pageUrl, null);
		invoke(shadowOf(webView).getJavascriptInterface("jsObj"), method, args);
	}

	private static Intent next(Activity activity, Class<?> screen) {
		// Fails with a NullPointerException if no screen was started, and removes the intent from
		// the queue.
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
		// Opening login from a shop page also closes that page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void shareSendsTheTitleContentAndUrlToTheChooser() throws Exception {
		CommonFirstActivity page = open(CommonFirstActivity.class, "url", "/mobile/shop/detail/shop_id/7.html");
		// The share text is built from three sources: the title from the chrome client, the
		// content from the getContent bridge call, and the page address.
		shadowOf(webView(page)).getWebChromeClient().onReceivedTitle(webView(page), "老街小馆");
		call(page, "http://shop.example/mobile/shop/detail/shop_id/7.html", "getContent", "好吃不贵");
		page.findViewById(R.id.web_share).performClick();
		Intent share = next(page, ShareActivity.class);

		// ShareActivity wraps an ACTION_SEND in a chooser and closes itself once it has started
		// it.
		Activity chooser = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		Intent sent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		Intent send = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("老街小馆\n好吃不贵\nhttp://shop.example/mobile/shop/detail/shop_id/7.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(chooser.isFinishing());
	}

	/** The chain of web screens: each opens the next from its bridge; the last opens itself. */
	private static final Class<?>[] CHAIN = {CommonFirstActivity.class, CommonSecondActivity.class,
			CommonThirdActivity.class, CommonFourActivity.class, CommonFiveActivity.class, CommonSixActivity.class,
			CommonSevenActivity.class, CommonEightActivity.class, CommonNineActivity.class, CommonTenActivity.class,
			CommonTenActivity.class};

	/** Opens each screen on a page and returns the cookie the page gets. */
	private static String pageCookie(Class<? extends Activity> screen, String url) {
		// Clears every cookie so that the value read back is only what this screen set for its own
		// load, not what an earlier screen left.
		CookieManager.getInstance().removeAllCookies(null);
		Activity activity = open(screen, "url", url, "before_url", "/mobile/index.html");
		String loaded = shadowOf(webView(activity)).getLastLoadedUrl();
		// An address not starting with "/" must gain ".html". For example, FunctionActivity's
		// "post/index" must load an address ending in "post/index.html".
		assertTrue(loaded, loaded.endsWith(url.startsWith("/") ? url : url + ".html"));
		return CookieManager.getInstance().getCookie(loaded);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pagesGetTheLocationCookieLoggedOutAndTheUsersCookieLoggedIn() {
		// Logged out, with no Global.Cookie in use yet, each screen is expected to give its page
		// the location cookie.
		Global.Dingwei_Cookie = "city_id=2";
		// CHAIN has 11 entries and only 10 distinct screens, so stopping at length - 1 skips the
		// repeated CommonTenActivity.
		for (int i = 0; i < CHAIN.length - 1; i++) {
			assertEquals(CHAIN[i].getName(), "city_id=2", pageCookie((Class<? extends Activity>) CHAIN[i], "/mobile/a.html"));
		}
		assertEquals("city_id=2", pageCookie(FunctionActivity.class, "post/index"));

		Global.Cookie = "city_id=2; ele=5"; // page cookies, see Utils.setBaocmsCookis
		for (Class<? extends Activity> screen : Arrays.asList(CommonFirstActivity.class, CommonSecondActivity.class,
				PanicBuyActivity.class, CommunityActivity.class, CommunityDeatailActivity.class)) {
			Global.SHOPCART_REFRESH = true; // the cart refresh at resume syncs the same cookie
			assertEquals(screen.getName(), "city_id=2; ele=5", pageCookie(screen, "/mobile/a.html"));
		}

		// Saving an account with a cookie counts as logged in. From then on, that cookie replaces
		// both the location cookie and Global.Cookie for every screen checked.
		MsgInfos user = new MsgInfos();
		user.cookie = "PHPSESSID=abc";
		UserInfos.getInstance().saveAccount(user);
		for (int i = 0; i < CHAIN.length - 1; i++) {
			assertEquals(CHAIN[i].getName(), "PHPSESSID=abc", pageCookie((Class<? extends Activity>) CHAIN[i], "/mobile/a.html"));
		}
		for (Class<? extends Activity> screen : Arrays.asList(PanicBuyActivity.class, CommunityActivity.class,
				CommunityDeatailActivity.class)) {
			assertEquals(screen.getName(), "PHPSESSID=abc", pageCookie(screen, "/mobile/a.html"));
		}
		assertEquals("PHPSESSID=abc", pageCookie(FunctionActivity.class, "post/index"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void bridgeOpensTheNextScreenOfTheChainAndClosesOnItsOwnPageOrASecondArgument() throws Exception {
		// Steps through the 10 distinct screens. Entry i must open entry i + 1, so
		// CommonTenActivity at i = 9 opens itself.
		for (int i = 0; i < CHAIN.length - 1; i++) {
			Class<? extends Activity> screen = (Class<? extends Activity>) CHAIN[i];
			Activity page = open(screen, "url", "/mobile/a.html", "before_url", "/mobile/index.html");
			// CommonFirstActivity is expected to hand on its own url as before_url. Each later
			// screen hands on the before_url it received.
			String before = i == 0 ? "/mobile/a.html" : "/mobile/index.html";
			call(page, "http://shop.example/mobile/a.html", "HtmlcallJava", "/mobile/b.html", "undefined");
			Intent next = next(page, CHAIN[i + 1]);
			assertEquals("/mobile/b.html", next.getStringExtra("url"));
			// Skips the check at i = 9, where CommonTenActivity opens itself and its before_url is
			// not checked.
			if (i < CHAIN.length - 2) {
				assertEquals(screen.getName(), before, next.getStringExtra("before_url"));
			}
			assertFalse(screen.getName(), page.isFinishing());
			// A first argument equal to that before address closes the screen instead of opening
			// the next one.
			call(page, "http://shop.example/mobile/a.html", "HtmlcallJava", before, "undefined");
			assertTrue(screen.getName(), page.isFinishing());

			// A fresh screen is needed because the last one is already finishing. A history.back
			// link in both arguments must close it as well.
			page = open(screen, "url", "/mobile/a.html", "before_url", "/mobile/index.html");
			call(page, "http://shop.example/mobile/a.html", "HtmlcallJava", "javascript:history.back(-1);",
					"javascript:history.back(-1);");
			assertTrue(screen.getName(), page.isFinishing());
		}
	}

	@Test
	public void publishButtonsOpenTheirFormsAndTheCommunityChangeLoadsTheChoice() {
		CommonFirstActivity express = open(CommonFirstActivity.class, "url", "/mcenter/express/index.html");
		assertEquals(View.VISIBLE, express.findViewById(R.id.web_fabu).getVisibility());
		// The create form opens in CommonSecondActivity, with the index page as its before_url.
		express.findViewById(R.id.web_right).performClick();
		Intent create = next(express, CommonSecondActivity.class);
		assertEquals("/mcenter/express/create.html", create.getStringExtra("url"));
		assertEquals("/mcenter/express/index.html", create.getStringExtra("before_url"));

		// FunctionActivity picks its publish button and target from its url: post/index shows
		// web_fatie, and hdmobile/index uses web_fabu. Neither target address ends in ".html".
		FunctionActivity post = open(FunctionActivity.class, "url", "post/index");
		assertEquals(View.VISIBLE, post.findViewById(R.id.web_fatie).getVisibility());
		post.findViewById(R.id.web_fatie).performClick();
		assertEquals("/mobile/post/fabu", next(post, CommonFirstActivity.class).getStringExtra("url"));
		FunctionActivity huodong = open(FunctionActivity.class, "url", "hdmobile/index");
		huodong.findViewById(R.id.web_fabu).performClick();
		assertEquals("/mobile/hdmobile/hdfabu", next(huodong, CommonFirstActivity.class).getStringExtra("url"));

		MsgInfos user = new MsgInfos();
		// The community id comes from the saved user's cookie, and a received title is needed
		// before web_change is checked.
		user.cookie = "PHPSESSID=abc; community_id=3";
		UserInfos.getInstance().saveAccount(user);
		CommunityActivity community = open(CommunityActivity.class, "url", "/mobile/community/index.html");
		shadowOf(webView(community)).getWebChromeClient().onReceivedTitle(webView(community), "小区");
		View change = community.findViewById(R.id.web_change);
		assertEquals(View.VISIBLE, change.getVisibility());
		// Pressing change loads the choice page on the mall.example host and then hides the
		// button.
		change.performClick();
		assertEquals("http://mall.example/mobile/community/index/change/1.html",
				shadowOf(webView(community)).getLastLoadedUrl());
		assertEquals(View.GONE, change.getVisibility());
	}

	@Test
	public void pageCookiesAreMergedIntoGlobalCookieAndGoWithTheNextPage() throws Exception {
		Global.Dingwei_Cookie = "city_id=2";
		CommonFirstActivity page = open(CommonFirstActivity.class, "url", "/mobile/a.html");
		String url = "http://shop.example/mobile/a.html";
		WebView webView = webView(page);
		// Both cookies are set for the page's address before it reports finished, so
		// onPageFinished can read them from CookieManager.
		CookieManager.getInstance().setCookie(url, "community_id=3");
		CookieManager.getInstance().setCookie(url, "ele=5");
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		// Trace: the location cookie city_id=2 comes first, then the page's community_id=3 and
		// ele=5, joined by "; ".
		assertEquals("city_id=2; community_id=3; ele=5", Global.Cookie);
		CookieManager.getInstance().setCookie(url, "community_id=4");
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		// A changed value replaces the old one in place rather than adding a second community_id.
		assertEquals("city_id=2; community_id=4; ele=5", Global.Cookie);

		call(page, url, "HtmlcallJava", "/mobile/b.html", "undefined");
		// With the cookie store emptied, the next screen's cookie can only come from the merged
		// Global.Cookie.
		CookieManager.getInstance().removeAllCookies(null);
		Activity second = Robolectric.buildActivity(CommonSecondActivity.class, next(page, CommonSecondActivity.class))
				.setup().get();
		assertEquals("city_id=2; community_id=4; ele=5",
				CookieManager.getInstance().getCookie(shadowOf(webView(second)).getLastLoadedUrl()));
	}

	@Test
	public void goRechargeOpensOrderPayWithItsFourExtras() throws Exception {
		CommonFirstActivity page = open(CommonFirstActivity.class, "url", "/mcenter/money/index.html");
		// The arguments are order_id, mustMoney, orderDetailUrl and type, in that order. These are
		// the four extras PaymentTest.orderPay builds by hand.
		call(page, "http://shop.example/mcenter/money/index.html", "go_recharge", "2001", "50", "/mcenter/logs.html", "money");
		Intent pay = next(page, OrderPayActivity.class);
		assertEquals("2001", pay.getStringExtra("order_id"));
		assertEquals("50", pay.getStringExtra("mustMoney"));
		assertEquals("/mcenter/logs.html", pay.getStringExtra("orderDetailUrl"));
		assertEquals("money", pay.getStringExtra("type"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void telLinksDialOnlyWithThePermissionAndMapLinksOpenWebActivity() {
		CommonFirstActivity page = open(CommonFirstActivity.class, "url", "/mobile/shop/detail/shop_id/7.html");
		WebView webView = webView(page);
		// A tel: link counts as handled even without CALL_PHONE, but nothing is dialled until the
		// permission is granted.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
		assertNull(shadowOf(page).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		// Links to map.baidu.com leave the page for WebActivity, which loads the link itself.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://map.baidu.com/marker?x=1");
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, next(page, WebActivity.class)).setup();
		Activity map = controller.get();
		assertEquals("http://map.baidu.com/marker?x=1", shadowOf(webView(map)).getLastLoadedUrl());
		// Inside WebActivity, further links load in the same view.
		shadowOf(webView(map)).getWebViewClient().shouldOverrideUrlLoading(webView(map), "http://map.baidu.com/marker?x=2");
		assertEquals("http://map.baidu.com/marker?x=2", shadowOf(webView(map)).getLastLoadedUrl());
		Global.SHOPCART_REFRESH = true; // logged out: the page reloads at its own address
		controller.pause().resume();
		assertEquals("http://map.baidu.com/marker?x=1", shadowOf(webView(map)).getLastLoadedUrl());
		// Sharing from WebActivity passes on the address it was opened with, not the link it later
		// moved to.
		map.findViewById(R.id.web_share).performClick();
		assertEquals("http://map.baidu.com/marker?x=1", next(map, ShareActivity.class).getStringExtra("url"));
		// A link to the shop's own site loads in place on the first page.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/mobile/b.html");
		assertEquals("http://shop.example/mobile/b.html", shadowOf(webView).getLastLoadedUrl());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void detailScreensLoadTheirPageAndTheirBridgeOpensItsLinkOrCloses() throws Exception {
		// Columns: screen, extra key, extra value, expected first loaded address, and the screen
		// its bridge opens. Some screens build their address from shop_id or goods_id, and some
		// load on mall.example rather than shop.example.
		Object[][] screens = {
				{PanicBuyActivity.class, "url", "/mobile/tuan/detail/5.html", "http://shop.example/mobile/tuan/detail/5.html", CommonFirstActivity.class},
				{EleActivity.class, "shop_id", "11", "http://shop.example/mobile/ele/shop/shop_id/11.html", CommonFirstActivity.class},
				{CloudActivity.class, "goods_id", "21", "http://mall.example/mobile/cloud/detail/goods_id/21.html", CommonFirstActivity.class},
				{FunctionActivity.class, "url", "food/index", "http://shop.example/mobile/food/index.html", CommonFirstActivity.class},
				{CommunityActivity.class, "url", "/mobile/community/list.html", "http://mall.example/mobile/community/list.html", CommunityDeatailActivity.class},
				{CommunityDeatailActivity.class, "url", "/mobile/community/detail/3.html", "http://mall.example/mobile/community/detail/3.html", CommonFirstActivity.class}};
		for (Object[] screen : screens) {
			Activity page = open((Class<? extends Activity>) screen[0], (String) screen[1], (String) screen[2]);
			assertEquals(screen[3], shadowOf(webView(page)).getLastLoadedUrl());
			call(page, (String) screen[3], "HtmlcallJava", "/mobile/b.html", "undefined");
			assertEquals("/mobile/b.html", next(page, (Class<?>) screen[4]).getStringExtra("url"));
			assertFalse(page.isFinishing());
			// "1" as the second argument closes the screen without starting anything, even though
			// the first argument is "undefined".
			call(page, (String) screen[3], "HtmlcallJava", "undefined", "1");
			assertNull(shadowOf(page).getNextStartedActivity());
			assertTrue(page.isFinishing());
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void linksStayInTheViewOnlyOnTheSitePhoneLinksDialAndBackGoesOnePage() throws Exception {
		// All 15 screens except CommonFirstActivity, whose dialling and link rules the tel and map
		// test covers.
		for (Class<?> screen : Arrays.asList(CommonSecondActivity.class, CommonThirdActivity.class, CommonFourActivity.class,
				CommonFiveActivity.class, CommonSixActivity.class, CommonSevenActivity.class, CommonEightActivity.class,
				CommonNineActivity.class, CommonTenActivity.class, EleActivity.class, PanicBuyActivity.class,
				CloudActivity.class, FunctionActivity.class, CommunityActivity.class, CommunityDeatailActivity.class)) {
			// All four extras go to every screen so that each finds the one it reads. The unused
			// ones only sit in the intent.
			Activity page = open((Class<? extends Activity>) screen, "url", "/mobile/a.html", "before_url", "/mobile/index.html",
					"shop_id", "11", "goods_id", "21");
			WebView webView = webView(page);
			WebViewClient client = shadowOf(webView).getWebViewClient();
			assertEquals(screen.getName(), WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());

			// No test before this point in the method grants CALL_PHONE, so screens that ask for
			// it first start nothing.
			client.shouldOverrideUrlLoading(webView, "tel:10086");
			Intent dial = shadowOf(page).getNextStartedActivity();
			if (screen == CommonThirdActivity.class || screen == CommonFourActivity.class || screen == FunctionActivity.class) {
				assertNull(screen.getName(), dial); // these ask for the call permission first
			} else {
				assertEquals(screen.getName(), Intent.ACTION_DIAL, dial.getAction());
				assertEquals("tel:10086", dial.getDataString());
			}

			// The site is the host of the page just loaded, shop.example or mall.example depending
			// on the screen.
			String site = "http://" + Uri.parse(shadowOf(webView).getLastLoadedUrl()).getHost();
			client.shouldOverrideUrlLoading(webView, site + "/mobile/b.html");
			client.shouldOverrideUrlLoading(webView, "http://other.example/c.html");
			// The other-site link did not replace the loaded address. It went out as ACTION_VIEW
			// instead.
			assertEquals(screen.getName(), site + "/mobile/b.html", shadowOf(webView).getLastLoadedUrl());
			Intent out = shadowOf(page).getNextStartedActivity();
			assertEquals(screen.getName(), Intent.ACTION_VIEW, out.getAction());
			assertEquals("http://other.example/c.html", out.getDataString());

			// one press of Back with pages behind: the view's key listener gets the key down, then the key up
			shadowOf(webView).setCanGoBack(true);
			// View has no public getter for its key listener, so it is read through the
			// framework's private fields mListenerInfo and mOnKeyListener by reflection.
			View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
			keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			// The down and up events together must produce exactly one goBack, so the listener
			// acts on only one of the two.
			assertEquals(screen.getName(), 1, shadowOf(webView).getGoBackInvocations());
		}
	}
}
