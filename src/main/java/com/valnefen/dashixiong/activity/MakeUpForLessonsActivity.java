/*
 * A form screen for posting a tutoring request: it collects a description, address, contact name,
 * phone number and reward, and submits them as JSON to the server. On create it reads token,
 * userId and logintype from the "token" preferences. When logged in and online, MyAsyInformation
 * fetches the user's profile and prefills the phone and contact fields. The radio group sets
 * style, and style decides whether address and contact are required. Submit validates the fields,
 * fills fabuClass, shows the progress dialog and runs MyAsy with the token; a status of 0 in the
 * reply closes the screen.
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
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeUpForLessonsActivity extends Activity {
	private ProgressDialog progressDialog;//正在提交时的弹窗
	ImageButton button_cancel;
	ImageButton button_submit;
	private RadioGroup radio_group;
	private RadioButton radiobutton_income;
	private RadioButton radiobutton_ouput;
	private EditText editext_description;
	private EditText editext_money;
	private EditText editext_lianxiren;
	private EditText editext_phone;
	private EditText editext_buxiaddress;
	private Context context;
	/**
	 * Mirrors the checked radio button: 1 for the xianshang option, which is the starting value,
	 * and 2 for xianxia. It is copied into the request and makes address and contact required when
	 * it is 2.
	 */
	private int style=1;
	/**
	 * Filled only by MyAsyInformation from the profile reply; nothing else in this class reads it
	 * back.
	 */
	private UserInformationClass userInformation=new UserInformationClass();
	private SharedPreferences share;
	private String token;
	private String returnText;
	/**
	 * One request bean serves every submit tap; each tap overwrites its fields before it is
	 * serialized again.
	 */
	private FabuPaotuiForHttpclientClass fabuClass=new FabuPaotuiForHttpclientClass();
	private String returntext;
	private String userId;
	private boolean logintype=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getIntance().addactivity(MakeUpForLessonsActivity.this);//添加activity到栈
		// requestWindowFeature must come before setContentView, which Android enforces by
		// throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_makeupforlessons);
		// init_view must run first, because init_event attaches listeners to the views it looks
		// up.
		init_view();
		init_event();
	}
	private void init_view() {
		context=this;
		// MessageRegisterActivity writes token, userId and logintype into this same preferences
		// file after a successful registration.
		share=getSharedPreferences("token", Context.MODE_PRIVATE);
		token=share.getString("token", null);
		userId=share.getString("userId", null);
		logintype=share.getBoolean("logintype", false);
		progressDialog=new ProgressDialog(context);//进度条的弹窗
		progressDialog.setTitle("正在提交...");
		radio_group=(RadioGroup)findViewById(R.id.buxi_radiogroup_type);
		radiobutton_income=(RadioButton)findViewById(R.id.buxi_radiobutton_xianshang);
		radiobutton_ouput=(RadioButton)findViewById(R.id.buxi_radiobutton_xianxia);
		editext_description=(EditText)findViewById(R.id.et_describe_mufl);
		editext_lianxiren=(EditText)findViewById(R.id.tv_lianxiren_mufl);
		editext_phone=(EditText)findViewById(R.id.lianxifangshi_mufl);
		editext_money=(EditText)findViewById(R.id.et_money_mufl);
		button_submit=(ImageButton)findViewById(R.id.ib_release_mufl);
		button_cancel=(ImageButton)findViewById(R.id.ib_cancel_mufl);
		editext_buxiaddress=(EditText)findViewById(R.id.et_buxiaddress_mufl);
		if (logintype==true) {
			//如果为true，去获得个人信息，填入缺省值。
			GetUserinformationClass getinformation=new GetUserinformationClass();
			getinformation.setId(userId);
			Gson gson=new Gson();
			// The request body is the Gson JSON of a GetUserinformationClass that carries only the
			// user id.
			String json = gson.toJson(getinformation);
			LinkedOrUnLinked LinkedJudge=new LinkedOrUnLinked();
			boolean NetWorkAvailable = LinkedJudge.isNetworkAvailable(context);
			if (NetWorkAvailable==true) {
				MyAsyInformation myasy=new MyAsyInformation();
				myasy.execute(json,null,null);
			}else {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void init_event() {
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Resets both buttons to gray first, so only the newly checked one turns blue.
				init_radiobutton();
				switch (checkedId) {
				case R.id.buxi_radiobutton_xianshang:
					style=1;
					radiobutton_income.setBackgroundResource(R.drawable.tag_blue);
					radiobutton_income.setTextColor(Color.parseColor("#2db2ea"));
					break;
				case R.id.buxi_radiobutton_xianxia:
					radiobutton_ouput.setBackgroundResource(R.drawable.tag_blue);
					radiobutton_ouput.setTextColor(Color.parseColor("#2db2ea"));
					style=2;
					break;
				default:
					break;
				}
			}
		});
		View.OnClickListener on=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_cancel_mufl://取消按钮
					finish();
					break;
				case R.id.ib_release_mufl:
					String description = editext_description.getText().toString();//内容描述
					String phonenumber = editext_phone.getText().toString();//电话号码
					String lianxiren = editext_lianxiren.getText().toString();//联系人
					String address = editext_buxiaddress.getText().toString();//补习地址
					
					//以下是把描述，地址，联系方式，联系人，发布者等存入一个bean类
					fabuClass.setDescription(description);
					fabuClass.setAddress(address);
					fabuClass.setTel(phonenumber);
					fabuClass.setTelName(lianxiren);
					fabuClass.setAnnouncerId(userId);
					// Every request sent from this screen carries demand type 5.
					fabuClass.setDemandType(5);
					fabuClass.setStyle(style);
					
					// The checks run in this order and stop at the first failure, so each tap
					// shows one toast. Address and contact are checked only when style is 2; with
					// style 1 a blank address passes.
					if (TextUtils.isEmpty(description)) {
						Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(address)&&style==2){
						Toast.makeText(context, "地址不能为空", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(lianxiren)&&style==2){
						Toast.makeText(context, "联系人不能为空", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(phonenumber)) {
						Toast.makeText(context, "电话号不能为空", Toast.LENGTH_SHORT).show();
					}else if (phonenumber.length()!=11) {
						Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(editext_money.getText().toString())) {
						Toast.makeText(context, "打赏金额不能为空", Toast.LENGTH_SHORT).show();
					}else{
						LinkedOrUnLinked link=new LinkedOrUnLinked();
						boolean linked = link.isNetworkAvailable(context);
						if (linked) {
							//打赏的金额
							int money;
							try {
								// Input such as "12.5", "abc" or a value beyond the int range
								// lands in the catch. The break there leaves the switch, so no
								// dialog appears and nothing is sent.
								money = Integer.parseInt(editext_money.getText().toString());
							} catch (NumberFormatException e) {
								Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
								break;
							}
							fabuClass.setPrice(money);
							// The dialog opens before the task starts; MyAsy.onPostExecute closes
							// it whatever the outcome.
							progressDialog.show();//正在提交
							//把数据用gson转化为字符串，再提交到服务端
							Gson gson=new Gson();
							final String json = gson.toJson(fabuClass);
							Log.d("gson", json);
							MyAsy asyfabu=new MyAsy();
							asyfabu.execute(json);
						}else{
							Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
						}
						}
					break;
				default:
					break;
				}
			}
		};
		// Both buttons share one listener, which dispatches on the view id.
		button_submit.setOnClickListener(on);
		button_cancel.setOnClickListener(on);
	}
	//恢复两个选项未选中时的样式
	private void init_radiobutton() {
		radiobutton_income.setBackgroundResource(R.drawable.tag_gray);
		radiobutton_ouput.setBackgroundResource(R.drawable.tag_gray);
		radiobutton_income.setTextColor(Color.parseColor("#888888"));
		radiobutton_ouput.setTextColor(Color.parseColor("#888888"));
		
	}
	//提交数据到服务后台
		class MyAsy extends AsyncTask<String, String, String>{
			@Override
			protected String doInBackground(String... params) {
				try {
					// If sendTxt throws, the task returns null.
					returntext = NetTool.sendTxt(HttpUrlClass.SUBMITXUXIU, params[0], "UTF-8",token);
				} catch (Exception e) {
					e.printStackTrace();
					returntext = null;
				}
				// The result passes through the shared field returntext before it is returned.
				return returntext;
			}
			@Override
			protected void onPostExecute(String result) {
				// The dialog is cancelled first, so it closes even when the reply is null, empty
				// or not valid JSON.
				progressDialog.cancel();//提交结束 ，进度条弹窗消失
				Log.d("fabu", String.valueOf(result));
				// A null or empty reply leaves the user with no message.
				if (result != null && !result.isEmpty()) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						String msg = jsonObject.optString("msg");//提交是否成功的信息
						// optInt gives 0 when "status" is absent, so a reply without a status
						// follows the success branch.
						int status = jsonObject.optInt("status");//得到状态的数字，成功为，，0
						if (status==0) {
							finish();//结束本activity
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						// A reply that cannot be parsed is only logged.
						e.printStackTrace();
					}
				}
			}
			
		}
		//自动填入电话号和姓名
		class MyAsyInformation extends AsyncTask<String,String, String>{
			@Override
			protected String doInBackground(String... params) {
				try {
					// If sendTxt throws, returnText keeps whatever it held before, which is null
					// on the first run.
					returnText = NetTool.sendTxt(HttpUrlClass.GETUSERINFORMATION, params[0], "UTF-8", token);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return returnText;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					return;
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					String msg = jsonObject.optString("msg");
					if (status==0) {
						JSONObject data = jsonObject.optJSONObject("data");
						// optString gives an empty string for a missing key, so the fields can be
						// filled with "".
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
						//填入联系人和电话号
						editext_phone.setText(tel);
						editext_lianxiren.setText(nickname);
					}else if (status==520) {
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(context, LoginActivity.class);
						startActivity(intent);
					}else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
	
}
