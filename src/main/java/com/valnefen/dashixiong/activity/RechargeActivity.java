/*
 * Lets the user pick a recharge amount and pay it through either Alipay or WeChat Pay. Tapping an
 * amount button sets `money` and highlights only that button. A pay button first checks the
 * network, then posts the account id and amount as JSON with the stored token on an AsyncTask. For
 * Alipay, the returned `payurl` goes through an account check thread and then a pay thread, and
 * `mHandler` reports both results back on the main thread. For WeChat, the returned prepay fields
 * are signed with MD5 and sent through the shared `IWXAPI`.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.classforhttpclient.cn.ChongZhiForHttpClient;
import com.entity.cn.PayResult;
import com.entity.cn.WXPayClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 * 
 */
public class RechargeActivity extends Activity {
	// 支付宝
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Both message codes are dispatched in `mHandler`: `SDK_CHECK_FLAG` carries the account check
	 * Boolean, `SDK_PAY_FLAG` carries the raw pay result string.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Amount sent if the user never taps an amount button; kept as a string because it is
	 * serialized straight into the request JSON.
	 */
	private String money = "10";
	private ImageButton button_alipay;// 支付宝
	private ImageButton button_wxpay;// 微信支付
	RadioButton radiobutton_10;
	RadioButton radiobutton_20;
	RadioButton radiobutton_30;
	RadioButton radiobutton_50;
	RadioButton radiobutton_100;
	RadioButton radiobutton_500;
	RadioGroup radiogroup_chongzhi;// 单选组
	private ImageButton ibCancel;// 取消

	private Context context;
	private String returntext;//返回回调
	private String accountId;
	/**
	 * Token and user id come from the private preferences file "token" and are null when absent;
	 * the token is passed to every `NetTool.sendTxt` call.
	 */
	private SharedPreferences share;
	private String token, userId;
	/**
	 * Set by `MyAsy.onPostExecute` just before `init_pay`, and read later by the pay thread.
	 */
	private String payurl;
	StringBuffer sb;
	/**
	 * Created and registered in `init_view` on each `onCreate`; `init_wxpay` sends its request
	 * through it.
	 */
	public static IWXAPI api;//微信api
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信appid

