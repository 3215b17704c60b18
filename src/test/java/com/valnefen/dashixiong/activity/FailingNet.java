package com.valnefen.dashixiong.activity;

import com.valnefen.dashixiong.net.NetTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

/**
 * NetTool as it is, except that a request whose URL contains {@link #down} fails as a dropped
 * connection does (an IOException), so the tests can show what a screen does when the network fails.
 */
@Implements(value = NetTool.class, isInAndroidSdk = false)
public class FailingNet {

	/** Part of the URLs that fail; null when the network works. AppTest clears it before each test. */
	public static volatile String down;

	private static void check(String url) throws IOException {
		String part = down;
		if (part != null && url.contains(part)) {
			throw new IOException("connection dropped: " + url);
		}
	}

	@Implementation
	protected static String sendTxt(String url, String body, String charset, String token) throws Exception {
		check(url);
		return Shadow.directlyOn(NetTool.class, "sendTxt", ClassParameter.from(String.class, url),
				ClassParameter.from(String.class, body), ClassParameter.from(String.class, charset),
				ClassParameter.from(String.class, token));
	}

	@Implementation
	protected static String uploadFile(String path, String url) throws Exception {
		check(url);
		return Shadow.directlyOn(NetTool.class, "uploadFile", ClassParameter.from(String.class, path),
				ClassParameter.from(String.class, url));
	}
}
