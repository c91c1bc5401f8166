/*
 * Profile of a signed-in user as the server sends it, nested in MsgInfos.member. Every field,
 * including balances such as money, gold and integral, is a string, so callers must parse before
 * comparing or adding.
 */
package com.sysarix.baocms.model;

public class MemberInfo {
	public String user_id;
	public String uc_id;
	public String account;
	public String nickname;
	public String mobile;
	public String money;
	public String gold;
	public String email;
	public String ping_num;
	public String reg_ip;
	public String reg_time;
	public String last_ip;
	public String last_time;
	public String closed;
	public String post_num;
	public String integral;
	public String face;
	public String invite1;
	public String invite2;
	public String invite3;
	public String invite4;
	public String invite5;
	public String invite6;
	public String prestige;
	public String ext0;
	public String token;
	public String rank_id;
}
