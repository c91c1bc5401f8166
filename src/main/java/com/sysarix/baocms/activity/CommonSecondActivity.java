/*
 * Shows a shop page in a web view and adds image upload and payment to the native bridge. The page
 * address is a fixed prefix plus the "url" extra. Cookies are synced before loading and again on
 * resume when the cart-refresh flag is set. File requests from the page open an image picker,
 * whose result comes back through onActivityResult, keyed by one of two request codes. A page call
 * to go_pay stores the order fields and posts a message, and the handler starts the inherited pay
 * flow. On success the order page or the main screen opens.
 */
package com.sysarix.baocms.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysarix.baocms.R;
import com.sysarix.baocms.dialog.PayBalanceDialog;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.BaoCmsPay;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;
import com.sysarix.baocms.widget.MyWebView;
import com.sysarix.baocms.widget.ProgressHUD;

import java.io.File;

public class CommonSecondActivity extends PayActivity implements View.OnClickListener {
    ImageView mBackIv, mShareIv;
    TextView mTitleTv;
    private MyWebView mWebView = null;
    JavaScriptInterface myJavaScriptInterface;
    String intent_url, before_url, web_title, web_content, community_id, ele;
    /**
     * Holds the multi-file callback from onShowFileChooser until the picker started with
     * FILECHOOSER_RESULTCODE_FOR_ANDROID_5 (2) returns.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 0x02;
    private PayBalanceDialog payBalanceDialog;
    /**
     * amount, pay_type, log_id and orderDetailUrl are written together by go_pay and read later by
     * the handler and Pay, so they always describe the most recent go_pay call.
     */
    private String amount;
    private String pay_type;
    /**
     * Single-file callback used by the openFileChooser overloads and paired with
     * REQUEST_FILE_PICKER (1); the two request codes keep the two callbacks apart in
     * onActivityResult.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    private static final int REQUEST_FILE_PICKER = 1;
    private String log_id;
    private String orderDetailUrl;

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
        intent_url = i.getExtras().getString("url");
        before_url = i.getExtras().getString("before_url");
        ProgressHUD.showLoadingMessage(CommonSecondActivity.this, "正在加载...", false);
        showWebView();

        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
    }

    /**
     * The handler is created while the activity is constructed, so its messages run on the main
     * thread. go_pay is called from the script bridge and posts here instead of paying directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.e("go_pay----1", "msg.what=1");
                // 调用支付
                if (pay_type.equals("alipay")) {
                    Pay(Float.parseFloat(amount), 1);
                } else if (pay_type.equals("weixin")) {
                    Pay(Float.parseFloat(amount), 2);

                }
            }
        }

    };

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            mWebView.requestFocus();
            // 设置UA
            String ua = mWebView.getSettings().getUserAgentString();
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            //默认不使用缓存
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView
                    .setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);
                            mTitleTv.setText(title); // 标题
                            web_title = title;
                        }

                        // These three overloads are not overrides of the shown base class. All of
                        // them store the single-file callback and open the same image picker,
                        // ignoring acceptType and capture.
                        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                            mFilePathCallback4 = uploadMsg;
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");
                            startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);

                        }

                        public void openFileChooser(ValueCallback uploadMsgs, String acceptType) {
                            mFilePathCallback4 = uploadMsgs;
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");
                            startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
                        }

                        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                            mFilePathCallback4 = uploadMsg;
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");
                            startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);

                        }

                        // Returning true tells the web view that this activity will deliver the
                        // result later; fileChooserParams are ignored and the picker is always
                        // image-only.
                        @Override
                        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                         FileChooserParams fileChooserParams) {
                            openFileChooserImplForAndroid5(filePathCallback);
                            return true;
                        }
                    });


            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //拨打电话
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else if (url.startsWith("http://map.baidu.com")) {
                        //跳转商圈导航
                        Intent i = new Intent();
                        i.setClass(CommonSecondActivity.this, WebActivity.class);
                        i.putExtra("url", url);
                        startActivity(i);
                    } else {
                        Utils.loadSiteUrl(view, url);
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.e("--------", "onCreate-------CommonSecondActivity ");
                }


                @Override
                public void onPageFinished(WebView view, String url) {

                    // Same cookie scan as the page screens: for example "community_id=7" is stored
                    // trimmed but whole, and each hit passes both stored values to
                    // setBaocmsCookis.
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
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });


            // User settings
            mWebView.getSettings().setJavaScriptEnabled(true);// JS
            // 添加JS接口
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            //添加Cookies
            if (UserInfos.getInstance().isExist()) {
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Log.e("userInfos.cookie", "1");
                    Utils.synCookies(CommonSecondActivity.this, "http://shop.example" + intent_url, Global.Dingwei_Cookie);
                } else {
                    Log.e("userInfos.cookie", "2");
                    Utils.synCookies(CommonSecondActivity.this, "http://shop.example" + intent_url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Utils.removeCookies(CommonSecondActivity.this);
                    Utils.synCookies(CommonSecondActivity.this, "http://shop.example" + intent_url, Global.Dingwei_Cookie);
                } else {
                    Log.e("userInfos.cookie", "Global.Cookie set");
                    Utils.synCookies(CommonSecondActivity.this, "http://shop.example" + intent_url, Global.Cookie);
                }
            }
            mWebView.loadUrl("http://shop.example" + intent_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread via the handler. log_id, the parsed amount, the type text and its
     * numeric code all go to the inherited pay method, and the toast shows the same four values.
     */
    private void Pay(final float tmoney, final int paytype) {
        Toast.makeText(CommonSecondActivity.this, log_id + "----------" + tmoney + "-------------"
                + pay_type + "-----------" + paytype, Toast.LENGTH_LONG).show();
        pay(log_id, tmoney, pay_type, paytype, new BaoCmsPay.OnPayListener() {

            @Override
            public void onFinish(boolean success) {
                if (success) {
                    Intent intent = new Intent();
                    // On success, an order URL equal to the member-center address opens the main
                    // screen with Global.tag set to "mcenter"; any other URL opens the order page.
                    // This screen closes either way. On failure nothing happens and this screen
                    // stays open.
                    if (orderDetailUrl.equals("http://www.cms.example/mcenter/")) {
                        intent.setClass(CommonSecondActivity.this, MainActivity.class);
                        Global.tag = "mcenter";
                        startActivity(intent);
                    } else {
                        intent.setClass(CommonSecondActivity.this, CommonFirstActivity.class);
                        intent.putExtra("url", orderDetailUrl);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String mCameraFilePath;
        // The photo path is built and its folder created on every result, before the request code
        // is even checked; the file name comes from the current time in milliseconds.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        if (requestCode == REQUEST_FILE_PICKER) {
            if (null == mFilePathCallback4)
                return;
            // A cancelled pick or a result with no data gives null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The file fallback applies only when the picker reports OK but returns no data. A
            // file found there is also announced to the media scanner.
            if (result == null && data == null && resultCode == RESULT_OK) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            // The callback is answered exactly once, null included, then cleared, so a repeat
            // result for the same request hits the early return.
            mFilePathCallback4.onReceiveValue(result);
            mFilePathCallback4 = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result != null) {
                // A cancelled or empty pick is answered with an empty array rather than null, so
                // the page always gets a result.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {

                mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);
            }
            mUploadMessageForAndroid5 = null;
        }


    }

    /**
     * Stores the callback and wraps an image-only content picker in a chooser. The answer arrives
     * in onActivityResult under the Android 5 request code.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            // Same choice as at load time, except that with no account and no Global.Cookie the
            // old cookies are not removed before syncing.
            if (UserInfos.getInstance().isExist()) {
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Log.e("++++BaoCookie+++", "ele00");
                    Utils.synCookies(CommonSecondActivity.this, "http://shop.example" + intent_url, Global.Dingwei_Cookie);
                } else {
                    Log.e("++++BaoCookie+++", "ele11");
                    Utils.synCookies(CommonSecondActivity.this, "http://shop.example" + intent_url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Log.e("++++BaoCookie+++", "ele33");
                    Utils.synCookies(CommonSecondActivity.this, "http://shop.example" + intent_url, Global.Dingwei_Cookie);
                } else {
                    Log.e("++++BaoCookie+++", "ele44");
                    Utils.synCookies(CommonSecondActivity.this, "http://shop.example" + intent_url, Global.Cookie);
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
                i.setClass(CommonSecondActivity.this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content);
                // Shares the launch address, not the page currently shown.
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
            Log.e("++++url+++", "url=" + url);
            Log.e("++++url1+++", "url1=" + url1);
            // A literal "undefined" url skips navigation entirely. Otherwise, matching before_url
            // closes this screen, and any other address opens the next screen with before_url
            // passed on.
            if (!url.equals("undefined")) {
                if (url.equals(before_url)) {
                    finish();
                } else {
                    Intent i = new Intent();
                    i.setClass(CommonSecondActivity.this, CommonThirdActivity.class);
                    i.putExtra("before_url", before_url);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
            // Any url1 other than "undefined" closes this screen as well, even right after the
            // next screen was started.
            if (!url1.equals("undefined")) {
                finish();
            }
        }

        /**
         * 供js调用的获取Content
         */
        @JavascriptInterface
        public void getContent(String content) {

            // Stored for the share button only.
            web_content = content;

        }

        /**
         * 供js调用的跳转登录方法
         */
        @JavascriptInterface
        public void goLogin() {
            Intent i = new Intent();
            i.setClass(CommonSecondActivity.this, LoginActivity.class);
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
            Log.e("go_pay----1", "Global.token set=" + (Global.token != null));
        }

        @JavascriptInterface
        public void go_recharge(String order_id, String mustMoney, String orderDetailUrl, String type) {
            Log.e("go_recharge----1", "order_id==" + order_id);
            Log.e("go_recharge----1", "mustMoney==" + mustMoney);
            Log.e("go_recharge----1", "orderDetailUrl==" + orderDetailUrl);
            Log.e("go_recharge----1", "type==" + type);
            Log.e("go_recharge----1", "Global.token set=" + (Global.token != null));
            Intent i = new Intent();
            i.setClass(CommonSecondActivity.this, OrderPayActivity.class);
            i.putExtra("order_id", order_id);
            i.putExtra("mustMoney", mustMoney);
            i.putExtra("orderDetailUrl", orderDetailUrl);
            i.putExtra("type", type);
            startActivity(i);
            finish();
        }
    }

}
