/*
 * Shows the bundled teyue.html asset in a WebView, reusing the activity_yin_si layout and its
 * webview_yinsi view, and registers the activity with MyApplication.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.utils.MyApplication;

public class TeYueActivtiy extends Activity
{
	WebView webview;
	WebSettings websettings;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yin_si);
		MyApplication.getIntance().addactivity(this);
		init_view();
		init_event();
	}

	private void init_view()
	{
		webview=(WebView) findViewById(R.id.webview_yinsi);
		websettings=webview.getSettings();
		//开启缓存
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//加载本地或网络资源链接
		webview.loadUrl("file:///android_asset/teyue.html");
		
	}

	private void init_event()
	{

	}
}
