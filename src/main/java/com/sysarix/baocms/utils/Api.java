/*
 * Holds the server address and the URLs built from it, plus the WeChat and Alipay settings the
 * payment code reads.
 */
package com.sysarix.baocms.utils;

public class Api {

	public static final String API_URL = "http://shop.example/";// 以后只需要改这里
	/**
	 * Derived constants are prefixes: PIC_URL is API_URL plus "attachs/", and each detail URL
	 * appends its mobile path to API_MOBILE_URL.
	 */
	public static final String PIC_URL = API_URL + "attachs/";
	public static final String API_MOBILE_URL = API_URL + "mobile/";
	public static final String SHOP_URL = API_MOBILE_URL
			+ "shop/detail/shop_id/";
	public static final String TUAN_URL = API_MOBILE_URL
			+ "tuan/detail/tuan_id/";
	public static final String CLOUD_URL = API_MOBILE_URL
			+ "cloud/detail/goods_id/";
	public static final String ELE_URL = API_MOBILE_URL
			+ "ele/shop/shop_id/";
	public static final String WEB_URL = "http://shop.example";// 官网网址

	public interface WECHAT {
		// 微信支付
		public static final String APP_ID = "YOUR_WECHAT_APP_ID";
		public static final boolean bangding = false;
	}

	public interface ALIPAY {
		public static final String SELLER = "seller@shop.example";
		public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
		public static final String RSA_PRIVATE = "";
		/**
		 * Same values as the private SDK_PAY_FLAG and SDK_CHECK_FLAG in BaoCmsPay, used as
		 * Message.what codes.
		 */
		public static final int SDK_PAY_FLAG = 1;
		public static final int SDK_CHECK_FLAG = 2;
	}
}
