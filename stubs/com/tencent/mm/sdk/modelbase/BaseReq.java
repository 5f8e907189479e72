/* Stand-in for the WeChat SDK: a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	public String transaction;
}
