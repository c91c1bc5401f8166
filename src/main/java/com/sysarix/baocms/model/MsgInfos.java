/*
 * Catch-all msg object shared by many replies: home-page lists, city and location data, login
 * results with token and member, and payment data. BaoCmsInfo and UserInfos persist whole
 * instances of it.
 */
package com.sysarix.baocms.model;

import java.util.List;

public class MsgInfos {
	public String city_id;
	public String lat;
	public String lng;
	public List<ADInfos> ad;
	public List<FunctionInfos> function;
	public List<ShopInfos> shop;
	public List<TuanInfos> tuan;
	public List<CloudInfos> cloud;
	public List<EleInfos> ele;
	public String huodong;
	public String coupon;
	public String is_open;
	public String code;
	public String first_letter;
	public String name;
	public String breaks;
	public String keyword;
	public String token;
	public String cookie;
	public String ele_order;
	public String goods_order;
	public String pinyin;
	public String favorites;
	public String theme;
	public String msg;
	public MemberInfo member;
	public String order;
	public String orderby;
	public String type;
	/**
	 * Read by BaoCmsPay: Alipay parameters sit here directly, WeChat parameters in payment.data.
	 */
	public DataInfos payment;
	public Data data;
	public boolean isPush;
}
