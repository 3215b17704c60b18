/*
 * Shows the user's account figures and valid coupon count, and routes to the detail, recharge,
 * coupon and withdraw screens. On creation it reads userId and token from the "token"
 * SharedPreferences and accountId from the launching Intent. If the network is up, it starts two
 * AsyncTasks: one posts the account id as JSON to the account endpoint, the other posts it to the
 * coupon list endpoint. Each task's onPostExecute parses its reply on the UI thread and fills its
 * own text views. The account task also stores the figures in myaccount, whose balance is later
 * handed to the withdraw screen. Both tasks write their response into the shared returntext field.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classforhttpclient.cn.MyAccountForHttpClientClass;
import com.classforhttpclient.cn.MyAccountList;
import com.entity.cn.MyAccountClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/*我的账户页面*/
public class MyAccountActivity extends Activity {

	//提现按钮
	private Button btnWithdraw;
	//充值按钮
	private Button btnRecharge;
	//明细按钮
	private Button btnDetail;
	// 我的优惠券
	private RelativeLayout rlMycoupon;
	// 取消当前页面按钮
	private ImageButton ibCancel;
	// 到账余额
	private TextView textview_aboutIncome;
	// 账户余额
	private TextView textview_balance;
	// 转区的收入
	private TextView textview_revenues;
	private Context context;
	private SharedPreferences share;
	private String accountId;
	private String userId;
	private String token;
	private String returntext;
	/**
	 * Holds whatever a fresh MyAccountClass holds until the account request returns status 0, so a
	 * withdraw tap before that reply passes the unfilled balance.
	 */
	private MyAccountClass myaccount = new MyAccountClass();
	// 我的有效优惠券数量
	private TextView textview_numberofcoupon_account;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		init_view();
		init_event();
	}

	private void init_view() {
		context = this;
		// Registers this screen in MyApplication's activity list.
		MyApplication.getIntance().addactivity(MyAccountActivity.this);
		share = this.getSharedPreferences("token", Context.MODE_PRIVATE);
		userId = share.getString("userId", null);
		token = share.getString("token", null);
		accountId = this.getIntent().getStringExtra("accountId");
		btnDetail = (Button) findViewById(R.id.btn_detail);
		btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		rlMycoupon = (RelativeLayout) findViewById(R.id.rl_mycoupon);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_account);
		// 到账余额
		textview_aboutIncome = (TextView) findViewById(R.id.tv_daozhang);
		// 账户余额
		textview_balance = (TextView) findViewById(R.id.tv_balance_account);
		// 转区收入
		textview_revenues = (TextView) findViewById(R.id.tv_zhuanqu);
		// 我的有效优惠券数量
		textview_numberofcoupon_account = (TextView) findViewById(R.id.tv_numberofcoupon_account);
		// Requests are sent only when a network is available; otherwise a toast appears and the
		// text views keep their layout values.
		LinkedOrUnLinked link = new LinkedOrUnLinked();
		boolean linked = link.isNetworkAvailable(context);
		if (linked) {
			MyAccountForHttpClientClass account = new MyAccountForHttpClientClass();
			account.setId(accountId);
			Gson gson = new Gson();
			String json = gson.toJson(account);
			MyAsy asy = new MyAsy();
			// The two tasks run independently, so their replies can arrive in either order;
			// neither depends on the other's result.
			asy.execute(json, null, null);
			// 获取有效优惠券数量
			MyAccountList couponAccount = new MyAccountList();
			couponAccount.setAccountId(accountId);
			String couponJson = gson.toJson(couponAccount);
			MyAsy2 couponAsy = new MyAsy2();
			couponAsy.execute(couponJson, null, null);
		} else {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void init_event() {
		// One listener serves all five views and dispatches on the clicked view's id; every branch
		// except cancel forwards accountId to the next screen.
		View.OnClickListener on = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_detail:// 调转到明细页面
					Intent intent = new Intent(MyAccountActivity.this,
							DetailActivity.class);
					intent.putExtra("accountId", accountId);
					startActivity(intent);
					break;
				case R.id.btn_recharge:// 调转到充值页面
					Intent intent2 = new Intent(MyAccountActivity.this,
							RechargeActivity.class);
					intent2.putExtra("accountId", accountId);
					startActivity(intent2);
					break;
				case R.id.rl_mycoupon:// 调转到我的优惠券页面
					Intent intent1 = new Intent(MyAccountActivity.this,
							MyCouponActivity.class);
					intent1.putExtra("accountId", accountId);
					startActivity(intent1);
					break;
				case R.id.btn_withdraw:// 调转到提现页面
					Intent intent3 = new Intent(MyAccountActivity.this,
							WithdrawActivity.class);
					intent3.putExtra("accountId", accountId);
					// The balance is read from myaccount at click time, so it reflects only a
					// reply that has already been processed.
					intent3.putExtra("balance", myaccount.getBalances());
					startActivity(intent3);
					break;
				case R.id.ib_cancel_account:// 返回到上一页面
					MyAccountActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
		btnDetail.setOnClickListener(on);
		rlMycoupon.setOnClickListener(on);
		btnWithdraw.setOnClickListener(on);
		btnRecharge.setOnClickListener(on);
		ibCancel.setOnClickListener(on);
	}

	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// The JSON body, the UTF-8 charset and the stored token are all passed to
				// NetTool.sendTxt.
				returntext = NetTool.sendTxt(HttpUrlClass.MYACCOUNT, params[0],
						"UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("wodezhanghu", String.valueOf(result));
			// Null or empty replies are ignored without any message; malformed JSON only prints a
			// stack trace.
			if (result != null && !result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt yields 0 when "status" is absent, so a reply without a status is
					// handled as success; any non-zero status, including 520, only shows the
					// failure toast here.
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						// optDouble yields NaN for a missing key, which would display as "NaN".
						// String concatenation shows whole amounts with a decimal, e.g. 100 as
						// "100.0" and 12.5 as "12.5".
						double balances = data.optDouble("balances");
						double revenues = data.optDouble("revenues");
						double recharge = data.optDouble("recharge");
						double withdraw = data.optDouble("withdraw");
						double aboutIncome = data.optDouble("aboutIncome");
						myaccount.setBalances(balances);
						myaccount.setRevenues(revenues);
						myaccount.setRecharge(recharge);
						myaccount.setWithdraw(withdraw);
						myaccount.setAboutIncome(aboutIncome);
						textview_aboutIncome.setText(aboutIncome + "");
						textview_balance.setText(balances + "");
						textview_revenues.setText(revenues + "");
					} else {
						Toast.makeText(context, "获取账户失败", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class MyAsy2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(HttpUrlClass.YOUHUIJUANLIST,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("youhuijuan", String.valueOf(result));
			if (result != null && !result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data_json = jsonObject
								.optJSONObject("data");
						int count = data_json.optInt("count");
						textview_numberofcoupon_account.setText(count + "");
					} else if (status == 520) {
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录",
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
