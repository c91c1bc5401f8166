/*
 * Body of the requestPaypayment reply: ret is text, so BaoCmsPay compares it with "0", and
 * msg.payment carries the payment parameters.
 */
package com.sysarix.baocms.model;

public class Data {
	public String ret;
	public MsgInfos msg;
	public String log_id;
	public String user_id;
	public String type;
	public String order_id;
	public String title;
	public String need_pay;
	public String code;
	public String is_paid;
	public String create_time;
	public String create_ip;
	public String order_ids;

	public String pay_time;
	public String pay_ip;
}
