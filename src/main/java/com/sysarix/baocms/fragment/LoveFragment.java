/*
 * Community tab: a WebView loading one fixed page with JavaScript and DOM storage on and the cache
 * off. Before loading, it passes the saved login cookie to Utils.synCookies for that page, or the
 * locate cookie when no login cookie is saved. The page title updates the header and the share
 * title. The page can push share text and open detail links through the jsObj bridge, and the
 * share button sends both texts plus the page address to ShareActivity.
 */
package com.sysarix.baocms.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.activity.CommunityDeatailActivity;
import com.sysarix.baocms.activity.ShareActivity;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;
import com.sysarix.baocms.widget.MyWebView;

/**
 * 小区
 */
public class LoveFragment extends Fragment implements View.OnClickListener {
	private static final String COMMUNITY_URL = "http://mall.example/mobile/community/index.html";
	ImageView mBackIv, mShareIv;
	TextView mTitleTv;
	/**
	 * Filled later by the page, web_title from onReceivedTitle and web_content through
	 * jsObj.getContent; either may still be null when sharing.
	 */
	String web_title, web_content;
	private MyWebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alarm, null);
		showWebView(view);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView(View view) {
		mBackIv = (ImageView) view.findViewById(R.id.web_back);
		mShareIv = (ImageView) view.findViewById(R.id.web_share);
		mTitleTv = (TextView) view.findViewById(R.id.web_name);
		mWebView = (MyWebView) view.findViewById(R.id.alarm_webview);
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);

		String ua = mWebView.getSettings().getUserAgentString();
		// The site sees the default agent with BaoCmsAppAndroid appended directly, with no space
		// between them.
		mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitleTv.setText(title);
				web_title = title;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation goes through Utils.loadSiteUrl; returning true stops the
				// WebView from loading the URL by itself.
				Utils.loadSiteUrl(view, url);
				return true;
			}
		});
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN keeps one press from going back twice; with no page
				// history, the key passes on to the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				}
				return false;
			}
		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// Page scripts reach the bridge methods as jsObj.HtmlcallJava and jsObj.getContent.
		mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "jsObj");
		// 登录用户的cookie，否则定位的cookie
		if (UserInfos.getInstance().isExist() && UserInfos.getInstance().loadAccount().cookie != null) {
			Utils.synCookies(getActivity(), COMMUNITY_URL, UserInfos.getInstance().loadAccount().cookie);
		} else {
			Utils.synCookies(getActivity(), COMMUNITY_URL, Global.Dingwei_Cookie);
		}
		// Loaded after the cookie sync so that the first request can carry the chosen cookie.
		mWebView.loadUrl(COMMUNITY_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			// Back closes the whole host activity rather than stepping back in the page.
			getActivity().finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(getActivity(), ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			i.putExtra("url", COMMUNITY_URL);
			startActivity(i);
			break;
		}
	}

	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void HtmlcallJava(String url, String type) {
			// The page can pass the literal text undefined when there is no link; in that case
			// nothing opens.
			if (!url.equals("undefined")) {
				Intent i = new Intent();
				i.setClass(mContext, CommunityDeatailActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
		}

		@JavascriptInterface
		public void getContent(String content) {
			// Bridge calls arrive on a WebView background thread, not the main thread; the value
			// is read only later, when sharing.
			web_content = content;
		}
	}
}
