/*
 * Response body whose msg is a list of MsgInfos, returned by requestKeyword.
 */
package com.sysarix.baocms.model;

import java.util.List;

public class BaoRepo {

	public int ret;
	public List<MsgInfos> msg;
}
