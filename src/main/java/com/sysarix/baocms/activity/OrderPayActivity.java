/*
 * Shows an order's number and amount, lets the user choose Alipay, WeChat or account balance, and
 * starts the payment. Alipay and WeChat go through the inherited pay() method with a numeric
 * channel code. Balance payment asks for a password in a dialog and then posts it to the server
 * through requestPayWay. A successful payment, or a RefreshEvent arriving on the EventBus, opens
 * either the main screen or a web page for orderDetailUrl and closes this screen. All four values
 * read from the launching Intent are kept in fields and used by every later step.
 */
package com.sysarix.baocms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysarix.baocms.BaoCMSApplication;
import com.sysarix.baocms.R;
import com.sysarix.baocms.dialog.PayBalanceDialog;
import com.sysarix.baocms.model.LoginRepo;
import com.sysarix.baocms.model.RefreshEvent;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.ApiModule;
import com.sysarix.baocms.utils.BaoCmsPay;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderPayActivity extends PayActivity implements View.OnClickListener {

    /**
     * Icons and labels paired by index: entry 0 is Alipay, 1 is WeChat and 2 is balance.
     */
    int[] imags = {
            R.mipmap.icon_zhifubao,
            R.mipmap.icon_wechat,
            R.mipmap.icon_pay_balance
    };
    String[] infos = {"支付宝", "微信", "余额"};

    LinearLayout mAlipayLl;
    LinearLayout mWechatLl;
    TextView mOrderIdTv;
    TextView mTotalPriceTv;
    /**
     * Values from the launching Intent's extras; each is null when the caller leaves its extra
     * out.
     */
    String order_id;
    String mustMoney;
    String orderDetailUrl;
    String type;
    /**
     * Selected channel, always one of "alipay", "wechat" or "money"; the click handler sets it and
     * the pay button reads it.
     */
    String paycode;

    private ImageView mBackIv;
    private ImageView mAlipayIv;
    private ImageView mWechatIv;

    private TextView mTitleTv;
    private ImageView mMoneyIv;
    LinearLayout mMoneyLl;

    private int paySelect = 0;

    Button mPayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        order_id = getIntent().getStringExtra("order_id");
        mustMoney = getIntent().getStringExtra("mustMoney");
        orderDetailUrl = getIntent().getStringExtra("orderDetailUrl");
        // type must be present, because initView and the pay button call type.equals on it.
        type = getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        Log.e("!!!!!!!!!!", "Global.token000 set=" + (Global.token != null));
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_num);
        mAlipayIv = (ImageView) findViewById(R.id.alipay_iv);
        mWechatIv = (ImageView) findViewById(R.id.wechatpay_img);
        mMoneyIv = (ImageView) findViewById(R.id.moneypay_img);
        mAlipayLl = (LinearLayout) findViewById(R.id.ali_pay_layout);
        mWechatLl = (LinearLayout) findViewById(R.id.wechat_pay_layout);
        mMoneyLl = (LinearLayout) findViewById(R.id.money_pay_layout);
        // EventBus 2 style registration: a posted RefreshEvent is delivered to the method named
        // "Refresh". It is undone in onDestroy.
        EventBus.getDefault().register(this, "Refresh", RefreshEvent.class);
        // When type is "money", the balance row is hidden, so that channel cannot be chosen.
        if (type.equals("money")) {
            mMoneyLl.setVisibility(View.GONE);
        }
        mTotalPriceTv = (TextView) findViewById(R.id.totalprice_tv);
        mPayBtn = (Button) findViewById(R.id.order_pay_btn);
        mOrderIdTv.setText(order_id);
        mTotalPriceTv.setText("¥" + mustMoney);
        mTitleTv.setText("支付页面");
        // Alipay is the default, so pressing pay before choosing a row pays with Alipay.
        paycode = "alipay";
        mPayBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mAlipayLl.setOnClickListener(this);
        mWechatLl.setOnClickListener(this);
        mMoneyLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.ali_pay_layout: {
                paycode = "alipay";
                // Clears all three radio icons before checking the chosen one, so exactly one row
                // looks selected.
                reverseView();
                mAlipayIv.setImageResource(R.mipmap.radio_checked);
                break;
            }
            case R.id.wechat_pay_layout: {
                paycode = "wechat";
                reverseView();
                mWechatIv.setImageResource(R.mipmap.radio_checked);
                break;
            }
            case R.id.money_pay_layout: {
                paycode = "money";
                reverseView();
                mMoneyIv.setImageResource(R.mipmap.radio_checked);
                break;
            }
            case R.id.order_pay_btn:
                // Channel codes passed to pay(): Alipay is 1, or 3 when type is "money"; WeChat is
                // 2, or 4 when type is "money". mustMoney must parse as a float, for example
                // "12.50" becomes 12.5f.
                if (paycode.equals("alipay")) {
                    if (type.equals("money")) {
                        Pay(Float.parseFloat(mustMoney), 3);
                    } else {
                        Pay(Float.parseFloat(mustMoney), 1);
                    }
                } else if (paycode.equals("wechat")) {
                    if (type.equals("money")) {
                        Pay(Float.parseFloat(mustMoney), 4);
                    } else {
                        Pay(Float.parseFloat(mustMoney), 2);
                    }
                } else if (paycode.equals("money")){
                    // Balance payment does not use pay(). The dialog gathers a password and passes
                    // it to requestPayWay with code "money".
                    PayBalanceDialog payBalanceDialog = new PayBalanceDialog(this, order_id, mustMoney, new PayBalanceDialog.OnInputListener() {
                        @Override
                        public void input(String password) {
                            requestPayWay(order_id, type, "money", mustMoney, password);
                        }
                    });
                    payBalanceDialog.show();
                }
                break;
        }
    }

    /**
     * Wraps the inherited pay() with a listener that navigates away only when the result is true.
     * A false result leaves the user on this screen.
     */
    private void Pay(float tmoney, int paytype) {
        pay(order_id, tmoney, type, paytype, new BaoCmsPay.OnPayListener() {
            @Override
            public void onFinish(boolean b) {
                if (b) {
                    Intent intent = new Intent();
                    // Exact string comparison: only this URL sends the user to MainActivity with
                    // Global.tag set to "mcenter". Any other URL is opened in CommonFirstActivity.
                    if (orderDetailUrl.equals("http://www.vendor.example/mcenter/")) {
                        intent.setClass(OrderPayActivity.this, MainActivity.class);
                        Global.tag = "mcenter";
                        startActivity(intent);
                    } else {
                        intent.setClass(OrderPayActivity.this, CommonFirstActivity.class);
                        intent.putExtra("url", orderDetailUrl);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * EventBus subscriber registered by name in initView. It does the same navigation as a
     * successful payment.
     */
    public void Refresh(RefreshEvent event) {
        Intent intent = new Intent();
        if (orderDetailUrl.equals("http://www.vendor.example/mcenter/")) {
            intent.setClass(OrderPayActivity.this, MainActivity.class);
            Global.tag = "mcenter";
            startActivity(intent);
        } else {
            intent.setClass(OrderPayActivity.this, CommonFirstActivity.class);
            intent.putExtra("url", orderDetailUrl);
            startActivity(intent);
        }
        finish();
    }

    /**
     * The session token comes from the stored account, not from Global.token.
     */
    private void requestPayWay(String order_id, String type, String code, String money, String password) {
        ApiModule.apiService().requestPay(order_id, type, code, money, password,
                UserInfos.getInstance().loadAccount().token,
                new Callback<LoginRepo>() {
                    @Override
                    public void success(LoginRepo jhRepo, Response response) {
                        // Only the first response's cookies are saved, so a cookie string that is
                        // already stored is never replaced here.
                        if (BaoCMSApplication.cookieStore == null) {
                            BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // ret 0 means the balance payment succeeded. Any other value shows that
                        // code followed by a failure message, and the screen stays open.
                        if (jhRepo.ret == 0) {
                            Intent intent = new Intent();
                            if (orderDetailUrl.equals("http://www.vendor.example/mcenter/")) {
                                intent.setClass(OrderPayActivity.this, MainActivity.class);
                                Global.tag = "mcenter";
                                startActivity(intent);
                            } else {
                                intent.setClass(OrderPayActivity.this, CommonFirstActivity.class);
                                intent.putExtra("url", orderDetailUrl);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            Toast.makeText(OrderPayActivity.this, jhRepo.ret + "+失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Network errors do nothing, so the screen stays open with no message.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    private void reverseView() {
        mAlipayIv.setImageResource(R.mipmap.radio_unchecked);
        mWechatIv.setImageResource(R.mipmap.radio_unchecked);
        mMoneyIv.setImageResource(R.mipmap.radio_unchecked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so events are not delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

}
