/*
 * Static helpers shared by the app's screens. They turn Set-Cookie headers from Retrofit responses
 * into one "a=1; b=2" string, merge page cookies into Global.Cookie, copy such strings into the
 * WebView CookieManager, and send each link either to a WebView or to another app. Global.Cookie
 * and BaoCMSApplication.cookieStore are the shared state read and written here.
 */
package com.sysarix.baocms.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sysarix.baocms.BaoCMSApplication;
import com.sysarix.baocms.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.client.Response;

public class Utils {

	/** 本站网页的域名 */
	private static final List<String> SITE_HOSTS = Arrays.asList("shop.example", "cms.example", "www.cms.example",
			"mall.example", "portal.example", "app.example");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 等待ms毫秒后取消加载提示
	 */
	public static void delay(long ms) {
		// Posting to the main looper lets callers on any thread use this. The dialog closed is
		// whichever one is current when the delay ends, not the one showing at call time.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressHUD.dismissLoading();
			}
		}, ms);
	}

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/**
	 * 取出返回的Set-Cookie，拼成 a=1; b=2，没有时为null
	 */
	public static String getCookieString(Response response) {
		List<String> pairs = new ArrayList<String>();
		for (Header header : response.getHeaders()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue() != null) {
				// Keeps only the name=value before the first semicolon and drops attributes:
				// "PHPSESSID=abc; path=/" and "city_id=2; expires=..." give "PHPSESSID=abc;
				// city_id=2".
				pairs.add(header.getValue().split(";")[0].trim());
			}
		}
		return pairs.isEmpty() ? null : TextUtils.join("; ", pairs);
	}

	/**
	 * 登录后的cookie：返回的Set-Cookie，没有时为当前的会话cookie
	 */
	public static String getLoginCookieString(Response response) {
		String cookie = getCookieString(response);
		return cookie == null ? BaoCMSApplication.cookieStore : cookie;
	}

	/**
	 * 把cookie逐个写给网页
	 */
	public static void synCookies(Context context, String url, String cookie) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (cookie != null) {
			// Each name=value goes to its own setCookie call, since one call stores one cookie. A
			// null string sets nothing, but cookies are still enabled and flushed.
			for (String pair : cookie.split(";")) {
				if (pair.trim().length() > 0) {
					cookieManager.setCookie(url, pair.trim());
				}
			}
		}
		cookieManager.flush();
	}

	public static void removeCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}

	/**
	 * 把网页的community_id、ele并入Global.Cookie（从定位cookie开始），同名的旧值被替换；
	 * 两个标志各处都传false，这里不用
	 */
	public static void setBaocmsCookis(String community_id, String ele, boolean isCommunity, boolean isEle) {
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		String base = Global.Cookie == null ? Global.Dingwei_Cookie : Global.Cookie;
		for (String pair : new String[]{base, community_id, ele}) {
			if (pair == null) {
				continue;
			}
			for (String one : pair.split(";")) {
				if (one.trim().length() > 0) {
					// Keyed by the text before the first '=', so a later source replaces an
					// earlier value but keeps its first position. A base of "city_id=2;
					// PHPSESSID=x" with ele "city_id=3" gives "city_id=3; PHPSESSID=x".
					pairs.put(one.trim().split("=")[0], one.trim());
				}
			}
		}
		Global.Cookie = pairs.isEmpty() ? null : TextUtils.join("; ", pairs.values());
	}

	/**
	 * 本站的链接在当前webview里打开（网页可调用jsObj），其他链接交给浏览器
	 */
	public static void loadSiteUrl(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		// Only http or https links whose lower-cased host is in SITE_HOSTS stay in this view. Any
		// other scheme or host, or a URL with no host, goes out as an ACTION_VIEW intent.
		if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
				&& host != null && SITE_HOSTS.contains(host.toLowerCase())) {
			view.loadUrl(url);
		} else {
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				// With no app to handle the link, nothing opens and the current page stays.
				e.printStackTrace();
			}
		}
	}
}
