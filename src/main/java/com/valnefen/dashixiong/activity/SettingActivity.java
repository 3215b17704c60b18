/*
 * Shows the user's profile for editing (nickname, school, gender, avatar) and submits the changes
 * to the server. init_view fills the form from the serialized "userinformation" extra and reads
 * token and userId from preferences, then init_event wires the listeners. Submit checks the school
 * against the local list from SchoolDao, then either posts JSON straight away through MyAsy or
 * first uploads the chosen avatar through MyAsy2, which then starts MyAsy with the returned URL.
 * Both tasks share updateinformation, returnText and progressDialog, and every finished request
 * path cancels the dialog.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.classforhttpclient.cn.UpDateUserInformationForHttpClient;
import com.entity.cn.UserInformationClass;
import com.example.imageload.ImageAdapter;
import com.example.imageload.ImageLoadActivity2;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.adapter.SchoolAdapter;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.BitmapCompressSave;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.cn.CircleImg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wu.han.demo.db.SchoolDao;

public class SettingActivity extends Activity {

	private Context context;
	private ImageButton ibCancel;
	private Button btnChangePassword;
	/**
	 * Replaced in init_view by the intent extra, so the caller must put "userinformation" or the
	 * setText calls below fail.
	 */
	private UserInformationClass userInformation = new UserInformationClass();
	private EditText editext_name;
	private EditText editext_school;
	private Button button_submit;
	/**
	 * Written on the background thread by both tasks and returned as their result.
	 */
	private String returnText;
	private RadioGroup raodiogroup;
	private RadioButton radiobutton_man;
	private RadioButton radiobutton_women;
	private CircleImg img_touxiang;
	/**
	 * 1 means male and 2 means female. Any other value leaves both radio buttons unchecked until
	 * the user picks one.
	 */
	private int gender;
	private SharedPreferences share;
	private String token;
	private String userId;
	private LinearLayout layout;
	private ListView listView;
	private RelativeLayout relayout;
	private ListView school_listview;
	private SchoolAdapter schoolAdapter;
	/**
	 * Local path of a newly picked avatar. While it is empty, submit skips the upload step.
	 */
	private String touxiangurl;
	private String json;
	/**
	 * Collects id, nickname, school, gender and later the avatar URL, and is serialized with Gson
	 * before each post.
	 */
	UpDateUserInformationForHttpClient updateinformation = new UpDateUserInformationForHttpClient();
	/**
	 * Every school name from SchoolDao, used both as the allowed set for submit and as the source
	 * for suggestions.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Filtered suggestions. getNewData clears and refills this same instance, so the click
	 * handler's position indexes match the adapter.
	 */
	private ArrayList<String> schoollist = new ArrayList<String>();
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init_view();
		init_event();
	}

	private void init_view() {

		MyApplication.getIntance().addactivity(this);
		context = this;
		// One preferences file named "token" holds both the token and the userId; each is null if
		// absent.
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在提交,请稍候...");
		listView = (ListView) findViewById(R.id.wanshan_school_listview);
		layout = (LinearLayout) findViewById(R.id.setting_layout);
		relayout = (RelativeLayout) findViewById(R.id.setting_relalayout);
		school_listview = (ListView) findViewById(R.id.setting_listview_school);
		list = new SchoolDao(context).querySchoolByCiId();
		img_touxiang = (CircleImg) findViewById(R.id.iv_head_setting);
		userInformation = (UserInformationClass) getIntent()
				.getSerializableExtra("userinformation");
		btnChangePassword = (Button) findViewById(R.id.btn_change_password_setting);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_setting);
		editext_name = (EditText) findViewById(R.id.et_name_setting);
		editext_school = (EditText) findViewById(R.id.et_school_setting);
		button_submit = (Button) findViewById(R.id.btn_submit_setting);
		raodiogroup = (RadioGroup) findViewById(R.id.setting_radiogroup_gender);
		radiobutton_man = (RadioButton) findViewById(R.id.rb_male_setting);
		radiobutton_women = (RadioButton) findViewById(R.id.rb_female_setting);
		editext_name.setText(userInformation.getNickname());
		editext_school.setText(userInformation.getSchool());
		gender = userInformation.getGender();
		if (gender == 1) {
			radiobutton_man.setChecked(true);
		} else if (gender == 2) {
			radiobutton_women.setChecked(true);
		}
		ImageLoader.getInstance().displayImage(
				HttpUrlClass.FILEDOWNLOAD + userInformation.getAvatarUrl(),
				img_touxiang);

	}

	private void init_event() {
		btnChangePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,
						ChangePasswordActivity.class));
			}
		});
		ibCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateinformation.setGender(gender);
				String nickname = editext_name.getText().toString();
				String school = editext_school.getText().toString();
				// Needs an exact match with an entry of list (ArrayList.contains). Because this
				// runs first, a school that doesn't match shows the "does not exist" toast before
				// the empty checks are reached.
				if (schoolistrue(school)) {
					if (TextUtils.isEmpty(nickname)) {
						Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(school)) {
						Toast.makeText(context, "学校不能为空", Toast.LENGTH_SHORT).show();
					} else {
						updateinformation.setId(userId);
						updateinformation.setNickname(editext_name.getText()
								.toString());
						updateinformation.setSchool(editext_school.getText()
								.toString());
						updateinformation.setGender(gender);
						Gson gson = new Gson();
						// Local variable that shadows the json field; only MyAsy2 writes the
						// field.
						String json = gson.toJson(updateinformation);
						LinkedOrUnLinked link = new LinkedOrUnLinked();
						// With no network, the dialog is never shown and no request starts.
						boolean linked = link.isNetworkAvailable(context);
						if (linked) {
							progressDialog.show();
							// No new avatar means a single request; otherwise MyAsy2 uploads first
							// and starts MyAsy itself on success.
							if (TextUtils.isEmpty(touxiangurl)) {
								MyAsy myasy = new MyAsy();
								myasy.execute(json, null, null);
							} else {
								// upload the new avatar first, then submit the info
								MyAsy2 myasy2 = new MyAsy2();
								myasy2.execute(touxiangurl, null, null);
							}
						} else {
							Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
						}

					}
				} else {
					Toast.makeText(context, "该学校不存在，请输入正确学校名称", Toast.LENGTH_SHORT).show();
				}

			}
		});
		img_touxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageLoadActivity2.class);
				intent.putExtra("type", 1);
				// Request code 1 must match the check in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		raodiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any other id leaves gender unchanged.
						switch (checkedId) {
						case R.id.rb_male_setting:
							gender = 1;
							break;
						case R.id.rb_female_setting:
							gender = 2;
							break;
						}
					}
				});
		school_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes schoollist, the same list the current adapter was built on.
				editext_school.setText(schoollist.get(position));
				school_listview.setVisibility(View.GONE);
			}
		});
		editext_school.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					school_listview.setVisibility(View.VISIBLE);
				} else {
					school_listview.setVisibility(View.GONE);
				}
			}
		});
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Each edit refilters and builds a new adapter. For example, typing "大学" keeps
				// only names containing that text, and an empty field matches every name because
				// contains("") is true.
				school_listview.setVisibility(View.VISIBLE);
				String school = editext_school.getText().toString();
				schoollist = getNewData(school);
				schoolAdapter = new SchoolAdapter(context, schoollist);
				school_listview.setAdapter(schoolAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		editext_school.addTextChangedListener(tw);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				school_listview.setVisibility(View.GONE);
			}
		});
	}

	private ArrayList<String> getNewData(String input_info) {
		// Reuses and returns the same list object rather than creating a new one.
		schoollist.clear();
		for (String schoolname : list) {
			if (schoolname.contains(input_info)) {
				schoollist.add(schoolname);
			}
		}
		return schoollist;

	}

	/**
	 * Exact, case-sensitive membership test. A partial name such as a prefix of a real school
	 * returns false.
	 */
	private boolean schoolistrue(String schooname) {
		if (list.contains(schooname)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Clears the picker's static selection so that the next pick starts empty.
			ImageAdapter.mSeletedImg.clear();
			List<String> list = data.getStringArrayListExtra("list");
			Bitmap bitmap;
			int count = list.size();
			// With several paths, the last one is decoded at full size (for 3 paths, index 2).
			// With one path, it is shrunk by BitmapCompressSave and saved again, and touxiangurl
			// becomes the saved file's path.
			if (count > 1) {
				bitmap = BitmapFactory.decodeFile(list.get(count - 1));
				touxiangurl = list.get(count - 1);
			} else {
				BitmapCompressSave savebitmap = new BitmapCompressSave();
				bitmap = savebitmap.getSmallBitmap(list.get(count - 1));
				touxiangurl = savebitmap.savebitmap("hahahahaha", bitmap);
			}
			img_touxiang.setVisibility(View.VISIBLE);
			img_touxiang.setImageBitmap(bitmap);
		}
	}

	/**
	 * Posts the JSON profile to UPDATEINFORMATION with the token. A "status" of 0 shows success
	 * and closes the screen; anything else shows the failure toast.
	 */
	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				returnText = NetTool.sendTxt(HttpUrlClass.UPDATEINFORMATION,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request yields null, which onPostExecute treats as failure.
				returnText = null;
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				progressDialog.cancel();
				Toast.makeText(context, "修改个人信息失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d("result", result);
			try {
				JSONObject resultObject = new JSONObject(result);
				// optInt returns 0 when "status" is missing, so a reply without that key counts as
				// success.
				int status = resultObject.optInt("status");
				if (status == 0) {
					progressDialog.cancel();
					Toast.makeText(context, "修改个人信息成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					progressDialog.cancel();
					Toast.makeText(context, "修改个人信息失败", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.cancel();
				Toast.makeText(context, "修改个人信息失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Uploads the avatar file to FILEUPLOAD. On status 0 it reads data.url into updateinformation
	 * and chains a MyAsy post; all other outcomes cancel the dialog and show a network error.
	 */
	class MyAsy2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				returnText = NetTool.uploadFile(params[0],
						HttpUrlClass.FILEUPLOAD);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				JSONObject resultObject;
				try {
					resultObject = new JSONObject(result);
					int status = resultObject.optInt("status");
					if (status == 0) {
						JSONObject dataObject = resultObject.optJSONObject("data");
						String url = dataObject.optString("url");
						updateinformation.setAvatarUrl(url);
						Gson gson = new Gson();
						// Serialized again after setAvatarUrl so the post carries the URL.
						// Nickname, school and gender were already set by the submit handler.
						json = gson.toJson(updateinformation);
						MyAsy myasy = new MyAsy();
						myasy.execute(json, null, null);
					} else {
						progressDialog.cancel();
						Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.cancel();
					Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			} else {
				progressDialog.cancel();
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
