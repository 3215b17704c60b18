/*
 * Collects the details of an activity and posts them as JSON to HttpUrlClass.SUBMITXUXIU on a
 * background AsyncTask. onCreate reads the token, userId and login flag from the "token"
 * preferences and binds the views. If the user is logged in and the network check passes, it
 * fetches the user's profile to fill the contact name and phone fields. The radio group sets style
 * to 1 or 2, and style 2 makes the address required. The submit click copies the fields into
 * fabuClass, checks them in order and, if all pass, starts MyAsy; a reply with status 0 closes the
 * screen and status 520 opens LoginActivity.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.classforhttpclient.cn.FabuPaotuiForHttpclientClass;
import com.classforhttpclient.cn.GetUserinformationClass;
import com.entity.cn.UserInformationClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;
import com.view.cn.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends Activity {
	ImageButton button_back, button_submit;
	private EditText editext_description, editext_lianxiren, editext_phone,
			editext_name, editext_huodongaddress, editext_personcount,
			editext_date;
	private RadioGroup radio_group;
	private RadioButton radiobutton_online, radiobutton_underline;
	private Context context;
	private SharedPreferences share;
	private String token, userId;
	private String dateTime;
	/**
	 * Style is 1 for the online button and 2 for the offline one. It starts at 1, so the address
	 * is optional until the second button is checked.
	 */
	private int style = 1;
	private ProgressDialog progressDialog;
	private UserInformationClass userInformation = new UserInformationClass();
	/**
	 * One instance is reused across clicks; each submit overwrites every field it sends before
	 * serializing, so nothing from an earlier attempt is carried over.
	 */
	private FabuPaotuiForHttpclientClass fabuClass = new FabuPaotuiForHttpclientClass();
	/**
	 * returntext is written only by MyAsy and returnText only by MyAsyInformation, each from its
	 * background thread.
	 */
	private String returntext, returnText;
	// whether the user is logged in
	private boolean logintype = false;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getIntance().addactivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event);
		MyApplication.getIntance().addactivity(this);
		init_view();
		init_event();
	}

	private void init_view() {
		context = this;
		// dateTime is captured once here, so every picker opens at the time the screen was
		// created, not at the time of the tap.
		dateTime = formatter.format(new Date(System.currentTimeMillis()));
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		// token and userId are null when they were never stored; a null userId is then sent both
		// in the profile request and as announcerId.
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在提交...");
		// The login flag gates only the profile prefill below; the submit path does not check it.
		logintype = share.getBoolean("logintype", false);
		radio_group = (RadioGroup) findViewById(R.id.huodong_radiogroup_type);
		radiobutton_online = (RadioButton) findViewById(R.id.huodong_radiobutton_xianshang);
		radiobutton_underline = (RadioButton) findViewById(R.id.huodong_radiobutton_xianxia);
		editext_description = (EditText) findViewById(R.id.et_describe_huodong);
		editext_lianxiren = (EditText) findViewById(R.id.tv_lianxiren_event);
		editext_phone = (EditText) findViewById(R.id.lianxifangshi_event);
		editext_name = (EditText) findViewById(R.id.et_name_huodong);
		button_submit = (ImageButton) findViewById(R.id.ib_release_event);
		editext_huodongaddress = (EditText) findViewById(R.id.address_event);
		editext_personcount = (EditText) findViewById(R.id.et_number_huodong);
		editext_date = (EditText) findViewById(R.id.et_date_huodong);
		button_back = (ImageButton) findViewById(R.id.ib_cancel_event);
		// When not logged in, the contact fields start empty and must be typed by hand.
		if (logintype) {
			// execute the async read to read user' information to make sure
			// edittext_lianxiren's information
			GetUserinformationClass getinformation = new GetUserinformationClass();
			getinformation.setId(userId);
			Gson gson = new Gson();
			String json = gson.toJson(getinformation);
			LinkedOrUnLinked link = new LinkedOrUnLinked();
			boolean linked = link.isNetworkAvailable(context);
			if (linked) {
				MyAsyInformation asy = new MyAsyInformation();
				// The JSON arrives in doInBackground as params[0]; the two trailing nulls are
				// extra varargs that are never read.
				asy.execute(json, null, null);				
			} else {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void init_event() {
		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both buttons are reset to gray first and then only the checked one is
						// painted blue, so exactly one looks selected.
						init_radiobutton();
						switch (checkedId) {
						case R.id.huodong_radiobutton_xianshang:
							style = 1;
							radiobutton_online
									.setBackgroundResource(R.drawable.tag_blue);
							radiobutton_online.setTextColor(Color
									.parseColor("#2db2ea"));
							break;
						case R.id.huodong_radiobutton_xianxia:
							radiobutton_underline
									.setBackgroundResource(R.drawable.tag_blue);
							radiobutton_underline.setTextColor(Color
									.parseColor("#2db2ea"));
							style = 2;
							break;
						default:
							break;
						}
					}
				});
		OnClickListener on = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_release_event:
					String description = editext_description.getText()
							.toString();
					String phonenumber = editext_phone.getText().toString();
					String lianxiren = editext_lianxiren.getText().toString();
					String count = editext_personcount.getText().toString();
					String date = editext_date.getText().toString();
					String address = editext_huodongaddress.getText()
							.toString();
					// Fields are copied before validation, so a failed check still updates
					// fabuClass; only the JSON built after every check passes is sent. demandType
					// is always 6 on this screen.
					fabuClass.setDescription(description);
					fabuClass.setAddress(address);
					fabuClass.setTel(phonenumber);
					fabuClass.setTelName(lianxiren);
					fabuClass.setNumber(count);
					fabuClass.setStartTime(date);
					fabuClass.setAnnouncerId(userId);
					fabuClass.setDemandType(6);
					// Checks run in order and only the first failure shows a toast, e.g. an empty
					// description together with a 10-digit phone reports only the description.
					if (TextUtils.isEmpty(description)) {
						Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(address) && style == 2) {
						Toast.makeText(context, "地址不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(lianxiren)) {
						Toast.makeText(context, "联系人不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(phonenumber)) {
						Toast.makeText(context, "电话号不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (phonenumber.length() != 11) {
						Toast.makeText(context, "请输入正确的手机号",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editext_lianxiren.getText()
							.toString())) {
						Toast.makeText(context, "打赏金额不能为", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(editext_personcount.getText()
							.toString())) {
						Toast.makeText(context, "活动人数不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// whether is networkAvaiable
						LinkedOrUnLinked link = new LinkedOrUnLinked();
						boolean linked = link.isNetworkAvailable(context);
						if (linked) {
							// execute async task
							progressDialog.show();
							Gson gson = new Gson();
							String json = gson.toJson(fabuClass);
							Log.d("gson", json);
							MyAsy asy = new MyAsy();
							asy.execute(json, null, null);
						} else {
							Toast.makeText(context, "网络未连接",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.ib_cancel_event:
					// Cancel finishes without sending or keeping what was typed.
					finish();
					break;
				default:
					break;
				}
			}
		};
		button_submit.setOnClickListener(on);
		button_back.setOnClickListener(on);
		editext_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePicker dateTimePicKDialog = new DateTimePicker(
						EventActivity.this, dateTime);
				// The picker receives editext_date, whose text the submit handler later reads as
				// startTime.
				dateTimePicKDialog.dateTimePicKDialog(editext_date);
			}
		});
		// On Android a tap on an unfocused field usually gives it focus without firing a click, so
		// this listener covers the first tap and the click listener covers later ones.
		editext_date.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					DateTimePicker dateTimePicKDialog = new DateTimePicker(
							EventActivity.this, dateTime);
					dateTimePicKDialog.dateTimePicKDialog(editext_date);
				}
			}
		});
	}

	// radiobutton init
	private void init_radiobutton() {
		radiobutton_online.setBackgroundResource(R.drawable.tag_gray);
		radiobutton_underline.setBackgroundResource(R.drawable.tag_gray);
		radiobutton_online.setTextColor(Color.parseColor("#888888"));
		radiobutton_underline.setTextColor(Color.parseColor("#888888"));
	}

	// submit the event
	class MyAsy extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// On failure returntext is set to null, and onPostExecute shows a network message.
			try {
				// Any exception from the send is caught and turned into a null result, which
				// onPostExecute reports as a network error.
				returntext = NetTool.sendTxt(HttpUrlClass.SUBMITXUXIU,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		// handle the server response
		@Override
		protected void onPostExecute(String result) {
			// String.valueOf lets a null result be logged as the text "null".
			Log.d("activity", String.valueOf(result));
			// Any reply, or none, ends the submission, so the dialog closes first.
			progressDialog.cancel();
			// A null or empty result shows the network-error toast; the dialog is already closed.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.optString("msg");
					int status = jsonObject.optInt("status");
					// Status 0 closes this screen and shows the server's msg; 520 opens
					// LoginActivity but leaves this screen in place; any other status shows msg.
					// Malformed JSON is only printed, with no toast.
					if (status == 0) {
						progressDialog.cancel();
						finish();
						Toast.makeText(context, msg, Toast.LENGTH_SHORT)
								.show();
					} else if (status == 520) {
						Toast.makeText(context,
								"你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	// read user' information
	class MyAsyInformation extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Only init_view starts this task, once per activity, so after a failed send
				// returnText is still its initial null and onPostExecute returns without a
				// message.
				returnText = NetTool.sendTxt(HttpUrlClass.GETUSERINFORMATION,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnText;
		}

		// handle the server response
		@Override
		protected void onPostExecute(String result) {
			// An empty or failed reply is ignored, leaving the contact fields as they are.
			if (TextUtils.isEmpty(result)) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt("status");
				String msg = jsonObject.optString("msg");
				// The profile fields are stored in userInformation, and only tel and nickname are
				// shown on screen.
				if (status == 0) {
					JSONObject data = jsonObject.optJSONObject("data");
					String nickname = data.optString("nickname");
					String school = data.optString("school");
					int gender = data.optInt("gender");
					String avatarUrl = data.optString("avatarUrl");
					String accountId = data.optString("accountId");
					String tel = data.optString("tel");
					userInformation.setNickname(nickname);
					userInformation.setAccountId(accountId);
					userInformation.setAvatarUrl(avatarUrl);
					userInformation.setGender(gender);
					userInformation.setSchool(school);
					// These calls overwrite anything the user typed into the phone and contact
					// fields before the reply arrived.
					editext_phone.setText(tel);
					editext_lianxiren.setText(nickname);
				} else if (status == 520) {
					Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录",
							Toast.LENGTH_SHORT).show();
					// As in MyAsy, a 520 status opens LoginActivity without finishing this screen.
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
