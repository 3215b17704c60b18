// Stand-in for the WeChat open SDK: a reply from the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}
