/*
 * One entry of MsgInfos.ad, holding a photo path, a link and a title.
 */
package com.sysarix.baocms.model;

public class ADInfos {
	public String photo;
	public String link_url;
	public String title;
}
