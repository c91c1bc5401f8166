/*
 * Reacts to any broadcast it receives by asking the server, through requestRemind with
 * Global.token, whether there is something to remind about. When the reply has ret 0 and msg "1",
 * it sends a second broadcast with a fixed action for other components to handle; every other
 * reply and any network failure end quietly.
 */
package com.sysarix.baocms.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysarix.baocms.BaoCMSApplication;
import com.sysarix.baocms.model.LoginRepo;
import com.sysarix.baocms.utils.ApiModule;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaoCmsBroadcastReceiver extends BroadcastReceiver {
	String dataline;

	String cui_order;
	String new_order;
	boolean isFirst = true;

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored because the asynchronous callback still needs it after onReceive returns.
		this.context = context;
		requestRemind();
	}

	private void requestRemind() {
		ApiModule.apiService().requestRemind("index", "msg", "appv2",
				Global.token, new Callback<LoginRepo>() {

					@Override
					public void success(LoginRepo jhRepo, Response response) {

						if (BaoCMSApplication.cookieStore != null) {
							BaoCMSApplication.cookieStore = Utils
									.getLoginCookieString(response);
						}

						if (jhRepo.ret == 0) {
							if (jhRepo.msg.equals("1")) {
								sendMessage(context);
							}
						}

					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	// 有新消息时发送自定义广播
	private void sendMessage(Context context) {
		// The intent carries only the action, no extras.
		Intent msgIntent = new Intent("com.jianghu.baocms.MESSAGE_RECEIVED_ACTION");

		context.sendBroadcast(msgIntent);
	}

}
