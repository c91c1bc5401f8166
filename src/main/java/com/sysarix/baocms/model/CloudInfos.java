/*
 * One entry of MsgInfos.cloud, identified by goods_id; every field arrives as text.
 */
package com.sysarix.baocms.model;

public class CloudInfos {
	public String photo;
	public String goods_id;
	public String title;
	public String join;
}
