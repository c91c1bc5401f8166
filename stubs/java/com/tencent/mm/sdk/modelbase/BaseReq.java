/* Stand-in for the WeChat SDK's BaseReq (the payment service can't be had here). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
