/*
 * Lists the account's coupons and lets the user pick one to hand back to the calling screen.
 * Unlike MyAccountActivity, accountId is read from the "token" SharedPreferences, not from the
 * Intent. When the network is up, a task posts the account id to the coupon list endpoint, and its
 * onPostExecute builds YouHuiJuanClass objects into youhui_list and attaches a MyCouponAdapter.
 * Tapping a row checks the coupon's use flag and its date range. A valid coupon is returned via
 * setResult with RESULT_OK under the key "couponClass", and the screen finishes, so a caller
 * receives it only if it started this activity for a result.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.classforhttpclient.cn.MyAccountList;
import com.entity.cn.YouHuiJuanClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.adapter.MyCouponAdapter;
import com.valnefen.dashixiong.model.MyCouponBean;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends Activity {
	private Context context;
	private ListView listView;
	private MyCouponAdapter adapter;
	private MyCouponBean bean;
	SharedPreferences share;
	private ImageButton ibCancel;
	/**
	 * The same list object is given to the adapter, so a clicked row's position indexes it
	 * directly in onItemClick.
	 */
	private ArrayList<YouHuiJuanClass> youhui_list = new ArrayList<YouHuiJuanClass>();

	private String token;
	private String userId;
	private String accountId;
	private ArrayList<YouHuiJuanClass> mList;
	private String returntext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_mycoupon);
		
		init_view();
		init_event();
	}

	private void init_view() {
		context =this;
		MyApplication
		.getIntance().addactivity(MyCouponActivity.this);
		share = this.getSharedPreferences("token", Context.MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.lv_mycoupon);
		 
	       
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		accountId = share.getString("accountId", null);
		LinkedOrUnLinked link = new LinkedOrUnLinked();
		boolean linked = link.isNetworkAvailable(context);
		if(linked){
		MyAccountList account = new MyAccountList();
		account.setAccountId(accountId);
		Gson gson = new Gson();
		String json = gson.toJson(account);
		MyAsy asy =new MyAsy();
		asy.execute(json,null,null);
		}else{
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void init_event() {
		// 条目点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
				// position comes from the adapter built over youhui_list, so it is within the
				// list's bounds.
				YouHuiJuanClass youhuiclass=youhui_list.get(position);
				String endtime = youhuiclass.getEndtime();
				String starttime = youhuiclass.getStarttime();
				// "yyyy-MM-dd" parses to midnight local time at the start of the given day. The
				// check below therefore accepts times from the start of the start day up to the
				// first instant of the end day.
				SimpleDateFormat format =  new SimpleDateFormat( "yyyy-MM-dd" ); 
				try {
					Date date_endtime = format.parse( endtime );
					Date date_starttime = format.parse( starttime );
					Date currentDate = new Date(System.currentTimeMillis());
					long long_endtime=date_endtime.getTime();
					long long_starttime=date_starttime.getTime();
					long long_currenttime=currentDate.getTime();
					// The used flag is tested first, so a used coupon reports "已使用" even when
					// today falls inside its date range.
					if ( youhuiclass.getIsUse()==1 ){
						Toast.makeText(context, "优惠券已使用", Toast.LENGTH_SHORT).show();
					}else if(long_currenttime <= long_endtime && long_currenttime >= long_starttime ){
	
					// The coupon travels as a Serializable extra in a Bundle, so YouHuiJuanClass
					// must be serializable for putSerializable to accept it.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("couponClass", youhuiclass);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
					}else{
						Toast.makeText(context, "优惠券不在有效期", Toast.LENGTH_SHORT).show();
					}
				} catch ( ParseException e ) {
					e.printStackTrace();
				}
					
				}
		
				
		});
		// back to last activity
		ibCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyCouponActivity.this.finish();
			}
		});
	}
	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(HttpUrlClass.YOUHUIJUANLIST,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On an exception, the current returntext is returned, which is null if no request has
			// set it; onPostExecute then skips it.
			return returntext;
		}
	

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data_json = jsonObject
								.optJSONObject("data");
						int count = data_json.optInt("count");
						// count only gates the parsing; the rows come from the "list" array. With
						// a count of 0, no adapter is set and the list stays empty without a
						// message.
						if(count>0){
						JSONArray list_json = data_json.optJSONArray("list");
					
						for(int i=0;i<list_json.length();i++){
						JSONObject listobj =list_json.optJSONObject(i);	
						String id =listobj.optString("id");
						String titleName = listobj.optString("titleName");
						// Missing fields fall back to org.json defaults: "" for strings, NaN for
						// money, and 0 for isUse, which counts as not used.
						double money =  listobj.optDouble("money");
						String starttime = listobj.optString("startTime");
						String endtime = listobj.optString("endTime");
						int isuse = listobj.optInt("isUse");
						YouHuiJuanClass youhuijuanClass = new YouHuiJuanClass();
						youhuijuanClass.setEndtime(endtime);
						youhuijuanClass.setStarttime(starttime);
						youhuijuanClass.setMoney(money);
						youhuijuanClass.setTitleName(titleName);
						youhuijuanClass.setId(id);
						youhuijuanClass.setIsUse(isuse);
						// Rows are appended to youhui_list and never cleared; the task runs once
						// per onCreate, so each screen instance fills the list once.
						youhui_list.add(youhuijuanClass);
						
						}
						adapter =  new MyCouponAdapter(youhui_list,context);
						listView.setAdapter(adapter);
					}
						
					} else if (status == 520) {
						// The login screen is opened on top; this screen is not finished and stays
						// in the back stack.
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录",
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivity(intent);
					} else {

						// Any other non-zero status shows a generic failure toast, and the list
						// remains empty.
						Toast.makeText(context, "获取账户失败", Toast.LENGTH_LONG)
								.show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
