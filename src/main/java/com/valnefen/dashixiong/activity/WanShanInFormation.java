/*
 * Collects a profile (avatar image, nickname, school and gender) and submits it in two chained
 * network steps. Tapping the avatar opens ImageLoadActivity2, and onActivityResult keeps the
 * chosen local file path in touxiangurl. Submit validates the fields, then MyAsy2 uploads the
 * image file. Its reply supplies the avatar URL, which is set on the shared wanshanClass before
 * MyAsy posts that object as JSON with the stored token. Typing in the school field filters the
 * schools loaded from SchoolDao into a suggestion list, which is visible only while that field has
 * focus.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.classforhttpclient.cn.WanShanClassforHttpclient;
import com.example.imageload.ImageAdapter;
import com.example.imageload.ImageLoadActivity2;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.adapter.SchoolAdapter;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;
import com.view.cn.CircleImg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wu.han.demo.db.SchoolDao;

public class WanShanInFormation extends Activity {

	CircleImg touxiang_imageview;
	Switch sex_swich;
	EditText editext_name;
	EditText editext_school;
	Button btnSubmit;
	SharedPreferences share;

	String userId;
	String token;
	String returnText;
	String touxiangurl;

	/**
	 * Switch checked gives 1 and unchecked gives 2, so 2 is what is sent if the switch is never
	 * touched.
	 */
	int gender = 2;
	Context context;

	String json;

	ProgressDialog progressDialog;
	WanShanClassforHttpclient wanshanClass;

	ImageButton ibCancel;


	private SchoolAdapter schoolAdapter;
	private ListView school_listview;
	/**
	 * list holds every school name from the database, and schoollist holds the subset that matches
	 * the typed text; getNewData refills schoollist in place.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> schoollist = new ArrayList<String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyApplication.getIntance().addactivity(this);
		init_view();
		init_event();
	}

	private void init_view() {
		context = this;
		school_listview = (ListView) findViewById(R.id.wanshan_school_listview);
		SchoolDao schooldao = new SchoolDao(context);
		// Loaded once at creation; both the suggestion filter and the existence check on submit
		// search this list, so schools added later are not seen until the activity is recreated.
		list = schooldao.querySchoolByCiId();

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在提交,请稍候...");

		// Both values are null if the preferences hold no login yet; userId goes into the profile
		// object and token is passed to every sendTxt call.
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		userId = share.getString("userId", null);
		token = share.getString("token", null);

		btnSubmit = (Button) findViewById(R.id.btn_submit_register);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_register);
		touxiang_imageview = (CircleImg) findViewById(R.id.img_userhead_register);
		sex_swich = (Switch) findViewById(R.id.switch_sex_register);
		editext_name = (EditText) findViewById(R.id.et_name_register);
		editext_school = (EditText) findViewById(R.id.et_school_register);
	}

	private void init_event() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.ib_cancel_register:
					finish();
					break;
				case R.id.img_userhead_register:
					Intent intent_img = new Intent(context,
							ImageLoadActivity2.class);
					// Request code 1 is the only one onActivityResult accepts.
					intent_img.putExtra("type", 1);
					startActivityForResult(intent_img, 1);
					break;
				case R.id.btn_submit_register:
					wanshanClass = new WanShanClassforHttpclient();
					wanshanClass.setGender(gender);
					wanshanClass.setId(userId);
					String nickname = editext_name.getText().toString();
					String school = editext_school.getText().toString();

					// Checks run in order (avatar, name, school not empty, school known), and only
					// the first failing one shows a message.
					if (touxiangurl == null) {
						Toast.makeText(context, "请设置头像", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(nickname)) {
						Toast.makeText(context, "姓名不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(school)) {
						Toast.makeText(context, "学校不能为空",
								Toast.LENGTH_SHORT).show();
					}else if(schoolistrue(school)==false){
						Toast.makeText(context, "该学校不存在，请重新选择", Toast.LENGTH_SHORT).show();
					} else {
						boolean isNetLinked=new LinkedOrUnLinked().isNetworkAvailable(context);
						if (isNetLinked) {

							// The dialog is cancelled when the upload or the profile post ends
							// without going on to the next step.
							progressDialog.show();

							wanshanClass.setNickname(nickname);
							wanshanClass.setSchool(school);
							MyAsy2 asy2 = new MyAsy2();
							// Only the local image path goes to the upload task; nickname, school,
							// gender and id already sit on wanshanClass, which MyAsy2 completes
							// with the avatar URL.
							asy2.execute(touxiangurl, null, null);
						} else {
							Toast.makeText(context, "网络未连接",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}

			}
		};

		touxiang_imageview.setOnClickListener(clickListener);
		btnSubmit.setOnClickListener(clickListener);
		ibCancel.setOnClickListener(clickListener);

		sex_swich
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							gender = 1;
						} else {
							gender = 2;
						}

					}
				});
		
		TextWatcher watcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is rebuilt on every keystroke over the fresh filter result.
				String str=editext_school.getText().toString();
				schoollist=getNewData(str);
				schoolAdapter=new SchoolAdapter(context, schoollist);
				school_listview.setAdapter(schoolAdapter);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		editext_school.addTextChangedListener(watcher);
		editext_school.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					school_listview.setVisibility(View.VISIBLE);
				}else{
					school_listview.setVisibility(View.GONE);
				}
				
			}
		});
		
		school_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes schoollist, the same list the current adapter was built on.
				editext_school.setText(schoollist.get(position));
				school_listview.setVisibility(View.GONE);
			}
		});

	}
	

	/**
	 * ArrayList.contains compares with String.equals, so case and extra spaces must match exactly.
	 */
	private boolean schoolistrue(String schooname){
		boolean isTrue=false;
		if(list.contains(schooname)){
			isTrue=true;
		}
		return isTrue;
	}
	
	/**
	 * Uses a substring test, so an empty input matches every name and an emptied field lists all
	 * schools; a name with input as its middle part also matches.
	 */
	private ArrayList<String> getNewData(String input_info) {
		schoollist.clear();
		for(String schoolname:list){
			if(schoolname.contains(input_info)){
				schoollist.add(schoolname);
			}
		}
		return schoollist;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Clears the picker's shared static selection. With several returned paths the last is
		// used, for example index 2 of 3; with one path, index 0.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bitmap bitmap;
			ImageAdapter.mSeletedImg.clear();
			List<String> list = data.getStringArrayListExtra("list");
			int n=list.size();
			if(n>1){
				bitmap = BitmapFactory.decodeFile(list.get(n-1));
				touxiangurl=list.get(n-1);
			}else{
				bitmap = BitmapFactory.decodeFile(list.get(0));
				touxiangurl=list.get(0);
			}
			
			touxiang_imageview.setVisibility(View.VISIBLE);
			touxiang_imageview.setImageBitmap(bitmap);
		}
	}

	class MyAsy extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Posts the serialized profile with the token; any exception yields null, which
				// onPostExecute reports as a failure.
				returnText = NetTool.sendTxt(HttpUrlClass.WANSHANINFROMATION,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returnText = null;
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				progressDialog.cancel();
				Toast.makeText(context, "注册失败，请重新注册",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d("result", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt("status");
				// Status 0 is success and opens MainActivity; every other outcome closes the
				// dialog and shows the failure message.
				if (status == 0) {
					progressDialog.cancel();
					Intent intent = new Intent(WanShanInFormation.this,
							MainActivity.class);
					startActivity(intent);
				} else {
					progressDialog.cancel();
					Toast.makeText(context, "注册失败，请重新注册",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.cancel();
				Toast.makeText(context, "注册失败，请重新注册",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class MyAsy2 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Uploads the local image file to the upload endpoint and returns the raw reply
				// text.
				returnText = NetTool.uploadFile(params[0], HttpUrlClass.FILEUPLOAD);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {

			// Status 0 leaves the dialog open because MyAsy continues the submit and cancels it
			// later. 520 means the account is signed in elsewhere and sends the user to
			// LoginActivity.
			if (!TextUtils.isEmpty(result)) {
				int status;
				try {
					JSONObject resultObject = new JSONObject(result);
					status = resultObject.optInt("status");
					if (status == 0) {
						JSONObject dataObject = resultObject
								.optJSONObject("data");
						// The returned URL replaces the local path, so the profile JSON carries
						// the server address of the avatar.
						String urlString = dataObject.optString("url");
						wanshanClass.setAvatarUrl(urlString);
						Gson gson = new Gson();
						json = gson.toJson(wanshanClass);
						MyAsy asy = new MyAsy();
						asy.execute(json, null, null);
					} else if (status == 520) {
						progressDialog.cancel();
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					} else {
						progressDialog.cancel();
						Toast.makeText(context, "网络异常，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.cancel();
					Toast.makeText(context, "网络异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				progressDialog.cancel();
				Toast.makeText(context, "网络异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
