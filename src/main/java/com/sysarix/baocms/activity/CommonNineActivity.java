/*
 * Shows one page of the shop site in a web view and bridges it to native screens. The launching
 * intent supplies a path that is appended to a fixed site prefix, plus a "before_url" that the
 * page can ask to return to. Before each load a session cookie is synced for that address, and the
 * page reloads on resume when the global cart-refresh flag is set. After each page finishes, its
 * cookies are scanned and the community and "ele" pieces are passed on. Page scripts reach the
 * object registered as "jsObj" to open the next screen, set share text or open login.
 */
package com.sysarix.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class CommonNineActivity extends Activity implements View.OnClickListener {

    ImageView mBackIv, mShareIv;
    TextView mTitleTv;
    private MyWebView mWebView = null;
    JavaScriptInterface myJavaScriptInterface;
    /**
     * intent_url is only the path part and is always joined to the site prefix. before_url is
     * carried forward to the next screen unchanged. web_title and web_content feed the share
     * screen. community_id and ele keep the last cookie pieces seen across page loads, so each
     * setBaocmsCookis call can pass both.
     */
    String intent_url, before_url, web_title, web_content, community_id, ele;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        ProgressHUD.showLoadingMessage(CommonNineActivity.this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(this);
        Intent i = getIntent();
        // The launching intent must carry extras; with no extras bundle at all, getExtras()
        // returns null and this line throws before any page loads.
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
            // 设置UA
            String ua = mWebView.getSettings().getUserAgentString();
            // The suffix is appended straight onto the default agent string with no separator, so
            // the site sees it on every request from this view.
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            //默认不使用缓存
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // 接收网页标题
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    mTitleTv.setText(title);//标题
                    web_title = title;
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //拨打电话
                    if (url.startsWith("tel:")) {
                        // The number is cut out and re-prefixed, e.g. "tel:4001234" gives
                        // "4001234" and a dial intent for "tel:4001234". The call is not placed;
                        // the user only gets the dialer.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else {
                        // Returning true for every link, including this branch, means the web view
                        // never navigates by itself; Utils.loadSiteUrl decides how the address is
                        // loaded.
                        Utils.loadSiteUrl(view, url);
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }


                @Override
                public void onPageFinished(WebView view, String url) {

                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    if (!Utils.isEmpty(CookieStr)) {
                        // Example: "a=1; community_id=7; ele=x" splits into three parts, and after
                        // trimming "community_id=7" and "ele=x" are stored whole, name and "="
                        // included.
                        String[] split = CookieStr.split(";");
                        for (int i = 0; i < split.length; i++) {
                            if (split[i].trim().startsWith("community_id")) {
                                community_id = split[i].trim();
                                // Each match sends both current values. On the first page the
                                // other value may still be null until its own part turns up later
                                // in the same string.
                                Utils.setBaocmsCookis(community_id, ele, false, false);
                            } else if (split[i].trim().startsWith("ele")) {
                                ele = split[i].trim();
                                Utils.setBaocmsCookis(community_id, ele, false, false);
                            }

                        }
                    }
                    // Utils.delay runs on the callback's thread before the base handler is called.
                    Utils.delay(1000);
                    super.onPageFinished(view, url);
                }
            });


            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The back key walks the page history first. At the first page it falls
                    // through (false), so the activity's normal back handling closes the screen.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });

            // User settings
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);// JS
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式

            // 添加JS接口
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            //添加Cookies、
            Utils.synCookies(CommonNineActivity.this, "http://shop.example" + intent_url, UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
            mWebView.loadUrl("http://shop.example" + intent_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is shared and cleared here, so only the first screen that resumes while it is
        // set reloads; later screens see it false.
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            Utils.synCookies(CommonNineActivity.this, "http://shop.example" + intent_url, UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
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
                i.setClass(CommonNineActivity.this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content);
                // The shared address is the launch page, not whatever page the user has navigated
                // to since.
                i.putExtra("url", "http://shop.example" + intent_url);
                startActivity(i);
                break;
        }
    }

    /**
     * JS接口类
     */
    private class JavaScriptInterface {


        Context mContext;

        /**
         * 写一个构造函数 把从主Activity中得到的句柄传过来
         *
         * @param c
         */
        JavaScriptInterface(Context c) {

            mContext = c;
        }

        /*
        * 供js调用的webview返回上一页原生方法
        * */
        @JavascriptInterface
        public void HtmlcallJava(String url, String url1) {
            // Returning to the page that opened this chain closes this screen. Any other address
            // opens the next screen and hands before_url on, so the whole chain shares one return
            // target.
            if (url.equals(before_url)) {
                finish();
            } else {
                Intent i = new Intent();
                i.setClass(CommonNineActivity.this, CommonTenActivity.class);
                i.putExtra("before_url", before_url);
                i.putExtra("url", url);
                startActivity(i);
            }

            // Any url1 other than the literal text "undefined" also closes this screen, even after
            // the next screen was just started.
            if (!url1.equals("undefined")) {
                finish();
            }
        }

        /**
         * 供js调用的获取Content
         */
        @JavascriptInterface
        public void getContent(String content) {

            // Called by the page script; the stored text is used only when the share button is
            // tapped.
            web_content = content;
        }

        /**
         * 供js调用的跳转登录方法
         */
        @JavascriptInterface
        public void goLogin() {
            // Only opens the login screen. The page is reloaded only if the cart-refresh flag is
            // set before this screen resumes.
            Intent i = new Intent();
            i.setClass(CommonNineActivity.this, LoginActivity.class);
            startActivity(i);
        }

    }

}
