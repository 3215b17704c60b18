package com.belviTra.cn;

import com.valnefen.dashixiong.net.NetTool;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET helper. Requests for WeChat's api.weixin.qq.com go to the host given by the system
 * property wechat.api when it is set.
 */
public class HttpClientUtils {

	private static final String WECHAT_API = "https://api.weixin.qq.com";

	public HttpClientUtils() {
	}

	/** GETs the url and returns the body, or null on any failure. The second argument is unused. */
	public static String getUtils(String url, String unused) {
		String wechat = System.getProperty("wechat.api");
		if (wechat != null && url.startsWith(WECHAT_API)) {
			url = wechat + url.substring(WECHAT_API.length());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			return NetTool.readReply(conn, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
