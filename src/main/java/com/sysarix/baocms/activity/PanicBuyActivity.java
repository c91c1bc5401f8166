/*
 * Shows a page of the shop.example site, built from a path passed in the Intent, inside a WebView
 * with JavaScript enabled. Before loading, it copies cookies into the WebView, taking them from
 * the saved account or from global cookie fields depending on login state. Page scripts can call
 * back through the "jsObj" bridge, either to open another screen or to supply text for sharing.
 * The share button forwards that text, together with the page title, to ShareActivity. When
 * Global.SHOPCART_REFRESH is set, coming back to this screen reloads the page.
 */
package com.sysarix.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

public class PanicBuyActivity extends Activity implements View.OnClickListener {
    ImageView mBackIv;

    TextView mTitleTv;

    ImageView mShareIv;
    JavaScriptInterface myJavaScriptInterface;

    private MyWebView mWebView = null;

    String url;
    /**
     * Set from the page title by the chrome client and from script text by getContent. Either is
     * null until the page supplies it.
     */
    String web_title;
    String web_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        myJavaScriptInterface = new JavaScriptInterface(this);
        Intent i = getIntent();
        // getExtras() is dereferenced directly, so the launching Intent must carry extras.
        url = i.getExtras().getString("url");
        ProgressHUD.showLoadingMessage(this, "正在加载...", false);

        showWebView();
        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            mWebView.requestFocus();
            String ua = mWebView.getSettings().getUserAgentString();
            // The suffix is added directly to the default user agent, so pages receive it in every
            // request's User-Agent header.
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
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
                    // For example, "tel:123" opens the dialer with 123. Returning true means the
                    // WebView never follows a link on its own: any other URL is handed to
                    // Utils.loadSiteUrl.
                    if (url.startsWith("tel:")) {   //点击tel进行拨打电话
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else {
                        Utils.loadSiteUrl(view, url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Utils.delay(1000);
                    super.onPageFinished(view, url);
                }
            });
            //点击返回按钮的时候，返回上一页
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Back steps through the WebView's history while there is one. Otherwise the
                    // key is not handled, and the activity deals with it as usual.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        handled = true;
                    }
                    return handled;
                }
            });

            WebSettings webSettings = mWebView.getSettings();
            //设置支持js脚本
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            //设置字体编码
            webSettings.setDefaultTextEncodingName("utf-8");
            // Exposes HtmlcallJava and getContent to page scripts under the name jsObj.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            // Cookies are synced before loadUrl so the first request carries them. When logged in
            // with both an account cookie and Global.Cookie, the account cookie is used; when
            // logged in otherwise, Global.Dingwei_Cookie is used. When logged out, cookies are
            // removed if Global.Cookie is null, and Global.Cookie is used if it is not.
            if (UserInfos.getInstance().isExist()) {
                if (UserInfos.getInstance().loadAccount().cookie != null && Global.Cookie != null) {
                    Utils.synCookies(this, "http://shop.example" + url, UserInfos.getInstance().loadAccount().cookie);
                } else {
                    Utils.synCookies(this, "http://shop.example" + url, Global.Dingwei_Cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Utils.removeCookies(this);
                } else {
                    Utils.synCookies(this, "http://shop.example" + url, Global.Cookie);
                }
            }
            mWebView.loadUrl("http://shop.example" + url);
        } catch (Exception e) {
            e.printStackTrace();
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
                i.setClass(PanicBuyActivity.this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content);
                i.putExtra("url", "http://shop.example" + url);
                startActivity(i);
                break;
        }
    }

    private class JavaScriptInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void HtmlcallJava(String url, String url1) {
            if (!url.equals("undefined")) {
                Intent i = new Intent();
                i.setClass(PanicBuyActivity.this, CommonFirstActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }

            if (!url1.equals("undefined")) {
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            web_content = content;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each time it is set causes only one reload.
        // Unlike showWebView, this always uses the account cookie when logged in.
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            if (UserInfos.getInstance().isExist()) {
                Utils.synCookies(this, "http://shop.example" + url, UserInfos.getInstance().loadAccount().cookie);
            } else {
                Utils.synCookies(this, "http://shop.example" + url, Global.Cookie);
            }
            mWebView.loadUrl("http://shop.example" + url);
        }
    }

}
