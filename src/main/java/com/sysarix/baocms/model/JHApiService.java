/*
 * Retrofit 1 interface for the server's HTTP API: each method issues an asynchronous GET and hands
 * the parsed body to its Callback. Most calls go to /index.php with m, a and g alongside their own
 * query values; the payment calls use fixed paths instead. The callback type sets the body shape:
 * JHRepo and Data wrap one MsgInfos, BaoRepo a list, LoginRepo a plain string message.
 */
package com.sysarix.baocms.model;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface JHApiService {

	/**
	 * Sends the login token as BAOCMS_TOKEN; a null argument leaves that parameter out of the URL.
	 */
	@GET("/index.php")
	void requestInfo(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, @Query("BAOCMS_TOKEN") String BAOCMS_TOKEN,
			Callback<JHRepo> callback);

	@GET("/index.php")
	void requestIndex(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, @Query("city_id") String city_id,
			Callback<JHRepo> callback);

	/**
	 * Coordinates travel as strings, exactly as the caller formats them.
	 */
	@GET("/index.php")
	void requestDingwei(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, @Query("lat") String lat,
			@Query("lng") String lng, Callback<JHRepo> callback);

	@GET("/index.php")
	void requestKeyword(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, Callback<BaoRepo> callback);

	@GET("/index.php")
	void requestSms(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, @Query("account") String account,
			Callback<LoginRepo> callback);

	@GET("/index.php")
	void requestRegister(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, @Query("account") String account,
			@Query("scode") String scode, @Query("password") String password,
			Callback<LoginRepo> callback);

	@GET("/index.php")
	void requestNewPassword(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, @Query("account") String account,
			@Query("scode") String scode, @Query("password") String password,
			Callback<LoginRepo> callback);

	@GET("/index.php")
	void requestLogin(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, @Query("account") String account,
			@Query("password") String password, Callback<LoginRepo> callback);

	/**
	 * Polled by BaoCmsBroadcastReceiver with "index", "msg", "appv2"; there, ret 0 with msg "1"
	 * makes it send a broadcast.
	 */
	@GET("/index.php")
	void requestRemind(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, @Query("BAOCMS_TOKEN") String BAOCMS_TOKEN,
			Callback<LoginRepo> callback);

	@GET("/index.php")
	void requestLogout(@Query("m") String m, @Query("a") String a,
			@Query("g") String g, Callback<LoginRepo> callback);

	@GET("/Appv2/payment/app_payment")
	void requestPay(@Query("order_id") String order_id,
			@Query("type") String type, @Query("code") String code,
			@Query("BAOCMS_TOKEN") String BAOCMS_TOKEN, Callback<JHRepo> callback);

	/**
	 * Used by BaoCmsPay.requestPay for orders; unlike the requestPay overloads it takes no type.
	 */
	@GET("/appv2/payment/app_pay")
	void requestPaypayment(@Query("order_id") String order_id,
			@Query("code") String code,
			@Query("BAOCMS_TOKEN") String BAOCMS_TOKEN, Callback<Data> callback);

	/**
	 * Overload that also sends money and password and answers with a plain string message.
	 */
	@GET("/Appv2/payment/app_payment")
	void requestPay(@Query("order_id") String order_id,
			@Query("type") String type, @Query("code") String code,
			@Query("money") String money,
			@Query("password") String password,
			@Query("BAOCMS_TOKEN") String BAOCMS_TOKEN,
			Callback<LoginRepo> callback);

	/**
	 * Used by BaoCmsPay for recharges; its reply carries msg.payment just like an order payment.
	 */
	@GET("/Appv2/payment/recharge")
	void requestRecharge(@Query("order_id") String order_id,
			@Query("type") String type, @Query("code") String code,
			@Query("BAOCMS_TOKEN") String BAOCMS_TOKEN,
			Callback<JHRepo> callback);
}
