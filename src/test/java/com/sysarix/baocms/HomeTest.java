/*
 * Robolectric tests for the home tab of MainActivity. The first test stops the server and saves an
 * index through BaoCmsInfo, which the home screen renders at startup; it then clicks each section
 * and checks which activity and extras would start. The search test covers the keyword check and
 * the type picker. The last test seeds a device location and waits for the server's answer to fill
 * the page, set the city and save it.
 */
package com.sysarix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sysarix.baocms.activity.CloudActivity;
import com.sysarix.baocms.activity.CommonFirstActivity;
import com.sysarix.baocms.activity.EleActivity;
import com.sysarix.baocms.activity.FunctionActivity;
import com.sysarix.baocms.activity.MainActivity;
import com.sysarix.baocms.activity.WebActivity;
import com.sysarix.baocms.model.ADInfos;
import com.sysarix.baocms.model.BaoCmsInfo;
import com.sysarix.baocms.model.CloudInfos;
import com.sysarix.baocms.model.EleInfos;
import com.sysarix.baocms.model.FunctionInfos;
import com.sysarix.baocms.model.MsgInfos;
import com.sysarix.baocms.model.ShopInfos;
import com.sysarix.baocms.model.TuanInfos;
import com.sysarix.baocms.utils.Api;
import com.sysarix.baocms.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.ShopServer;

