/*
 * Shows the signed-in user's list of account records. onCreate inflates the layout and then
 * init_view, because init_view looks up the list view. init_view reads the token, user id and
 * account id from the "token" preferences. If the device is online, it serializes the account id
 * with Gson and posts it on a background MyAsy task. MyAsy parses the response on the UI thread
 * into AccountMingxi rows, which a DetailAdapter shows in the ListView. The back button only
 * finishes the activity.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.classforhttpclient.cn.MyAccountList;
import com.entity.cn.AccountMingxi;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.adapter.DetailAdapter;
import com.valnefen.dashixiong.model.DetailBean;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends Activity {

	private SharedPreferences share;
	private String accountId;
	private String token;
	private int pageNo = 1;
	/**
	 * Read from the top-level "totalPage" key of the response, not from inside "data".
	 */
	private int totalPageNo;
	/**
	 * Parsed rows are appended here. Only one request runs per onCreate, so the list holds one
	 * response's rows.
	 */
	private ArrayList<AccountMingxi> account_list = new ArrayList<AccountMingxi>();
	private String userId;
	private Context context;
	private String returntext;
	private Button btnAccount;
	private ListView listView;
	private DetailAdapter adapter;
	private DetailBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		MyApplication.getIntance().addactivity(this);
		btnAccount = (Button) findViewById(R.id.btn_account);
		init_view();
		init_event();

	}

	private void init_view() {
		context = this;
		// A key that is missing from the preferences leaves its field null, and that null goes
		// into the request as is.
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		accountId = share.getString("accountId", null);
		listView = (ListView) findViewById(R.id.lv_detail);
		LinkedOrUnLinked link = new LinkedOrUnLinked();
		// The request is only sent when the device is online. Offline, a toast appears and the
		// list stays without an adapter.
		boolean linked = link.isNetworkAvailable(context);
		if (linked) {
			MyAccountList account = new MyAccountList();
			account.setAccountId(accountId);
			Gson gson = new Gson();
			String json = gson.toJson(account);
			MyAsy asy = new MyAsy();
			// Only the first argument is read by doInBackground, as the request body. The two
			// nulls are never used.
			asy.execute(json,null,null);
		} else {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}

	}

	private void init_event() {
		btnAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {

				// If this throws, returntext is never assigned, so null is returned and
				// onPostExecute shows the network message.
				returntext = NetTool.sendTxt(HttpUrlClass.MYINPUTANDOUTPUTLIST,
						params[0], "UTF-8", token);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// returntext is a field, so a later failed call inside the same task would return
			// whatever it last held.
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			// no response when the request failed
			if (result == null) {
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			// From here on, result is non-null. An empty string skips parsing silently.
			Log.d("result", result);

			try {
				if (!result.isEmpty()) {
					JSONObject jsonObject = new JSONObject(result);
					// optInt yields 0 when "status" is absent, so a response without that key
					// takes the success branch.
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						int count = data.optInt("count");
						totalPageNo = jsonObject.optInt("totalPage");
						// When count is 0 a toast is shown, but the adapter below is still set,
						// with an empty list.
						if (count > 0) {
							JSONArray list = data.optJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject object = list.getJSONObject(i);
								// optDouble yields NaN when "money" is missing, and optInt yields
								// 0 for a missing type or status.
								double money = object.optDouble("money");
								int type = object.optInt("type");
								int statsu = object.optInt("status");
								String recordName = object
										.optString("recordName");
								String createtime = object
										.optString("createDate");
								AccountMingxi accountmingxi = new AccountMingxi();
								accountmingxi.setMoney(money);
								accountmingxi.setStatus(statsu);
								accountmingxi.setType(type);
								accountmingxi.setAccountName(recordName);
								// status 10, 11 and 12 are withdrawals
								if (statsu == 10 || statsu == 11
										|| statsu == 12) {
									accountmingxi.setAccountName("提现");
								}
								accountmingxi.setCreateDate(createtime);
								account_list.add(accountmingxi);
							}
						} else {
							Toast.makeText(context, "您暂时还没有账户明细",
									Toast.LENGTH_SHORT).show();
						}
						// The adapter is built once, after the whole array is parsed, so the list
						// view is bound a single time per response.
						adapter = new DetailAdapter(account_list, context);
						listView.setAdapter(adapter);
					} else {
						Toast.makeText(context, "发布失败，请重新发布",
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				// A malformed body is only logged. The user sees no message and the list stays as
				// it was.
				e.printStackTrace();
			}
		}

	}
}
