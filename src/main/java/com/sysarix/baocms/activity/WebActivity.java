/*
 * Shows one web page in an embedded MyWebView, taking the address from the "url" extra of the
 * launching intent. onCreate binds the title bar views, shows a loading message and calls
 * showWebView. showWebView sets up handlers for the page title, link clicks, certificate errors
 * and the back key, then loads intent_url. onResume reloads that same address after syncing
 * cookies, but only while Global.SHOPCART_REFRESH is set, and it clears the flag so each request
 * causes one reload. The share button passes web_title, web_content and intent_url to
 * ShareActivity.
 */
package com.sysarix.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;
import com.sysarix.baocms.widget.MyWebView;
import com.sysarix.baocms.widget.ProgressHUD;

/**
 * 网页
 * @ClassName: WebActivity
 */
public class WebActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		Log.e("++++Ten+++", "++++Ten+++");
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);

		mWebView = (MyWebView) findViewById(R.id.first_web);

		ProgressHUD.showLoadingMessage(this, "正在加载...", false);
		Intent i = getIntent();
		// getExtras() returns null when the intent carries no extras, so any caller that starts
		// this screen must put a "url" extra or this line throws before anything loads.
		intent_url = i.getExtras().getString("url");
		// Must run after mWebView is bound above, because showWebView uses it straight away.
		showWebView();
		
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}
	
	/**
	 * 返回,分享
	 */
	ImageView mBackIv;
	ImageView mShareIv;
	/**
	 * 标题
	 */
	TextView mTitleTv;
	/**
	 * 显示链接的webview
	 */
	private MyWebView mWebView = null;

	String before_url;
	String intent_url;
	
	/**
	 * Set by onReceivedTitle and read only when sharing; it stays null if share is pressed before
	 * the page reports a title.
	 */
	String web_title;
	String web_content;
	
	String community_id;
	String ele;

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();
			mWebView.getSettings().getUserAgentString();

			// With LOAD_NO_CACHE every load goes to the network, so the reload in onResume fetches
			// fresh content rather than a cached copy.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			mWebView.setWebChromeClient(new WebChromeClient() {
				// The title bar follows the latest title the page reports, and web_title keeps the
				// same text for the share intent.
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);

					mTitleTv.setText(title);
					web_title = title;
				}
			});
			
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.e("url+++", "Web:url=" + url);
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
					Log.e("url+++", "onReceivedSslError");
					// 证书无效时不继续加载
					handler.cancel();
				}
			});
			// The key is consumed only on the down event and only while the WebView has history;
			// returning false otherwise lets the activity's normal back handling close the screen.
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean isBack = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK// 用户按了返回键
							&& mWebView.canGoBack()) {// 安全检查
						mWebView.goBack(); // 回到上个页面
						isBack = true;
					}
					return isBack;
				}
			});

			Log.e("url+++", "Web:intent_url=" + intent_url);
			// These settings are applied before loadUrl below, so the first page already runs with
			// JavaScript and DOM storage enabled.
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setAllowFileAccess(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBlockNetworkImage(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setDomStorageEnabled(true);
			mWebView.loadUrl(intent_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	 @Override
     protected void onResume()
     {
         super.onResume();
		 if(Global.SHOPCART_REFRESH){
				Global.SHOPCART_REFRESH = false;
				// The shop host gets the logged-in account's cookie if UserInfos reports one,
				// otherwise Global.Dingwei_Cookie, and this is synced before the reload so the
				// request carries it.
				Utils.synCookies(WebActivity.this, "http://shop.example", UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
				mWebView.loadUrl(intent_url);
				
		    }
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(WebActivity.this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			i.putExtra("url", intent_url);
			startActivity(i);
			break;

		default:
			break;
		}
	}

}
