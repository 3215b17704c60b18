package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.classforhttpclient.cn.FeedbackClassForHttpClient;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form. Sending happens only when the stored login flag is set, and a reply with status 0
 * returns to the Me tab.
 */
public class FeedbackActivity extends Activity {
	// cancel back
	private ImageButton button_back;
	// send feedback
	private ImageButton button_release;
	// feedback details
	private EditText et_feedback;
	// feedback channel
	int channel = 2;
	// context
	public Context context;
	// register SharedPreferences
	SharedPreferences share;
	// token to differential user
	String token;
	// mainId to provide user insertion data into network
	String mainId;
	// to get text, so i can analyze and parse it
	String returnText;
	// whether the user is logged in
	boolean logintype;
	// preferences editor
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		MyApplication.getIntance().addactivity(this);
		context = this;
		// token to differential user
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		// whether the user is logged in
		logintype = share.getBoolean("logintype", false);
		// token to differential user
		token = share.getString("token", null);
		// mainId to provide user insertion data into network (stored as userId)
		mainId = share.getString("userId", null);
		init_view();
		init_event();
	}

	private void init_view() {
		// cancel back view register
		button_back = (ImageButton) findViewById(R.id.ib_cancel_feedback);
		// send feedback view register
		button_release = (ImageButton) findViewById(R.id.ib_release_feedback);
		// feedback details view register
		et_feedback = (EditText) findViewById(R.id.et_feedback);
	}

	private void init_event() {
		OnClickListener on = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// cancel view
				case R.id.ib_cancel_feedback:
					finish();
					break;
				// send feedback view register
				case R.id.ib_release_feedback:
					// only when the user is logged in
					if(logintype){
					// et_feedback
					String details = et_feedback.getText().toString();
					// not be blank
					if (TextUtils.isEmpty(details)) {
						Toast.makeText(context, "反馈内容不能为空！",
								Toast.LENGTH_SHORT).show();
					} else {
						// feed back entity kind
						FeedbackClassForHttpClient getfeedback = new FeedbackClassForHttpClient();
						// user mainId
						getfeedback.setMainId(mainId);
						// edit text here
						getfeedback.setDetails(details);
						getfeedback.setChannel(channel);
						Gson gson = new Gson();
						// gson object to json
						String json = gson.toJson(getfeedback);
						// execute async http request
						MyAsy asy = new MyAsy();
						asy.execute(json, null, null);
					}
					}
					break;
				default:
					break;
				}
			}
		};
		button_back.setOnClickListener(on);
		button_release.setOnClickListener(on);
	}

	// asyntask to establish connect http
	class MyAsy extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// On failure returnText is set to null, so no earlier reply is shown again.
			try {
				// HttpUrlClass.FANKUI: url to send to
				// params[0]: gson string
				// "UTF-8": charset
				// token: to identify user
				returnText = NetTool.sendTxt(HttpUrlClass.FANKUI,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returnText = null;
			}
			// return it to onpostexecute
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply means the send failed.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(context, "提交失败，请重新提交反馈",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt("status");
				if (status == 0) {
					Toast.makeText(context, "提交成功，感谢反馈",
							Toast.LENGTH_SHORT).show();
					// back to the Me tab
					finish();
				} else if (status == 520) {
					Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "提交失败，请重新提交反馈",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "提交失败，请重新提交反馈",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
