/*
 * Shows a detail page of the site in a MyWebView, using the "url" intent extra as a path under the
 * site's base address. showWebView sets up link routing, cookie recording, the title display and
 * the jsObj bridge. It then picks a cookie string by login state, hands it to Utils.synCookies and
 * loads the page, and onResume reloads only when Global.SHOPCART_REFRESH is set. The change link
 * shows on every titled page and opens the community change page in a new CommunityActivity,
 * closing this one. Page scripts that pass a path always open CommonFirstActivity.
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

public class CommunityDeatailActivity extends Activity implements View.OnClickListener {

    private MyWebView mWebView = null;

    ImageView mBackIv, mShareIv;
    TextView mTitleTv, mChangeTv;

    /**
     * url is the path from the intent. Inside the WebViewClient callbacks a parameter of the same
     * name hides it, and there url means the page being loaded.
     */
    String community, web_title, web_content, url, ele, community_id;
    boolean isCommunity;

    JavaScriptInterface myJavaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        // Unlike the community screen, the change link is not hidden here; onReceivedTitle makes
        // it visible whenever a title arrives.
        mChangeTv = (TextView) findViewById(R.id.web_change);
        ProgressHUD.showLoadingMessage(this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(this);
        Intent i = getIntent();
        url = i.getExtras().getString("url");

        showWebView();
        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mChangeTv.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            mWebView.requestFocus();
            // The stock user agent is kept and the suffix is added to it, so the server sees both.
            String ua = mWebView.getSettings().getUserAgentString();//获取UA设置一些本地信息
            WebSettings webSettings = mWebView.getSettings();
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webSettings.setDefaultTextEncodingName("utf-8");
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            // The back key goes through web history first. With no history left, returning false
            // lets the activity handle it.
            mWebView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = true;
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)
                            && mWebView.canGoBack()) { //表示按返回键
                        //时的操作
                        mWebView.goBack(); //后退
                        result = true; //已处理
                    } else {
                        result = false; //未处理
                    }
                    return result;
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else if (isAppHost(url)) {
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

                // Records the trimmed community_id and ele entries from the finished page's
                // cookies. Each one passes both current values to Utils.setBaocmsCookis, so the
                // first call may carry a null partner.
                public void onPageFinished(WebView view, String url) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    if (!Utils.isEmpty(CookieStr)) {
                        String cookies[] = CookieStr.split(";");
                        for (int i = 0; i < cookies.length; i++) {
                            if (cookies[i].trim().startsWith("community_id")) {
                                community_id = cookies[i].trim();
                                Utils.setBaocmsCookis(community_id, ele, false, false);

                            } else if (cookies[i].trim().startsWith("ele")) {
                                ele = cookies[i].trim();
                                Utils.setBaocmsCookis(community_id, ele, false, false);
                            }
                        }
                    }
                    Utils.delay(1000);

                    super.onPageFinished(view, url);
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    mTitleTv.setText(title);
                    web_title = title;
                    // Shown on every title, with no check on login or path.
                    mChangeTv.setVisibility(View.VISIBLE);
                }
            });
            // Registered before loadUrl so scripts on the first page can call jsObj.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            // A logged-in user with no stored cookie gets Global.Dingwei_Cookie, and one with a
            // stored cookie gets it synced for this path. A logged-out user gets Global.Cookie, or
            // Utils.removeCookies when that is null.
            if (UserInfos.getInstance().isExist()) {// 判断是否有登录
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Utils.synCookies(this, "http://mall.example" + url, Global.Dingwei_Cookie);
                } else {
                    String cookies[] = UserInfos.getInstance().loadAccount().cookie.split(";");
                    for (int i = 0; i < cookies.length; i++) {
                        if (cookies[i].trim().startsWith("community_id")) {
                            isCommunity = true;
                            community = cookies[i].trim();
                        }
                    }

                    Utils.synCookies(this, "http://mall.example" + url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Utils.removeCookies(this);
                } else {
                    Utils.synCookies(this, "http://mall.example" + url, Global.Cookie);
                }

            }
            mWebView.loadUrl("http://mall.example" + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact host match, ignoring case. A null host, as in mailto: links, returns false.
     */
    private boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase("mall.example");
    }

    /**
     * Reloads only when Global.SHOPCART_REFRESH is set, clearing it first. A logged-out user with
     * no Global.Cookie gets Global.Dingwei_Cookie here rather than a cookie removal.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            if (UserInfos.getInstance().isExist()) {// 判断是否有登录
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Utils.synCookies(this, "http://mall.example" + url, Global.Dingwei_Cookie);
                } else {
                    Utils.synCookies(this, "http://mall.example" + url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Utils.synCookies(this, "http://mall.example" + url, Global.Dingwei_Cookie);
                } else {
                    Utils.synCookies(this, "http://mall.example" + url, Global.Cookie);
                }

            }
            mWebView.loadUrl("http://mall.example" + url);
        }

    }

    @Override
    public void onClick(View v) {
        // Change opens CommunityActivity on the change page and finishes this screen, so back does
        // not return here. Share sends the address built from url, not the page now showing.
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_change:
                Intent intent = new Intent();
                intent.setClass(this, CommunityActivity.class);
                intent.putExtra("url", "/mobile/community/index/change/1.html");
                startActivity(intent);
                finish();
                break;
            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content);
                i.putExtra("url", "http://mall.example" + url);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    private class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void HtmlcallJava(String param, String type) {
            if (!param.equals("undefined")) {
                Intent i = new Intent();
                i.setClass(CommunityDeatailActivity.this, CommonFirstActivity.class);
                i.putExtra("url", param);
                startActivity(i);

            }
            if (!type.equals("undefined")) {
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            web_content = content;
        }

        @JavascriptInterface
        public void goLogin() {
            Intent i = new Intent();
            i.setClass(CommunityDeatailActivity.this, LoginActivity.class);
            startActivity(i);
        }
    }
}
