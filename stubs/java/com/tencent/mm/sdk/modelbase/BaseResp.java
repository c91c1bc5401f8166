/* Stand-in for the WeChat SDK's BaseResp: the result WeChat hands back (0 paid, -2 cancelled). */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	public String errStr;
}
