/*
 * Drives the pay screen and the web page's pay bridge through balance, Alipay and WeChat payment
 * under Robolectric. PayTask and WXAPIFactory answer unpaid until a test calls
 * answerPaidInTest(true), and unpaid() sets both back after every test. Each test logs in the seed
 * member and starts a pay screen or an order page. It then checks that an unpaid answer leaves the
 * screen open and that a paid one finishes it and opens CommonFirstActivity on ORDER_PAGE.
 */
package com.sysarix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.sysarix.baocms.activity.CommonFirstActivity;
import com.sysarix.baocms.activity.ForgetActivity;
import com.sysarix.baocms.activity.OrderPayActivity;
import com.sysarix.baocms.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import server.ShopServer;

public class PaymentTest extends AppTest {
	/**
	 * Passed in as orderDetailUrl, and expected back as the url extra of the page that opens after
	 * a paid answer.
	 */
	private static final String ORDER_PAGE = "/mcenter/order/detail.html";

	/**
	 * Both paid flags are static fields of PayTask and WXAPIFactory, so a test that leaves one
	 * true would turn the unpaid checks of a later test into paid answers.
	 */
	@After
	public void unpaid() {
		PayTask.answerPaidInTest(false);
		WXAPIFactory.answerPaidInTest(false);
	}

	private static OrderPayActivity orderPay(String orderId, String money, String type) {
		// These are the same four extras that the web bridge's go_recharge passes on, as WebTest
		// checks. setup() takes the screen to resumed before it is returned.
		Intent intent = new Intent().putExtra("order_id", orderId).putExtra("mustMoney", money)
				.putExtra("orderDetailUrl", ORDER_PAGE).putExtra("type", type);
		return Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
	}

	/**
	 * Returns the dialog so that the caller can still press its other buttons after paying.
	 */
	private static Dialog payByBalance(OrderPayActivity activity, String password) {
		activity.findViewById(R.id.money_pay_layout).performClick();
		activity.findViewById(R.id.order_pay_btn).performClick();
		// The balance choice and the pay button are expected to open a password dialog. Each call
		// takes the newest dialog, so repeated calls never type into an older one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pay_balance_edit)).setText(password);
		dialog.findViewById(R.id.pay_balance_pay).performClick();
		return dialog;
	}

	private static void assertOpensOrderPage(Activity activity) {
		// getNextStartedActivity removes the intent it returns from the queue, so a later call
		// sees the next started screen or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonFirstActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ORDER_PAGE, next.getStringExtra("url"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void balancePaymentNeedsThePasswordAndThenLeavesForTheOrderPage() throws Exception {
		loggedIn(ShopServer.MEMBER_ACCOUNT, ShopServer.MEMBER_PASSWORD);
		final OrderPayActivity activity = orderPay(ShopServer.ORDER_ID, ShopServer.ORDER_AMOUNT, "goods");

		// The empty-password toast is checked at once, but the wrong-password toast is waited for
		// because it can arrive after the click returns.
		payByBalance(activity, "");
		assertEquals("密码为空，请输入密码", ShadowToast.getTextOfLatestToast());
		payByBalance(activity, "wrong");
		waitFor(() -> "1+失败！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused password leaves the screen open so that the user can try again.
		assertFalse(activity.isFinishing());

		// ShopServer.payByBalance only rejects a balance below the amount. MEMBER_BALANCE 100.00
		// covers ORDER_AMOUNT 35.50, so this payment goes through and leaves 64.50.
		Dialog dialog = payByBalance(activity, ShopServer.MEMBER_PASSWORD);
		waitFor(() -> activity.isFinishing());
		assertOpensOrderPage(activity);
		// This runs after assertOpensOrderPage has taken the order-page intent off the queue, so
		// the next started screen is the one opened by forget-password.
		dialog.findViewById(R.id.pay_balance_forgetpass).performClick();
		assertEquals(ForgetActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alipayFromTheWebPageAnswersUnpaidUnlessPaid() throws Exception {
		loggedIn(ShopServer.MEMBER_ACCOUNT, ShopServer.MEMBER_PASSWORD);
		Intent intent = new Intent().putExtra("url", "/mcenter/order/index.html");
		final CommonFirstActivity page = Robolectric.buildActivity(CommonFirstActivity.class, intent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.first_web);
		// Reports a shop page as started before the bridge is used, as WebTest.call does.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://shop.example/mcenter/order/index.html", null);
		Object jsObj = shadowOf(webView).getJavascriptInterface("jsObj");

		// The PayTask used here answers resultStatus 6001 while unpaid, so the failure toast is
		// expected and no screen starts.
		invoke(jsObj, "go_pay", ShopServer.ORDER_ID, ShopServer.ORDER_AMOUNT, ORDER_PAGE, "alipay");
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(page).getNextStartedActivity());

		// From here on pay() answers 9000, and the same call is expected to finish the page.
		PayTask.answerPaidInTest(true);
		invoke(jsObj, "go_pay", ShopServer.ORDER_ID, ShopServer.ORDER_AMOUNT, ORDER_PAGE, "alipay");
		waitFor(() -> page.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertOpensOrderPage(page);
	}

	@Test
	public void wechatPayReachesTheResultScreenWhichRefreshesTheOrderPayOnlyWhenPaid() throws Exception {
		loggedIn(ShopServer.MEMBER_ACCOUNT, ShopServer.MEMBER_PASSWORD);
		final OrderPayActivity activity = orderPay(ShopServer.ORDER_ID, ShopServer.ORDER_AMOUNT, "goods");
		activity.findViewById(R.id.wechat_pay_layout).performClick();
		activity.findViewById(R.id.order_pay_btn).performClick();
		// peekNextStartedActivity leaves the intent queued, so the wait does not use up the intent
		// read on the next line.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());

		// WXAPIFactory's sendReq put error code -2 into this intent. The result screen shows
		// failure and closes, while the pay screen stays open.
		WXPayEntryActivity unpaid = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(unpaid.isFinishing());
		assertFalse(activity.isFinishing());

		WXAPIFactory.answerPaidInTest(true);
		// The test presses pay again without choosing WeChat a second time.
		activity.findViewById(R.id.order_pay_btn).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// This time the intent carries code 0, and the result screen's success is expected to
		// finish the waiting pay screen too.
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertOpensOrderPage(activity);
	}

	@Test
	public void rechargeGoesThroughTheRechargeOrderWithoutTheBalanceChoice() throws Exception {
		loggedIn(ShopServer.MEMBER_ACCOUNT, ShopServer.MEMBER_PASSWORD);
		// This is set before the screen starts, so the first press already gets the paid answer.
		PayTask.answerPaidInTest(true);
		final OrderPayActivity activity = orderPay(ShopServer.RECHARGE_ID, ShopServer.RECHARGE_AMOUNT, "money");
		assertEquals(View.GONE, activity.findViewById(R.id.money_pay_layout).getVisibility());
		activity.findViewById(R.id.order_pay_btn).performClick();
		waitFor(() -> activity.isFinishing());
		assertOpensOrderPage(activity);
	}
}
