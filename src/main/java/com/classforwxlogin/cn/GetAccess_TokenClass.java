package com.classforwxlogin.cn;

/** Gson target of WeChat's access_token reply. */
public class GetAccess_TokenClass {
	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
