/*
 * One entry of MsgInfos.function, also held in Global.function: photo, title and url.
 */
package com.sysarix.baocms.model;

public class FunctionInfos {
	public String photo;
	public String title;
	public String url;
}
