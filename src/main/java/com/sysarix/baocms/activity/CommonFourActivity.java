/*
 * Shows a shop page in a WebView and lets the page control navigation, login, sharing and payment
 * through a JavaScript bridge named jsObj. onCreate takes the page path and before_url from the
 * intent, and showWebView sets up the WebView and loads the shop host plus that path. After each
 * page loads, onPageFinished passes the community_id and ele cookie entries to Utils. go_pay saves
 * the order in fields and posts to mHandler, which calls Pay on the UI thread. HtmlcallJava opens
 * CommonFiveActivity or closes this screen, and when it closes after navigating it sets
 * Global.SHOPCART_REFRESH so the screen that resumes reloads in onResume.
 */
package com.sysarix.baocms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class CommonFourActivity extends PayActivity implements View.OnClickListener {
    private MyWebView mWebView = null;
    ImageView mBackIv;
    TextView mTitleTv;
    ImageView mShareIv;
    String intent_url;
    /**
     * Filled only by jsObj.getContent, and null until the page calls it.
     */
    String web_content;
    String web_title;

    /**
     * Each holds a full trimmed cookie entry such as "ele=3", not just the value, and keeps it
     * across page loads.
     */
    String community_id;
    String ele;

    JavaScriptInterface myJavaScriptInterface;
    /**
     * Start of the chain of screens; it is handed unchanged to CommonFiveActivity and closes this
     * screen when the page asks for it.
     */
    String before_url;

    private PayBalanceDialog payBalanceDialog;
    /**
     * These four fields carry one order from go_pay on the bridge thread to mHandler and Pay on
     * the UI thread.
     */
    private String log_id;
    private String orderDetailUrl;
    private String amount;
    private String pay_type;

    /**
     * Bound to the main thread because it is created while the activity's fields are initialised;
     * bridge calls arrive on a WebView background thread, so go_pay posts here. amount must parse
     * as a float, e.g. "8.00" gives 8.0f. The first recognised type string selects pay code 1, the
     * second selects 2, and other strings do nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.e("go_pay----1", "msg.what=1");
                if (pay_type.equals("alipay")) {
                    Pay(Float.parseFloat(amount), 1);
                } else if (pay_type.equals("weixin")) {
                    Pay(Float.parseFloat(amount), 2);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        mBackIv = findViewById(R.id.web_back);
        mShareIv = findViewById(R.id.web_share);
        mTitleTv = findViewById(R.id.web_name);
        mWebView = findViewById(R.id.first_web);

        myJavaScriptInterface = new JavaScriptInterface(this);
        ProgressHUD.showLoadingMessage(this, "正在加载...", false);

        Intent i = getIntent();
        // getExtras() must not be null, so the caller has to provide extras.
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
            // The marker is joined to the default user agent with no space, so it sits at the end
            // of the string.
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
                // Returning true for every URL keeps all loading out of the WebView's own hands:
                // tel: links are handled here, and everything else goes through Utils.loadSiteUrl.
                public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面本站的链接还是在当前的webview里跳转，其他链接跳到浏览器那边

                    if (url.startsWith("tel:")) {
                        // substring(4) drops "tel:", e.g. "tel:5551234" becomes "5551234", which
                        // is made back into a tel: URI for the dialer.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:"
                                        + url.substring(4, url.length())));
                        // The dialer opens only when CALL_PHONE is already granted; otherwise the
                        // tap is consumed and nothing happens, because the method still returns
                        // true.
                        if (ActivityCompat.checkSelfPermission(CommonFourActivity.this,
                                Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                    } else {
                        Utils.loadSiteUrl(view, url);
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.e("---------------", "onCreate-------four ");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // For "x=1; community_id=7; ele=3" the split gives three entries, each trimmed
                    // before matching. Every match updates its field and passes both fields to
                    // setBaocmsCookis, so the other field may still be null or from a previous
                    // page.
                    final CookieManager cookieManager = CookieManager.getInstance();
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
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back first walks the page history; returning false once there is none leaves
                    // the key to the activity, which closes.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });
            WebSettings webSettings = mWebView.getSettings();
            // JavaScript is needed for the jsObj bridge. This screen does not turn on DOM storage,
            // unlike CommonFiveActivity.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Only methods marked @JavascriptInterface can be called from the page as
            // jsObj.name(...).
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            // Placed before loadUrl so whatever it sets up applies to the first request; the
            // logged-in account's cookie is used if one exists, otherwise Global.Dingwei_Cookie.
            Utils.synCookies(this, "http://shop.example" + intent_url, UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
            mWebView.loadUrl("http://shop.example" + intent_url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void Pay(float tmoney, int paytype) {
        // The inherited pay gets the stored order id and type string plus the code from mHandler;
        // only a successful result moves on, and any other result keeps this page.
        pay(log_id, tmoney, pay_type, paytype, new BaoCmsPay.OnPayListener() {
            @Override
            public void onFinish(boolean success) {
                if (success) {

                    Intent intent = new Intent();
                    // Only an exact match on this URL opens MainActivity and sets Global.tag to
                    // "mcenter"; every other order URL is loaded in CommonFirstActivity.
                    if (orderDetailUrl.equals("http://www.cms.example/mcenter/")) {
                        intent.setClass(CommonFourActivity.this, MainActivity.class);
                        Global.tag = "mcenter";
                        startActivity(intent);
                    } else {
                        intent.setClass(CommonFourActivity.this, CommonFirstActivity.class);
                        intent.putExtra("url", orderDetailUrl);
                        startActivity(intent);
                    }
                    // Runs after either branch, so this screen leaves the back stack once the
                    // payment succeeds.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so one request gives one reload, taken by
        // whichever screen resumes first. HtmlcallJava below is one place that sets it.
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            Utils.synCookies(this, "http://shop.example" + intent_url, UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
            mWebView.loadUrl("http://shop.example" + intent_url);
        }
    }

    @Override
    public void onClick(View v) {
        // The title-bar back button closes the screen straight away, even while the page still has
        // history.
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_share:

                Intent i = new Intent();
                i.setClass(CommonFourActivity.this, ShareActivity.class);
                // Either extra is null if the page has not yet sent a title or content.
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
        public void HtmlcallJava(final String url, final String url1) {
            if (url.equals(before_url)) {
                finish();
            } else {
                Intent i = new Intent();
                i.setClass(CommonFourActivity.this, CommonFiveActivity.class);
                i.putExtra("before_url", before_url);
                i.putExtra("url", url);
                startActivity(i);
            }
            if (!url1.equals("undefined")) {
                Global.SHOPCART_REFRESH = true;
                finish();
            }

        }

        @JavascriptInterface
        public void getContent(final String content) {
            web_content = content;
        }

        @JavascriptInterface
        public void goLogin() {
            Intent i = new Intent();
            i.setClass(CommonFourActivity.this, LoginActivity.class);
            startActivity(i);

        }

        @JavascriptInterface
        public void go_pay(String order_id, String mustMoney, String orderUrl, String type) {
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
        public void go_recharge(String order_id, String mustMoney, String orderDetailUrl, String type) {
            Intent i = new Intent();
            i.setClass(CommonFourActivity.this, OrderPayActivity.class);
            i.putExtra("order_id", order_id);
            i.putExtra("mustMoney", mustMoney);
            i.putExtra("orderDetailUrl", orderDetailUrl);
            i.putExtra("type", type);
            startActivity(i);
            finish();
        }
    }
}
