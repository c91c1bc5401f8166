/*
 * One entry of MsgInfos.ele; amounts, counts and flags such as is_open all arrive as strings and
 * need parsing before arithmetic or tests.
 */
package com.sysarix.baocms.model;

public class EleInfos {
	public String shop_id;
	public String photo;
	public String shop_name;
	public String full_money;
	public String new_money;
	public String since_money;
	public String logo;
	public String is_fan;
	public String month_num;
	public String logistics;
	public String is_open;
	public String is_new;
	public String is_pay;
}
