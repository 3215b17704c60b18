/*
 * Shows the "my" tab as a fragment whose content depends on a login flag kept in the "token"
 * SharedPreferences file. onCreateView only inflates. onResume rereads logintype, token and
 * userId, then runs initData and init_event, so visibility and click targets are rebuilt on every
 * resume. When logged in, initData sends the user id as JSON through MyAsy. Its onPostExecute
 * fills the profile, saves accountId, loads the avatar, and starts MyAsyMycount for the balance
 * and MyAsy2 for the coupon count. All three tasks pass the stored token to NetTool.sendTxt and
 * update views in onPostExecute.
 */
package com.valnefen.dashixiong.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.classforhttpclient.cn.GetUserinformationClass;
import com.classforhttpclient.cn.MyAccountForHttpClientClass;
import com.classforhttpclient.cn.MyAccountList;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.entity.cn.UserInformationClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.AboutActivity;
import com.valnefen.dashixiong.activity.FeedbackActivity;
import com.valnefen.dashixiong.activity.LoginActivity;
import com.valnefen.dashixiong.activity.MyAccountActivity;
import com.valnefen.dashixiong.activity.MyCouponActivity;
import com.valnefen.dashixiong.activity.MyListActivity;
import com.valnefen.dashixiong.activity.MyReleaseActivity;
import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.activity.SettingActivity;
import com.valnefen.dashixiong.activity.TimeActivity;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.cn.CircleImg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 * 
 *
 */
public class MyownPager extends Fragment {
	private Context mActivity;
	/**
	 * Set to mActivity in initData; the click handlers and the coupon task use it to build intents
	 * and toasts.
	 */
	private Context context;
	private CircleImg touxiang_imageview;
	// 余额，优惠券布局
	private LinearLayout layout_myaccount;
	private LinearLayout layout_mycoupon;
	private LinearLayout layout_backlogin;
	// 优惠券
	private TextView tv_mycoupon;
	//昵称
	private TextView textview_nickname;
	//学校
	private TextView textview_school;
	// 余额
	private TextView myown_tv_balance;
	/**
	 * Response holder shared by MyAsy2 and MyAsyMycount; each doInBackground returns it
	 * immediately after writing it.
	 */
	private String returntext;
	private LinearLayout llTime;
	//成长值
	private TextView tvLevel;
	//成长值名称
	private TextView tvLevelName;
	private ImageView imgSex;
	private ImageView imgVip;
	private RadioButton rbMyReleaseMyownpager;
	private RadioButton rbMyListMyownpager;
	private RadioButton rbMyAccountMyownpager;
	private TextView tvSettingMyownpager;
	private TextView tvFeedbackMyownpager;
	private TextView tvAboutMyownpager;
	private Button btnLoginMyownpager;
	
	SharedPreferences share;
	private SharedPreferences.Editor editor;
	boolean logintype = false;
	String token;
	View mOwnView;
	String userId;
	/**
	 * Stays unset until MyAsy gets a success response, then is filled from its "data" object; the
	 * account, coupon and balance entries send it on.
	 */
	String accountId;
	/**
	 * Response holder written only by MyAsy.
	 */
	String returnText;
	
