/*
 * Shows a page of the shop site in a WebView: the path passed in the "url" extra is joined to the
 * shop host, and cookies are set for that address before the page loads. WebViewClient and
 * WebChromeClient callbacks handle in-page links, the back key, title changes and image-upload
 * requests, and onActivityResult hands the picked image to whichever upload callback was stored.
 * Page scripts call the "jsObj" bridge, which acts only while the last started page is on the shop
 * host. A payment request from the page stores the order fields and posts a message, so mHandler
 * calls Pay on the main thread. When the inherited pay call succeeds, Pay opens the order page or
 * the main screen.
 */
package com.sysarix.baocms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.dialog.PayBalanceDialog;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.BaoCmsPay;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;
import com.sysarix.baocms.widget.MyWebView;

import java.io.File;

/**
 * Extends PayActivity for the inherited pay call used by Pay, and is itself the click listener for
 * the back and share icons.
 */
public class CommonFirstActivity extends PayActivity implements View.OnClickListener {
    /**
     * Relative page path taken from the intent. showWebView trims the shop host from it if
     * present; it is then used to build the load and share addresses, and HtmlcallJava compares
     * against it to decide when to close.
     */
    String before_url;
    ImageView mBackIv;
    ImageView mShareIv;
    TextView mTitleTv;
    TextView mFabuTv;
    LinearLayout mRightLl;
    String web_title;
    /**
     * Text sent by the page through getContent and forwarded to ShareActivity; it stays null if
     * the page never calls getContent.
     */
    String web_content;
    private MyWebView mWebView = null;
    JavaScriptInterface myJavaScriptInterface;


    /**
     * Both fields hold whole "name=value" cookie pairs from the last finished page, not just the
     * values; either may still be null when the other is passed to Utils.setBaocmsCookis.
     */
    String community_id;
    String ele;



    /**
     * Written by go_pay on the JavaScript bridge thread and read later by mHandler and Pay on the
     * main thread.
     */
    private String log_id;
    private String pay_type;
    private String orderDetailUrl;
    private String amount;
    private PayBalanceDialog payBalanceDialog;

    /**
     * Request codes that let onActivityResult tell the single-Uri upload callback from the
     * Uri-array one.
     */
    private static final int REQUEST_FILE_PICKER = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private ValueCallback<Uri> mFilePathCallback4;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods read it on
     * the JavaScript thread.
     */
    private volatile String mPageHost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        mFabuTv = (TextView) findViewById(R.id.web_fabu);
        mRightLl = (LinearLayout) findViewById(R.id.web_right);
        //给webview添加JS接口
        myJavaScriptInterface = new JavaScriptInterface(this);

