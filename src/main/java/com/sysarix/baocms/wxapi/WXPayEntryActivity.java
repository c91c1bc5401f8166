/*
 * Receives WeChat SDK callbacks; handleIntent passes a payment result to onResp. An errCode of 0
 * shows a success toast and posts a RefreshEvent so EventBus subscribers reload; any other code
 * shows a failure toast. The screen finishes after either result.
 */
package com.sysarix.baocms.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sysarix.baocms.model.RefreshEvent;
import com.sysarix.baocms.utils.Api;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Api.WECHAT.APP_ID);
		// An intent the SDK cannot handle closes the screen at once, so it never sits empty on
		// top.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest result when this instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new RefreshEvent());
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
