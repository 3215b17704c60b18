/*
 * Collects and posts an errand request. onCreate empties the shared picked-image list and reads
 * the session from preferences. For a logged-in, online user it starts two requests at once: one
 * for the user's profile, to prefill the contact name and phone, and one for the coupon count.
 * Submit checks the fields in order and copies them into fabuClass. It then either uploads each
 * picked image with MyAsyupfile and sends the request once every upload has returned a name, or
 * sends it at once with MyAsy. Picked images and a chosen coupon come back through
 * onActivityResult.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classforhttpclient.cn.FabuPaotuiForHttpclientClass;
import com.classforhttpclient.cn.GetUserinformationClass;
import com.classforhttpclient.cn.MyAccountList;
import com.entity.cn.UserInformationClass;
import com.entity.cn.YouHuiJuanClass;
import com.example.imageload.ImageAdapter;
import com.example.imageload.ImageLoadActivity2;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.adapter.HorizontalListViewAdapter;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.BitmapCompressSave;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;
import com.view.cn.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrandActivity extends Activity {

	private ImageButton ibBack, button_submit;
	private ImageView shop_img;
	private RadioGroup radiogroup;
	private RadioButton radiobutton_guding, radiobutton_suiji;
	private EditText editext_address, editext_phonenumber,
			editext_money, editext_lianxiren, editext_descriptioin,
			editext_fujia;
	Context context;
	private SharedPreferences share;
	private String token, userId, accountId;
	private RelativeLayout relativelayout;
	private TextView text_zhang, text_couponcount;
	private LinearLayout img_layout;
	private HorizontalListView img_listview;

	/**
	 * imgurl holds the local path of the most recently compressed copy and is overwritten by each
	 * upload task.
	 */
	private String imgurl, touxiangurl;
	/**
	 * Index into img_list of the next image to compress. Each upload task reads it and then
	 * increments it, so it is reset to 0 before a batch starts.
	 */
	private int n = 0;
	/**
	 * This is static, so the picked paths are shared by every instance; onCreate starts each form
	 * with an empty list. onActivityResult replaces the list instead of adding to it.
	 */
	public static List<String> img_list = new ArrayList<String>();
	/**
	 * Server-side names collected as uploads succeed. The errand is sent only when its size equals
	 * img_list's size.
	 */
	private List<String> imgurlList = new ArrayList<String>();
	/**
	 * returntext is shared by MyAsy, MyAsy2 and MyAsyupfile. returnText is used only by
	 * MyAsyInformation.
	 */
	private String returntext, returnText;
	/**
	 * One request object lives as long as the activity, so a coupon id set in onActivityResult
	 * stays on it for every later submit.
	 */
	private FabuPaotuiForHttpclientClass fabuClass = new FabuPaotuiForHttpclientClass();
	/**
	 * Reward label sent with the request. It starts as the fixed option and is updated by the
	 * radio group listener.
	 */
	private String lables = "固定打赏";
	private boolean logintype = false;
	/**
	 * Request codes for startActivityForResult. onActivityResult matches the literals 2 and 1,
	 * which equal MYCOUPON and IMAGE.
	 */
	private int MYCOUPON = 2;
	private int IMAGE = 1;
	private ProgressDialog progressDialog;
	private UserInformationClass userInformation = new UserInformationClass();

	/**
	 * Taken from the launching intent's "type" extra, default 1, and sent as the demand type.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getIntance().addactivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getIntance().addactivity(this);
		setContentView(R.layout.activity_errand);
		// Reset here because the list is static, so images picked on an earlier form do not carry
		// over.
		img_list = new ArrayList<String>();
		initView();
		init_event();
	}

	private void initView() {
		context = this;
		type = getIntent().getIntExtra("type", 1);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在提交...");
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		logintype = share.getBoolean("logintype", false);
		accountId = share.getString("accountId", null);
		ibBack = (ImageButton) findViewById(R.id.ib_back_errand);
		shop_img = (ImageView) findViewById(R.id.ib_picture_errand);
		img_layout = (LinearLayout) findViewById(R.id.fabu_paotui_img_linearlayout);
		img_listview = (HorizontalListView) findViewById(R.id.fabu_img_listview);
		button_submit = (ImageButton) findViewById(R.id.ib_release_errand);
		relativelayout = (RelativeLayout) findViewById(R.id.rl_mycoupon);
		text_zhang = (TextView) findViewById(R.id.tv_zhang);
		text_couponcount = (TextView) findViewById(R.id.errand_tv_numberofcoupon_account);
		editext_address = (EditText) findViewById(R.id.fabu_editext_address);
		editext_descriptioin = (EditText) findViewById(R.id.et_describe_errand);
		editext_fujia = (EditText) findViewById(R.id.fabu_editext_fujia);
		editext_lianxiren = (EditText) findViewById(R.id.et_name_errand);
		editext_phonenumber = (EditText) findViewById(R.id.et_number_errand);
		editext_money = (EditText) findViewById(R.id.fabu_editext_money);
		radiogroup = (RadioGroup) findViewById(R.id.fabu_radiogroup_dashangtype);
		radiobutton_guding = (RadioButton) findViewById(R.id.tag_gudingjine);
		radiobutton_suiji = (RadioButton) findViewById(R.id.tag_suiji);
		// Only logged-in users get the prefetch. Otherwise the contact fields start empty and the
		// coupon count text is left as laid out.
		if (logintype) {
			GetUserinformationClass getinformation = new GetUserinformationClass();
			getinformation.setId(userId);
			Gson gson = new Gson();
			String json = gson.toJson(getinformation);
			LinkedOrUnLinked link = new LinkedOrUnLinked();
			boolean linked = link.isNetworkAvailable(context);
			if (linked) {
				MyAsyInformation asy = new MyAsyInformation();
				asy.execute(json, null, null);
				MyAccountList account = new MyAccountList();
				account.setAccountId(accountId);

				// The same Gson instance serializes both request bodies. The two tasks run
				// independently and either may finish first.
				String accountJson = gson.toJson(account);
				MyAsy2 couponAsy = new MyAsy2();
				couponAsy.execute(accountJson, null, null);
			} else {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void init_event() {
		View.OnClickListener on = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_back_errand:
					finish();
					break;
				case R.id.ib_picture_errand:
					Intent intentxx = new Intent(context,
							ImageLoadActivity2.class);
					intentxx.putExtra("type", 2);
					startActivityForResult(intentxx, IMAGE);
					break;
				case R.id.ib_release_errand:
					String decription = editext_descriptioin.getText()
							.toString();
					String address = editext_address.getText().toString();
					String fujia = editext_fujia.getText().toString();
					String lianxiren = editext_lianxiren.getText().toString();
					String phonenumber = editext_phonenumber.getText()
							.toString();
					String money = editext_money.getText().toString();
					Log.d("description", decription);
					// The checks run in this order. The first one that fails shows its toast and
					// nothing is sent.
					if (TextUtils.isEmpty(decription)) {
						Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(address)) {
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
					} else if (TextUtils.isEmpty(editext_money.getText()
							.toString())) {
						Toast.makeText(context, "打赏金额不能为", Toast.LENGTH_SHORT)
								.show();
					} else if (!isMoney(money)) {
						Toast.makeText(context, "请输入正确的金额",
								Toast.LENGTH_SHORT).show();
					} else if (Double.parseDouble(money) < 3) {
						editext_money.setText("");
						editext_money.setFocusable(true);
						Toast.makeText(context, "打赏金额最少3元",
								Toast.LENGTH_SHORT).show();
					} else {
						LinkedOrUnLinked link = new LinkedOrUnLinked();
						boolean linked = link
								.isNetworkAvailable(ErrandActivity.this.context);
						if (linked) {
							// The dialog stays up until an upload or submit task cancels it on
							// failure, or MyAsy finishes.
							progressDialog.show();
							fabuClass.setDescription(decription);
							fabuClass.setDemandType(type);
							fabuClass.setAddress(address);
							fabuClass.setAddition(fujia);
							fabuClass.setTelName(lianxiren);
							fabuClass.setTel(phonenumber);
							fabuClass.setPrice(Double.parseDouble(money));
							fabuClass.setLabels(lables);
							fabuClass.setAnnouncerId(userId);
							// upload the images first; the errand is submitted once all are uploaded
							if (img_list.size() > 0) {
								// Reset before the batch, so each task picks a different image.
								// AsyncTask.execute runs tasks one after another on the default
								// serial executor, so n goes 0, 1, 2 and so on.
								n = 0;
								imgurlList.clear();
								for (int i = 0; i < img_list.size(); i++) {
									// The task gets no parameters. It finds its image through n,
									// and the last task to finish triggers the submit.
									MyAsyupfile asy = new MyAsyupfile();
									asy.execute(null, null, null);
								}
							} else {
								Gson gson = new Gson();
								String json = gson.toJson(fabuClass);
								MyAsy asy = new MyAsy();
								asy.execute(json);
							}
						} else {
							Toast.makeText(context, "网络未连接",
									Toast.LENGTH_SHORT).show();
						}
					}

					break;
				case R.id.rl_mycoupon:
					Intent intentx = new Intent(context, MyCouponActivity.class);
					startActivityForResult(intentx, MYCOUPON);
					break;
				}

			}
		};
		ibBack.setOnClickListener(on);
		shop_img.setOnClickListener(on);
		button_submit.setOnClickListener(on);
		relativelayout.setOnClickListener(on);
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Both buttons are first turned back to gray, and then only the checked
						// one is highlighted.
						init_radiobutton();
						switch (checkedId) {
						case R.id.tag_gudingjine:
							radiobutton_guding
									.setBackgroundResource(R.drawable.tag_blue);
							radiobutton_guding.setTextColor(Color
									.parseColor("#2db2ea"));
							lables = "固定打赏";
							break;
						case R.id.tag_suiji:
							lables = "随机打赏";
							radiobutton_suiji
									.setBackgroundResource(R.drawable.tag_blue);
							radiobutton_suiji.setTextColor(Color
									.parseColor("#2db2ea"));
							break;

						}
					}
				});
	}

	/**
	 * Whether the typed reward parses as a number; the decimal keyboard also lets a lone "." through.
	 */
	private boolean isMoney(String money) {
		try {
			Double.parseDouble(money);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void init_radiobutton() {
		radiobutton_guding.setBackgroundResource(R.drawable.tag_gray);
		radiobutton_suiji.setBackgroundResource(R.drawable.tag_gray);
		radiobutton_guding.setTextColor(Color.parseColor("#888888"));
		radiobutton_suiji.setTextColor(Color.parseColor("#888888"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, where resultCode is not RESULT_OK, leave the images and coupon
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Clears the picker adapter's static selection so the next visit to the picker
				// starts empty.
				ImageAdapter.mSeletedImg.clear();
				// Replaces the whole list rather than adding to it, so picking again drops earlier
				// picks.
				img_list = data.getStringArrayListExtra("list");
				HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(
						context, img_list);
				img_listview.setAdapter(adapter);
				break;
			case 2:
				YouHuiJuanClass youhuijuan = (YouHuiJuanClass) data
						.getSerializableExtra("couponClass");
				String couponId = youhuijuan.getId();
				double money = youhuijuan.getMoney();
				text_zhang.setVisibility(View.INVISIBLE);
				// Overwrites the count text that MyAsy2 wrote and hides the label beside it.
				text_couponcount.setText("使用优惠券" + money + "元");
				fabuClass.setCouponId(couponId);
				break;

			}
		}
	}

	class MyAsyupfile extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			BitmapCompressSave bitmapcompresssave = new BitmapCompressSave();
			// Each image is shrunk and saved as a copy, and that saved path is what gets uploaded.
			Bitmap bmp = bitmapcompresssave.getSmallBitmap(img_list.get(n));
			imgurl = bitmapcompresssave.savebitmap("hahahahaha", bmp);
			try {
				// n is incremented before the upload, so the next task moves on even if this
				// upload throws.
				n++;
				returntext = NetTool.uploadFile(imgurl,
						HttpUrlClass.FILEUPLOAD);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Log.d("shangchuan", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						String name = data.optString("name");
						imgurlList.add(name);
						// Names are joined in arrival order. For example, uploads returning a, b
						// and c give "a,b,c".
						if (imgurlList.size() == img_list.size()) {
							String imgUrl = imgurlList.get(0);
							for (int i = 1; i < imgurlList.size(); i++) {
								imgUrl = imgUrl + "," + imgurlList.get(i);
							}
							fabuClass.setImgUrl(imgUrl);
							Gson gson = new Gson();
							String json = gson.toJson(fabuClass);
							MyAsy asy = new MyAsy();
							asy.execute(json);
						}
					} else {
						// On a status failure the index is reset. Names already in imgurlList
						// remain until the next submit clears them.
						n = 0;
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

	/**
	 * 提交跑腿需求
	 */
	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(HttpUrlClass.SUBMITXUXIU,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			// no response when the request failed
			if (TextUtils.isEmpty(result)) {
				progressDialog.cancel();
				Toast.makeText(context, "网络异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d("fabu", result);
			if (!result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					String msg = jsonObject.optString("msg");
					// On success the activity finishes and shows the server's msg. On failure the
					// form stays, and the dialog is closed so the user can submit again.
					if (status == 0) {
						progressDialog.cancel();
						finish();
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					} else {
						progressDialog.cancel();
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.cancel();
					Toast.makeText(context, "网络异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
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
			// no response when the request failed
			if (result == null) {
				// A failed coupon count request is silent; the count text keeps its layout value.
				return;
			}
			Log.d("youhuijuan", result);
			if (!result.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						int count = data.optInt("count");
						// The count is written as plain text, for example 2 becomes "2".
						text_couponcount.setText(count + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取用户信息
	 *
	 */
	class MyAsyInformation extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				returnText = NetTool.sendTxt(HttpUrlClass.GETUSERINFORMATION,
						params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			// no response when the request failed
			if (result == null) {
				// A failed profile request is silent, and the contact fields stay as typed.
				return;
			}
			Log.d("result", result);
			try {

				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt("status");
				if (status == 0) {
					JSONObject data = jsonObject.optJSONObject("data");
					String nickname = data.optString("nickname");
					String school = data.optString("school");
					int gender = data.optInt("gender");
					String avatarUrl = data.optString("avatarUrl");
					// This local variable shadows the field. The field keeps the value read from
					// preferences.
					String accountId = data.optString("accountId");
					String tel = data.optString("tel");
					userInformation.setNickname(nickname);
					userInformation.setAccountId(accountId);
					userInformation.setAvatarUrl(avatarUrl);
					userInformation.setGender(gender);
					userInformation.setSchool(school);
					// Prefills the contact fields and replaces anything the user has already typed
					// there, if the response arrives late.
					editext_phonenumber.setText(tel);
					editext_lianxiren.setText(nickname);
				} else {
					Toast.makeText(context, "获取个人信息失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
