/*
 * One entry of MsgInfos.shop, keyed by shop_id; score and score_num arrive as strings.
 */
package com.sysarix.baocms.model;

public class ShopInfos {
	public String shop_id;
	public String shop_name;
	public String score;
	public String tags;
	public String score_num;
	public String logo;
	public String addr;
	public String photo;
}