        Intent i = getIntent();
        // The launching intent must carry a "url" extra; without one, the equals call below
        // throws.
        before_url = i.getExtras().getString("url");
        Log.e("+++before_url+++","before_url="+before_url);
        // On the express list page the right-hand area opens the create page in
        // CommonSecondActivity instead of sharing, and the share icon gets no click listener.
        if (before_url.equals("/mcenter/express/index.html")) {
            mFabuTv.setVisibility(View.VISIBLE);
            mShareIv.setImageResource(R.mipmap.icon_fabu);
            mRightLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(CommonFirstActivity.this, CommonSecondActivity.class);
                    i.putExtra("before_url", before_url);
                    i.putExtra("url", "/mcenter/express/create.html");
                    startActivity(i);
                }
            });
        } else {
            mFabuTv.setVisibility(View.GONE);
            mShareIv.setOnClickListener(this);
            mShareIv.setImageResource(R.mipmap.icon_share);
        }
        // showWebView reads before_url, so the extra must already be read above.
        showWebView();
        mBackIv.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            //获取焦点
            mWebView.requestFocus();
            //获取webview的用户代理
            String ua = mWebView.getSettings().getUserAgentString();
            // getSettings returns the same settings object, so the calls on mWebView.getSettings()
            // and on webSettings change the same configuration.
            WebSettings webSettings = mWebView.getSettings();
            //使用默认缓存模式
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            //让webview支持js运行
            webSettings.setJavaScriptEnabled(true);
            //让webview支持dom属性
            webSettings.setDomStorageEnabled(true);
            //让webview使用utf-8编码的编码方式
            webSettings.setDefaultTextEncodingName("utf-8");
            //设置webview的用户代理
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            //拦截后退键：webview可以后退时退回上一页面
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // The key is consumed only when the WebView has history; otherwise false is
                    // returned, the activity handles back and closes.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        result = true;
                    }
                    return result;
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Records the host of every page that starts loading; a null URL clears it,
                    // which makes every bridge call return early.
                    mPageHost = url == null ? null : Uri.parse(url).getHost();
                    super.onPageStarted(view, url, favicon);
                    Log.e("------------", "onCreate-------one ");
                }

                @Override
                //当前webview点击链接时，不打开外置浏览器打开，直接在当前的webview中打开
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The number is rebuilt from everything after the four-character "tel:"
                    // prefix. The dial screen opens only if CALL_PHONE is granted; otherwise the
                    // link does nothing, because true is still returned.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + url.substring(4, url.length())));
                        if (ActivityCompat.checkSelfPermission(CommonFirstActivity.this,
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                    } else if (url.startsWith("http://map.baidu.com")) {
                        Intent i = new Intent();
                        i.setClass(CommonFirstActivity.this, WebActivity.class);
                        i.putExtra("url", url);
                        startActivity(i);
                    } else {
                        // Every other link loads in this same WebView; returning true below stops
                        // the WebView from also loading it by itself.
                        view.loadUrl(url);
                    }

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    CookieManager cookieManager = CookieManager
                            .getInstance();
                    // A cookie string such as "community_id=3; ele=x" is split on ";" and each
                    // part trimmed, and a part is matched by its name prefix and stored whole, for
                    // example "community_id=3".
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

            // 当webview获取当前标题时，改变当前activity的标题
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The title is also kept in web_title so the share screen can send it.
                    mTitleTv.setText(title);
                    web_title = title;
                }

                // 旧版本webview的文件选择回调
                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                    mFilePathCallback4 = uploadFile;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mFilePathCallback4 = uploadMsg;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
                }

                public void openFileChooser(ValueCallback uploadFile, String acceptType) {
                    mFilePathCallback4 = uploadFile;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
                }

                // Returning true tells the WebView this activity will answer filePathCallback,
                // which onActivityResult does once the chooser returns.
                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {
                    openFileChooserImplForAndroid5(filePathCallback);
                    return true;
                }
            });
            //将本地java对象myJavaScriptInterface绑定到js调用的对象jsObj中去
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            // An absolute shop address is cut down to its path, so adding the shop host back below
            // does not repeat it.
            if (before_url.startsWith("http://shop.example")) {
                before_url = before_url.substring("http://shop.example".length(), before_url.length());
                Log.e("+++++++++++++++++", "before_url1112222=" + before_url);
            }

            // Cookie choice: a logged-in user gets the account cookie, or Global.Dingwei_Cookie if
            // the account has none; a guest gets Global.Cookie, or, when that is null, has
            // existing cookies removed and gets Global.Dingwei_Cookie. All of this happens before
            // loadUrl, so the first request already carries the cookies.
            if (UserInfos.getInstance().isExist()) {
                if(UserInfos.getInstance().loadAccount().cookie==null) {
                    Log.e("userInfos.cookie", "1");
                    Utils.synCookies(this, "http://shop.example" + before_url, Global.Dingwei_Cookie);
                }else {
                    Log.e("userInfos.cookie", "2");
                      Utils.synCookies(this, "http://shop.example" + before_url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Log.e("userInfos.cookie", "Global.Dingwei_Cookie=" + Global.Dingwei_Cookie);
                    Utils.removeCookies(this);
                    Utils.synCookies(this, "http://shop.example" + before_url, Global.Dingwei_Cookie);
                } else {
                    Log.e("userInfos.cookie", "Global.Cookie set");
                    Utils.synCookies(this, "http://shop.example" + before_url, Global.Cookie);
                }
            }
            mWebView.loadUrl("http://shop.example" + before_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开图片选择器，结果通过filePathCallback返回
     *
     * @param filePathCallback
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> filePathCallback) {
        // Held until onActivityResult answers it with the picked image or an empty array.
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result builds a timestamped .jpg path under DCIM/browser-photos; the path is
        // checked only for an OK result that carries no intent.
        File sdRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dir = new File(sdRoot.getAbsolutePath() + File.separator + "browser-photos");
        dir.mkdirs();
        String mCameraFilePath = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        if (requestCode == REQUEST_FILE_PICKER) {
            if (mFilePathCallback4 != null) {
                // Null when the picker was cancelled or returned no data.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                // An OK result with no intent at all is treated as a camera capture: the file is
                // used if it exists, and the media scanner is told about it.
                if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                // The callback is answered even with null so the page's file input is released,
                // then cleared so a later result cannot reach it.
                mFilePathCallback4.onReceiveValue(result);
                mFilePathCallback4 = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // A result with no pending array callback is ignored; a cancel sends an empty array
            // rather than null.
            if (null == mUploadMessageForAndroid5) return;
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * Case-insensitive host match; a null host, set before any page has started, gives false.
     */
    private boolean isShopPage() {
        String host = mPageHost;
        return host != null && host.equalsIgnoreCase("shop.example");
    }

    private class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        //要让js能够调用这些方法，必须在方法的前面加上@JavascriptInterface
        @JavascriptInterface
        public void HtmlcallJava(String url, String url1) {
            if (!isShopPage()) {
                return;
            }
            Log.e("+++url1111+++", "url=" + url);
            if (!url.equals("javascript:history.back(-1);")) {
                if (url.equals(before_url) || url.equals("/mobile/post/index.html")) {
                    finish();
                } else {
                    Intent i = new Intent();
                    i.setClass(CommonFirstActivity.this, CommonSecondActivity.class);
                    i.putExtra("before_url", before_url);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
            if (url1.equals("javascript:history.back(-1);")) {
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            if (!isShopPage()) {
                return;
            }
            // Stored only; it is read when the share icon is tapped.
            web_content = content;
        }

        @JavascriptInterface
        public void goLogin() {
            if (!isShopPage()) {
                return;
            }
            // Login opens as a new screen and this one finishes, so leaving login does not return
            // to this page.
            Intent i = new Intent();
            i.setClass(CommonFirstActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }

        // 去支付
        @JavascriptInterface
        public void go_pay(String order_id, String mustMoney, String orderUrl, String type) {
            if (!isShopPage()) {
                return;
            }
            // The fields are set before the message is posted because handleMessage reads them;
            // message code 1 is the only one mHandler handles.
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

        // 去充值
        @JavascriptInterface
        public void go_recharge(String order_id, String mustMoney, String orderDetailUrl, String type) {
            if (!isShopPage()) {
                return;
            }
            Log.e("go_recharge----1", "order_id==" + order_id);
            Log.e("go_recharge----1", "mustMoney==" + mustMoney);
            Log.e("go_recharge----1", "orderDetailUrl==" + orderDetailUrl);
            Log.e("go_recharge----1", "type==" + type);
            Intent i = new Intent();
            i.setClass(CommonFirstActivity.this, OrderPayActivity.class);
            i.putExtra("order_id", order_id);
            i.putExtra("mustMoney", mustMoney);
            i.putExtra("orderDetailUrl", orderDetailUrl);
            i.putExtra("type", type);
            startActivity(i);
            finish();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage, and
     * therefore Pay, runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.e("go_pay----1", "msg.what=" + msg.what);
                // "alipay" maps to code 1 and "weixin" to code 2; any other type does nothing.
                // amount is parsed as a float, for example "12.50" becomes 12.5f, and non-numeric
                // text throws NumberFormatException.
                if (pay_type.equals("alipay")) {
                    Pay(Float.parseFloat(amount), 1);
                } else if (pay_type.equals("weixin")) {
                    Pay(Float.parseFloat(amount), 2);
                }
            }
        }
    };

    /**
     * 支付
     */
    private void Pay(float tmoney, int paytype) {
        // Calls the inherited pay with the stored order id and both the text type and the numeric
        // code. On success it opens MainActivity with Global.tag "mcenter" when orderDetailUrl is
        // the member-center address, and otherwise a new CommonFirstActivity for that address;
        // this screen then finishes. A failure does nothing.
        pay(log_id, tmoney, pay_type, paytype, new BaoCmsPay.OnPayListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (isSuccess) {
                    Intent i = new Intent();
                    if (orderDetailUrl.equals("http://cms.example/mcenter/")) {
                        i.setClass(CommonFirstActivity.this, MainActivity.class);
                        Global.tag = "mcenter";
                        startActivity(i);
                    } else {
                        // The full address is passed as "url"; the new instance's showWebView
                        // trims the shop host from it if the address starts with that host.
                        i.setClass(CommonFirstActivity.this, CommonFirstActivity.class);
                        i.putExtra("url", orderDetailUrl);
                        startActivity(i);
                    }
                    finish();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One-shot flag, cleared before reloading so the page reloads once per request. Cookies
        // are synced as in showWebView, except that a guest with Global.Cookie set gets no new
        // sync.
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            if (UserInfos.getInstance().isExist()) {
                if(UserInfos.getInstance().loadAccount().cookie==null) {
                    Utils.synCookies(this, "http://shop.example" + before_url, Global.Dingwei_Cookie);
                }else {
                    Utils.synCookies(this, "http://shop.example" + before_url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Utils.synCookies(this, "http://shop.example" + before_url, Global.Dingwei_Cookie);
                }
            }
            mWebView.loadUrl("http://shop.example" + before_url);
        }
    }

    @Override
    public void onClick(View v) {
        // Back only closes this screen. Share sends the title, the content captured from the page
        // and the full page address; the share icon has a listener only outside the express page.
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content);
                i.putExtra("url", "http://shop.example" + before_url);
                startActivity(i);
                break;
        }
    }

}
