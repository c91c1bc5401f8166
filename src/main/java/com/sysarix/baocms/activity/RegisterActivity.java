/*
 * Registration screen where the user enters a phone number, an SMS code and a password typed
 * twice. The code button checks the number, starts a countdown on itself and asks the server to
 * send an SMS. The register button checks each field in turn and sends the registration with the
 * password passed through md5.getMD5. The server's message is shown in a toast, and the screen
 * closes only when the server returns ret 0.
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

public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Refreshed from the input fields on each button press, so they hold the values from the
     * latest attempt.
     */
    String username;
    String code;
    String password;
    String pwd;

    EditText mUsernameEt;
    EditText mPasswordEt;
    EditText mPasswordAgainEt;
    EditText mVerificationEt;
    private ImageView mBackIv;
    private TimeCount time;

    private TextView mTitleTv;

    private TextView mRegisterBtnTv;
    Button mVerificationBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mBackIv =(ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mUsernameEt = (EditText) findViewById(R.id.register_username);
        mPasswordEt = (EditText) findViewById(R.id.register_password);
        mPasswordAgainEt = (EditText) findViewById(R.id.register_password_again);
        mVerificationEt = (EditText) findViewById(R.id.register_verification);
        mVerificationBtn = (Button) findViewById(R.id.register_verification_btn);
        mRegisterBtnTv = (TextView) findViewById(R.id.register_registerbtn);
        mTitleTv.setText("注册");
        // The countdown is bound to the code button and starts only after the phone number check
        // in onClick passes.
        time = new TimeCount(60000, 1000,mVerificationBtn,this);//构造倒计时对象
        mBackIv.setOnClickListener(this);
        mVerificationBtn.setOnClickListener(this);
        mRegisterBtnTv.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.register_registerbtn:
                username = mUsernameEt.getText().toString();
                code = mVerificationEt.getText().toString();
                password = mPasswordEt.getText().toString();
                pwd = mPasswordAgainEt.getText().toString();
                // Checks run in order and only the first failure is shown. The two passwords must
                // match exactly, so "abc1" and "abc1 " are rejected.
                if (Utils.isEmpty(username)){
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                } else if (Utils.isEmpty(code)) {
                    Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
                } else if (Utils.isEmpty(password)) {
                    Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
                } else if (Utils.isEmpty(pwd)){
                    Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(pwd)) {
                    Toast.makeText(this, "前后输入密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    requestRegister(username, code, password);
                }
                break;
            case R.id.register_verification_btn:
                username = mUsernameEt.getText().toString();
                if (Utils.isEmpty(username)){
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the SMS request and does not depend on whether
                    // the request succeeds.
                    time.start();//开始计时
                    requestSms(username);
                }
                break;
        }
    }

    private void requestRegister(String username, String code, String password){
        // Only the result of md5.getMD5(password) is sent, never the typed text.
        MD5 md5 = new MD5();
        ApiModule.apiService().requestRegister("index", "register", "appv2", username, code, md5.getMD5(password), new Callback<LoginRepo>() {
            @Override
            public void success(LoginRepo jhRepo, Response response) {
                // The cookie string from the first response is kept application-wide and is not
                // replaced by later ones.
                if (BaoCMSApplication.cookieStore == null) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                // On ret 0 the message is shown and the screen closes. Otherwise the message is
                // shown and the form stays filled for another try. A null msg shows as "null".
                if (jhRepo.ret == 0) {
                    Toast.makeText(RegisterActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Network failures are ignored, so nothing is shown.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
    /**
     * Asks the server to send a code to the number. Success and error both just show the server's
     * message.
     */
    private void requestSms(String username){
        ApiModule.apiService().requestSms("index", "sendsms", "appv2", username, new Callback<LoginRepo>() {
            @Override
            public void success(LoginRepo jhRepo, Response response) {
                if (BaoCMSApplication.cookieStore == null) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                if (jhRepo.ret == 0) {
                    Toast.makeText(RegisterActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
