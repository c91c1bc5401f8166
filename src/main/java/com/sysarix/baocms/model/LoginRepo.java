/*
 * Response body whose msg is a plain string; callers treat ret 0 as success.
 */
package com.sysarix.baocms.model;

public class LoginRepo {

	public int ret;
	public String msg;
}
