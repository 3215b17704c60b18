/*
 * Logs the user in by phone number and password, and also offers registration, password reset and
 * WeChat authorisation. A tap on login checks the network and both fields, then MyAsy posts a JSON
 * body to the login endpoint. On status 0 it stores token, userId, step and login name in the
 * "token" SharedPreferences, signs in to the chat server through login(), and starts MyAsy2 to
 * fetch the profile with that token, which saves accountId. The step value then decides whether
 * the user goes on to WanShanInFormation or the screen simply closes.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.classforhttpclient.cn.GetUserinformationClass;
import com.classforhttpclient.cn.LoginClassForHttpClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	private Button btnRegister;
	private ImageButton ibCancel;
	private Button btnForgetPassword;
	private EditText editext_phoneNumber;
	private EditText editext_passWord;
	private Button button_login;
	/**	判断进度条是否正在显示，防止点击快速按钮导致进度条取消后无法消除	*/
	private boolean progressShow;
	private Context context;
	/**	微信图标登录	*/
	private ImageButton button_weixin;
	String phoneNumber;
	String password;
	String returnText;
	SharedPreferences.Editor editor;
	SharedPreferences share;
	ProgressDialog progressDialog;
	  
	private static int REQUESTCODE=1;
	/** 微信API */
	public static IWXAPI api;
	/** 微信AppID */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.getIntance().addactivity(this);
		
		wx_regtoWX();
		init_view();
		init_event();
	}
	/**
	 * Creates the WeChat API client for APP_ID and registers it; this runs in onCreate, before any
	 * click handler uses the static api field.
	 */
	private void wx_regtoWX(){
		api=WXAPIFactory.createWXAPI(this,APP_ID,true);
		api.registerApp(APP_ID);
}
	private void init_view() {
		context=this;
		progressDialog=new ProgressDialog(context);
		progressDialog.setTitle("正在登录");
		// Session values go to the private preferences file named "token"; the same editor is used
		// by both tasks.
		share=this.getSharedPreferences("token", MODE_PRIVATE);
		editor=share.edit();
		btnRegister=(Button) findViewById(R.id.btn_register);
		btnForgetPassword=(Button) findViewById(R.id.btn_forget_password);
		ibCancel=(ImageButton) findViewById(R.id.ib_cancel_login);
		editext_phoneNumber=(EditText) findViewById(R.id.et_number_login);
		editext_passWord=(EditText) findViewById(R.id.et_password_login);
		button_login=(Button) findViewById(R.id.btn_login);
		button_weixin=(ImageButton) findViewById(R.id.ib_weixin_login);
	}

	private void init_event() {
		// One listener serves all five buttons and branches on the id of the clicked view.
		View.OnClickListener on=new View.OnClickListener() {
	@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_cancel_login:
					finish();
					break;
				case R.id.btn_login:
					LinkedOrUnLinked link=new LinkedOrUnLinked();
					boolean linked=link.isNetworkAvailable(context);
					if(linked){
						phoneNumber=editext_phoneNumber.getText().toString();
						password=editext_passWord.getText().toString();
						// An empty field stops the flow with a toast before the dialog appears;
						// setFocusable(true) only lets the field take focus, it does not move
						// focus there.
						if(TextUtils.isEmpty(phoneNumber)){
							Toast.makeText(context, "账号不能为空", Toast.LENGTH_SHORT).show();
							editext_phoneNumber.setFocusable(true);
							break;
						}else if(TextUtils.isEmpty(password)){
							Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
							editext_passWord.setFocusable(true);
							break;
						}
						progressDialog.show();
						LoginClassForHttpClient loginClass=new LoginClassForHttpClient();
						// Type "0" is sent with the credentials to the same THIRDLOGINANDLOGIN
						// endpoint.
						loginClass.setType("0");
						loginClass.setLoginname(phoneNumber);
						loginClass.setPassword(password);
						Gson gson=new Gson();
						String json=gson.toJson(loginClass);
						MyAsy asy=new MyAsy();
						asy.execute(new String[]{json,null,null});
					}else{
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_register:
					startActivity(new Intent(LoginActivity.this,MessageRegisterActivity.class));
					break;
				case R.id.btn_forget_password:
					startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity.class));
					break;
				case R.id.ib_weixin_login:
					// If the WeChat app is not installed, no request is sent at all.
					if(!api.isWXAppInstalled()){
						Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_SHORT).show();
						break;
					}else{
						LinkedOrUnLinked linkx=new LinkedOrUnLinked();
						boolean linkedx=linkx.isNetworkAvailable(LoginActivity.this);
						if(linkedx){
							Toast.makeText(context, "正在打开微信，请稍等...", Toast.LENGTH_SHORT).show();
							// Asks the WeChat app for authorisation with scope snsapi_userinfo and
							// a fixed state string; no reply is handled in this class.
							SendAuth.Req req=new SendAuth.Req();
							req.scope="snsapi_userinfo";
							req.state="frank";
							api.sendReq(req);
							break;
						}else{
							Toast.makeText(context, "网络未连接，请先检查网络", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				default:
					break;
				}
			}
		};
		button_login.setOnClickListener(on);
		button_weixin.setOnClickListener(on);
		btnRegister.setOnClickListener(on);
		btnForgetPassword.setOnClickListener(on);
		ibCancel.setOnClickListener(on);
	}
	/**
	 * Signs in to the chat server with the phoneNumber and password fields set by the login click.
	 * It repeats the network and empty-field checks and shows its own cancellable dialog. On
	 * success it loads all local groups and conversations. If the user cancels the dialog,
	 * progressShow becomes false and both callbacks return early without touching the UI.
	 */
	public void login() {
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();
		
		EMChatManager.getInstance().login(phoneNumber, password, new EMCallBack() {

					@Override
					public void onSuccess() {
						if (!progressShow) {
							return;
						}
						// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// The callback can arrive after the activity is closing, so the dialog is
						// dismissed only while the activity is alive and the dialog is still
						// showing.
						if (!LoginActivity.this.isFinishing() && pd.isShowing()) {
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
						// The dialog and toast are posted with runOnUiThread so that they run on
						// the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
							Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
					Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}
	class MyAsy extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// Sends the credentials without a token; on any exception returnText becomes null,
				// which onPostExecute treats as a network error.
				returnText=NetTool.sendTxt(HttpUrlClass.THIRDLOGINANDLOGIN,params[0],"UTF-8",null);
			} catch (Exception e) {
				e.printStackTrace();
				returnText=null;
			}
			return returnText;
		}
		@Override
		protected void onPostExecute(String result) {
			// A null reply and an empty reply both count as a network failure; either way the
			// shared progressDialog is cancelled first.
			if(result!=null&&!result.isEmpty()){
				progressDialog.cancel();
				try {
					JSONObject jsonObject=new JSONObject(result);
					int status=jsonObject.optInt("status");
					// optInt returns 0 when "step" is absent, so a reply without it is routed like
					// step 0.
					int step=jsonObject.optInt("step");
					// status=0登陆成功
					if(status==0){
						String token=jsonObject.optString("token");
						String userId=jsonObject.optString("userId");
						// These keys are committed here, and the step 0 and step 1 branches below
						// write the same keys and call login() again before opening
						// WanShanInFormation.
						editor.putString("step",step+"");
						editor.putString("token", token);
						editor.putString("userId", userId);
						editor.putBoolean("logintype", true);
						editor.putString("loginname", phoneNumber);
						editor.commit();
						//环信登录
						login();
						GetUserinformationClass getinformation=new GetUserinformationClass();
						getinformation.setId(userId);
						Gson gson=new Gson();
						String json=gson.toJson(getinformation);
						MyAsy2 asy=new MyAsy2();
						// The token goes in params[1] so MyAsy2 can send it with the profile
						// request.
						asy.execute(new String[]{json,token,null});
						// Steps 0 and 1 open WanShanInFormation and close this screen, step 2 only
						// closes it, and any other step leaves it open.
						if(step==1){
							editor.putString("step",step+"");
							editor.putString("token", token);
							editor.putString("userId", userId);
							editor.putBoolean("logintype", true);
							editor.putString("loginname", phoneNumber);
							editor.commit();
							//环信登录
							login();
							startActivity(new Intent(context, WanShanInFormation.class));
							finish();
						}else if(step==0){
							editor.putString("step",step+"");
							editor.putString("token", token);
							editor.putString("userId", userId);
							editor.putBoolean("logintype", true);
							editor.putString("loginname", phoneNumber);
							editor.commit();
							//环信登录
							login();
							startActivity(new Intent(context, WanShanInFormation.class));
							finish();
						}else if(step==2){
							finish();
						}
					}else{
						// Any status other than 0 is reported as a wrong account or password.
						Toast.makeText(context, "账号密码错误，请重新登录", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				progressDialog.cancel();
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class MyAsy2 extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// Posts the user-id JSON to the profile endpoint, passing the login token as the
				// last argument of sendTxt.
				returnText=NetTool.sendTxt(HttpUrlClass.GETUSERINFORMATION,params[0],"UTF-8",params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				returnText=null;
			}
			return returnText;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				Toast.makeText(context, "获取个人信息失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				int status=jsonObject.optInt("status");
				if(status==0){
					// On status 0 the reply's data object supplies accountId, which is committed
					// to the "token" preferences.
					JSONObject data=jsonObject.optJSONObject("data");
					String nickbane=data.optString("nickname");
					String school=data.optString("school");
					int gender=data.optInt("gender");
					String avaterUrl=data.optString("avatarUrl");
					String accountId=data.optString("accountId");
					editor.putString("accountId",accountId+"");
					editor.commit();
			}else{
				Toast.makeText(context, "获取个人信息失败", Toast.LENGTH_SHORT).show();
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
