/*
 * Shows the bundled tixianxiangdao.html asset in a WebView, using the same activity_yin_si layout
 * and webview_yinsi view as TeYueActivtiy, and registers itself with MyApplication inside
 * init_view.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.utils.MyApplication;

public class TiXianWebView extends Activity
{
	WebView webview;
	WebSettings websettings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yin_si);
		init_view();
		init_event();
	}

	private void init_view()
	{
		MyApplication.getIntance().addactivity(this);
		webview = (WebView) findViewById(R.id.webview_yinsi);
		websettings = webview.getSettings();
		// 开启缓存
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 加载本地或网络资源链接
		webview.loadUrl("file:///android_asset/tixianxiangdao.html");

	}

	private void init_event()
	{

	}
}