	/**
	 * Filled from the server response in `WXMyAsy.onPostExecute` and then handed to `init_wxpay`.
	 */
	WXPayClass wxpayClass = new WXPayClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		init_view();
		init_event();
	}

	// 初始化view
	private void init_view() {
		context = this;
		sb = new StringBuffer();
		// Registering the app id here means the WeChat API is ready before any `sendReq` call.
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
		share = getSharedPreferences("token", MODE_PRIVATE);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		// 获取上一个界面传来的accountId
		accountId = getIntent().getStringExtra("accountId");
		button_alipay = (ImageButton) findViewById(R.id.ib_zhifubao);
		button_wxpay = (ImageButton) findViewById(R.id.ib_weixin);
		radiogroup_chongzhi = (RadioGroup) findViewById(R.id.rg_recharge);
		radiobutton_10 = (RadioButton) findViewById(R.id.rb_10);
		radiobutton_20 = (RadioButton) findViewById(R.id.rb_20);
		radiobutton_30 = (RadioButton) findViewById(R.id.rb_30);
		radiobutton_50 = (RadioButton) findViewById(R.id.rb_50);
		radiobutton_100 = (RadioButton) findViewById(R.id.rb_100);
		radiobutton_500 = (RadioButton) findViewById(R.id.rb_500);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_recharge);

	}

	// 初始化事件
	private void init_event() {
		// One listener serves all six amount buttons. It greys every button first so only the
		// tapped one turns blue; tapping rb_50, for example, leaves rb_50 blue and sets `money` to
		// "50".
		View.OnClickListener on = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				init_radiobutton();//初始化选择
				switch (v.getId()) {
				case R.id.rb_10:
					money = "10";
					radiobutton_10.setBackgroundResource(R.drawable.chongzhi_button_blue);
					break;
				case R.id.rb_20:
					radiobutton_20.setBackgroundResource(R.drawable.chongzhi_button_blue);
					money = "20";
					break;
				case R.id.rb_30:
					radiobutton_30.setBackgroundResource(R.drawable.chongzhi_button_blue);
					money = "30";
					break;
				case R.id.rb_50:
					radiobutton_50.setBackgroundResource(R.drawable.chongzhi_button_blue);
					money = "50";
					break;
				case R.id.rb_100:
					radiobutton_100.setBackgroundResource(R.drawable.chongzhi_button_blue);
					money = "100";
					break;
				case R.id.rb_500:
					radiobutton_500.setBackgroundResource(R.drawable.chongzhi_button_blue);
					money = "500";
					break;
				}
			}
		};
		radiobutton_10.setOnClickListener(on);
		radiobutton_20.setOnClickListener(on);
		radiobutton_30.setOnClickListener(on);
		radiobutton_50.setOnClickListener(on);
		radiobutton_100.setOnClickListener(on);
		radiobutton_500.setOnClickListener(on);
		// Handles cancel plus both pay buttons; each pay branch builds the same JSON body and
		// differs only in URL and task class.
		View.OnClickListener on1 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_cancel_recharge:
					finish();
					break;
				case R.id.ib_zhifubao:
					LinkedOrUnLinked link = new LinkedOrUnLinked();
					boolean linked = link.isNetworkAvailable(context);
					if (linked == true) {
						ChongZhiForHttpClient chongzhi = new ChongZhiForHttpClient();
						chongzhi.setAccountId(accountId);
						chongzhi.setMoney(money);
						Gson gson = new Gson();
						String json = gson.toJson(chongzhi);
						MyAsy asy = new MyAsy();
						// `doInBackground` reads index 0 as the body and index 1 as the URL; the
						// third argument is not read.
						asy.execute(json, HttpUrlClass.CHONGZHIJIEKO, null);
					} else {
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.ib_weixin:
					LinkedOrUnLinked link1 = new LinkedOrUnLinked();
					boolean linked1 = link1.isNetworkAvailable(context);
					if(linked1 == true){
						// Mirrors the Alipay branch, but posts to the WeChat recharge URL and
						// parses the reply in `WXMyAsy`.
						Toast.makeText(context, "正在跳转至微信支付...", Toast.LENGTH_SHORT).show();
						ChongZhiForHttpClient chongzhi=new ChongZhiForHttpClient();
						chongzhi.setAccountId(accountId);
						chongzhi.setMoney(money);
						Gson gson=new Gson();
						String json=gson.toJson(chongzhi);
						WXMyAsy asy = new WXMyAsy();
						asy.execute(json,HttpUrlClass.WXCHONGZHIJIEKO,null);
					}
					else {
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		button_alipay.setOnClickListener(on1);
		button_wxpay.setOnClickListener(on1);
		ibCancel.setOnClickListener(on1);
	}

	/**
	 * 微信充值异步操作
	 */
	class WXMyAsy extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(params[1], params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returntext;
		}
		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply ends the flow with no message to the user.
			if(TextUtils.isEmpty(result)){
				return;
			}
			else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only status 0 continues to payment and 520 sends the user to login; any
					// other status is ignored.
					int status = jsonObject.optInt("status");
					if(status == 0){
						// `optString` yields "" for a missing key, so absent fields reach the
						// request as empty strings.
						JSONObject data = jsonObject.optJSONObject("data");
						String appid = data.optString("appid");
						String nonce_str = data.optString("nonce_str");
						String sign = data.optString("sign");
						String prepay_id = data.optString("prepay_id");
						wxpayClass.setAppId(appid);
						wxpayClass.setNonceStr(nonce_str);
						wxpayClass.setPackageValue("Sign=WXPay");
						wxpayClass.setPartnerId("YOUR_PARTNER_ID");
						wxpayClass.setPrepayId(prepay_id);
						wxpayClass.setSign(sign);
						// Seconds since the epoch; `init_wxpay` takes its own timestamp for the
						// signed request.
						wxpayClass.setTimeStamp(genTimeStamp());
						init_wxpay(wxpayClass);//微信支付
					}else if(status == 520){
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 支付流程
	 */
	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(params[1], params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			// `String.valueOf` lets a null result be logged as "null" without throwing.
			Log.d("chongzhi", String.valueOf(result));
			if (TextUtils.isEmpty(result)) {

			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					// The `payurl` string is passed unchanged to `PayTask.pay` as the order info.
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						payurl = data.optString("payurl");
						init_pay();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Integer division drops milliseconds, e.g. 1500000000123 ms becomes 1500000000.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Resets every amount button to grey so the click handler can then highlight just one.
	 */
	private void init_radiobutton() {
		radiobutton_10.setBackgroundResource(R.drawable.chongzhi_button_gray);
		radiobutton_20.setBackgroundResource(R.drawable.chongzhi_button_gray);
		radiobutton_30.setBackgroundResource(R.drawable.chongzhi_button_gray);
		radiobutton_50.setBackgroundResource(R.drawable.chongzhi_button_gray);
		radiobutton_100.setBackgroundResource(R.drawable.chongzhi_button_gray);
		radiobutton_500.setBackgroundResource(R.drawable.chongzhi_button_gray);
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void init_pay() {
		// 支付任务在账户检查结果返回后由mHandler启动
		payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RechargeActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payurl);
				// The result goes back through `mHandler` because the toast and `startActivity`
				// must run on the main thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// `PayTask` calls block, so the account check runs on its own thread and posts a Boolean
		// to `mHandler`.
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(RechargeActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		// Only the check thread starts here; the pay thread is started by `mHandler` after a
		// positive check.
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * Assigned in `init_pay` and read when `mHandler` handles `SDK_CHECK_FLAG`, so `init_pay` must
	 * run first.
	 */
	Runnable payRunnable;
	/**
	 * Created during activity construction on the main thread, so `handleMessage` runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// `PayResult` parses the raw pay string so its result status can be compared
				// below.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success `MyAccountActivity` opens, and this activity stays on the back
					// stack.
					Intent intent = new Intent(RechargeActivity.this, MyAccountActivity.class);
					startActivity(intent);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				Log.d("msg", (String) msg.obj);
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(RechargeActivity.this, "正在打开支付宝，请稍等...", Toast.LENGTH_SHORT).show();
				// When the account check is false nothing follows the toast, and no pay thread is
				// started.
				boolean isExist = (Boolean) msg.obj;
				if (isExist) {
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			}

			}
		}
	};

	/**
	 * 生成签名
	 * 
	 * @param params
	 * @return
	 */
	private String genAppSign(List<NameValuePair> params) {
		// Joins each pair as "name=value&" in list order, appends "key=" and the API key, then
		// returns the uppercase MD5 hex. For example "appid=A&noncestr=N&...&timestamp=T&key=K".
		// The list order is therefore part of the signature.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_API_KEY");

		// The signed string is appended to the activity's `sb` buffer, which grows with each call.
		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		return appSign;
	}

	/**
	 * 微信支付
	 * 
	 * @param wxpayClass
	 */
	private void init_wxpay(WXPayClass wxpayClass) {
		PayReq req = new PayReq();
		// One time value feeds both the signed parameters and `req.timeStamp`, so the signature
		// matches the request.
		String time = String.valueOf(genTimeStamp());
		// The pairs are added in ascending name order (appid, noncestr, package, partnerid,
		// prepayid, timestamp), and `genAppSign` keeps that order.
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", wxpayClass.getAppId()));
		params.add(new BasicNameValuePair("noncestr", wxpayClass.getNonceStr()));
		params.add(new BasicNameValuePair("package", "Sign=WXPay"));
		params.add(new BasicNameValuePair("partnerid", "YOUR_PARTNER_ID"));
		params.add(new BasicNameValuePair("prepayid", wxpayClass.getPrepayId()));
		params.add(new BasicNameValuePair("timestamp", time));
		String sign = genAppSign(params);// 生成签名操作
		req.appId = wxpayClass.getAppId();
		req.nonceStr = wxpayClass.getNonceStr();
		req.packageValue = "Sign=WXPay";
		req.partnerId = "YOUR_PARTNER_ID";
		req.prepayId = wxpayClass.getPrepayId();
		req.timeStamp = time;
		req.sign = sign;
		Log.d("time", String.valueOf(genTimeStamp()));
		Log.d("ressss",
				"appId:" + wxpayClass.getAppId() + ",partnerId:" + wxpayClass.getPartnerId() + ",prepayId:"
						+ wxpayClass.getPrepayId() + ",packageValeu:" + wxpayClass.getPackageValue() + ",nonceStr:"
						+ wxpayClass.getNonceStr() + ",timeStamp:" + wxpayClass.getTimeStamp() + ",sign:" + sign);
		// Hands the request to the WeChat app; the payment result is not handled in this class.
		api.sendReq(req);
	}
}
