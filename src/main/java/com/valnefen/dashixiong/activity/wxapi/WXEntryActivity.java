/*
 * Completes a WeChat login after the user answers the authorization prompt. onCreate passes the
 * launching intent to the shared API object in LoginActivity, which calls onResp. On consent,
 * three AsyncTasks run in a chain: MyAsy trades the auth code for an access token and openid,
 * MyAsy2 fetches the user profile and builds the login payload, and MyAsy3 posts that payload to
 * the app server. Each task starts the next one only from its onPostExecute, so the requests run
 * strictly in order. The server reply is saved to the "token" preferences, starts a chat-server
 * login through login(), and opens the screen chosen by the returned step.
 */
package com.valnefen.dashixiong.activity.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.classforwxlogin.cn.GetAccess_TokenClass;
import com.classforwxlogin.cn.WX_LoginClass;
import com.classforwxlogin.cn.WX_UnionClass;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belviTra.cn.HttpClientUtils;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.BoundPhoneNumberActivity;
import com.valnefen.dashixiong.activity.LoginActivity;
import com.valnefen.dashixiong.activity.MainActivity;
import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.activity.WanShanInFormation;
import com.valnefen.dashixiong.net.NetTool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private String indentity;

	TextView textview;
	String imageurl;
	Context context;
	/**
	 * Opened once in onCreate, together with the editor below; MyAsy2 and MyAsy3 both write
	 * through that editor and commit it.
	 */
	SharedPreferences tokenshare;
	SharedPreferences.Editor editor;
	/**
	 * The raw server reply, written on MyAsy3's worker thread and returned from doInBackground.
	 */
	String returntext;
	WX_UnionClass unionclass;
	/**
	 * The login payload that MyAsy2 builds and MyAsy3 reads; MyAsy2 sets it just before it starts
	 * MyAsy3.
	 */
	String jsontext;
	IWXAPIEventHandler handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		context = this;
		tokenshare = getSharedPreferences("token", Context.MODE_PRIVATE);
		editor = tokenshare.edit();
		// handleIntent parses the intent and calls onReq or onResp on this handler, so
		// LoginActivity.api must already be non-null here.
		LoginActivity.api.handleIntent(getIntent(), this);

	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// This cast assumes every response delivered here is an auth response.
		SendAuth.Resp sendResp = (SendAuth.Resp) resp;
		String code = sendResp.code;
		// Only codes 0, -2 and -4 are handled; any other code falls to default, which neither
		// toasts nor finishes the activity.
		switch (resp.errCode) {
		case 0:// 用户同意
			MyAsy asy = new MyAsy();
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
					+ code + "&grant_type=authorization_code";
			// doInBackground reads only the first argument, so the two nulls have no effect.
			asy.execute(url, null, null);
			break;
		case -2:// 用户取消
			Toast.makeText(context, "您取消了授权，授权失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case -4: // 用户拒绝授权
			Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}

	}

	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// This runs off the UI thread; a null result means onPostExecute does nothing, and the
			// flow stops without a message.
			return HttpClientUtils.getUtils(params[0], null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {

				Gson gson = new Gson();
				GetAccess_TokenClass access = gson.fromJson(result,
						new TypeToken<GetAccess_TokenClass>() {
						}.getType());

				// The profile request starts only here, after the token and openid have been
				// parsed.
				MyAsy2 asy = new MyAsy2();
				String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
						+ access.getAccess_token()
						+ "&openid="
						+ access.getOpenid();
				asy.execute(url, null, null);
			}
		}
	}

	class MyAsy2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			return HttpClientUtils.getUtils(params[0], null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.d("ss", result);
				Gson gson = new Gson();
				unionclass = gson.fromJson(result,
						new TypeToken<WX_UnionClass>() {
						}.getType());

				WX_LoginClass wx = new WX_LoginClass();
				if(unionclass.getSex()==1){
					
					wx.setGender("1");
				
				}else{
					
					wx.setGender("0");
				
				}
				wx.setName(unionclass.getNickname());
				wx.setOpenid(unionclass.getOpenid());
				wx.setOpentype("1");
				wx.setUserType(indentity);
				wx.setAvatarUrl(unionclass.getHeadimgurl());
				wx.setCity(unionclass.getCity());
				wx.setGender(unionclass.getSex() + "");
				// The parts are joined with no separator; for example, "CN", "Beijing" and
				// "Haidian" become "CNBeijingHaidian".
				wx.setRegion(unionclass.getCountry() + unionclass.getProvince()
						+ unionclass.getCity());
				wx.setType(1);
				
				
				// The openid is committed before the server call, so it stays stored even if that
				// call fails.
				editor.putString("openid", unionclass.getOpenid());
				editor.commit();
				
				jsontext = gson.toJson(wx);
				MyAsy3 myasy = new MyAsy3();
				// MyAsy3 takes no arguments and reads jsontext instead.
				myasy.execute(null, null, null);
			}
		}

		class MyAsy3 extends AsyncTask<String, String, String> {
			@Override
			protected String doInBackground(String... params) {

				try {
					// If this throws, returntext keeps its earlier value, which is null on the
					// first run, and onPostExecute then skips everything.
					returntext = NetTool.sendTxt(HttpUrlClass.THIRDLOGINANDLOGIN,
							jsontext, "UTF-8", null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return returntext;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);

						int status = jsonObject.optInt("status");

						// Only status 0 continues; any other status or a JSON error leaves the
						// activity open with no feedback.
						if (status == 0) {
							JSONObject data = jsonObject
									.optJSONObject("data");
							// token, userId, type and step come from the top-level object, while
							// openid, loginname and password come from the nested data object.
							String token = jsonObject.optString("token");
							String userId = jsonObject.optString("userId");
							String openid= data.optString("openid");
							String loginname = data
									.optString("loginname");
							String password = data
									.optString("password");

							// The chat login runs asynchronously, so the preference writes and
							// navigation below do not wait for it.
							login(loginname, password);
							int type = jsonObject.optInt("type");
							int step = jsonObject.optInt("step");

							editor.putString("token", token);
							editor.putString("userId", userId);
							editor.putString("type", type + "");
							editor.putString("step", step + "");
							editor.putBoolean("logintype", true);// 表示是第三方登陆
							editor.commit();

							// Step 0 opens phone binding and passes the openid, 1 opens profile
							// completion and 2 opens the main screen; any other step saves the
							// data but opens nothing.
							if (step == 0) {

								Intent intent = new Intent(context,
										BoundPhoneNumberActivity.class);
								intent.putExtra("openid", openid);
								startActivity(intent);
							} else if (step == 1) {

								Intent intent = new Intent(context,
										WanShanInFormation.class);
								startActivity(intent);
							} else if (step == 2) {
								Intent intent = new Intent(context,
										MainActivity.class);
								startActivity(intent);

							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}
	}

	private boolean progressShow;

	/**
	 * Each failed check (network, empty name, empty password) shows a toast and returns before any
	 * dialog appears; otherwise the method shows a cancellable progress dialog and starts the
	 * chat-server login.
	 */
	public void login(String name, String password) {
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Cancelling the dialog clears this flag, and both callbacks then skip their work.
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(name, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Groups and conversations are loaded only if the user has not cancelled the
				// dialog.
				if (progressShow) {
					// ** manually load all local groups and conversations
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// The dialog is dismissed only while the activity is alive and the dialog is
					// still showing.
					if (!WXEntryActivity.this.isFinishing() && pd.isShowing()) {
						pd.dismiss();
					}

				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				if (progressShow) {
					// The dismiss and the toast are posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();

							Toast.makeText(
									getApplicationContext(),
									getString(R.string.Login_failed) + message,
									Toast.LENGTH_SHORT).show();

						}
					});
				}
			}
		});
	}
}
