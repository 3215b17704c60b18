/*
 * Runs a two-step password reset: the get-code button sends the mobile number as JSON to the
 * verification-code endpoint, and the submit button sends the number, the entered code and the new
 * password to the reset endpoint. Each request runs in its own AsyncTask. Both tasks write the
 * shared returntext field on a background thread, then handle the reply in onPostExecute on the UI
 * thread. A network check guards both buttons. A successful reset finishes the activity, which
 * returns the user to the screen that started it.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.classforhttpclient.cn.ForgetPasswordAndNewHttpClientClass;
import com.classforhttpclient.cn.ForgetPasswordHttpClientClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity{
	private Context context;
	private EditText etMobileNumber;
	private Button btnGetCode;
	private EditText etNumber;
	private EditText etPassword;
	private Button btnSubmit;
	private ImageButton ibCancel;
	/**
	 * Holds the raw reply of whichever request ran last; Myasy and NewPassword both assign it in
	 * doInBackground and return it as their result.
	 */
	String returntext;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		context=this;
		
		MyApplication.getIntance().addactivity(this);
		
		etMobileNumber=(EditText) findViewById(R.id.et_mobelnumber_forgetpassword);
		btnGetCode=(Button) findViewById(R.id.btn_getcode_forgetpassword);
		etNumber=(EditText) findViewById(R.id.et_number_forgetpassword);
		etPassword=(EditText) findViewById(R.id.et_password_forgetpassword);
		btnSubmit=(Button) findViewById(R.id.btn_submit_forgetpassword);
		ibCancel=(ImageButton) findViewById(R.id.ib_cancel_forgetpassword);
		
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinkedOrUnLinked link=new LinkedOrUnLinked();
				boolean linked=link.isNetworkAvailable(context);
				// Without a connection no task is started and only a toast is shown.
				if(linked){
					String mobilenumber=etMobileNumber.getText().toString();
					// Only the login name goes into this request, and Gson turns the
					// ForgetPasswordHttpClientClass bean into the JSON body.
					ForgetPasswordHttpClientClass ForgetPasswordClass=new ForgetPasswordHttpClientClass();
					ForgetPasswordClass.setLoginname(mobilenumber);
					Gson gson=new Gson();
					String FP=gson.toJson(ForgetPasswordClass);
					Myasy asy=new Myasy();
					// Myasy reads only params[0]; the two nulls just fill the array.
					asy.execute(new String[]{FP,null,null});
				}else{
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinkedOrUnLinked link=new LinkedOrUnLinked();
				boolean linked=link.isNetworkAvailable(context);
				if(linked){
					String mobilenumber=etMobileNumber.getText().toString();
					String number=etNumber.getText().toString();
					String password=etPassword.getText().toString();
					
					// The reset body carries three fields: the login name, the code typed into
					// etNumber as captchas, and the new password. None of them is checked for
					// emptiness before sending.
					ForgetPasswordAndNewHttpClientClass loginClass=new ForgetPasswordAndNewHttpClientClass();
					loginClass.setLoginname(mobilenumber);
					loginClass.setCaptchas(number);
					loginClass.setPassword(password);
					Gson gson=new Gson();
					String MRL=gson.toJson(loginClass);
					
					NewPassword asy=new NewPassword();
					asy.execute(new String[]{MRL,null,null});
				}else{
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		ibCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});
	}
	class Myasy extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// Posts the JSON to HttpUrlClass.GETMESSAGE in UTF-8, with null as the last
				// argument, where LoginActivity's profile request passes its token.
				returntext=NetTool.sendTxt(HttpUrlClass.GETMESSAGE, params[0], "UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returntext;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply, meaning nothing came back from the send, is reported as a failure to
			// get the code.
			if(result==null){
				Toast.makeText(context, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				String msg=jsonObject.optString("msg");
				int status=jsonObject.optInt("status");
				// Only status 1 produces a failure toast here; any other status, and a reply that
				// is not valid JSON, show nothing to the user.
				if(status==1){
					Toast.makeText(context, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	class NewPassword extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				returntext=NetTool.sendTxt(HttpUrlClass.RESERTPASSWORD, params[0], "UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing returntext on an exception makes onPostExecute take the null branch and
				// report the failure.
				returntext=null;
			}
			return returntext;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result==null){
				Toast.makeText(context, "重置密码失败，请重新操作", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				String msg=jsonObject.optString("msg");
				int status=jsonObject.optInt("status");
				// Status 0 means the reset worked: the toast asks the user to log in again and
				// finish() closes the screen. Every other status keeps the form open for another
				// try.
				if(status==0){
					Toast.makeText(context, "重置密码成功，请重新登录", Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					Toast.makeText(context, "重置密码失败，请重新操作", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
