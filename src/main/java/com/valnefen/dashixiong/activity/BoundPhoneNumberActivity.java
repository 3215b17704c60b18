/*
 * Binds a phone number to an account that arrived with an `openid` extra. The user first requests
 * an SMS code for a number, then types the code and submits both together with the stored
 * `userId`. The get-code button starts a 60-second countdown and sends the number as JSON through
 * `CaptchasAsy`. The submit button checks both fields and sends the bind request through `MyAsy`,
 * whose reply `status` and `step` pick the next screen. For some steps `login()` then signs into
 * the chat server with credentials taken from that reply, while `userId` and `token` come from the
 * "token" preferences, which `MyAsy` also updates.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.classforhttpclient.cn.BoundPhoneNumberForHttpclient;
import com.classforhttpclient.cn.ClassForMessageRegisterHttpClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundPhoneNumberActivity extends Activity {

	private Context context;
	private EditText etMobileNumber, etNumber;
	private Button btnGetcode, btnRegister;
	/**
	 * `returnback` is written by the background work of both request tasks and returned as their
	 * result, and `token` is attached only to the bind request.
	 */
	private String phoneNumber, code,returnback,token;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private String userId,openid;
	/**
	 * A new `Countdown` is created and started on every get-code click.
	 */
	Countdown countdown;
	private ImageButton ibCancel;
	/**
	 * Set true before each chat login and cleared when the user cancels the progress dialog, so
	 * late login callbacks then leave the dialog alone.
	 */
	private boolean progressShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_phone_number);
		init_view();
		init_event();
	}
	
	private void init_view(){
		context=this;
		MyApplication.getIntance().addactivity(this);
		// Both values are read once here from the "token" preferences file and are null if nothing
		// was saved under those keys.
		share=getSharedPreferences("token", Context.MODE_PRIVATE);
		editor=share.edit();
		userId=share.getString("userId", null);
		token=share.getString("token", null);
		// `openid` comes from the launching intent and is passed unchanged in the bind request.
		openid=getIntent().getStringExtra("openid");
		ibCancel=(ImageButton)findViewById(R.id.ib_cancel_bound_phonenumber);
		etMobileNumber = (EditText) findViewById(R.id.et_mobilenumber_bound_phonenumber);
		etNumber = (EditText) findViewById(R.id.et_number_bound_phonenumber);
		btnGetcode=(Button) findViewById(R.id.btn_getcode_bound_phonenumber);
		btnRegister=(Button) findViewById(R.id.btn_register_bound_phonenumber);
		
	}
	private void init_event(){
		OnClickListener on=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.btn_getcode_bound_phonenumber:
					LinkedOrUnLinked link=new LinkedOrUnLinked();
					boolean linked=link.isNetworkAvailable(context);
					if(linked){
						// The countdown runs 60000 ms with a tick every 1000 ms and starts as soon
						// as the network check passes, before the code request is sent.
						countdown=new Countdown(60*1000, 1000);
						countdown.start();
						// `phoneNumber` keeps the number as typed when the code was requested, and
						// a step-0 reply later forwards this value rather than what is in the
						// field at submit time.
						phoneNumber=etMobileNumber.getText().toString();								
						ClassForMessageRegisterHttpClient MessageRegisterClass=new ClassForMessageRegisterHttpClient();
						MessageRegisterClass.setLoginname(phoneNumber);
						Gson gson=new Gson();
						String MR=gson.toJson(MessageRegisterClass);
						CaptchasAsy asy=new CaptchasAsy();
						asy.execute(MR,null,null);
					}
					else{
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_register_bound_phonenumber:
					LinkedOrUnLinked link1=new LinkedOrUnLinked();
					boolean linked1=link1.isNetworkAvailable(context);
					if(linked1){
						String phone=etMobileNumber.getText().toString();
						String catchas=etNumber.getText().toString();
						// Both the number and the code must be non-empty, otherwise a toast is
						// shown and no request is sent.
						if(TextUtils.isEmpty(phone)){
							Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						if(TextUtils.isEmpty(catchas)){
							Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						BoundPhoneNumberForHttpclient boundphone=new BoundPhoneNumberForHttpclient();
						boundphone.setUserId(userId);
						boundphone.setLoginname(phone);
						boundphone.setCaptchas(catchas);
						boundphone.setOpenid(openid);
						// Every bind request from this screen uses open type 1.
						boundphone.setOpentype(1);
						Gson gson=new Gson();
						String json=gson.toJson(boundphone);
						MyAsy asy=new MyAsy();
						asy.execute(json,null,null);
					}else{
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
					
					break;

				default:
					break;
				}
			}
		};
		btnGetcode.setOnClickListener(on);
		btnRegister.setOnClickListener(on);
		ibCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 登陆
	 */
	public void login(String phone , String password) {
		// Rechecks connectivity and rejects empty credentials, then shows a modal progress dialog
		// and calls the chat SDK login, and `MyAsy` calls this with the login name and password
		// from the server reply.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}

		final String currentUsername = phone;
		final String currentPassword = password;
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// Reset to true here so the callbacks act unless the dialog's cancel listener clears it
		// first.
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// A cancelled dialog means the user gave up waiting, so the successful result is
				// ignored.
				if (!progressShow) {
					return;
				}
				
					// After a successful login all groups and conversations are loaded, and the
					// dialog is dismissed only if the activity is not finishing and the dialog is
					// still showing.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					if(!isFinishing() && pd.isShowing()){
						pd.dismiss();
					}
				
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
				
			}
			
			@Override
			public void onError(final int code, final String message) {
				if (!progressShow) {
					return;
				}
				// The dismissal and the failure toast, with the SDK message appended, are posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		});
	}
	
	private class Countdown extends CountDownTimer{

		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick disables the button again and shows whole seconds left, for example 45500
			// ms shows "45秒" by integer division.
			btnGetcode.setEnabled(false);
			btnGetcode.setText(millisUntilFinished/1000+"秒");
			btnGetcode.setGravity(Gravity.CENTER);
		}

		@Override
		public void onFinish() {
			// When the countdown ends the button is enabled again so another code can be
			// requested.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setEnabled(true);
		}
		
	}
	class CaptchasAsy extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// No token is passed, so the code request is sent without one.
				returnback=NetTool.sendTxt(HttpUrlClass.GETMESSAGE, params[0], "UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnback;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result produces no message, and of the parsed replies only status 1 shows a
			// failure toast while any other status stays silent.
			if(result==null){
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				String msg=jsonObject.optString("msg");
				int status=jsonObject.optInt("status");
				if(status==1){
					Toast.makeText(context, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	class MyAsy extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				returnback=NetTool.sendTxt(HttpUrlClass.BOUNDPHONENUMBER, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request yields null, which makes `onPostExecute` return without doing
				// anything.
				returnback=null;
			}
			return returnback;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result==null){
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				int status=jsonObject.optInt("status");
				String msg=jsonObject.optString("msg");
				int step=jsonObject.optInt("step");
				// Status 0 with step 2 signs into chat with the returned credentials, saves the
				// top-level `userId` field of the reply and opens `MainActivity`.
				if(status==0&&step==2){
					JSONObject data=jsonObject.optJSONObject("data");
					String loginname=data.optString("loginname");
					String password=data.optString("password");
					String userId=jsonObject.optString("userId");
					login(loginname, password);
					editor.putString("userId", userId);
					editor.commit();
					Intent intent=new Intent(context,MainActivity.class);
					startActivity(intent);
				}
				else if(status==0&&step==0){
					// Status 0 with step 0 stores `mainId` as the `userId` and forwards `openId`,
					// `openType` and the number captured at code-request time to
					// `BoundPasswordActivity`.
					JSONObject data=jsonObject.optJSONObject("data");
					String openId=data.optString("openId");
					String mainId=data.optString("mainId");
					int openType=data.optInt("openType");
					Intent intent=new Intent(context,BoundPasswordActivity.class);
					intent.putExtra("openId", openId);
					intent.putExtra("openType", openType);
					intent.putExtra("loginname", phoneNumber);
					editor.putString("userId", mainId);
					editor.commit();
					startActivity(intent);
				}
				else if(status==0&&step==1){
					// Status 0 with step 1 signs into chat, removes the stored `userId` (putting
					// null removes the key) and opens `WanShanInFormation`.
					JSONObject data=jsonObject.optJSONObject("data");
					String loginname=data.optString("loginname");
					String password=data.optString("password");
					String userId=jsonObject.optString("userId");
					login(loginname, password);
					editor.putString("userId", null);
					editor.commit();
					Intent intent=new Intent(context,WanShanInFormation.class);
					startActivity(intent);
				}
				else if(status==1){
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