public class HomeTest extends AppTest {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Intent clickRow(MainActivity activity, int listId, int row) {
		((ViewGroup) activity.findViewById(listId)).getChildAt(row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void keptIndexIsShownAtStartAndEachItemOpensItsScreen() throws Exception {
		// With the server stopped, everything on screen must come from the saved index.
		server.stop(); // the kept index alone, the server does not answer
		MsgInfos index = new MsgInfos();
		index.ad = new ArrayList<ADInfos>();
		// The second banner gets an empty link, to exercise the case where tapping opens nothing.
		for (String link : new String[]{"http://shop.example/mobile/huodong/1.html", ""}) {
			ADInfos ad = new ADInfos();
			ad.photo = "ad.jpg";
			ad.link_url = link;
			index.ad.add(ad);
		}
		index.function = new ArrayList<FunctionInfos>();
		// Eleven functions, one more than a grid page holds, so the pager needs a second page.
		for (int i = 0; i < 11; i++) {
			FunctionInfos function = new FunctionInfos();
			function.title = "功能" + i;
			function.url = "f" + i;
			index.function.add(function);
		}
		index.shop = new ArrayList<ShopInfos>();
		for (String id : new String[]{"7", "8", "9"}) {
			ShopInfos shop = new ShopInfos();
			shop.shop_id = id;
			shop.shop_name = "店" + id;
			// Shop 9 gets a one-character tag; it is checked on the third row.
			shop.tags = id.equals("9") ? "新" : "美食小吃";
			index.shop.add(shop);
		}
		TuanInfos tuan = new TuanInfos();
		tuan.tuan_id = "21";
		tuan.price = "19800";
		tuan.tuan_price = "12800";
		index.tuan = new ArrayList<TuanInfos>();
		// The same object is added twice, and the list keeps both, so two deal rows are expected.
		index.tuan.add(tuan);
		index.tuan.add(tuan);
		EleInfos ele = new EleInfos();
		ele.shop_id = "31";
		ele.full_money = "3000";
		ele.new_money = "500";
		ele.since_money = "2000";
		// 500 here is shown later as ¥5: the home screen divides these amounts by 100.
		ele.logistics = "500";
		ele.is_new = "1";
		ele.is_pay = "0";
		ele.is_fan = "1";
		index.ele = new ArrayList<EleInfos>();
		index.ele.add(ele);
		CloudInfos cloud = new CloudInfos();
		cloud.goods_id = "41";
		cloud.title = "手机云购";
		index.cloud = new ArrayList<CloudInfos>();
		index.cloud.add(cloud);
		// MainActivity reads this saved index when it starts, before any network answer.
		BaoCmsInfo.getInstance().saveAccount(index);

		MainActivity activity = start();
		// One row per saved shop.
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.home_shop)).getChildCount());
		TextView tag = (TextView) ((ViewGroup) activity.findViewById(R.id.home_shop)).getChildAt(2).findViewById(R.id.shop_tag);
		assertEquals("新", tag.getText().toString()); // a tag shorter than two characters is shown whole
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.home_tuan)).getChildCount());
		TextView fee = (TextView) ((ViewGroup) activity.findViewById(R.id.home_ele)).getChildAt(0).findViewById(R.id.ele_fee);
		assertEquals("配送费：¥5", fee.getText().toString());
		assertEquals("手机云购", ((TextView) ((ViewGroup) activity.findViewById(R.id.home_cloud)).getChildAt(0)).getText().toString());

		// 11 functions: 10 on the first page, 1 on the second
		ViewPager functions = (ViewPager) activity.findViewById(R.id.home_function);
		assertEquals(2, functions.getAdapter().getCount());
		GridView first = (GridView) functions.getChildAt(0);
		GridView second = (GridView) functions.getChildAt(1);
		assertEquals(10, first.getAdapter().getCount());
		assertEquals(1, second.getAdapter().getCount());
		// Item position 3 is the fourth function, so its url f3 is passed to FunctionActivity.
		first.performItemClick(null, 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FunctionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("f3", intent.getStringExtra("url"));

		ViewPager banner = (ViewPager) activity.findViewById(R.id.home_banner);
		banner.getChildAt(0).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://shop.example/mobile/huodong/1.html", intent.getStringExtra("url"));
		// The banner with an empty link starts no activity and only toasts.
		banner.getChildAt(1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("相关活动敬请期待", ShadowToast.getTextOfLatestToast());

		intent = clickRow(activity, R.id.home_shop, 1);
		assertEquals(CommonFirstActivity.class.getName(), intent.getComponent().getClassName());
		// Row 1 is shop 8, and its url is SHOP_URL plus the shop id and ".html"; deals follow the
		// same pattern with TUAN_URL.
		assertEquals(Api.SHOP_URL + "8.html", intent.getStringExtra("url"));
		assertEquals(Api.TUAN_URL + "21.html", clickRow(activity, R.id.home_tuan, 0).getStringExtra("url"));
		intent = clickRow(activity, R.id.home_ele, 0);
		assertEquals(EleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("31", intent.getStringExtra("shop_id"));
		intent = clickRow(activity, R.id.home_cloud, 0);
		assertEquals(CloudActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("41", intent.getStringExtra("goods_id"));
	}

	@Test
	public void searchOpensTheChosenTypeAndAnEmptyKeywordOnlyToasts() {
		MainActivity activity = start();
		activity.findViewById(R.id.home_search).performClick();
		// An empty keyword only toasts; no activity starts.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.home_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.time_select);
		// Position 1 in the picker dialog sets the type label, and that type decides the search
		// path.
		types.performItemClick(null, 1, 1);
		assertEquals("抢购", ((TextView) activity.findViewById(R.id.home_type)).getText().toString());
		((EditText) activity.findViewById(R.id.home_keyword)).setText("火锅");
		activity.findViewById(R.id.home_search).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonFirstActivity.class.getName(), intent.getComponent().getClassName());
		// The keyword goes into the path as typed: prefix, keyword, then ".html".
		assertEquals("/mobile/tuan/index/keyword/火锅.html", intent.getStringExtra("url"));
	}

	@Test
	public void locationFindsTheCityAndTheServerFillsTheHome() throws Exception {
		// The permission and a last known network location must both be set before start, since
		// the home screen looks up the location when it is created.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location shanghai = new Location(LocationManager.NETWORK_PROVIDER);
		shanghai.setLatitude(31.2);
		shanghai.setLongitude(121.5);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, shanghai);

		final MainActivity activity = start();
		// Shop rows appearing is the first sign that the server's answer for the found city has
		// arrived.
		waitFor(() -> ((LinearLayout) activity.findViewById(R.id.home_shop)).getChildCount() > 0);
		assertEquals(ShopServer.CITY_SHANGHAI, Global.city_id);
		assertEquals("上海", ((TextView) activity.findViewById(R.id.home_city)).getText().toString());
		// The city found is also kept in the location cookie that later pages receive.
		assertTrue(Global.Dingwei_Cookie.contains("city_id=" + ShopServer.CITY_SHANGHAI));
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.home_ele)).getChildCount());
		assertEquals(ShopServer.CITY_SHANGHAI, BaoCmsInfo.getInstance().loadAccount().city_id);
	}
}
