/*
 * Resets a password by phone: the user first asks for a text code, then submits the phone number,
 * the code and the new password entered twice. onClick validates the fields and calls requestSms
 * or requestNewPassword. Each sends its values through ApiModule's service and shows the server's
 * message in a toast. The first successful response from either call fills the shared cookie store
 * in BaoCMSApplication while that store is still null.
 */
package com.sysarix.baocms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysarix.baocms.BaoCMSApplication;
import com.sysarix.baocms.R;
import com.sysarix.baocms.model.LoginRepo;
import com.sysarix.baocms.utils.ApiModule;
import com.sysarix.baocms.utils.MD5;
import com.sysarix.baocms.utils.TimeCount;
import com.sysarix.baocms.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//忘记密码
public class ForgetActivity extends Activity implements View.OnClickListener {

    Button mVerificationBtn;
    EditText mPhoneEt, mPasswordEt, mPasswordAgainEt, mVerificationEt;
    String username, code, password, pwd;

    private ImageView mBackIv;
    private TextView mTitleTv, mVerificationTv, mNewPasswordTv;
private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mPhoneEt = (EditText) findViewById(R.id.forget_phone);
        mPasswordEt = (EditText) findViewById(R.id.forget_password);
        mPasswordAgainEt = (EditText) findViewById(R.id.forget_password_again);
        mVerificationEt = (EditText) findViewById(R.id.forget_verification);
        mVerificationBtn = (Button) findViewById(R.id.forget_verification_btn);
        mNewPasswordTv = (TextView) findViewById(R.id.forget_new_password);

        mTitleTv.setText("忘记密码");
        // TimeCount gets 60000 ms in total, 1000 ms steps and the code button; it is started each
        // time a code is requested with a non-empty phone number.
        time = new TimeCount(60000L, 1000L,mVerificationBtn,this);

        mBackIv.setOnClickListener(this);
        mVerificationBtn.setOnClickListener(this);
        mNewPasswordTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.forget_verification_btn:// 获取验证码

                username = mPhoneEt.getText().toString();
                if (Utils.isEmpty(username)) {
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the request is sent and whatever the request's
                    // outcome; an empty phone number stops both the countdown and the request.
                    time.start();

                    requestSms(username);
                }
                break;

            case R.id.forget_new_password:

                username = mPhoneEt.getText().toString();
                code = mVerificationEt.getText().toString();
                password = mPasswordEt.getText().toString();
                pwd = mPasswordAgainEt.getText().toString();

                // Checks run in order and only the first failure is shown; for example, with the
                // phone filled and the code empty, only the code message appears. The equality
                // check is reached only when both passwords are non-empty.
                if (Utils.isEmpty(username)) {
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();

                } else if (Utils.isEmpty(code)) {
                    Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
                } else if (Utils.isEmpty(password)) {
                    Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
                } else if (Utils.isEmpty(pwd)) {
                    Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(pwd)) {
                    Toast.makeText(this, "前后输入密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    requestNewPassword(username, code, password);
                }
                break;
        }
    }

    /**
     * 找回密码
     *
     * @param username
     * @param code
     * @param password
     */
    private void requestNewPassword(String username, String code, String password) {
        // The password is passed to the request as its MD5 hash; the plain text is not passed to
        // the call.
        MD5 md5 = new MD5();
        ApiModule.apiService().requestNewPassword("index", "updatepwd", "appv2", username, code, md5.getMD5(password), new Callback<LoginRepo>() {
            @Override
            public void success(LoginRepo jhRepo, Response response) {

                // The store is filled only while it is still null, so a cookie already held is not
                // replaced by this response.
                if (BaoCMSApplication.cookieStore == null)
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);

                // Both branches show the same toast, so ret does not change what the user sees; ""
                // + msg turns a null message into the text null.
                if (jhRepo.ret == 0) {
                    Toast.makeText(ForgetActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(ForgetActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();

                }
            }

            // Network or conversion failures are ignored: no toast appears and the form keeps its
            // contents.
            @Override
            public void failure(RetrofitError error) {


            }
        });
    }

    /**
     * 获取验证码
     *
     * @param username
     */
    private void requestSms(String username) {
        ApiModule.apiService().requestSms("index", "sendsms", "appv2", username, new Callback<LoginRepo>() {
            @Override
            public void success(LoginRepo jhRepo, Response response) {

                if (BaoCMSApplication.cookieStore == null)
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);

                if (jhRepo.ret == 0) {
                    Toast.makeText(ForgetActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(ForgetActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();

                }
            }

            // As with the reset request, a failed code request shows nothing, even though the
            // countdown has already started.
            @Override
            public void failure(RetrofitError error) {


            }
        });
    }
}
