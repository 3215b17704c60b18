/*
 * Shows the About screen, registers itself with MyApplication and creates a WeChat IWXAPI in
 * onCreate. The close button finishes the activity, the teyue row opens TeYueActivtiy, and the
 * QR-code row calls sendToWeiXin. That method shares the erweima drawable to WeChat as an image
 * and then closes the screen.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnefen.dashixiong.utils.MyApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import util.Util;

public class AboutActivity extends Activity {

	private ImageButton ibCancelAbout;
	private Context context;
	private LinearLayout layout_teyue;
	private RelativeLayout layout_erweima;
	private static final int THUMB_SIZE = 150;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	// 是否分享到朋友圈
	private CheckBox isTimelineCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		context = this;

		// Both calls must run before any click, because sendToWeiXin hands its request to this
		// same api object.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID"); // 初始化
		api.registerApp("YOUR_WX_APP_ID"); // 将该app注册到微信
		MyApplication.getIntance().addactivity(this);

		ibCancelAbout = (ImageButton) findViewById(R.id.ib_cancel_about);
		layout_teyue = (LinearLayout) findViewById(R.id.layout_teyue);
		layout_erweima = (RelativeLayout) findViewById(R.id.about_layout_erweima);
		isTimelineCb = (CheckBox) findViewById(R.id.about_checbox);

		ibCancelAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});

		layout_teyue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, TeYueActivtiy.class));
			}
		});

		layout_erweima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendToWeiXin();

			}
		});
	}

	private void sendToWeiXin() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.erweima);
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// Scaled to a 150 by 150 square whatever the source's aspect ratio, and it has to be made
		// before bmp.recycle() frees the source pixels.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// The checkbox is read at click time: checked sends to the timeline scene, and unchecked
		// sends to a chat session.
		req.scene = isTimelineCb.isChecked() ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

		// The screen closes right after the request is handed to WeChat, without waiting for any
		// result.
		this.finish();
	}

	/**
	 * Appends the current time in milliseconds to the type, so "img" at 1000 ms gives "img1000",
	 * and a null type gives only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
