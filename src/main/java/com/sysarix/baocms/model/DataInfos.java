/*
 * Payment parameters the server returns for either Alipay or WeChat Pay. BaoCmsPay turns partner
 * through _input_charset into an Alipay order string, and copies appid through sign into a WeChat
 * PayReq. For WeChat the fields sit one level down, in data, which is why the class nests itself.
 */
package com.sysarix.baocms.model;

public class DataInfos {
	public String partner;// 合作身份者ID
	public String seller_id;// 收款支付宝账号
	public String out_trade_no;// 订单ID
	public String subject;// 总标题
	public String body;// 订单描述
	public String total_fee;// 订单钱的
	public String notify_url;// 通知地址
	public String service;// 接口名称， 固定值
	public String payment_type;// 支付类型，固定值
	public String _input_charset;// 参数编码， 固定值
	public String complaint_id;

	// 微信参数
	public String appid;
	public String partnerid;
	public String prepayid;
	public String wxpackage;
	public String noncestr;
	public String timestamp;
	/**
	 * Used by both flows: appended to the Alipay order string and copied into PayReq.sign.
	 */
	public String sign;
	public String status;
	public DataInfos data;
	public float amount;

	// 微信返回的数据
	public String signstr;

	@Override
	public String toString() {
		// Recurses into data, so a nested object prints inside its parent.
		return "DataInfos{" + "status='" + status + '\'' + ", data=" + data
				+ ", appid='" + appid + '\'' + ", partnerid='" + partnerid
				+ '\'' + ", prepayid='" + prepayid + '\'' + ", wxpackage='"
				+ wxpackage + '\'' + ", noncestr='" + noncestr + '\''
				+ ", timestamp='" + timestamp + '\'' + ", sign='" + sign + '\''
				+ ", amount=" + amount + ", complaint_id='" + complaint_id
				+ '\'' + ", partner='" + partner + '\'' + ", seller_id='"
				+ seller_id + '\'' + ", out_trade_no='" + out_trade_no + '\''
				+ ", subject='" + subject + '\'' + ", body='" + body + '\''
				+ ", total_fee='" + total_fee + '\'' + ", notify_url='"
				+ notify_url + '\'' + ", service='" + service + '\''
				+ ", payment_type='" + payment_type + '\'' + ", _input_charset='"
				+ _input_charset + '\'' + ", signstr='" + signstr + '\'' + '}';
	}
}
