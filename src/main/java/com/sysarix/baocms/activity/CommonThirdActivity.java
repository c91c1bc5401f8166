/*
 * Shows a site page in a WebView like CommonTenActivity, and adds payment started from page
 * script. go_pay stores the order fields and posts message 1 to mHandler; on the main thread the
 * handler maps "alipay" to method 1 and "weixin" to method 2 and calls Pay, which hands off to the
 * inherited pay. On success the screen opens MainActivity or CommonFirstActivity, chosen by the
 * order URL, and then closes. Cookies come from the account when logged in, then from
 * Global.Cookie, then from Global.Dingwei_Cookie. Forward navigation from script opens
 * CommonFourActivity and passes before_url along.
 */
package com.sysarix.baocms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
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
import com.sysarix.baocms.dialog.PayBalanceDialog;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.BaoCmsPay;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;
import com.sysarix.baocms.widget.MyWebView;
import com.sysarix.baocms.widget.ProgressHUD;

public class CommonThirdActivity extends PayActivity implements View.OnClickListener{
	private MyWebView mWebView = null;
	ImageView mBackIv,mShareIv;
	TextView mTitleTv;
	// 传过来的页面的链接
	String intent_url;
	String before_url;
	JavaScriptInterface myJavaScriptInterface;
	/**
	 * ua keeps the default user agent as read, before the marker is appended.
	 */
	String web_title, web_content,ua;
	String community_id,ele;
	// 下面接收从web界面的传过来的 订单id mustmonery 订单详情url 
	private String log_id, amount, orderDetailUrl,pay_type;
	// 充值用的窗口
	private PayBalanceDialog payBalanceDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_first);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		ProgressHUD.showLoadingMessage(CommonThirdActivity.this, "正在加载...", false);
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
			
			ua = mWebView.getSettings().getUserAgentString();
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// JavaScript and DOM storage are switched on before the clients are attached and the
			// page is loaded.
			mWebView.getSettings().setJavaScriptEnabled(true);//【启用】设置web页面支持javascript 
			mWebView.getSettings().setDomStorageEnabled(true);//【启用】设置web页面支持dom 
			
			
			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					web_title = title;
					mTitleTv.setText(title);
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + url.substring(4, url.length())));
						// The dial intent starts only if CALL_PHONE is already granted; otherwise
						// nothing happens, since the method still returns true.
						if (ActivityCompat.checkSelfPermission(CommonThirdActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
							startActivity(intent);
						}
					} else if (isSiteUrl(url)) {
						view.loadUrl(url);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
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
					String CookieStr = cookieManager.getCookie(url);
					if (!Utils.isEmpty(CookieStr)) {
						String[] split = CookieStr.split(";");
						for (int i = 0; i < split.length; i++) {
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
					if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)
							&& mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
					return false;
				}
			});
			// 加入cookise
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
			// Order of cookie choice: a logged-in account's cookie if it is not null, else
			// Global.Dingwei_Cookie; when logged out, Global.Cookie if set, else
			// Global.Dingwei_Cookie.
			if(UserInfos.getInstance().isExist()){
				if(UserInfos.getInstance().loadAccount().cookie == null){
					Log.e("userInfos.cookie", "1");
					Utils.synCookies(CommonThirdActivity.this, "http://shop.example" + intent_url, Global.Dingwei_Cookie);
				}else{
					Log.e("userInfos.cookie", "2");
					Utils.synCookies(CommonThirdActivity.this, "http://shop.example" + intent_url, UserInfos.getInstance().loadAccount().cookie);
				}
			}else{
				if(Global.Cookie == null){
					// Only this path, logged out with no Global.Cookie, clears stored cookies
					// before syncing; onResume skips the clearing.
					Utils.removeCookies(this);
					Utils.synCookies(CommonThirdActivity.this, "http://shop.example" + intent_url, Global.Dingwei_Cookie);
				}else{
					Log.e("userInfos.cookie", "Global.Cookie");
					Utils.synCookies(CommonThirdActivity.this, "http://shop.example" + intent_url, Global.Cookie);
				}
			}
			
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
			// Cleared first so one set of the flag causes exactly one reload, using the same
			// cookie order as showWebView.
			Global.SHOPCART_REFRESH = false; 
			// 当前是登录状态
			if (UserInfos.getInstance().isExist()) {
				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Utils.synCookies(CommonThirdActivity.this, "http://shop.example" + intent_url, Global.Dingwei_Cookie);
				}else{
					//-----加入cookise
					Utils.synCookies(CommonThirdActivity.this, "http://shop.example" + intent_url,
							UserInfos.getInstance().loadAccount().cookie);
				}
				
			}else{
				if(Global.Cookie == null){
					Utils.synCookies(CommonThirdActivity.this, "http://shop.example" + intent_url, Global.Dingwei_Cookie);
				}else{
					Utils.synCookies(CommonThirdActivity.this, "http://shop.example" + intent_url, Global.Cookie);
				}
			}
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
			i.setClass(CommonThirdActivity.this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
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
		public void HtmlcallJava(String url, String url1) {
			// Unlike CommonTenActivity, forward navigation opens CommonFourActivity and passes
			// both the target url and this screen's before_url.
			if (url.equals(before_url)) {
				finish();
			} else {
				Intent i = new Intent();
				i.setClass(CommonThirdActivity.this, CommonFourActivity.class);
				i.putExtra("before_url", before_url);
				i.putExtra("url", url);
				startActivity(i);
			}
			if(!url1.equals("undefined")){
				// Setting the flag before finishing makes the screen underneath reload in its
				// onResume, since this class and CommonTenActivity both check it.
				Global.SHOPCART_REFRESH = true;
				finish();
			}
		}

		
		@JavascriptInterface
		public void getContent(String content) {
			web_content = content;
		}

		@JavascriptInterface
		public void go_pay(String order_id,String mustMoney,String orderUrl,String type){
			log_id = order_id;
			orderDetailUrl = orderUrl;
			amount = mustMoney;
			pay_type = type;
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
			Log.e("go_pay----1", "order_id==" + order_id);
			Log.e("go_pay----1", "mustMoney==" + mustMoney);
			Log.e("go_pay----1", "orderDetailUrl==" + orderDetailUrl);
			Log.e("go_pay----1", "type==" + type);
		}
		
		@JavascriptInterface
		public void go_recharge(String order_id,String mustMoney,String orderDetailUrl,String type) {
			Intent i = new Intent();
			i.setClass(CommonThirdActivity.this, OrderPayActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("mustMoney", mustMoney);
			i.putExtra("orderDetailUrl", orderDetailUrl);
			i.putExtra("type", type);
			startActivity(i);
			finish();
		}
		
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there,
	 * where Pay may touch the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Log.e("go_pay----1", "msg.what=1");
				// Any other pay_type is ignored. The amount string is parsed as a float, so
				// "12.50" becomes 12.5f.
				if(pay_type.equals("alipay")){
					Pay(Float.parseFloat(amount),1);
				}else if(pay_type.equals("weixin")){
					Pay(Float.parseFloat(amount),2);
				}
			} 
		}
	};
	/**
	 * @param tmoney  需要支付的总金额
	 * @param paytype 支付方式
	 */
	private void Pay(float tmoney,final int paytype) {
		// 支付
		pay(log_id, tmoney, pay_type, paytype, new BaoCmsPay.OnPayListener() {
			
			// The screen changes only when success is true; after a failed payment the page stays
			// open.
			@Override
			public void onFinish(boolean success) {
				if (success) {
					Intent intent = new Intent();
					// Exact string match: the member-center URL opens MainActivity with Global.tag
					// set to "mcenter"; any other URL loads in CommonFirstActivity.
					if(orderDetailUrl.equals("http://cms.example/mcenter/")){
						intent.setClass(CommonThirdActivity.this, MainActivity.class);
						Global.tag = "mcenter";
						startActivity(intent);
					}else{ 
						intent.setClass(CommonThirdActivity.this, CommonFirstActivity.class);
						intent.putExtra("url", orderDetailUrl);
						startActivity(intent);
					}
					finish();
				}
			}
		});
	}
}
