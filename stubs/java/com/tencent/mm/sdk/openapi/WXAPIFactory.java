/*
 * Stand-in for the WeChat SDK's WXAPIFactory (the payment service can't be had here). sendReq answers as
 * WeChat does on its return: it starts the app's <package>.wxapi.WXPayEntryActivity with the result,
 * cancelled (-2) unless a test's own call to answerPaidInTest(true) made it answer paid (0);
 * handleIntent hands that result to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static boolean paidInTest;

	public static void answerPaidInTest(boolean paid) {
		paidInTest = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, paidInTest ? 0 : -2);
				intent.putExtra(EXTRA_ERR_STR, paidInTest ? "" : "用户取消");
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
