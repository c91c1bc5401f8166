/*
 * One entry of MsgInfos.tuan, keyed by tuan_id; prices and counts arrive as strings.
 */
package com.sysarix.baocms.model;

public class TuanInfos {
	public String photo;
	public String tuan_id;
	public String title;
	public String price;
	public String tuan_price;
	public String sold_num;
	public String end_date;
	public String num;
}
