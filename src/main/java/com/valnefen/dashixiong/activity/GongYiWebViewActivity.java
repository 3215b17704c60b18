/*
 * Shows, in a WebView, the page whose address comes from the launching Intent's "url" extra, with
 * JavaScript enabled and the cache tried before the network. A back button closes the screen.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.valnefen.dashixiong.utils.MyApplication;

public class GongYiWebViewActivity extends Activity{
	
	
	private Context context;
	private ImageButton button_back;
	
	String url;
	private WebView webview;
	WebSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		init_view();
		init_event();
	}

	private void init_view() {
		
		context=this;
		
		MyApplication.getIntance().addactivity(this);
		
		button_back=(ImageButton) findViewById(R.id.gongyi_button_back);
		
		// The caller must supply the "url" extra; it is passed to loadUrl without a check.
		url=getIntent().getStringExtra("url");
		webview=(WebView) findViewById(R.id.advance_webview);
		webview.loadUrl(url);
		settings=webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK) ;
	}

	private void init_event() {
		// This chrome client only forwards progress to the superclass and adds no behaviour of its
		// own.
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
		});
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
