/*
 * Login screen that checks both fields are non-empty and sends the username with the MD5 hex of
 * the password. When ret is zero, the response msg is the token: it goes into Global.token and,
 * together with this response's login cookie, into a second request for the member info. That
 * second response is saved through UserInfos, and then the screen closes. The register and forget
 * links only start their activities.
 */
package com.sysarix.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysarix.baocms.BaoCMSApplication;
import com.sysarix.baocms.R;
import com.sysarix.baocms.model.JHRepo;
import com.sysarix.baocms.model.LoginRepo;
import com.sysarix.baocms.model.MsgInfos;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.ApiModule;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.MD5;
import com.sysarix.baocms.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends Activity implements View.OnClickListener {

    EditText mUsernameEt;
    EditText mPasswordEt;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mLoginBtnTv;
    private TextView mRegisterTv;
    private TextView mForgetTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mUsernameEt = (EditText) findViewById(R.id.login_username);
        mPasswordEt = (EditText) findViewById(R.id.login_password);
        mLoginBtnTv = (TextView) findViewById(R.id.login_btn);
        mRegisterTv = (TextView) findViewById(R.id.login_register);
        mForgetTv = (TextView) findViewById(R.id.login_forget);
        mTitleTv.setText("登录");
        mBackIv.setOnClickListener(this);
        mLoginBtnTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mForgetTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built for every click, and only the register and forget branches fill it
        // in.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.login_btn:
                String username = mUsernameEt.getText().toString();
                String password = mPasswordEt.getText().toString();
                // The username is checked first, so with both fields empty only the first toast
                // shows.
                if (Utils.isEmpty(username)) {
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                } else if (Utils.isEmpty(password)) {
                    Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The password is sent as its MD5 digest, 32 lowercase hex characters, not as
                    // typed.
                    requestLogin(username, MD5.getMD5(password));
                }
                break;
            case R.id.login_register:
                i.setClass(this, RegisterActivity.class);
                startActivity(i);
                break;
            case R.id.login_forget:
                i.setClass(this, ForgetActivity.class);
                startActivity(i);
                break;
        }
    }

    private void requestLogin(String username, String password) {
        ApiModule.apiService().requestLogin("index", "login", "appv2", username, password, new Callback<LoginRepo>() {
            @Override
            public void success(LoginRepo jhRepo, Response response) {
                // The first response that reaches here fixes the shared cookie that ApiModule adds
                // to every later request; once set it is not replaced.
                if (BaoCMSApplication.cookieStore == null) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                // ret 0 means success and msg carries the token; otherwise msg is the server's
                // error text, shown as is.
                if (jhRepo.ret == 0) {
                    Global.token = jhRepo.msg;
                    // The login cookie is read from this same response and kept for the info step,
                    // apart from the session cookie stored above.
                    requestInfo(jhRepo.msg, Utils.getLoginCookieString(response));
                } else {
                    Toast.makeText(LoginActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void requestInfo(final String token, final String cookie) {
        ApiModule.apiService().requestInfo("index", "info", "appv2", token, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // A non-zero ret leaves the screen open and saves nothing.
                if (jhRepo.ret == 0) {
                    MsgInfos info = jhRepo.msg;
                    // The token and cookie are attached to the returned info, so the saved account
                    // carries what MineFragment and LoveFragment later read from it.
                    info.token = token;
                    info.cookie = cookie;
                    UserInfos.getInstance().saveAccount(info);
                    // 打开的网页重新带上登录的cookie
                    Global.SHOPCART_REFRESH = true;
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
