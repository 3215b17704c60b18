/*
 * A registration screen that works with an SMS code. The get-code button starts a 60-second
 * countdown and sends the phone number as JSON to GETMESSAGE. The register button sends phone,
 * code and password to REGIST; neither request carries a token. On status 0 the returned token and
 * userId are stored in the "token" preferences, which MakeUpForLessonsActivity reads, together
 * with logintype set to true, and WanShanInFormation is opened with the phone number. Both
 * background tasks write their reply into the shared field returnback.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.classforhttpclient.cn.ClassForMessageRegisterHttpClient;
import com.classforhttpclient.cn.ClassForMessageRegisterLoginHttpClilent;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRegisterActivity extends Activity {
	private Button button_regist;
	private Button button_getMessage;
	private EditText eidtext_phoneNumber;
	private EditText editext_captchas;
	private EditText editext_password;
	private ImageButton ibCancel;
	Countdown countdown;
	private Context context;
	private TextView textview_yinsi;
	 SharedPreferences share;
	 SharedPreferences.Editor editor;
	/**
	 * Written by both CaptchasAsy and MessageAsy; it holds the reply of whichever task stored
	 * last.
	 */
	String returnback;
	/**
	 * The phone number read on the last button tap. Register reads it again before sending, and it
	 * is later passed on as the "phoneNumber" extra.
	 */
	String mn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getIntance().addactivity(MessageRegisterActivity.this);//添加activity到栈
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_message_register);
		context=this;
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		editor = share.edit();
		button_regist=(Button)findViewById(R.id.btn_register_message_register);//注册按钮
		button_getMessage=(Button)findViewById(R.id.btn_getcode_message_register);//获取验证码按钮
		eidtext_phoneNumber=(EditText)findViewById(R.id.et_mobilenumber_message_register);//电话号码
		editext_captchas=(EditText)findViewById(R.id.et_number_message_register);//验证码
		editext_password=(EditText)findViewById(R.id.et_password_message_register);//密码
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_message_register);//取消注册
		textview_yinsi=(TextView)findViewById(R.id.tv_clause_register);//隐私文本
		//验证码获取
		button_getMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkedOrUnLinked link=new LinkedOrUnLinked();
				boolean netWorkAvailable = link.isNetworkAvailable(context);
				if (netWorkAvailable==true) {
					// A new 60,000 ms timer with a 1,000 ms tick starts on each tap. It disables
					// the button in onTick and enables it again in onFinish, and it keeps running
					// whether or not the code request succeeds.
					countdown = new Countdown(1*60*1000, 1*1000);
					countdown.start();//开始倒计时
					// The number is sent as typed, with no format check on this path.
					mn=eidtext_phoneNumber.getText().toString();
					ClassForMessageRegisterHttpClient MessageRegisterClass=new ClassForMessageRegisterHttpClient();
					MessageRegisterClass.setLoginname(mn);
					Gson gson=new Gson();
					String MR = gson.toJson(MessageRegisterClass);
					CaptchasAsy mys=new CaptchasAsy();
					mys.execute(MR,null,null);
				}else {
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		//注册
		button_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkedOrUnLinked link=new LinkedOrUnLinked();
				boolean netWorkAvailable = link.isNetworkAvailable(context);
				if (netWorkAvailable==true) {
					//确认注册
					mn=eidtext_phoneNumber.getText().toString();
					String number=editext_captchas.getText().toString();
					String password=editext_password.getText().toString();
					ClassForMessageRegisterLoginHttpClilent loginClass=new ClassForMessageRegisterLoginHttpClilent();
					loginClass.setLoginname(mn);
					loginClass.setCaptchas(number);
					loginClass.setPassword(password);
					Gson gson=new Gson();
					String MRL = gson.toJson(loginClass);
					MessageAsy mya=new MessageAsy();
					mya.execute(MRL,null,null);
					
				}else {
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		//取消注册
		ibCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textview_yinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, YinSiActivity.class);
				startActivity(intent);
			}
		});
	}
	//验证码倒计时
	private class Countdown extends CountDownTimer{
		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			button_getMessage.setEnabled(false);
			// Integer division gives whole seconds; for example, 45,300 ms left shows as "45秒".
			button_getMessage.setText((millisUntilFinished /1000)+"秒");
			button_getMessage.setGravity(Gravity.CENTER);
		}
			@Override
		public void onFinish() {
			button_getMessage.setText("重新获取验证码");
			button_getMessage.setEnabled(true);
		}
	}
	
	//获取短信验证码
		class CaptchasAsy extends AsyncTask<String, String, String>{
			@Override
			protected String doInBackground(String... params) {
				try {
					// The token is null because the user has no session yet.
					returnback = NetTool.sendTxt(HttpUrlClass.GETMESSAGE, params[0], "UTF-8", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// CaptchasAsy does not reset returnback when sendTxt throws, so it can return a
				// reply left by an earlier task.
				return returnback;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					return;
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String msg = jsonObject.optString("msg");
					int status = jsonObject.optInt("status");
					// Only status 1 produces a toast; success and every other code stay silent,
					// and msg is not shown.
					if (status==1) {
						Toast.makeText(context, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		}
	//注册
	class MessageAsy extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				returnback = NetTool.sendTxt(HttpUrlClass.REGIST, params[0], "UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
				returnback = null;
			}
			return returnback;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String msg = jsonObject.optString("msg");
				int status = jsonObject.optInt("status");
				// optInt yields 0 when "status" is missing, so such a reply is also treated as
				// success.
				if (status==0) {
					String token = jsonObject.optString("token");
					String userId = jsonObject.optString("userId");
					editor.putString("token", token);
					editor.putString("userId", userId);
					editor.putBoolean("logintype", true);
					// commit writes synchronously, so the session values are stored before the
					// next screen starts.
					editor.commit();
					/**
					 * 启动新页面，完善信息
					 */
					Intent intent=new Intent(MessageRegisterActivity.this, WanShanInFormation.class);
					// WanShanInFormation receives the number that was last read into mn, not the
					// value echoed back by the server.
					intent.putExtra("phoneNumber", mn);
					startActivity(intent);
				}else {
					// Every non-zero status gets the same generic failure toast; the server's msg
					// is not shown.
					Toast.makeText(context, "注册失败，请重新注册", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
}
