/*
 * Collects a secondhand trade post from a form, uploads any chosen pictures with one background
 * task per picture, and then posts the whole post as JSON. When the stored preferences mark the
 * user as logged in, a profile request runs first and fills the contact name and phone fields. On
 * submit, the fields are checked in order and copied into the shared fabu object. The post is then
 * either sent at once, or sent after the last picture upload returns, when the returned names are
 * joined into its image URL. The counter n, imgurlList and the static img_list are the state that
 * ties the upload tasks to the final submit.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.classforhttpclient.cn.FabuPaotuiForHttpclientClass;
import com.classforhttpclient.cn.GetUserinformationClass;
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

/**
 * 二手交易
 */

public class SecondhandTransactionActivity extends Activity {
	private RadioGroup radio_group;
	private RadioButton radiobutton_income;
	private RadioButton radiobutton_ouput;
	private SharedPreferences share;
	private String token;
	/**
	 * Read from the intent extra "type", defaulting to 4, and sent as the demand type.
	 */
	private int type;
	private ImageButton button_img;
	private Context context;
	private EditText editext_description;
	private EditText editext_address;
	private EditText editext_money;
	private EditText editext_phonenumber;
	private EditText editext_lianxiren;
	private ImageButton ibCancel;
	private ImageButton ibSubmit;
	/**
	 * Filled in stages: the submit handler sets the text fields, a finished upload batch adds the
	 * image URL, and MyAsy posts it serialized by Gson.
	 */
	FabuPaotuiForHttpclientClass fabu = new FabuPaotuiForHttpclientClass();
	private String returntext;
	private HorizontalListView img_listview;// listview 图片
	/**
	 * This list is static, so it is shared with other code; onCreate starts each form with an
	 * empty list. onActivityResult replaces it with the list returned by the image picker.
	 */
	public static List<String> img_list = new ArrayList<String>();// 放图片的集合
	/**
	 * Either 1 or 2, set by the radio group; it starts at 2, the same value the inmai button sets,
	 * so an untouched group posts 2.
	 */
	private int announcerType = 2;
	private ProgressDialog progressDialog;
	/**
	 * Server-side names of uploaded pictures, in the order their upload replies arrive; cleared
	 * before each batch.
	 */
	private List<String> imgurlList = new ArrayList<String>();
	private String imgurl;
	/**
	 * Index into img_list of the picture the next upload task reads; each MyAsyupfile advances it
	 * after reading.
	 */
	private int n = 0;
	private String userId;
	/**
	 * Only when this preference is true is the profile fetched to prefill the contact fields.
	 */
	private boolean logintype = false;
	private String returnText;
	private UserInformationClass userInformation = new UserInformationClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_secondhand_transaction);
		img_list = new ArrayList<String>();
		// init_view must run first, because init_event attaches listeners to the views it looks
		// up.
		init_view();
		init_event();
	}

	/**
	 * 初始化
	 */
	private void init_view() {
		MyApplication.getIntance().addactivity(this);
		type = getIntent().getIntExtra("type", 4);
		context = SecondhandTransactionActivity.this;
		// token, userId and logintype all come from the "token" preferences file; a missing entry
		// falls back to null or false.
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		logintype = share.getBoolean("logintype", false);
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在提交...");
		
		radio_group = (RadioGroup) findViewById(R.id.shu_radiogroup_maimai);// 买卖

		radiobutton_income = (RadioButton) findViewById(R.id.shu_radiobutton_inmai);
		radiobutton_ouput = (RadioButton) findViewById(R.id.shu_radiobutton_outmai);

		button_img = (ImageButton) findViewById(R.id.ib_picture_transaction);// 添加图片

		editext_description = (EditText) findViewById(R.id.et_describe_transaction);//商品描述
		editext_address = (EditText) findViewById(R.id.et_address_transaction);//地址
		editext_lianxiren = (EditText) findViewById(R.id.tv_name_transaction);//联系人
		editext_money = (EditText) findViewById(R.id.et_money_transaction);//交易金额
		editext_phonenumber = (EditText) findViewById(R.id.tv_number_transaction);//联系方式

		ibSubmit = (ImageButton) findViewById(R.id.ib_release_transaction);//提交
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_transaction);//取消
		img_listview = (HorizontalListView) findViewById(R.id.fabu_ershoujiaoyi_img_listview);
		if (logintype) {
			// 是否登陆
			GetUserinformationClass getinformation = new GetUserinformationClass();
			// The request body is only the user id serialized by Gson; when offline, a toast shows
			// and the fields stay empty.
			getinformation.setId(userId);
			Gson gson = new Gson();
			String json = gson.toJson(getinformation);
			LinkedOrUnLinked link = new LinkedOrUnLinked();
			boolean linked = link.isNetworkAvailable(context);
			if (linked) {
				MyAsyInformation asy = new MyAsyInformation();
				asy.execute(json, null, null);
			} else {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void init_event() {
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both buttons are reset to gray first, so only the newly checked one ends up
				// blue.
				init_radiobutton();
				switch (checkedId) {
				case R.id.shu_radiobutton_inmai:// 出卖
					announcerType = 2;
					radiobutton_income
							.setBackgroundResource(R.drawable.tag_blue);
					radiobutton_income.setTextColor(Color.parseColor("#2db2ea"));

					break;
				case R.id.shu_radiobutton_outmai:// 收购
					radiobutton_ouput
							.setBackgroundResource(R.drawable.tag_blue);
					radiobutton_ouput.setTextColor(Color.parseColor("#2db2ea"));
					announcerType = 1;
					break;
				default:
					break;
				}

			}
		});
		View.OnClickListener clickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_picture_transaction://添加图片
					// Opens the picker with request code 1, the code onActivityResult checks for.
					Intent intent_nav = new Intent(context,ImageLoadActivity2.class);
					intent_nav.putExtra("type", 2);
					startActivityForResult(intent_nav, 1);
					
					break;
				case R.id.ib_release_transaction://提交
					String description = editext_description.getText().toString();
					String address = editext_address.getText().toString();
					String money = editext_money.getText().toString();
					String lianxiren = editext_lianxiren.getText().toString();
					String phonenumber = editext_phonenumber.getText().toString();

					// Checks stop at the first failure, so only one toast shows, in this order:
					// description, address, contact, phone, phone length, then amount.
					if (TextUtils.isEmpty(description)) {
						Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (TextUtils.isEmpty(address)) {
						Toast.makeText(context, "地址不能为空", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (TextUtils.isEmpty(lianxiren)) {
						Toast.makeText(context, "联系人不能为空", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (TextUtils.isEmpty(phonenumber)) {
						Toast.makeText(context, "电话号不能为空", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (phonenumber.length() != 11) {
						Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (TextUtils.isEmpty(editext_money.getText()
							.toString())) {
						Toast.makeText(context, "交易金额不能为空",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The amount is parsed only after the network check, so when offline the
					// network toast shows even for a bad amount.
					LinkedOrUnLinked link = new LinkedOrUnLinked();
					boolean linked = link.isNetworkAvailable(context);
					if (linked) {
						fabu.setDemandType(type);
						fabu.setDescription(description);
						fabu.setAddress(address);
						// parseInt throws on text like "12.5" or past the int range, which is
						// turned away with a toast. An empty string was already turned away above.
						try {
							fabu.setPrice(Integer.parseInt(money));
						} catch (NumberFormatException e) {
							Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						fabu.setTelName(lianxiren);
						fabu.setTel(phonenumber);
						fabu.setAnnouncerType(announcerType);
						fabu.setAnnouncerId(userId);

						// The dialog is closed in MyAsy.onPostExecute or when an upload fails, so it
						// stays up for the whole upload-then-submit sequence.
						progressDialog.show();
						
						if (img_list.size() > 0) {
							// 每张图片各自上传，全部上传完成后再提交
							n = 0;
							// n and imgurlList are reset together so a retry after a failed batch
							// starts at the first picture with no names left over.
							imgurlList.clear();
							for (int i = 0; i < img_list.size(); i++) {
								// None of these tasks is given an index; each one reads img_list
								// at the shared counter n.
								MyAsyupfile asy = new MyAsyupfile();
								asy.execute(null, null, null);
								
							}
						} else {
							// With no pictures, fabu is posted at once and its image URL is not
							// set here.
							Gson gson = new Gson();
							String json = gson.toJson(fabu);
							Log.d("gson", json);
							MyAsy asy = new MyAsy();
							asy.execute(json);
							
						}
					} else {
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.ib_cancel_transaction://取消
					finish();
					break;
				default:
					break;
				}
			}
		};
		button_img.setOnClickListener(clickListener);
		ibSubmit.setOnClickListener(clickListener);
		ibCancel.setOnClickListener(clickListener);
	}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request code 1 with RESULT_OK is acted on; a cancelled picker leaves the
			// current list and strip unchanged.
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 1:
					// ImageAdapter's static selection is cleared; the chosen paths are taken from
					// the "list" extra instead.
					ImageAdapter.mSeletedImg.clear();
					img_list = data.getStringArrayListExtra("list");
					
					// A new adapter is built on each return, so the strip shows the latest list.
					HorizontalListViewAdapter adapter=new HorizontalListViewAdapter(context,img_list);
					img_listview.setAdapter(adapter);
				
					break;
				case 2:
					YouHuiJuanClass youhuijuan = (YouHuiJuanClass) data
							.getSerializableExtra("couponClass");
					String couponId = youhuijuan.getId();// 优惠券id
					fabu.setCouponId(couponId);

					break;
				default:
					break;
				}
			}
		}

		/**
		 * Gives both buttons the unchecked look, a gray background and #888888 text; the change
		 * listener then highlights one of them.
		 */
		private void init_radiobutton() {
			radiobutton_income.setBackgroundResource(R.drawable.tag_gray);
			radiobutton_ouput.setBackgroundResource(R.drawable.tag_gray);
			radiobutton_income.setTextColor(Color.parseColor("#888888"));
			radiobutton_ouput.setTextColor(Color.parseColor("#888888"));

		}

		/**
		 * Posts the JSON in params[0], with the stored token, to the submit URL and reports the
		 * reply.
		 */
		class MyAsy extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... params) {
				try {
					returntext = NetTool.sendTxt(HttpUrlClass.SUBMITXUXIU, params[0], "UTF-8",
							token);
				} catch (Exception e) {

					e.printStackTrace();
					returntext = null;
				}
				// If the request throws, null is returned.
				return returntext;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.cancel();
				// On an empty result the dialog still closes, and a network message is shown.
				if (!TextUtils.isEmpty(result)) {
					Log.d("fabu", result);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						String msg = jsonObject.optString("msg");
						int status = jsonObject.optInt("status");
						// Status 0 closes the screen and shows the server's message; any other
						// status keeps the form open with that message.
						if (status == 0) {
							finish();
							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						// A reply that is not JSON leaves only a stack trace, since the dialog was
						// already closed above.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

		}

		/**
		 * 上传图片
		 */

		class MyAsyupfile extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... params) {
				// Reads the picture at index n, shrinks it with getSmallBitmap and saves it under
				// a fixed name; the saved path is what gets uploaded.
				BitmapCompressSave bcs = new BitmapCompressSave();
				Bitmap bitmap;
				bitmap = bcs.getSmallBitmap(img_list.get(n));

				imgurl = BitmapCompressSave.savebitmap("hahahahaha", bitmap);
				try {
					// n is advanced before the upload, so the next task reads the next picture
					// even if this upload throws.
					n++;
					returntext = NetTool.uploadFile(imgurl, HttpUrlClass.FILEUPLOAD);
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
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						int status=jsonObject.optInt("status");
						if(status==0){
							// The server's stored name for the picture is taken from data.name and
							// kept for the joined URL.
							JSONObject jsonObj = jsonObject.optJSONObject("data");
							String name = jsonObj.optString("name");
							imgurlList.add(name);
							// Only the reply that brings the count up to the list size sends the
							// post. With three pictures whose names are a, b and c, the third
							// reply builds "a,b,c"; with one picture, its name is used alone.
							if (imgurlList.size() == img_list.size()) {
								String imgUrl = imgurlList.get(0);
								for (int i = 1; i < imgurlList.size(); i++) {
									imgUrl = imgUrl + "," + imgurlList.get(i);
								}
								fabu.setImgUrl(imgUrl);
								Gson gson = new Gson();
								String json = gson.toJson(fabu);
								MyAsy asy = new MyAsy();
								asy.execute(json);
							}
						}else{
							// On a non-zero upload status, n goes back to 0, this task posts
							// nothing and the dialog closes.
							n=0;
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
		/**
		 * Fetches the profile for the user id JSON in params[0] and prefills the contact fields
		 * from it.
		 */
		class MyAsyInformation extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... params) {
				try {
					returnText = NetTool.sendTxt(HttpUrlClass.GETUSERINFORMATION, params[0],"UTF-8",token);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// If sendTxt throws, returnText keeps its earlier value, which is null on the
				// first call, and onPostExecute then returns without any message.
				return returnText;
			}

			@Override
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					String msg = jsonObject.optString("msg");
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						String nickname = data.optString("nickname");
						String school = data.optString("school");
						int gender = data.optInt("gender");
						String avatarUrl = data.optString("avatarUrl");
						String accountId = data.optString("accountId");
						String tel=data.optString("tel");

						// Nickname, account, avatar, gender and school are stored on
						// userInformation; the phone goes only into the form field.
						userInformation.setNickname(nickname);
						userInformation.setAccountId(accountId);
						userInformation.setAvatarUrl(avatarUrl);
						userInformation.setGender(gender);
						userInformation.setSchool(school);
						
						editext_phonenumber.setText(tel);
						editext_lianxiren.setText(nickname);

					} else if(status==520){
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
						 Intent intent=new Intent(context,LoginActivity.class);
						startActivity(intent);
					}else{
						// Any other status shows the server's message and leaves the contact
						// fields as typed.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

}
