/*
 * Shows a module page of the mobile site in a WebView, chosen by a relative path in the url extra,
 * with native header buttons for back, share, posting and event publishing. onCreate reads the
 * path, sets which header buttons are visible and calls showWebView. showWebView configures the
 * WebView, syncs a cookie chosen from the stored account and globals, registers the jsObj bridge
 * and loads the page. The bridge opens other pages in CommonFirstActivity and stores text used for
 * sharing. onResume reloads the page when Global.SHOPCART_REFRESH has been set elsewhere.
 */
package com.sysarix.baocms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;
import com.sysarix.baocms.widget.MyWebView;
import com.sysarix.baocms.widget.ProgressHUD;

//功能界面
public class FunctionActivity extends Activity implements View.OnClickListener {

    ImageView mBackIv, mShareIv;
    TextView mTitleTv,web_fabu;
    private WebView mWebView = null;
    JavaScriptInterface myJavaScriptInterface;
    String url,web_content,web_title;
    LinearLayout mFatieLl;
    /**
     * Set to 1 only for the event index path; onClick uses it to decide whether the publish button
     * does anything.
     */
    private int type=0 ;//0为其他, 1为活动
    private String shareurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);

        Log.e("++++Function+++","++++Function+++");

        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        mFatieLl = (LinearLayout) findViewById(R.id.web_fatie);
        web_fabu = (TextView) findViewById(R.id.web_fabu);

        ProgressHUD.showLoadingMessage(this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(this);
        Intent i = getIntent();

        // url is a path fragment such as post/index, which showWebView wraps into the site's
        // mobile address with a .html suffix; getExtras() must not be null here.
        url = i.getExtras().getString("url");

        // post/index shows the posting entry and hides share; hdmobile/index hides share, shows
        // publish and marks the screen as events; any other path keeps the layout's default
        // visibility.
        if(url.equals("post/index")){
            mFatieLl.setVisibility(View.VISIBLE);
            mShareIv.setVisibility(View.GONE);
        }else if(url.equals("hdmobile/index")){
            mShareIv.setVisibility(View.GONE);
            web_fabu.setVisibility(View.VISIBLE);
            type = 1;
        }

        showWebView();
        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mFatieLl.setOnClickListener(this);
        web_fabu.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView(){
        try {
            mWebView.requestFocus();
            String userAgent = mWebView.getSettings().getUserAgentString();
            mWebView.getSettings().setUserAgentString(userAgent+"BaoCmsAppAndroid");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    mTitleTv.setText(title);
                    web_title = title;
                }
            });
            mWebView.setWebViewClient(new WebViewClient(){
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //处理打电话和该界面Html中的跳转路径
                    if(url.startsWith("tel:")){
                        // The dial intent opens only if CALL_PHONE is granted; otherwise the tap
                        // does nothing, because true is still returned below.
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+url.substring(4, url.length())));
                        Log.e("Url",url+"new");
                        if (ActivityCompat.checkSelfPermission(FunctionActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                    }else{
                        // Non-tel links are handed to Utils.loadSiteUrl together with this
                        // WebView.
                        Utils.loadSiteUrl(view, url);
                        Log.e("Url",url+"new");
                    }

                    return true;//必须返回true来告诉Html控制或者拦截
                }

                public void onPageFinished(WebView view, String url) {
                    //等待网页加载完1秒后取消加载提示
                    Utils.delay(1000);
                    super.onPageFinished(view, url);
                    Log.e("Url",url+"");
                }
            });

            //监听返回键，返回到上个Html
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isBack = false;
                    // Back goes to the previous page while the WebView has history; once it has
                    // none, returning false lets the activity handle Back.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        isBack = true;
                    }
                    return isBack;
                }
            });

            //启用支持javascript
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");

            //加载需要显示的网页
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

            // For a stored account, its own cookie is used unless that cookie or Global.Cookie is
            // null, in which case Global.Dingwei_Cookie is used. Without an account, Global.Cookie
            // is used when set and Global.Dingwei_Cookie otherwise.
            if (UserInfos.getInstance().isExist()) {
                if (UserInfos.getInstance().loadAccount().cookie == null || Global.Cookie == null ) {
                    Utils.synCookies(this, "http://shop.example/mobile/"+url,Global.Dingwei_Cookie);
                } else {
                    Utils.synCookies(this, "http://shop.example/mobile/"+url,UserInfos.getInstance().loadAccount().cookie);
                }
            } else {

                if(Global.Cookie == null){
                    Utils.synCookies(this, "http://shop.example/mobile/"+url+".html", Global.Dingwei_Cookie);

                }else {
                    Utils.synCookies(this, "http://shop.example/mobile/"+url+".html", Global.Cookie);
                }
            }

            // Loading comes after the cookie sync, so whatever Utils.synCookies sets is in place
            // for the first request of the page.
            mWebView.loadUrl("http://shop.example/mobile/"+url+".html");
            shareurl="http://shop.example/mobile/"+url+".html";
            Log.e("first", "http://shop.example/mobile/"+url+".html");
        }catch (Exception e) {
            // A setup exception is printed, and the screen stays up with whatever was configured
            // before it.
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
            Log.e("++++url+++","url="+url);
            Log.e("++++url1+++","url1="+url1);
            // An argument of undefined means the script left it out. A defined url opens
            // CommonFirstActivity and a defined url1 closes this screen, and both can happen in
            // one call.
            if(!url.equals("undefined")){
                Intent i = new Intent();
                i.setClass(FunctionActivity.this,CommonFirstActivity.class);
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
            // Stored for the share button; it stays null until the page calls getContent.
            web_content = content;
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
                i.setClass(this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content );
                // The share intent gets the raw path extra as its url, along with the title and
                // content last reported by the page.
                i.putExtra("url",url );
                Log.e("uuuuuuuuuuuuu","url="+url);
                startActivity(i);
                break;
            case R.id.web_fatie:
                Intent i1 = new Intent();
                i1.setClass(this, CommonFirstActivity.class);
                // The posting entry opens the same fixed posting path in CommonFirstActivity
                // whatever page is showing.
                i1.putExtra("url", "/mobile/post/fabu");
                startActivity(i1);
                break;

            case R.id.web_fabu:
                if(type==1) { //活动发布
                    Intent i2 = new Intent();
                    i2.setClass(this, CommonFirstActivity.class);
                    i2.putExtra("url", "/mobile/hdmobile/hdfabu");
                    startActivity(i2);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so each time it is set causes one reload; this
        // sync uses Global.Cookie without the account checks done in showWebView. This also runs
        // on the first resume after onCreate, so a flag that is already set loads the page a
        // second time.
        if(Global.SHOPCART_REFRESH){
            Global.SHOPCART_REFRESH = false;
            Utils.synCookies(this, "http://shop.example/mobile/"+url+".html",Global.Cookie);
            mWebView.loadUrl("http://shop.example/mobile/"+url+".html");
        }
    }



}
