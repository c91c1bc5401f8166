/*
 * Response body: an int ret, where callers treat 0 as success, and one MsgInfos.
 */
package com.sysarix.baocms.model;

public class JHRepo {

	public int ret;
	public MsgInfos msg;
}
