/*
 * Shows a balance-payment prompt for one order. The constructor stores the order id, amount and
 * callback, and onCreate inflates the layout and fills the price and order labels. Clicks then
 * decide the outcome: pay hashes the typed password with MD5 and hands the digest to the callback,
 * and cancel just closes. The forgot-password link opens ForgetActivity and leaves the dialog
 * open.
 */
package com.sysarix.baocms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysarix.baocms.R;
import com.sysarix.baocms.activity.ForgetActivity;
import com.sysarix.baocms.utils.MD5;
import com.sysarix.baocms.utils.Utils;

public class PayBalanceDialog extends Dialog implements View.OnClickListener {
	Context context;
	TextView mForgetPassTv, mPriceTv, mOrderidTv;
	Button mPayBtn, mCancleBtn;
	EditText mEditEt;
	/**
	 * password holds the text read on the last pay click; the listener only ever gets its MD5
	 * digest, not the raw text.
	 */
	String js_price, order_id, password;
	OnInputListener inputListener;

	/**
	 * Values are only stored here; the views do not exist until onCreate runs initView, which
	 * formats them into the labels.
	 */
	public PayBalanceDialog(Context context, String order_id, String js_price, OnInputListener inputListener) {
		super(context, R.style.DialogTheme);
		this.context = context;
		this.js_price = js_price;
		this.inputListener = inputListener;
		this.order_id = order_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay_balance);
		initView();
	}

	private void initView() {
		mPayBtn = (Button) findViewById(R.id.pay_balance_pay);
		mCancleBtn = (Button) findViewById(R.id.pay_balance_cancle);
		mForgetPassTv = (TextView) findViewById(R.id.pay_balance_forgetpass);
		mPriceTv = (TextView) findViewById(R.id.pay_balance_price);
		mOrderidTv = (TextView) findViewById(R.id.pay_balance_orderid);
		mEditEt = (EditText) findViewById(R.id.pay_balance_edit);
		mPriceTv.setText("¥" + js_price);
		mOrderidTv.setText("订单号：" + order_id);
		mPayBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
		mForgetPassTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_balance_pay:
			password = mEditEt.getText().toString();
			// An empty entry shows a toast and keeps the dialog open so the user can type again.
			if (Utils.isEmpty(password)) {
				Toast.makeText(context, "密码为空，请输入密码", Toast.LENGTH_SHORT).show();
			} 
			else {
				MD5 md5=new MD5();
				// The callback runs before dismiss, so it fires while the dialog is still showing.
				inputListener.input(md5.getMD5(password));
				dismiss();
			}
			break;
		case R.id.pay_balance_cancle:
			dismiss();
			break;
		case R.id.pay_balance_forgetpass:
			Intent i=new Intent();
			i.setClass(context, ForgetActivity.class);
			context.startActivity(i);
			break;
		}
	}

	/**
	 * Called at most once per pay click, and only when the password field was not empty.
	 */
	public interface OnInputListener {
		public void input(String pass);
	}

}
