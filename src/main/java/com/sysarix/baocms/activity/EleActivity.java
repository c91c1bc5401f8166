/*
 * Shows one shop's mobile page in a WebView, with the page address built from the shop_id extra,
 * and lets the page drive native screens and payment through a JavaScript bridge. onCreate binds
 * the views and calls showWebView, which configures the WebView, routes link taps, registers the
 * bridge and loads the page. A page script calling go_pay stores the order fields in the activity
 * and posts a message to mHandler. The handler picks a payment channel from pay_type, and Pay
 * hands off to the inherited pay method, then opens the order page or the main screen on success.
 * The bridge's getContent and the title callback fill the fields that the share button later sends
 * to ShareActivity.
 */
package com.sysarix.baocms.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.sysarix.baocms.dialog.PayBalanceDialog;
import com.sysarix.baocms.utils.BaoCmsPay;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;
import com.sysarix.baocms.widget.MyWebView;
import com.sysarix.baocms.widget.ProgressHUD;

public class EleActivity extends PayActivity implements View.OnClickListener{

    ImageView mBackIv,mShareIv;
    TextView  mTitleTv;
    private WebView mWebView = null;
    JavaScriptInterface myJavaScriptInterface;
    /**
     * Read once from the launching intent; it is the only variable part of both the loaded page
     * URL and the shared URL.
     */
    String shop_id;
    /**
     * web_content is set by the page through getContent and web_title by onReceivedTitle; both
     * stay null until the page reports them, and onClick passes them to ShareActivity as they are.
     */
    String web_content;
    String web_title;
    private PayBalanceDialog payBalanceDialog;
    /**
     * pay_type, log_id, amount and orderDetailUrl are written together by go_pay and read later by
     * mHandler and Pay, so go_pay must run before the handler's message is processed.
     */
    private String pay_type;
    private String log_id;
    private String amount;
    private String orderDetailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);

        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);

        ProgressHUD.showLoadingMessage(this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(this);
        Intent i = getIntent();

        // getExtras() returns null when the intent carries no extras, so callers must supply
        // shop_id; a missing key leaves shop_id null, and string concatenation then puts the text
        // null into the URL.
        shop_id = i.getExtras().getString("shop_id");


        // showWebView registers the bridge before calling loadUrl, so the page can reach jsObj
        // from its first script.
        showWebView();
        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);


    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView(){
        try {
            mWebView.requestFocus();
            String userAgent = mWebView.getSettings().getUserAgentString();
            mWebView.getSettings().setUserAgentString(userAgent+"BaoCmsAppAndroid");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // The activity title is reset on every progress event and replaced once
                    // progress reaches 80; for example, 45 keeps the loading text, while 80 or 100
                    // switches it.
                    EleActivity.this.setTitle("Loading...");
                    EleActivity.this.setProgress(progress);
                    if (progress >= 80) {
                        EleActivity.this.setTitle("JsAndroid Test");
                    }
                }
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page title feeds both the header view and the title that sharing sends.
                    mTitleTv.setText(title);
                    web_title = title;
                }
            });
            mWebView.setWebViewClient(new WebViewClient(){


                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //处理打电话和该界面Html中的跳转路径
                    if(url.startsWith("tel:")){
                        // For tel: links the four-character scheme is cut off and put back, so
                        // tel:10086 gives the number 10086; the dialer is opened rather than
                        // placing the call directly.
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+url.substring(4, url.length())));
                        startActivity(intent);
                    }else  if (url.startsWith("http://map.baidu.com")){
                        // Links starting with the map site prefix open in WebActivity instead of
                        // in this WebView.
                        Intent intent = new Intent();
                        intent.setClass(EleActivity.this,WebActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }else{
                        // Every other URL is handed to Utils.loadSiteUrl together with this
                        // WebView.
                        Utils.loadSiteUrl(view, url);
                    }

                    // All three branches return true, which stops the WebView from loading the URL
                    // by itself, so only the branch above decides what happens.
                    return true;//必须返回true来告诉Html控制或者拦截
                }

                public void onPageFinished(WebView view, String url) {
                    //等待网页加载完1秒后取消加载提示
                    Utils.delay(1000);
                    super.onPageFinished(view, url);
                }
            });

            //监听返回键，返回到上个Html
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isBack = false;
                    // Only a Back key-down with history available is consumed; otherwise false is
                    // returned and the activity handles Back, for example by finishing when the
                    // page has no history.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        isBack = true;
                    }
                    return isBack;
                }
            });

            //启用支持javascript
            WebSettings settings = mWebView.getSettings();
            // JavaScript must be enabled for page scripts to call the bridge methods; DOM storage
            // lets the page keep local data.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");

            //加载需要显示的网页
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            //根据shop_id访问店铺详情
            mWebView.loadUrl("http://shop.example/mobile/ele/shop/shop_id/"+shop_id+".html");

        } catch (Exception e) {
            // Any setup exception is printed, and the activity stays open with whatever was
            // configured before the exception.
            e.printStackTrace();
        }
    }


    private class JavaScriptInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** 处理html有互动时调用的function  */
        @JavascriptInterface
        public void HtmlcallJava(String url,String url1) {
            // Scripts pass the text undefined for an absent argument. The two checks are
            // independent: a defined first argument with an undefined second opens
            // CommonFirstActivity and keeps this screen, while a defined second argument also
            // finishes it.
            if(!url.equals("undefined")){
                Intent i = new Intent();
                i.setClass(EleActivity.this,CommonFirstActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
            if(!url1.equals("undefined")){
                finish();
            }
        }

        /** 处理html有互动时调用的function  */
        @JavascriptInterface
        public void getContent(String content) {
            web_content = content;
        }

        /**
         * 订单支付
         *
         * @param order_id
         * @param mustMoney
         * @param orderUrl
         * @param type
         */
        @JavascriptInterface
        public void go_pay(String order_id, String mustMoney, String orderUrl, String type) {
            // The fields are set before the message is sent, so the handler, which runs later on
            // the main thread, reads the values from this call.
            log_id=order_id;
            orderDetailUrl=orderUrl;
            amount=mustMoney;
            pay_type=type;

            // Payment is started through mHandler rather than directly, which moves the work from
            // the bridge thread to the thread the handler was created on.
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
            Log.e("go_pay----1", "order_id==" + order_id);
            Log.e("go_pay----1", "mustMoney==" + mustMoney);
            Log.e("go_pay----1", "orderDetailUrl==" + orderDetailUrl);
            Log.e("go_pay----1", "type==" + type);
        }

        /**
         * 账户充值
         *
         * @param order_id
         * @param mustMoney
         * @param orderDetailUrl
         * @param type
         */
        @JavascriptInterface
        public void go_recharge(String order_id, String mustMoney, String orderDetailUrl, String type) {
            Log.e("go_recharge----1", "order_id==" + order_id);
            Log.e("go_recharge----1", "mustMoney==" + mustMoney);
            Log.e("go_recharge----1", "orderDetailUrl==" + orderDetailUrl);
            Log.e("go_recharge----1", "type==" + type);

            // Recharge skips the in-activity payment: all four values go to OrderPayActivity as
            // extras, and this screen closes.
            Intent i = new Intent();
            i.setClass(EleActivity.this, OrderPayActivity.class);
            i.putExtra("order_id", order_id);
            i.putExtra("mustMoney", mustMoney);
            i.putExtra("orderDetailUrl", orderDetailUrl);
            i.putExtra("type", type);

            startActivity(i);
            finish();

        }

    }
    /**
     * Created during construction with no looper argument, so it uses the main thread's looper and
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.e("go_pay----1", "msg.what=1");
                // alipay maps to channel 1 and weixin to channel 2; any other type does nothing.
                // amount is parsed as a float, so 12.50 becomes 12.5, and a non-numeric amount
                // throws NumberFormatException here.
                if (pay_type.equals("alipay")) {
                    Pay(Float.parseFloat(amount), 1);
                } else if (pay_type.equals("weixin")) {
                    Pay(Float.parseFloat(amount), 2);
                }
            }
        }
    };

    private void Pay(float tmoney, int paytype) {

        // pay is inherited. It receives the stored order id, the parsed amount, the raw type
        // string and the channel number, and it reports back through onFinish.
        pay(log_id, tmoney, pay_type, paytype, new BaoCmsPay.OnPayListener() {
            @Override
            public void onFinish(boolean success) {
                if(success) {
                    Intent i2 = new Intent();
                    // On success, the member-center address leads back to MainActivity and any
                    // other order URL opens in CommonFirstActivity, and this screen then finishes;
                    // after a failed payment the screen stays open.
                    if(orderDetailUrl.equals("http://www.cms.example/mcenter/")){
                        i2.setClass(EleActivity.this, MainActivity.class);
                        startActivity(i2);
                    }else {
                        i2.setClass(EleActivity.this, CommonFirstActivity.class);
                        i2.putExtra("url", orderDetailUrl);
                        startActivity(i2);
                    }
                    finish();
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;

            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content );
                // The shared URL is rebuilt from shop_id in the same way as the loaded page rather
                // than read from the WebView, so pages reached later by navigation are not what
                // gets shared.
                i.putExtra("url", "http://shop.example/mobile/ele/shop/shop_id/"+shop_id+".html");
                startActivity(i);
                break;
        }
    }

}
