/*
 * Lets the user request a withdrawal from the balance passed in the launching intent to an Alipay
 * account. The balance and accountId come from intent extras and the token from the "token"
 * preferences. Submit parses the amount, checks it against the balance and requires the name and
 * account fields. It then builds a TiXianForHttpClientClass, serializes it with Gson and posts it
 * through MyAsy. A text link opens TiXianWebView.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.classforhttpclient.cn.TiXianForHttpClientClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends Activity {

	private Button button_withdraw;
	private EditText editext_money;
	private EditText editext_alipay;
	private EditText editext_name;
	private TextView tvBalanceWithdraw;
	private ImageButton ibCancel;
	private String accountId;
	private TextView textview_tixianxiangdao;
	private TextView textview_tixian;
	private SharedPreferences share;
	private String userId;
	private String token;
	private String name;
	private String alipay;
	private int money;
	private Context context;
	private double balances;
	private String returntext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		init_view();
		init_event();
	}

	private void init_view() {
		context=this;
		MyApplication.getIntance().addactivity(this);
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		textview_tixianxiangdao = (TextView) findViewById(R.id.textview_tixian_xiangdao);
		accountId = getIntent().getStringExtra("accountId");
		// The balance defaults to 0 when the extra is missing, so every positive amount is then
		// refused.
		balances = getIntent().getDoubleExtra("balance", 0);

		editext_money = (EditText) findViewById(R.id.et_amounr_withdraw);
		editext_name = (EditText) findViewById(R.id.et_name_withdraw);
		editext_alipay = (EditText) findViewById(R.id.et_zhifubaoID_withdraw);
		button_withdraw = (Button) findViewById(R.id.btn_withdraw);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_withdraw);

		tvBalanceWithdraw = (TextView) findViewById(R.id.tv_balance_withdraw);
		// Shown through double-to-string concatenation, so a balance of 20 displays as "20.0".
		tvBalanceWithdraw.setText(balances + "");
	}

	private void init_event() {
		button_withdraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only whole-number amounts are read; an empty or decimal amount is refused.
				try {
					// For example, "12" gives 12, while "12.5" or "" throws and is refused.
					money = Integer.parseInt(editext_money.getText()
							.toString());
				} catch (NumberFormatException e) {
					Toast.makeText(context, "请输入正确的金额",
							Toast.LENGTH_SHORT).show();
					return;
				}
				name = editext_name.getText().toString();
				alipay = editext_alipay.getText().toString();

				// The amount may not exceed the balance.
				if (balances < money) {
					Toast.makeText(context, "提现金额不能大于账户余额",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(name)) {
					Toast.makeText(context, "真实姓名不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(alipay)) {
					Toast.makeText(context, "支付宝账号不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					TiXianForHttpClientClass tixian = new TiXianForHttpClientClass();
					tixian.setAccountId(accountId);
					tixian.setMoney(money);
					tixian.setName(name);
					// The type is always 0 here. The Alipay account text goes in as accountName,
					// and accountId comes from the intent, not from user input.
					tixian.setType(0);
					tixian.setAccountName(alipay);
					Gson gson = new Gson();
					String tixianjson = gson.toJson(tixian);
					MyAsy asy = new MyAsy();
					asy.execute(tixianjson, null, null);
				}
			}
		});
		ibCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textview_tixianxiangdao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, TiXianWebView.class));
			}
		});
	}

	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// The token from preferences is sent with the request; any exception is turned
				// into null, which onPostExecute reports as a network problem.
				returntext = NetTool.sendTxt(HttpUrlClass.TIXIANAPPLICATION,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply means the request failed. Status 0 confirms submission, 520 forces
			// re-login, and any other status is silent.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						Toast.makeText(context, "申请已提交", Toast.LENGTH_SHORT)
								.show();
					}else if(status==520){
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录",
								Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(WithdrawActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					// Unparseable replies are only logged, and the user sees no message.
					e.printStackTrace();
				}

			} else {
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
