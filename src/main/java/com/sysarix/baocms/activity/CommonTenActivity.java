/*
 * Shows one site page in a WebView, loading the path from the "url" extra under the shop host with
 * a cookie attached first. Links to the two site hosts load inside the view, tel: links open the
 * dialer, and any other link goes to an outside app. After each page load, the community_id and
 * ele cookie entries are copied out through Utils.setBaocmsCookis. Page script calls back through
 * the "jsObj" bridge to open another instance of this screen, close this one, store share text or
 * open login. onResume reloads the page once whenever Global.SHOPCART_REFRESH has been set.
 */
package com.sysarix.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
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

public class CommonTenActivity extends Activity implements View.OnClickListener{
	private MyWebView mWebView = null;
	ImageView mBackIv,mShareIv;
	TextView mTitleTv;
	// 传过来的页面的链接
	String intent_url;
	/**
	 * Path from the "before_url" extra; HtmlcallJava compares the page's target against it to
	 * decide between closing and opening a new screen.
	 */
	String before_url;
	/**
	 * Each holds a whole trimmed "name=value" cookie entry, not just the value, and each is passed
	 * along with the other's last seen value, which may still be null.
	 */
	String community_id,ele;
	JavaScriptInterface myJavaScriptInterface;
	/**
	 * web_title comes from the page title and web_content from the script's getContent call; both
	 * go to the share screen and stay null until set.
	 */
	String web_title, web_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_first);
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		ProgressHUD.showLoadingMessage(CommonTenActivity.this, "正在加载...", false);
		myJavaScriptInterface = new JavaScriptInterface(this);
		Intent i = getIntent();
		intent_url = i.getExtras().getString("url");
		before_url = i.getExtras().getString("before_url");
		showWebView();
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();

			String ua = mWebView.getSettings().getUserAgentString();
			// The marker is appended with no separator, so the agent string simply ends in
			// "BaoCmsAppAndroid".
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitleTv.setText(title);
					web_title = title;
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The number after the four-character "tel:" prefix goes to ACTION_DIAL, which
					// opens the dialer without placing the call.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ url.substring(4, url.length())));
						startActivity(intent);
					} else if (isSiteUrl(url)) {
						view.loadUrl(url);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
					// Returning true in every branch means the WebView never loads a URL on its
					// own; in-site links are loaded explicitly above.
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					// 从当前页面的cookie中取出community_id和ele并保存
					CookieManager cookieManager = CookieManager.getInstance();
					// getCookie returns the "a=1; b=2" form for this URL, so entries are split on
					// ";" and trimmed before matching.
					String CookieStr = cookieManager.getCookie(url);
					if (!Utils.isEmpty(CookieStr)) {
						String[] split = CookieStr.split(";");
						for (int i = 0; i < split.length; i++) {
							// The match is a name prefix, so any entry whose text begins with
							// "ele" takes the second branch.
							if (split[i].trim().startsWith("community_id")) {
								community_id = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false, false);
							} else if (split[i].trim().startsWith("ele")) {
								ele = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false, false);
							}
						}
					}
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
			});
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back steps through WebView history while there is any; with none left it
					// returns false and the activity handles back itself.
					if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)
							&& mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
					return false;
				}
			});
			WebSettings webSettings = mWebView.getSettings(); webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// Page script sees this object as jsObj and can call only its @JavascriptInterface
			// methods.
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
			// 加入cookise
			Utils.synCookies(this, "http://shop.example" + intent_url, UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
			mWebView.loadUrl("http://shop.example" + intent_url);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private boolean isSiteUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& ("shop.example".equalsIgnoreCase(host) || "cms.example".equalsIgnoreCase(host));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否跳转刷新
		if (Global.SHOPCART_REFRESH) {
			Global.SHOPCART_REFRESH = false; 
			// 加入cookise
			Utils.synCookies(this, "http://shop.example" + intent_url, UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
			mWebView.loadUrl("http://shop.example" + intent_url);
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
			i.setClass(CommonTenActivity.this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			// Shares the URL first loaded, not whichever page is showing now.
			i.putExtra("url", "http://shop.example" + intent_url);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	private class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void HtmlcallJava(String url,String url1) {
			if (url.equals(before_url)) {
				finish();
			} else {
				Intent i = new Intent();
				i.setClass(CommonTenActivity.this, CommonTenActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
			if(!url1.equals("undefined")){
				finish();
			}
		}

		
		@JavascriptInterface
		public void getContent(String content) {
			web_content = content;
			Log.e("++++content===+++++", content);
		}
		


		@JavascriptInterface
		public void goLogin(){
			Intent i = new Intent();
			i.setClass(CommonTenActivity.this, LoginActivity.class);
			startActivity(i);
		}
		
	}
}