	/**
	 * Filled field by field in MyAsy.onPostExecute and handed to SettingActivity as a Serializable
	 * extra.
	 */
	private UserInformationClass userInformation = new UserInformationClass();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflation happens here; view lookups and listeners wait for onResume so they
		// reflect the latest login state.
		mActivity = getActivity();
		mOwnView = View.inflate(mActivity, R.layout.myown_pager, null);
		return mOwnView;
	}
	/**
	 * Needs mOwnView from onCreateView. Reads the login state, finds every view, shows or hides
	 * the profile views, starts the profile request when logged in, and assigns click targets for
	 * the current state.
	 */
	public void initData(){
		context = mActivity;
		// The "token" file holds logintype, token, userId and accountId; the logout handler and
		// MyAsy write to it through editor.
		share = mActivity.getSharedPreferences("token",
				Context.MODE_PRIVATE);
		editor = share.edit();
		logintype = share.getBoolean("logintype", false);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		tv_mycoupon = (TextView) mOwnView.findViewById(R.id.myown_tv_coupon);
		layout_myaccount = (LinearLayout) mOwnView
				.findViewById(R.id.ll_balance_myownpager);
		layout_mycoupon = (LinearLayout) mOwnView
				.findViewById(R.id.ll_coupon_myownpager);
		layout_backlogin = (LinearLayout) mOwnView
				.findViewById(R.id.layout_backlogin);
		textview_nickname = (TextView) mOwnView.findViewById(R.id.tv_name_myownpager);
		textview_school = (TextView) mOwnView.findViewById(R.id.tv_school_myownpager);
		myown_tv_balance = (TextView) mOwnView
				.findViewById(R.id.myown_tv_balance);
		tvLevel = (TextView)mOwnView.findViewById(R.id.tv_level_myownpager);
		tvLevelName = (TextView)mOwnView.findViewById(R.id.tv_levelname_myownpager);
		imgSex = (ImageView) mOwnView.findViewById(R.id.img_sex_myownpager);
		imgVip = (ImageView)mOwnView.findViewById(R.id.img_vip_myownpager);
		llTime = (LinearLayout)mOwnView.findViewById(R.id.ll_time_myownpager);
		rbMyReleaseMyownpager = (RadioButton)mOwnView.findViewById(R.id.rb_myrelease_myownpager);
		rbMyListMyownpager = (RadioButton)mOwnView.findViewById(R.id.rb_mylist_myownpager);
		rbMyAccountMyownpager = (RadioButton)mOwnView.findViewById(R.id.rb_account_myownpager);
		tvSettingMyownpager = (TextView)mOwnView.findViewById(R.id.tv_setting_myownpager);
		tvFeedbackMyownpager = (TextView)mOwnView.findViewById(R.id.tv_feedback_myownpager);
		tvAboutMyownpager = (TextView)mOwnView.findViewById(R.id.tv_about_myownpager);
		btnLoginMyownpager = (Button)mOwnView.findViewById(R.id.btn_login_myownpager);
		touxiang_imageview = (CircleImg) mOwnView.findViewById(R.id.iv_head_myownpager);
		
		// Logged in: profile views are visible, the login button is hidden and profile data is
		// requested. Logged out: the opposite.
		if (logintype == true) {
			textview_nickname.setVisibility(View.VISIBLE);
			textview_school.setVisibility(View.VISIBLE);
			tvLevel.setVisibility(View.VISIBLE);
			tvLevelName.setVisibility(View.VISIBLE);
			imgSex.setVisibility(View.VISIBLE);
			imgVip.setVisibility(View.VISIBLE);
			btnLoginMyownpager.setVisibility(View.INVISIBLE);
			// 获取个人信息
			GetUserinformationClass getinformation = new GetUserinformationClass();
			getinformation.setId(userId);
			Gson gson = new Gson();
			// The request body is the Gson JSON of a GetUserinformationClass that carries only the
			// user id.
			String reslut = gson.toJson(getinformation);
			LinkedOrUnLinked link = new LinkedOrUnLinked();
			// Offline, a toast appears and no request is sent, so the profile text keeps whatever
			// it showed before.
			boolean isConnected = link.isNetworkAvailable(mActivity);
			if (isConnected == true) {
				MyAsy asy = new MyAsy();
				// Only params[0] is read in doInBackground; the two nulls are ignored.
				asy.execute(reslut, null, null);
			} else {
				Toast.makeText(mActivity, "网络未连接", Toast.LENGTH_SHORT).show();
			}
			
		} else {
			textview_nickname.setVisibility(View.INVISIBLE);
			textview_school.setVisibility(View.INVISIBLE);
			tvLevel.setVisibility(View.INVISIBLE);
			tvLevelName.setVisibility(View.INVISIBLE);
			imgSex.setVisibility(View.INVISIBLE);
			imgVip.setVisibility(View.INVISIBLE);
			btnLoginMyownpager.setVisibility(View.VISIBLE);
		}
		
		// This second test of the same flag picks the click targets. Logged in, each entry opens
		// its own screen; logged out, five entries share one listener that opens LoginActivity.
		if (logintype == true) {// true为登录
			rbMyReleaseMyownpager.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, MyReleaseActivity.class);
					mActivity.startActivity(intent);
				}
			});
			rbMyListMyownpager.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, MyListActivity.class);
					mActivity.startActivity(intent);
				}
			});
			rbMyAccountMyownpager.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// accountId is set only when MyAsy succeeds, so before that response this
					// entry shows a toast instead of opening the account screen.
					if (!TextUtils.isEmpty(accountId)) {
						Intent intent = new Intent();
						intent.setClass(mActivity, MyAccountActivity.class );
						intent.putExtra("accountId", accountId);
						mActivity.startActivity(intent);
					} else {
						Toast.makeText(mActivity, "请先登录", Toast.LENGTH_SHORT).show();
					}
				}
			});
			tvSettingMyownpager.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, SettingActivity.class);
					Bundle bundle = new Bundle();
					// Sends userInformation as it stands; if MyAsy has not finished, it holds only
					// what has been set so far.
					bundle.putSerializable("userinformation", userInformation);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});
			tvFeedbackMyownpager.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, FeedbackActivity.class);
					mActivity.startActivity(intent);
				}
			});
			llTime.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, TimeActivity.class);
					mActivity.startActivity(intent);
				}
			});
			layout_mycoupon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 优惠券
					Intent intent = new Intent(context, MyCouponActivity.class);
					// accountId goes along as is and is null until the profile response has
					// arrived.
					intent.putExtra("accountId", accountId);
					startActivity(intent);
				}
			});

			layout_myaccount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, MyAccountActivity.class);
					// Same screen as the account radio button, but opened here without the empty
					// check on accountId.
					intent.putExtra("accountId", accountId);
					mActivity.startActivity(intent);
				}
			});
		} else {			
			// One listener shared by five entries; each opens the login screen.
			OnClickListener on = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
			};

			rbMyReleaseMyownpager.setOnClickListener(on);
			rbMyListMyownpager.setOnClickListener(on);
			rbMyAccountMyownpager.setOnClickListener(on);
			tvSettingMyownpager.setOnClickListener(on);
			tvFeedbackMyownpager.setOnClickListener(on);
		}
		// The About entry and the login button get listeners in both states, but the button is
		// visible only when logged out.
		tvAboutMyownpager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, AboutActivity.class);
				mActivity.startActivity(intent);
			}
		});
		btnLoginMyownpager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(mActivity, LoginActivity.class);
				mActivity.startActivity(intent);
			}
		});
	}
	/**
	 * Registers the logout handler on layout_backlogin. onResume calls it after initData, which
	 * looks up layout_backlogin first.
	 */
	private void init_event(){
			//退出事件
			OnClickListener on = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only layout_backlogin is handled; any other id falls to default and does
					// nothing.
					switch (v.getId()) {
					
					case R.id.layout_backlogin:
						// 退出环信
						EMChatManager.getInstance().logout(new EMCallBack() {

							@Override
							public void onSuccess() {
								// 退出成功，重新登录
								// 修改share保存信息
								editor.putBoolean("logintype", false);
								editor.putString("userId", null);
								editor.putString("token", null);
				
								// commit writes synchronously, so the cleared flag is stored
								// before LoginActivity starts.
								editor.commit();

								Intent intent = new Intent(context,
										LoginActivity.class);
								startActivity(intent);
							}

							@Override
							public void onProgress(int arg0, String arg1) {
							}

							@Override
							public void onError(int arg0, String arg1) {
							}
						});
						break;

					default:
						break;
					}

				}
			};
			layout_backlogin.setOnClickListener(on);
		}

		@Override
		public void onResume() {
			super.onResume();
			// 重新初始化share
			share = mActivity.getSharedPreferences("token",
					Context.MODE_PRIVATE);
			logintype = share.getBoolean("logintype", false);
			token = share.getString("token", null);
			userId = share.getString("userId", null);
			initData();
			init_event();

		}
		/**
		 * Fetches the profile. On success it chains the balance and coupon requests, because both
		 * request bodies need the accountId that this response returns.
		 */
		class MyAsy extends AsyncTask<String, String, String>{

			@Override
			protected String doInBackground(String... params) {
				try {
					// Any exception becomes a null result, which onPostExecute reports as a
					// failure.
					returnText = NetTool.sendTxt(HttpUrlClass.GETUSERINFORMATION, params[0], "UTF-8", token);
				} catch (Exception e) {
					e.printStackTrace();
					returnText = null;
				}
				return returnText;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result ends the chain: no balance, avatar or coupon request is made.
				if (result == null) {
					Toast.makeText(mActivity, "获取个人信息失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt yields 0 when "status" is absent, so a reply without it takes the
					// success branch.
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject json = jsonObject.optJSONObject("data");
						String nickame = json.optString("nickname");
						String school = json.optString("school");
						int gender = json.optInt("gender");
						String avatarUrl = json.optString("avatarUrl");
						// optString yields "" for a missing key; an empty accountId makes the
						// account radio button show its toast instead of opening the screen.
						accountId = json.optString("accountId");
						userInformation.setNickname(nickame);
						userInformation.setAccountId(accountId);
						userInformation.setAvatarUrl(avatarUrl);
						userInformation.setGender(gender);
						userInformation.setSchool(school);
						textview_nickname.setText(nickame);
						textview_school.setText(school);
						// Only gender 1 gets the male icon. Any other value, including 0 from a
						// missing key, gets the female one.
						if (gender == 1) {
							imgSex.setImageResource(R.drawable.male_myown);
						} else {
							imgSex.setImageResource(R.drawable.female_myown);
						}
						//保存下accountId
						editor.putString("accountId", accountId);
						editor.commit();
						Gson gson = new Gson();
						//获取金额
						MyAccountForHttpClientClass account = new MyAccountForHttpClientClass();
						account.setId(accountId);
						// The balance request body is the Gson JSON of a
						// MyAccountForHttpClientClass carrying only accountId.
						String res_account = gson.toJson(account);
						MyAsyMycount asy = new MyAsyMycount();
						asy.execute(res_account, null, null);
						//加载头像
						ImageLoader.getInstance().displayImage(HttpUrlClass.FILEDOWNLOAD+avatarUrl, touxiang_imageview);
						//获取优惠券
						MyAccountList myAccountList = new MyAccountList();
						myAccountList.setAccountId(accountId);
						String mylist = gson.toJson(myAccountList);
						MyAsy2 asy2 = new MyAsy2();
						asy2.execute(mylist,null, null);
					}else {
						Toast.makeText(mActivity, "获取个人信息失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	/**
	 * Fetches the coupon count for accountId and writes it into tv_mycoupon.
	 */
	class MyAsy2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				returntext = NetTool.sendTxt(HttpUrlClass.YOUHUIJUANLIST, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("youhuijuan", String.valueOf(result));
			// A null or empty response leaves the coupon text unchanged and shows nothing.
			if (result != null && !result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject dataObject = jsonObject.optJSONObject("data");
						// optInt gives 0 when "count" is missing. For example, a count of 3
						// becomes the text "3".
						int count = dataObject.optInt("count");
						tv_mycoupon.setText(count + "");
					} else if (status == 520) {
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(context, LoginActivity.class);
						mActivity.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}
	/**
	 * Fetches the account totals for accountId; only the balance reaches the screen.
	 */
	class MyAsyMycount extends AsyncTask<String, String, String>{
		
		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(HttpUrlClass.MYACCOUNT, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("wodezhanghu", String.valueOf(result));
			if (result != null && !result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject dataObject = jsonObject.optJSONObject("data");
						// optDouble returns NaN for a missing key, which would display as "NaN". A
						// balance of 12.5 shows "12.5", and 10 shows "10.0".
						double balances = dataObject.optDouble("balances");  // 当前余额
						double revenues = dataObject.optDouble("revenues");  //总收益
						double recharge = dataObject.optDouble("recharge");  // 总充值
						double withdraw = dataObject.optDouble("withdraw");  //总提现
						double aboutIncome = dataObject.optDouble("aboutIncome");
						myown_tv_balance.setText(balances+"");
						
					} else {
						Toast.makeText(context, "获取账户失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
