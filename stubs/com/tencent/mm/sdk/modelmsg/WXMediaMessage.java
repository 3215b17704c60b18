// Stand-in for the WeChat open SDK: a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;
}
