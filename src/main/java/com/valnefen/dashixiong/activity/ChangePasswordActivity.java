/*
 * Lets a user change their password. The submit handler checks connectivity and that the new
 * password matches its confirmation. It then serializes the login name, old password and new
 * password to JSON and sends them with the stored token through a `NewPassword` task. The reply's
 * status chooses the toast and whether to go to `LoginActivity`.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.classforhttpclient.cn.ChangePasswordHttpClientClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码活动
 */
public class ChangePasswordActivity extends Activity {

	private EditText etUsername, etOldPassword, etNewPassword, etConfirmPassword;
	private ImageButton ibCancelChangePassword;
	private Button btnSubmit;
	private Context context;
	private SharedPreferences share;
	/**
	 * Holds the latest reply text and is written in the background by `NewPassword`.
	 */
	String returntext;
	SharedPreferences.Editor editor;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		context = this;
		MyApplication.getIntance().addactivity(this);
		share=context.getSharedPreferences("token", Context.MODE_PRIVATE);
		// The token is read once at creation and is null if none was saved.
		token=share.getString("token", null);
		etUsername = (EditText) findViewById(R.id.et_username_changepassword);
		etOldPassword = (EditText) findViewById(R.id.et_oldpassword_changepassword);
		etNewPassword = (EditText) findViewById(R.id.et_newpassword_changepassword);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirmpassword_changepassword);
		btnSubmit = (Button) findViewById(R.id.btn_submit_changepassword);
		ibCancelChangePassword = (ImageButton) findViewById(R.id.ib_cancel_changepassword);
		ibCancelChangePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkedOrUnLinked link=new LinkedOrUnLinked();
				boolean linked=link.isNetworkAvailable(context);
				if(linked){
				String loginngame = etUsername.getText().toString();
				String password = etOldPassword.getText().toString();
				String newpassword = etNewPassword.getText().toString();
				String repairpassword = etConfirmPassword.getText().toString();
				// Only the new password and its confirmation are compared, and on a mismatch the
				// confirmation field is cleared and no request is sent.
				if(!newpassword.equals(repairpassword)){
					etConfirmPassword.setText("");
					etConfirmPassword.setFocusable(true);
					Toast.makeText(context, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				}
				else{
				ChangePasswordHttpClientClass changePassword=new ChangePasswordHttpClientClass();
				changePassword.setLoginname(loginngame);
				changePassword.setPassword(password);
				changePassword.setNewPassword(newpassword);
				Gson gson=new Gson();
				String MRL=gson.toJson(changePassword);
				NewPassword asy=new NewPassword();
				asy.execute(MRL,null,null);
				}
				}else{
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});

		
	}
	class NewPassword extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				
				returntext=NetTool.sendTxt(HttpUrlClass.UPDAtEPASSWORD, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request returns null, which `onPostExecute` turns into the failure
				// toast.
				returntext=null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the request produced no reply.
			if(result==null){
				Toast.makeText(context, "修改密码失败，请重新操作", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				String msg=jsonObject.optString("msg");
				int status=jsonObject.optInt("status");
				// Status 0 means the change succeeded and status 520 means the session is active
				// on another device, and both send the user to `LoginActivity` without finishing
				// this screen.
				if(status==0){
					Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(ChangePasswordActivity.this,LoginActivity.class);
					startActivity(intent);
				}else if(status==520){
					Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(context,LoginActivity.class);
					startActivity(intent);
				}else{
					// Every other status, including a missing one that `optInt` reads as 0… is
					// handled above, so only non-zero codes other than 520 reach this failure
					// toast.
					Toast.makeText(context, "修改密码失败，请重新操作", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only printed, and the user sees no message.
				e.printStackTrace();
			}
		}
		
	}
}
