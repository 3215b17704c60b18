/*
 * Shows a privacy page bundled in the app assets in a WebView and registers the activity with
 * MyApplication.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnefen.dashixiong.utils.MyApplication;

public class YinSiActivity extends Activity {
	WebView webview;
	WebSettings websettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yin_si);
		init_view();
		init_event();
	}

	private void init_view() {
		MyApplication.getIntance().addactivity(this);
		webview=(WebView)findViewById(R.id.webview_yinsi);
		websettings=webview.getSettings();
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy when one exists, even a stale one, and loads
		// otherwise.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.loadUrl("file:///android_asset/yinsi.html");
	}

	private void init_event() {
		
	}
	
	
}
