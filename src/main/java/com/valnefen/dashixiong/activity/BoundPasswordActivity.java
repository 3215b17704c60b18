/*
 * Lets a user who signed in through a third-party account set a password for it. onCreate reads
 * userId and token from the "token" preferences, and openId, openType (default 1) and loginname
 * from the intent. The register button checks the network and both password fields, serialises a
 * BoundPasswordHttpClientClass with Gson and runs BoundPassword. That task posts the JSON to
 * SETPASSWORD with the token, opens MainActivity when the reply's status is 0, and otherwise shows
 * a failure toast.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.classforhttpclient.cn.BoundPasswordHttpClientClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundPasswordActivity extends Activity {

	private Context context;
	private ImageButton ibCancel;
	private EditText etPassword;
	private EditText etPasswordAgain;
	private Button btnRegister;
	private String openId;
	private int opentype;
	private String loginname;
	private SharedPreferences share;
	private String userId;
	private String token;
	String returntext;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_password);
		MyApplication.getIntance().addactivity(this);
		context = this;
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		userId = share.getString("userId", null);
		token = share.getString("token", null);
		openId = getIntent().getStringExtra("openId");
		opentype = getIntent().getIntExtra("openType", 1);
		loginname = getIntent().getStringExtra("loginname");
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_bound_password);
		etPassword = (EditText) findViewById(R.id.et_password_bound_password);
		etPasswordAgain = (EditText) findViewById(R.id.et_passwordagain_bound_password);
		btnRegister = (Button) findViewById(R.id.btn_register_bound_password);
		ibCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkedOrUnLinked link = new LinkedOrUnLinked();
				boolean linked = link.isNetworkAvailable(context);
				if (linked == true) {

					String password = etPassword.getText().toString();
					String repairPassword = etPasswordAgain.getText()
							.toString();
					// A matching non-empty pair is sent. A mismatch toasts first even when one
					// field is empty, so "" against "abc" counts as a mismatch, and only two empty
					// fields reach the empty-password toast.
					if (password.length() > 0 && password.equals(repairPassword)) {
						BoundPasswordHttpClientClass boundPassword = new BoundPasswordHttpClientClass();
						boundPassword.setPassword(password);
						boundPassword.setLoginname(loginname);
						boundPassword.setOpenid(openId);
						boundPassword.setOpentype(opentype);
						boundPassword.setUserId(userId);
						Gson gson = new Gson();
						String MRL = gson.toJson(boundPassword);
						BoundPassword asy = new BoundPassword();
						// The JSON string is the only parameter that matters, since doInBackground
						// reads only params[0].
						asy.execute(MRL, null, null);
					} else if (!password.equals(repairPassword)) {
						Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT)
								.show();

					} else {
						Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT)
								.show();

					}

				} else {
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	class BoundPassword extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Runs off the UI thread with the saved token. An exception is only printed, and
				// returntext keeps whatever value it held before.
				returntext = NetTool.sendTxt(HttpUrlClass.SETPASSWORD, params[0], "UTF-8", token);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply gets the same failure toast as a non-zero status.
			if (result == null) {
				Toast.makeText(context, "关联密码失败，请重新操作",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d("result", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// optInt gives 0 when status is missing or not a number, so such a reply takes the
				// success branch.
				int status = jsonObject.optInt("status");

				if (status == 0) {

					Intent intent = new Intent(BoundPasswordActivity.this,
							MainActivity.class);
					// MainActivity is started, but this activity is not finished, so it stays on
					// the back stack.
					startActivity(intent);
				} else {
					Toast.makeText(context, "关联密码失败，请重新操作",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged, and the user sees no toast.
				e.printStackTrace();
			}
		}
	}
}
