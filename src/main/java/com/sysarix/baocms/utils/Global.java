/*
 * Process-wide static state shared by screens and helpers: flags, the login token, the chosen city
 * and cached home data, held only in memory.
 */
package com.sysarix.baocms.utils;

import com.sysarix.baocms.model.FunctionInfos;
import com.sysarix.baocms.model.MsgInfos;

import java.util.List;

public class Global {

	public static boolean IS_NETWORK_CONTECT = false;
	public static boolean SHOPCART_REFRESH = false;
	public static boolean LOCATION_REFRESH = false;
	public static boolean LOGIN_FIRST = false;

	/**
	 * Sent by BaoCmsBroadcastReceiver's reminder poll; BaoCmsPay uses the token stored in
	 * UserInfos instead.
	 */
	public static String token;
	public static String tag = "";

	public static List<FunctionInfos> function;
	public static String city_id;
	public static String city_name;
	public static MsgInfos msg;

	public static String Cookie;

	public static String Dingwei_Cookie;

}
