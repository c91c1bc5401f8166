/*
 * Hosts a web page in a WebView with a title bar, back and share buttons, and a JavaScript bridge
 * registered as jsObj. The page title fills the title bar and web_title, and the page can push
 * share text through getContent; the share button forwards both to ShareActivity. Link clicks go
 * through Utils.loadSiteUrl instead of loading directly, and the back key steps through the
 * WebView history first. Page scripts can also call HtmlcallJava to open a detail screen or close
 * the host activity.
 */
package com.sysarix.baocms.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.sysarix.baocms.activity.PanicBuyActivity;
import com.sysarix.baocms.activity.ShareActivity;
import com.sysarix.baocms.utils.Utils;
import com.sysarix.baocms.widget.MyWebView;

public class AlarmFragment extends Fragment implements View.OnClickListener {
	ImageView mBackIv, mShareIv;
	TextView mTitleTv;
	/**
	 * Both stay null until the page reports a title or calls getContent, so sharing before then
	 * sends null extras.
	 */
	String web_title, web_content;
	JavaScriptInterface myJavaScriptInterface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alarm, null);
		showWebView(view);
		return view;
	}

	private Handler mHandler = new Handler();
	private MyWebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView(View view) {
		try {
			mBackIv = (ImageView) view.findViewById(R.id.web_back);
			mShareIv = (ImageView) view.findViewById(R.id.web_share);
			mTitleTv = (TextView) view.findViewById(R.id.web_name);
			mWebView = (MyWebView) view.findViewById(R.id.alarm_webview);

			mBackIv.setOnClickListener(this);
			mShareIv.setOnClickListener(this);

			// Appends a marker to the stock user agent string instead of replacing it, so the rest
			// of the agent text is kept.
			String ua = mWebView.getSettings().getUserAgentString();
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.requestFocus();
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitleTv.setText(title);
					web_title = title;
				}
			});
			// The bridge is built here and registered under jsObj before loadUrl, so scripts on
			// the first page can reach it.
			myJavaScriptInterface = new JavaScriptInterface(getActivity());

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Utils.loadSiteUrl(view, url);
					// Returning true stops the WebView from navigating by itself;
					// Utils.loadSiteUrl decides what to do with the URL.
					return true;
				}

			});

			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					// The key is consumed only on a back press when history exists; otherwise
					// false lets the press reach the activity, which closes the screen.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						mWebView.goBack(); // goBack()表示返回WebView的上一页面
						handled = true;
					}
					return handled;
				}
			});

			WebSettings webSettings = mWebView.getSettings();
			// With caching off, every load fetches the content again.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
			mWebView.loadUrl("http://app.example/mobile/tuan/index.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			getActivity().finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(getActivity(), ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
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
		public void HtmlcallJava(final String url1, final String url2) {
			// Each argument is skipped when the page passes the text undefined. Both can act in
			// one call, which starts PanicBuyActivity with url1 and then finishes the host.
			if (!url1.equals("undefined")) {
				// 跳到详情
				Intent i = new Intent();
				i.setClass(getActivity(), PanicBuyActivity.class);
				i.putExtra("url", url1);
				startActivity(i);
			}
			if (!url2.equals("undefined")) {
				getActivity().finish();
			}
		}

		@JavascriptInterface
		public void getContent(String content) {
			// Called by the page to supply the text that the share button sends as content.
			web_content = content;
		}
	}
}
