/*
 * Robolectric tests for MainActivity as the app shell. They check that the launcher resolves to it
 * and that it has four tabs, one of which Global.tag can select on resume. They also check the
 * reminder alarm scheduled at startup, whose broadcast leads to a message notification. Finally
 * they drive the JavaScript bridge of the deals and community web tabs, the cookie sync before a
 * page loads, and the no-cache and off-site link handling of the deals tab.
 */
package com.sysarix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sysarix.baocms.activity.CommunityDeatailActivity;
import com.sysarix.baocms.activity.MainActivity;
import com.sysarix.baocms.activity.PanicBuyActivity;
import com.sysarix.baocms.fragment.AlarmFragment;
import com.sysarix.baocms.fragment.LoveFragment;
import com.sysarix.baocms.notification.BaoCmsBroadcastReceiver;
import com.sysarix.baocms.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.ShopServer;

public class MainActivityTest extends AppTest {

	@Test
	public void launcherStartsMainWithFourTabsAndMcenterSwitchesToMember() throws Exception {
		// The launcher query checks the manifest: the first activity found for MAIN and LAUNCHER
		// in this package must be MainActivity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.sysarix.baocms");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
		launcher.setClassName("com.sysarix.baocms", found.get(0).activityInfo.name);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		MainActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		activity.findViewById(R.id.tab_tuan).performClick();
		// The deals tab is page 1 of the four, and its button shows as selected.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.tab_tuan).isSelected());

		Global.tag = "mcenter";
		// Global.tag is read on resume. "mcenter" moves to the member page, index 3, and is reset
		// to "" so it acts only once.
		controller.pause().resume();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("", Global.tag);
	}

	/**
	 * Counts every message broadcast the application has sent since the test began, so the count
	 * only grows.
	 */
	private static int messages() {
		int count = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (MainActivity.MESSAGE_RECEIVED_ACTION.equals(sent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void alarmSetAtStartAsksForRemindersAndANewMessageIsNotified() throws Exception {
		loggedIn(ShopServer.MEMBER_ACCOUNT, ShopServer.MEMBER_PASSWORD);
		// a new process: the member is still saved, the static state is empty until the application starts
		Global.token = null;
		BaoCMSApplication.cookieStore = null;
		// Restarting the application runs its startup again from the saved member, as a new
		// process would.
		RuntimeEnvironment.getApplication().onCreate();
		Robolectric.buildActivity(MainActivity.class).setup();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's PendingIntent targets BaoCmsBroadcastReceiver, so sending it
		// runs the reminder check.
		PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
		assertEquals(BaoCmsBroadcastReceiver.class.getName(),
				shadowOf(alarm).getSavedIntent().getComponent().getClassName());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		alarm.send(); // the member has an unread message: "1"
		waitFor(() -> messages() == 1 && shadowOf(notifications).getAllNotifications().size() == 1);
		alarm.send(); // now read: "0", no broadcast
		// With no broadcast to wait for, the looper runs a fixed 20 rounds, about half a second,
		// before checking that the count stayed at one.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(1, messages());
	}

	private static Object bridge(Fragment fragment) {
		// Both web tabs use the same view id, so this works for either fragment.
		WebView webView = (WebView) fragment.getView().findViewById(R.id.alarm_webview);
		return shadowOf(webView).getJavascriptInterface("jsObj");
	}

	@Test
	public void webTabsLoadTheirPagesAndTheirBridgesOpenTheDetail() throws Exception {
		// Set before start, so the community page gets this cookie copied into CookieManager
		// before it loads.
		Global.Dingwei_Cookie = "city_id=2";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment tuan = null, community = null;
		// Fragments are found by class; the detail activities their bridges open below show which
		// tab each one is.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof AlarmFragment) {
				tuan = fragment;
			} else if (fragment instanceof LoveFragment) {
				community = fragment;
			}
		}
		String page = "http://mall.example/mobile/community/index.html";
		assertEquals(page, shadowOf((WebView) community.getView().findViewById(R.id.alarm_webview)).getLastLoadedUrl());
		// CookieManager returns exactly the cookie that was copied, with nothing added.
		assertEquals("city_id=2", CookieManager.getInstance().getCookie(page));

		// A community detail path from the page opens CommunityDeatailActivity with the path
		// unchanged.
		invoke(bridge(community), "HtmlcallJava", "/mobile/community/detail/3.html", "undefined");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommunityDeatailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/mobile/community/detail/3.html", next.getStringExtra("url"));
		invoke(bridge(tuan), "HtmlcallJava", "/mobile/tuan/detail/5.html", "undefined");
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PanicBuyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/mobile/tuan/detail/5.html", next.getStringExtra("url"));

		// the tuan tab shows current deals, not a cached page, and sends links off the site to the browser
		WebView deals = (WebView) tuan.getView().findViewById(R.id.alarm_webview);
		assertEquals(WebSettings.LOAD_NO_CACHE, deals.getSettings().getCacheMode());
		// The web view keeps its last loaded URL, the tab's own page, while the off-site URL
		// becomes the data of a started intent.
		shadowOf(deals).getWebViewClient().shouldOverrideUrlLoading(deals, "http://other.example/x.html");
		assertEquals("http://app.example/mobile/tuan/index.html", shadowOf(deals).getLastLoadedUrl());
		assertEquals("http://other.example/x.html", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
