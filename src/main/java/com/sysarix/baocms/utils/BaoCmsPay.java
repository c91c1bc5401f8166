/*
 * Pays an order or a recharge through Alipay or WeChat Pay. pay stores the request and picks one
 * of four paths by type; each asks the server for signed payment parameters, using the token of
 * the saved UserInfos record. Alipay parameters become an order string run by PayTask on a worker
 * thread, whose result comes back through mHandler to a toast and OnPayListener. WeChat parameters
 * fill the shared PayReq and go out through IWXAPI, so their result arrives outside this class.
 */
package com.sysarix.baocms.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.alipay.sdk.pay.demo.SignUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sysarix.baocms.BaoCMSApplication;
import com.sysarix.baocms.model.Data;
import com.sysarix.baocms.model.DataInfos;
import com.sysarix.baocms.model.JHRepo;
import com.sysarix.baocms.model.UserInfos;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaoCmsPay {

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private OnPayListener payListener;
	private String ids; // 订单号
	private float money; // 付款金额
	private String from; // 订单来源
	private Context context;
	private String serial_number;

	PayReq req;

	private ProgressDialog progressDialog;

	private IWXAPI msgApi;
	private DataInfos dataInfos;

	/**
	 * Must run on a thread with a Looper, normally the main thread, because mHandler binds to the
	 * constructing thread's Looper; ctx must be an Activity, since the Alipay path casts it.
	 */
	public BaoCmsPay(Context ctx, OnPayListener listener) {
		context = ctx;
		payListener = listener;
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(context, Api.WECHAT.APP_ID);
	}

	String wechatMoney;

	/**
	 * type 1 pays an order by Alipay, 2 by WeChat, 3 recharges by Alipay, 4 recharges by WeChat;
	 * any other value does nothing. from is passed on as the server's type argument.
	 */
	public void pay(String ids, float money, String from, int type) {
		this.ids = ids;
		this.money = money;
		this.type = type;
		this.from = from;
		Log.e("====money===", money + "");

		int money1 = (int) money;

		wechatMoney = money1 * 100 + "";
		System.out.println("wechatMoney===" + wechatMoney);

		if (type == 1) {
			doAliPay();
		} else if (type == 2) {
			doWeChat();
		} else if (type == 3) {
			doCZAliPay();
		} else if (type == 4) {
			doCZWeChat();
		}
	}

	private void doCZWeChat() {
		requestRecharge(ids, from, "weixin");
	}

	private void doCZAliPay() {
		requestRecharge(ids, from, "alipay");
	}

	private void doAliPay() {
		requestPay(ids, from, "alipay");
	}

	private void doWeChat() {
		requestPay(ids, from, "weixin");
	}

	int type;

	/**
	 * type is only logged here; the request itself sends order_id, code and the stored token.
	 */
	private void requestPay(String order_id, String type, final String code) {
		Log.i("--------------", order_id + "----------" + type + "-----------"
				+ code);
		// Needs a saved UserInfos record, since its token is read without a null check.
		ApiModule.apiService().requestPaypayment(order_id, code,
				UserInfos.getInstance().loadAccount().token,
				new Callback<Data>() {

					@Override
					public void success(final Data data, Response response) {
						// ret is a string here; the parameters sit in msg.payment for Alipay but
						// one level deeper, in msg.payment.data, for WeChat.
						if (data.ret.equals("0")) {
							if (code.equals("alipay")) {

								DataInfos dataInfos = data.msg.payment;
								isAlipay(dataInfos);
							} else {

								DataInfos dataInfos = data.msg.payment.data;
								isWechat(dataInfos);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {

					}
				});
	}

	private void requestRecharge(String order_id, String type, final String code) {
		ApiModule.apiService().requestRecharge(order_id, type, code,
				UserInfos.getInstance().loadAccount().token,
				new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {

						// Only the first reply's cookie is kept; later recharges leave an existing
						// store unchanged.
						if (BaoCMSApplication.cookieStore == null) {
							BaoCMSApplication.cookieStore = Utils
									.getCookieString(response);
						}

						if (jhRepo.ret == 0) {
							if (code.equals("alipay")) {
								dataInfos = jhRepo.msg.payment;
								isAlipay(dataInfos);
							} else {
								dataInfos = jhRepo.msg.payment.data;
								isWechat(dataInfos);
							}

						} else {
							Toast.makeText(context, jhRepo.ret + "+失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void failure(RetrofitError error) {

					}
				});
	}

	/**
	 * payInfo is the order fields followed by &sign="<server sign>"&sign_type="RSA"; the signature
	 * comes from the server, not from sign().
	 */
	public void isAlipay(DataInfos alipay) {
		// 订单
		String orderInfo = getOrderInfo(alipay);

		// 服务端返回的签名
		String sign = alipay.sign;

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the user finishes in the Alipay UI, so it runs on a new thread
		// and posts its raw result string to mHandler with what set to SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);

				// 调用支付接口
				final String result = alipay.pay(payInfo);
				System.out.println("获取支付结果==" + result);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void isWechat(DataInfos info) {
		genPayReq(info);
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Signs content with the configured Alipay private key through SignUtils; isAlipay does not
	 * call it.
	 */
	public String sign(String content) {
		return SignUtils.sign(content, Api.ALIPAY.RSA_PRIVATE);
	}

	/**
	 * Writes each field as key="value" joined by &, in this fixed order; a null field becomes the
	 * text null. Example: partner P and seller S start the string as partner="P"&seller_id="S".
	 */
	public String getOrderInfo(DataInfos alipay) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + alipay.partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + alipay.seller_id + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + alipay.out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + alipay.subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + alipay.body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + alipay.total_fee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + alipay.notify_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=" + "\"" + alipay.service + "\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=" + "\"" + alipay.payment_type + "\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=" + "\"" + alipay._input_charset + "\"";

		return orderInfo;
	}

	/**
	 * Registers with the appid from the server reply before handing req to the WeChat app.
	 */
	private void sendPayReq(DataInfos info) {
		Log.e("++++alipay1.appid++++", info.appid);
		msgApi.registerApp(info.appid);
		Log.e("+++++++++++", "+++++++++++");
		Log.e("+++++req++++", req + "");
		Log.e("+++++msgApi++++", msgApi + "");
		msgApi.sendReq(req);
	}

	/**
	 * Overwrites all seven request fields on each call, so the single req reused across payments
	 * keeps nothing from an earlier call.
	 */
	private void genPayReq(DataInfos info) {
		req.appId = info.appid;
		req.partnerId = info.partnerid;
		req.prepayId = info.prepayid;
		req.nonceStr = info.noncestr;
		req.packageValue = info.wxpackage;
		req.timeStamp = info.timestamp;
		req.sign = info.sign;

		sendPayReq(info);

	}

	/**
	 * Runs on the constructing thread's Looper. Status "9000" reports success and calls
	 * onFinish(true); "8000" only says the result is being confirmed; anything else shows a
	 * failure toast, and neither of those two calls the listener.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			PayResult payResult = null;
			String resultStatus = null;
			switch (msg.what) {
				case SDK_PAY_FLAG:
					payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
						if (payListener != null) {
							payListener.onFinish(true);
						}
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(context, "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
									.show();

						}
					}
					break;
				case SDK_CHECK_FLAG:
					Toast.makeText(context, "检查结果为：" + msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Cancel handler for a payment dialog: it asks for confirmation in a dialog that back cannot
	 * dismiss; No shows dlg again, Yes reports onFinish(false).
	 */
	class PayCancel implements DialogInterface.OnCancelListener {
		private Dialog dlg;

		public PayCancel(Dialog dlg) {
			this.dlg = dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			new AlertDialog.Builder(context).setCancelable(false)
					.setMessage("是否放弃本次付款？")
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dlg.show();
						}
					}).setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (payListener != null) {
						payListener.onFinish(false);
					}
				}
			}).show();
		}
	}

	/**
	 * @param status true = 支付成功
	 */
	public interface OnPayListener {
		/**
		 * Gets true after an Alipay result of "9000", and false when the user confirms giving up
		 * in PayCancel.
		 */
		void onFinish(boolean status);
	}

}
