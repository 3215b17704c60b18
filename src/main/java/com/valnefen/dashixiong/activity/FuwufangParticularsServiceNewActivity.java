/*
 * Shows the detail screen for one order, passed in the intent as a serialized ShouyeClass, and
 * lets the viewer act on it according to the intent's type (1 by default, 2 for the service side,
 * 3 for the publisher) and the order's publish status. onCreate runs init_view, which reads the
 * login data from the "token" preferences, sets which buttons show, fills the views and starts the
 * load requests. It then runs init_event, which wires one shared click listener. Each server call
 * is an AsyncTask that posts a Gson-built JSON body through NetTool.sendTxt off the UI thread,
 * then parses the JSON reply on the UI thread, where status 0 means success. The profile tasks
 * fill userInformation and jiedanuserInformation, which the call and chat buttons read later.
 */
package com.valnefen.dashixiong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classforhttpclient.cn.CancleDingDanForHttpClient;
import com.classforhttpclient.cn.GetUserinformationClass;
import com.classforhttpclient.cn.JieDanForHttpClientClass;
import com.classforhttpclient.cn.PingLunForHttpClientClass;
import com.classforhttpclient.cn.PingLunListForHttpClient;
import com.classforhttpclient.cn.ReportForHttpclass;
import com.classforhttpclient.cn.XiangQingForHttpClientClass;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.entity.cn.PingLunItemClass;
import com.entity.cn.ShouyeClass;
import com.entity.cn.UserInformationClass;
import com.example.talklaw.ChatActivity;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.adapter.FuwufangParticularsServicePinglunAdapter;
import com.valnefen.dashixiong.adapter.LiulanAdapter;
import com.valnefen.dashixiong.adapter.ShouYeImgeListViewAdapter;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.cn.CircleImg;
import com.view.cn.HorizontalListView;
import com.view.cn.KeyboardListenRelativeLayout;
import com.view.cn.ListViewExtension;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuwufangParticularsServiceNewActivity  extends Activity {
	/**
	 * Reply holder written and returned by MyAsy, MyAsy2, MyAsy3 and MyAsy4; the other tasks use
	 * returnText instead.
	 */
	private String returntext;
	private String token;
	private String userId;
	/**
	 * Viewer role from the "type" intent extra, defaulting to 1. In init_view, 2 takes the
	 * service-side branch and 3 the publisher branch; the phone and chat buttons also choose whose
	 * contact to use by checking for 3.
	 */
	private int type;
	private EditText editext_pinglun;
	private Button button_submitpinglun;
	private LinearLayout pinglun_layout,layout_event;
	private KeyboardListenRelativeLayout editext_layout;
	private ListViewExtension listView;
	/**
	 * Comment rows for listView, rebuilt by MyAsy each time a reply reports a positive count.
	 */
	private List<PingLunItemClass> pinglun_list=new ArrayList<PingLunItemClass>();
	private FuwufangParticularsServicePinglunAdapter adapter;
	private RelativeLayout relativity_layout;
	/**
	 * Slide-in animation loaded in init_view and played on liulan_listview when visitor avatars
	 * arrive.
	 */
	private Animation animation;
	private LinearLayout layout_press_tv,layout_press_view;
	private View view_fabu,view_qiangdan,view_songda;
	/**
	 * 控件声明
	 */
	private CircleImg imageview_touxiang;
	private ImageView imageview_sex,imageview_type; 
	private TextView textview_nickname,textview_person_count,wait_textview;
	private TextView textview_school;
	private TextView textview_fabuDate,textview_songdao_address;
	private TextView  textview_xiangqing;
	private TextView textview_address,textview_jubao;
	private TextView textview_money;
	private TextView textview_yisongda,textview_xinfabu,textview_yiqiangdan,textview_yiwancheng; 
	private ImageView imageview_xinfabu,imageview_qiangdan,imageview_yisongda,imageview_yiwancheng;
	private ImageButton button_phone,button_sixin, button_pinglun,button_cancle;
	private ImageButton button_jiedan;
	private SharedPreferences share;
	/**
	 * Login flag from the "token" preferences, reread in onResume. The click listener sends a
	 * logged-out user to LoginActivity before any button action runs.
	 */
	private boolean logintype;
	/**
	 * 声明ListView
	 */
	HorizontalListView img_listview,liulan_listview;
	/**
	 * 传递过来的序列化对象
	 */
	private ShouyeClass shouyeClass;
	private Context context;
	private ProgressDialog progressDialog;
	private EditText report_editext;
	/**
	 * One builder shared by every status-change prompt. Each prompt overwrites its message and
	 * buttons and then calls show(), so the last values set are the ones shown.
	 */
	AlertDialog.Builder dialog_builder;
	/**
	 * Assigned only inside the timer task that opens the keyboard for the comment box. MyAsy3 uses
	 * it to hide the keyboard after a comment is posted.
	 */
	InputMethodManager imm;
	private ImageButton button_back;
	/**
	 * Visitor avatar paths from the comment-list reply, shown by liulan_listview through
	 * LiulanAdapter.
	 */
	private List<String> liulan_list=new ArrayList<String>();
	private String returnText;
	/**
	 * Profile of the logged-in user, filled by MyAsy5 and used as the sender's nickname and avatar
	 * when opening a chat.
	 */
	private UserInformationClass  userInformation = new UserInformationClass();
	/**
	 * Profile of the order's recipient, filled by MyAsy6, which runs only for the publisher view
	 * (type 3) in status 1, 2 or 3. For type 3, the phone and chat buttons read its tel and
	 * nickname.
	 */
	private UserInformationClass jiedanuserInformation = new UserInformationClass();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application object so it is tracked with the app's other
		// activities.
		MyApplication.getIntance().addactivity(this);
		// Android accepts window features only before content is set, so this call must precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fuwufang_particulars_service_new);
		// init_view must run first, because init_event attaches listeners to views that init_view
		// looks up.
		init_view();
		init_event();
	}
	/**
	 * Looks up the profile of the user with the given id (the order's recipient in every shown
	 * call) and hands it to MyAsy6, which stores it in jiedanuserInformation. With no network it
	 * only shows a toast, and the field stays as constructed.
	 */
	private void init_getinformation(String id) {
		GetUserinformationClass  getinformation=new GetUserinformationClass ();
		getinformation.setId(id);
		Gson gson=new Gson();
		String json=gson.toJson(getinformation);
		LinkedOrUnLinked link=new LinkedOrUnLinked();
		boolean linked = link.isNetworkAvailable(context);
		if (linked) {
			MyAsy6 asy = new MyAsy6();
			asy.execute(json, null, null);
		} else {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Builds the whole screen in one pass: login data, button states for the role and status, the
	 * order's fields, and the network loads. The order of lookups matters. Views used by the role
	 * switch, by type() and by wanchengtype() must be found before those steps run. shouyeClass
	 * must be present in the intent, since it is dereferenced without a check.
	 */
	private void init_view() {
		context = this;
		type=getIntent().getIntExtra("type", 1);
		button_cancle = (ImageButton) findViewById(R.id.xiangqing_button_cancle);
		animation = AnimationUtils.loadAnimation(context,R.anim.touxiang_translate_animation);
		progressDialog=new ProgressDialog(context);
		init_dialog();
		// The same preferences file and keys are read again in onResume.
		share = getSharedPreferences("token",Context.MODE_PRIVATE);
		logintype = share.getBoolean("logintype", false);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		wait_textview = (TextView) findViewById(R.id.xiangqing_textview_wait);
		// Created here but filled and sent only at the end of this method, and only when the user
		// is logged in and the network is up.
		XiangQingForHttpClientClass   xiangqignforhttp = new XiangQingForHttpClientClass();
		button_submitpinglun=(Button) findViewById(R.id.xiangqing_button_pinglun);
		shouyeClass = (ShouyeClass) getIntent().getSerializableExtra(
				"xiangqing");
		imageview_type=(ImageView) findViewById(R.id.iv_leixing_faburen_particular_fuwufang);
		editext_layout=(KeyboardListenRelativeLayout) findViewById(R.id.xiangqing_relativelayout);
		listView = (ListViewExtension) findViewById(R.id.lv_service_pinglun_particular_fuwufang);
		imageview_touxiang = (CircleImg) findViewById(R.id.img_userhead_faburen_particular_fuwufang);
		imageview_sex = (ImageView) findViewById(R.id.img_usersex_faburen_particular_fuwufang);
		relativity_layout=(RelativeLayout) findViewById(R.id.xiangqing_ralativity_button);
		textview_nickname = (TextView) findViewById(R.id.tv_username_faburen_particular_fuwufang);
		textview_school = (TextView) findViewById(R.id.tv_userschool_faburen_particular_fuwufang);
		textview_fabuDate = (TextView) findViewById(R.id.tv_time_faburen_particular_fuwufang);
		textview_xiangqing = (TextView) findViewById(R.id.tv_xuqiuxiangqing_particular_fuwufang);
		textview_address= (TextView) findViewById(R.id.tv_address_particular_fuwufang);
		textview_money = (TextView) findViewById(R.id.tv_jine_particular_fuwufang);
		textview_yisongda=(TextView) findViewById(R.id.tv_yisongda_particular_fuwufang);
		textview_xinfabu=(TextView) findViewById(R.id.tv_xinfabu_particular_fuwufang);
		textview_yiqiangdan=(TextView) findViewById(R.id.tv_yiqiangdan_particular_fuwufang);
		textview_yiwancheng=(TextView) findViewById(R.id.tv_yiwancheng_particular_fuwufang);
		textview_jubao=(TextView) findViewById(R.id.xiangqing_jubao_textview);
		imageview_xinfabu=(ImageView) findViewById(R.id.xiangqing_img_fabu);
		imageview_qiangdan=(ImageView) findViewById(R.id.xiangqing_img_qiangdan);
		imageview_yisongda=(ImageView) findViewById(R.id.xiangqing_img_songda);
		imageview_yiwancheng=(ImageView) findViewById(R.id.xiangqing_img_finish);
		button_jiedan = (ImageButton) findViewById(R.id.ib_jiedan_particular_fuwufang);
		button_phone = (ImageButton) findViewById(R.id.ib_lianxita_particular_fuwufang);
		button_sixin = (ImageButton) findViewById(R.id.ib_sixin_particular_fuwufang);
		button_pinglun = (ImageButton) findViewById(R.id.ib_pinglun_particular_fuwufang);
		textview_songdao_address=(TextView) findViewById(R.id.tv_songdao_particular_fuwufang);
		textview_person_count =(TextView) findViewById(R.id.tv_xiangqing_event_person_count);
		button_back=(ImageButton) findViewById(R.id.xiangqing_button_backxxxxxx);
		layout_event=(LinearLayout) findViewById(R.id.event_personcount);
		layout_press_tv=(LinearLayout) findViewById(R.id.dingdan_press_text);
		layout_press_view=(LinearLayout) findViewById(R.id.dingdan_press);
		// For the default role, a viewer whose userId equals the announcer id loses the whole
		// action bar, so an order cannot be taken by the person who posted it.
		if(type==1){
			if(shouyeClass.getAnnouncerId().equals(userId)){
				/**
				 * 防止自己领自己的单，使一些控件隐藏起来
				 */
				relativity_layout.setVisibility(View.GONE);
			}
		}
		
		Log.d("type", type+"");
		Log.d("publishstatus", shouyeClass.getPublishStatus()+"");
		// Logged in: the user's own profile is fetched for the chat button. Logged out: the login
		// screen opens, while this screen keeps building underneath it.
		if (logintype) {
			GetUserinformationClass  getinformation=new GetUserinformationClass ();
			getinformation.setId(userId);
			Gson gson=new Gson();
			String json=gson.toJson(getinformation);
			LinkedOrUnLinked link=new LinkedOrUnLinked();
			boolean linked = link.isNetworkAvailable(context);
			if (linked) {
				MyAsy5 asy = new MyAsy5();
				asy.execute(json, null, null);
			} else {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
		// The branches below test the same condition (demand type 3 or 4 with announcer type 1) in
		// each status and swap which side gets the action button and which gets the waiting text.
		// For example, in status 1 with demand type 3 and announcer type 1, the service side sees
		// only the waiting text.
		if (type == 2) {// 服务方
			switch (shouyeClass.getPublishStatus()) {
			case 1:// 已抢单
				if((shouyeClass.getDemandType() == 3||shouyeClass.getDemandType() == 4)
						&& shouyeClass.getAnnouncerType() == 1){
					button_jiedan.setVisibility(View.INVISIBLE);
					wait_textview.setVisibility(View.VISIBLE);
				}else{
					button_jiedan.setImageResource(R.drawable.button_xiangqing_yisongda);
					// Here the comment button shows the cancel icon; the click handler checks the
					// same condition and, in that case, sends status 4 instead of opening the
					// comment box.
					button_pinglun.setImageResource(R.drawable.cancle_jiedan);
				}
				break;
			case 2:// 已送达
				if((shouyeClass.getDemandType() == 3||shouyeClass.getDemandType() == 4)
						&& shouyeClass.getAnnouncerType() == 1){
					button_jiedan.setBackgroundResource(R.drawable.fabuxiangqing_queren);
					button_jiedan.setVisibility(View.VISIBLE);
					wait_textview.setVisibility(View.INVISIBLE);
				}else{
					button_jiedan.setVisibility(View.INVISIBLE);
					wait_textview.setVisibility(View.VISIBLE);
					wait_textview.setText("已送达");
				}
				break;
			case 3:// 已完成
				button_jiedan.setVisibility(View.INVISIBLE);
				wait_textview.setVisibility(View.VISIBLE);
				wait_textview.setText("已完成");
				break;
			}

		} else if (type == 3) {// 发布方
			// Publishers cannot report their own order.
			textview_jubao.setVisibility(View.GONE);
			switch (shouyeClass.getPublishStatus()) {
			case 0:// 未接单
				// Before anyone takes the order, the publisher gets only the cancel button, which
				// sends a CancleDingDanForHttpClient request through MyAsyCancle.
				relativity_layout.setVisibility(View.GONE);
				button_cancle.setVisibility(View.VISIBLE);
				break;
			case 1:// 已接单，等待对方确认送达
				if((shouyeClass.getDemandType() == 3||shouyeClass.getDemandType() == 4)
						&& shouyeClass.getAnnouncerType() == 1){
					button_jiedan.setBackgroundResource(R.drawable.button_xiangqing_yisongda);
					button_pinglun.setVisibility(View.INVISIBLE);
				}else{
					button_jiedan.setVisibility(View.INVISIBLE);
					wait_textview.setVisibility(View.VISIBLE);
				}
				// Loads the recipient's profile so the publisher's phone and chat buttons reach
				// the recipient rather than the announcer.
				init_getinformation(shouyeClass.getRecipientId());
				break;
			case 2:// 已送达，等待对方确认完成订单
				if((shouyeClass.getDemandType() == 3||shouyeClass.getDemandType() == 4)
						&& shouyeClass.getAnnouncerType() == 1){
					button_jiedan.setVisibility(View.INVISIBLE);
					wait_textview.setVisibility(View.VISIBLE);
					wait_textview.setText("已送达，等待对方确认");
				}else{
					button_jiedan.setBackgroundResource(R.drawable.fabuxiangqing_queren);
					button_pinglun.setVisibility(View.INVISIBLE);
				}
				init_getinformation(shouyeClass.getRecipientId());
				break;
			case 3:// 已完成
				init_getinformation(shouyeClass.getRecipientId());
				button_jiedan.setVisibility(View.INVISIBLE);
				wait_textview.setVisibility(View.VISIBLE);
				wait_textview.setText("已完成");
				button_pinglun.setVisibility(View.INVISIBLE);
				break;
			// Status 4 hides the action bar; execution then falls into the default branch, which
			// does nothing more.
			case 4:
				relativity_layout.setVisibility(View.GONE);
			default:
				break;
			}

		}
		editext_pinglun = (EditText) findViewById(R.id.xiangqing_eidtext_pinglun);
		pinglun_layout=(LinearLayout) findViewById(R.id.xiangqing_layout_pinglun);
		img_listview = (HorizontalListView) findViewById(R.id.xiangqing_img_listview);
		view_fabu  = findViewById(R.id.xiangqing_view_fabu);
		view_qiangdan = findViewById(R.id.xiangqing_view_qiangdan);
		view_songda = findViewById(R.id.xiangqing_view_songda);
		liulan_listview=(HorizontalListView) findViewById(R.id.xiangqing_liulan_listview);
		
		// The avatar path from the order is appended to the download base URL.
		ImageLoader.getInstance().displayImage(HttpUrlClass.FILEDOWNLOAD
				+ shouyeClass.getAvatarUrl(), imageview_touxiang);
		// A gender of 1 selects one icon; every other value, including 0 or an unknown code,
		// selects the other.
		if (shouyeClass.getGender() == 1) {
			imageview_sex.setImageResource(R.drawable.item_nan);
		} else {
			imageview_sex.setImageResource(R.drawable.item_nv);
		}
		textview_nickname.setText(shouyeClass.getNickname());
		textview_school.setText(shouyeClass.getSchool());
		// An unparseable date makes howlongago return null, so the text view gets null.
		textview_fabuDate.setText(howlongago(shouyeClass.getCreateDate()));
		// Must run after layout_event, layout_press_tv and layout_press_view are found, since
		// demand type 6 changes them.
		type(shouyeClass.getDemandType());
		// Must run after view_fabu, view_qiangdan and view_songda are assigned just above, since
		// every status case colors them.
		wanchengtype(shouyeClass.getPublishStatus());
		textview_xiangqing.setText(shouyeClass.getDescription());
		textview_address.setText(shouyeClass.getAddress());
		
		// An empty image URL hides the image strip. Otherwise the adapter is built from
		// getImagesarr(), not from getImgUrl(). A null getImgUrl() would throw here.
		if (!(shouyeClass.getImgUrl().equals(""))) {
			ShouYeImgeListViewAdapter adapter = new ShouYeImgeListViewAdapter(context,shouyeClass.getImagesarr());
			img_listview.setAdapter(adapter);
		} else {
			img_listview.setVisibility(View.GONE);
		}
		LinkedOrUnLinked link=new LinkedOrUnLinked();
		boolean linked = link.isNetworkAvailable(context);
		if (linked) {
			// Loads comments and visitors whether or not the user is logged in. The detail request
			// (MyAsy2) is sent only with a login, carrying the current user as recipient id and
			// the user's token.
			PingLunListForHttpClient  pinglunforhttp=new PingLunListForHttpClient();
			pinglunforhttp.setOrderId(shouyeClass.getId());
			Gson gson=new Gson();
			String json=gson.toJson(pinglunforhttp);
			MyAsy asy=new MyAsy();
			asy.execute(json, null, null);
			if (logintype) {
				xiangqignforhttp.setRecipientId(userId);
				xiangqignforhttp.setId(shouyeClass.getId());
				String json2=gson.toJson(xiangqignforhttp);
				MyAsy2 asy2=new MyAsy2();
				asy2.execute(json2, null, null);
			}
		} else {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}
		
		
	}

	/**
	 * Only the title is set here; each status prompt adds its own message and buttons before
	 * showing the dialog.
	 */
	private void init_dialog() {
		dialog_builder = new AlertDialog.Builder(context);
		dialog_builder.setTitle("温馨提醒");
	}

	@SuppressLint("SimpleDateFormat")
	public String howlongago(String date)
	{
		String time = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date d1;
		Date da = new Date(System.currentTimeMillis());
		try {
			d1 = format.parse(date);// 发布的日期
			long CurrentTime = da.getTime();// 当前的毫秒时间点
			long EndTime = d1.getTime();// 发布的毫秒时间点

			// The millisecond difference is divided to whole minutes before the int cast, so
			// partial minutes are dropped.
			int minumte = (int) ((CurrentTime - EndTime) / (60 * 1000));// 当前时间和发布时间的相隔分钟数
			Log.d("minumte", minumte + "");
			if (minumte < 60) {
				time = minumte + "分钟前";
			} else if (60 <= minumte && minumte < 1440) {
				time = minumte / 60 + "小时前";
			} else {
				minumte = minumte / 1440;
				time = minumte + "天前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	/**
	 * Sets the type icon and the price or place labels from the demand type; an unmatched value
	 * changes nothing. Types 3 to 5 relabel the address line. Type 6 hides the progress rows,
	 * shows the person count, puts the start time where the price goes, and hides both the action
	 * button and the waiting text, overriding what the role switch set earlier.
	 */
	private void type(int type) {
		switch (type) {
		case 1:
			imageview_type.setImageResource(R.drawable.xiangqing_run);
			textview_money.setText(shouyeClass.getPrice() + "元");
			break;
		case 2:
			imageview_type.setImageResource(R.drawable.xiangqing_fan);
			textview_money.setText(shouyeClass.getPrice() + "元");
			break;
		case 3:
			imageview_type.setImageResource(R.drawable.xiangqing_shu);
			textview_money.setText(shouyeClass.getPrice() + "元");
			textview_songdao_address.setText("交易地址:");
			break;
		case 4:
			imageview_type.setImageResource(R.drawable.xiangqing_tiao);
			textview_money.setText(shouyeClass.getPrice() + "元");
			textview_songdao_address.setText("交易地址:");
			break;
		case 5:
			imageview_type.setImageResource(R.drawable.xiangqing_buke);
			textview_money.setText(shouyeClass.getPrice() + "元");
			textview_songdao_address.setText("补习地点:");
			break;
		case 6:
			layout_event.setVisibility(View.VISIBLE);
			layout_press_tv.setVisibility(View.GONE);
			layout_press_view.setVisibility(View.GONE);
			imageview_type.setImageResource(R.drawable.xiangqing_huodong);
			textview_songdao_address.setText("活动地址:");
			textview_money.setText("活动时间："+shouyeClass.getStartTime());
			button_jiedan.setVisibility(View.INVISIBLE);
			wait_textview.setVisibility(View.INVISIBLE);
			textview_person_count.setText("活动人数："+shouyeClass.getNumber());
			break;
		}
	}

	/**
	 * Colors the three progress dots and three connector views from the publish status. Each step
	 * up marks one more dot and connector with the active drawable and color. Status 4 resets
	 * everything to the inactive look, the same as 0. Any other value leaves the layout's
	 * defaults.
	 */
	private void wanchengtype(int wanchengtype) {
		switch (wanchengtype) {
		case 0:
			imageview_qiangdan.setImageResource(R.drawable.item_jiedan_circle_gray);
			imageview_yisongda.setImageResource(R.drawable.item_jiedan_circle_gray);
			imageview_yiwancheng.setImageResource(R.drawable.item_jiedan_circle_gray);
			view_fabu.setBackgroundColor(Color.parseColor("#c9c9c9"));
			view_songda.setBackgroundColor(Color.parseColor("#c9c9c9"));
			view_qiangdan.setBackgroundColor(Color.parseColor("#c9c9c9"));
			break;
		case 1:
			imageview_qiangdan.setImageResource(R.drawable.item_xiangqing_jincheng_img);
			imageview_yisongda.setImageResource(R.drawable.item_jiedan_circle_gray);
			imageview_yiwancheng.setImageResource(R.drawable.item_jiedan_circle_gray);
			view_fabu.setBackgroundColor(Color.parseColor("#ff5858"));
			view_songda.setBackgroundColor(Color.parseColor("#c9c9c9"));
			view_qiangdan.setBackgroundColor(Color.parseColor("#c9c9c9"));
			break;
		case 2:
			imageview_qiangdan.setImageResource(R.drawable.item_xiangqing_jincheng_img);
			imageview_yisongda.setImageResource(R.drawable.item_xiangqing_jincheng_img);
			imageview_yiwancheng.setImageResource(R.drawable.item_jiedan_circle_gray);
			view_fabu.setBackgroundColor(Color.parseColor("#ff5858"));
			view_qiangdan.setBackgroundColor(Color.parseColor("#ff5858"));
			view_songda.setBackgroundColor(Color.parseColor("#c9c9c9"));
			break;
		case 3:
			imageview_qiangdan.setImageResource(R.drawable.item_xiangqing_jincheng_img);
			imageview_yisongda.setImageResource(R.drawable.item_xiangqing_jincheng_img);
			imageview_yiwancheng.setImageResource(R.drawable.item_xiangqing_jincheng_img);
			view_fabu.setBackgroundColor(Color.parseColor("#ff5858"));
			view_songda.setBackgroundColor(Color.parseColor("#ff5858"));
			view_qiangdan.setBackgroundColor(Color.parseColor("#ff5858"));
			break;
		case 4:
			imageview_qiangdan.setImageResource(R.drawable.item_jiedan_circle_gray);
			imageview_yisongda.setImageResource(R.drawable.item_jiedan_circle_gray);
			imageview_yiwancheng.setImageResource(R.drawable.item_jiedan_circle_gray);
			view_fabu.setBackgroundColor(Color.parseColor("#c9c9c9"));
			view_songda.setBackgroundColor(Color.parseColor("#c9c9c9"));
			view_qiangdan.setBackgroundColor(Color.parseColor("#c9c9c9"));
			break;
		}

	}
	/**
	 * Wires the listeners. The shared listener first checks logintype and opens LoginActivity when
	 * logged out; otherwise it dispatches on the view id. It covers cancel, report, comment
	 * submit, call, chat, the comment/cancel button and the action button. It is also set on
	 * button_back, but that is replaced at once by a listener that only finishes the screen.
	 */
	private void init_event() {
		View.OnClickListener on=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(logintype){
					switch (v.getId()) {
				case R.id.xiangqing_button_cancle:
				{
					// Sends the current user as announcer id together with the order id;
					// MyAsyCancle closes the screen on status 0.
					CancleDingDanForHttpClient  cancledingdan=new CancleDingDanForHttpClient();
					cancledingdan.setAnnouncerId(userId);
					cancledingdan.setId(shouyeClass.getId());
					String json=new Gson().toJson(cancledingdan);
					MyAsyCancle canckeasy=new MyAsyCancle();
					canckeasy.execute(json, null, null);
					break;
				}
				case R.id.xiangqing_jubao_textview:
				{
					AlertDialog.Builder reportdialog = new AlertDialog.Builder(context);
					reportdialog.setTitle("请输入举报内容");
					LayoutInflater inflater=LayoutInflater.from(context);
					View view = inflater.inflate(R.layout.report_editext, null);
					// Stored in a field so the dialog's submit handler can read the text later.
					// Opening the dialog again replaces the field with the new dialog's EditText.
					report_editext = (EditText) view.findViewById(R.id.report_editextview);
					reportdialog.setView(view);
					reportdialog.setPositiveButton(
							"提交", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The reason is sent as typed, including when it is empty.
									String report_reson = report_editext.getText().toString();
									ReportForHttpclass  reportClass=new ReportForHttpclass();
									reportClass.setOrderId(shouyeClass.getId());
									reportClass.setReportReason(report_reson);
									reportClass.setUserId(userId);
									Gson gson=new Gson();
									String report_json= gson.toJson(reportClass);
									MyAsyReport asy_report=new MyAsyReport();
									asy_report.execute(report_json,null,null);
								}
								
							});
					reportdialog.show();
					break;
				}
				// liulan_listview is never given this listener in the shown code, so this branch
				// is reached only if the same id is wired elsewhere.
				case R.id.xiangqing_liulan_listview:
				{
					Intent intent = new Intent(context,BigImageViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("xiangqing", shouyeClass);
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
				}
				// Handles the send button of the comment box. An empty comment is refused with a
				// toast. Otherwise the request carries the current user as comment id, the order
				// id, type 1 and the announcer id, and MyAsy3 reloads the list on success.
				case R.id.xiangqing_button_pinglun:
				{
					LinkedOrUnLinked link=new LinkedOrUnLinked();
					boolean linked = link.isNetworkAvailable(context);
					if(linked){
						PingLunForHttpClientClass  pinglun=new PingLunForHttpClientClass();
						pinglun.setCommentId(userId);
						String detail = editext_pinglun.getText().toString();
						if(TextUtils.isEmpty(detail)){
							Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT).show();
						}else{
							pinglun.setDetail(detail);
							pinglun.setOrderId(shouyeClass.getId());
							pinglun.setType(1);
							pinglun.setAnnouncerId(shouyeClass.getAnnouncerId());
							Gson gson=new Gson();
							String json=gson.toJson(pinglun);
							MyAsy3 asy=new MyAsy3();
							asy.execute(json, null,null);
						}
					}else{
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
					
					
					break;
				}
				case R.id.ib_lianxita_particular_fuwufang:
					// The publisher (type 3) calls the recipient whose tel MyAsy6 stored. Other
					// roles call the tel on the order. ACTION_CALL dials directly and needs the
					// CALL_PHONE permission. The tel value is trimmed, so it must not be null.
					if(type==3){
						Uri uri = Uri.parse("tel:"+ jiedanuserInformation.getTel().trim());
						Intent i = new Intent(Intent.ACTION_CALL);
						i.setData(uri);
						startActivity(i);
					}else{
						Uri uri = Uri.parse("tel:"+ shouyeClass.getTel().trim());
						Intent i = new Intent(Intent.ACTION_CALL);
						i.setData(uri);
						startActivity(i);
					}
					break;
				case R.id.ib_pinglun_particular_fuwufang:
					if(logintype){
						if (type == 2) {
							// Only where init_view switched this button to the cancel icon.
							if (shouyeClass.getPublishStatus() == 1
									&& !((shouyeClass.getDemandType() == 3 || shouyeClass.getDemandType() == 4)
									&& shouyeClass.getAnnouncerType() == 1)) {
								updatestatus(4, userId);
							} else {
								// Opens the comment box and requests focus. The keyboard is forced
								// open on a 300 ms timer, which gives the layout time to become
								// visible and focused first.
								pinglun_layout.setVisibility(View.VISIBLE);
								editext_pinglun.requestFocus();
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(editext_pinglun,InputMethodManager.SHOW_FORCED);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
									}

								}, 300L);
							}
						} else {
							pinglun_layout.setVisibility(View.VISIBLE);
							editext_pinglun.requestFocus();
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								public void run() {
									imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(editext_pinglun,InputMethodManager.SHOW_FORCED);
									imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
								}

							}, 300L);
						}
					}else{
						Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					}
					break;
				case R.id.ib_sixin_particular_fuwufang:
					if(type == 3){
						// The chat partner is looked up by phone number: the recipient's for the
						// publisher, the announcer's otherwise. Our own nickname and avatar come
						// from userInformation, so they stay unset until MyAsy5 has returned.
						EMConversation conversation = EMChatManager.getInstance().getConversation(jiedanuserInformation.getTel());
						Intent intentxx = new Intent(FuwufangParticularsServiceNewActivity.this,ChatActivity.class);
						intentxx.putExtra("userId", conversation.getUserName());
						intentxx.putExtra("nickname", userInformation.getNickname());
						intentxx.putExtra("avatarurl", HttpUrlClass.FILEDOWNLOAD+userInformation.getAvatarUrl());
						intentxx.putExtra("tonickname", jiedanuserInformation.getNickname());
						intentxx.putExtra("toavatarUrl", HttpUrlClass.FILEDOWNLOAD+jiedanuserInformation.getAvatarUrl());
						startActivity(intentxx);
							
					}else{
						EMConversation conversation = EMChatManager.getInstance().getConversation(shouyeClass.getTel());
						Intent intentxx = new Intent(FuwufangParticularsServiceNewActivity.this,ChatActivity.class);
						intentxx.putExtra("userId", conversation.getUserName());
						intentxx.putExtra("nickname", userInformation.getNickname());
						intentxx.putExtra("avatarurl", HttpUrlClass.FILEDOWNLOAD+userInformation.getAvatarUrl());
						intentxx.putExtra("tonickname", shouyeClass.getNickname());
						intentxx.putExtra("toavatarUrl", HttpUrlClass.FILEDOWNLOAD+shouyeClass.getAvatarUrl());
						startActivity(intentxx);
					}
					break;
				case R.id.ib_jiedan_particular_fuwufang:
					if(logintype){
						// Picks the next status from the order's current status as it was passed
						// in, since shouyeClass is not updated after a change. 0 and 4 confirm and
						// send 1 with the current user as recipient. 1 confirms and sends 2. 2
						// sends 3 with no prompt. In each case the screen finishes right after the
						// request starts, so MyAsy4's toast and follow-up screen appear after this
						// screen closes.
						int status_jiedan = shouyeClass.getPublishStatus();
						switch (status_jiedan) {
						case 0:
							dialog_builder.setMessage("订单送达之后，别忘了点击“已送达”，并当面让对方点击“确认完成”。");
							dialog_builder.setPositiveButton(
									"确认", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											progressDialog.show();
											updatestatus(1, userId);
											finish();
										}
										
									});
									dialog_builder.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									dialog_builder.show();
							
							break;
						case 1:
							dialog_builder.setMessage("请当面确认，提醒对方点击“已完成”");
							dialog_builder.setPositiveButton(
									"确认", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											progressDialog.show();
											updatestatus(2, null);
											finish();
										}
										
									});
									dialog_builder.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									dialog_builder.show();
							break;
						case 2:
							// Status 2 skips the prompt and sends completion (3) with no recipient
							// at once.
							progressDialog.show();
							updatestatus(3, null);
							finish();
							break;
						case 4:
							dialog_builder.setMessage("订单送达之后，别忘了点击“已送达”，并当面让对方点击“确认完成”。");
							dialog_builder.setPositiveButton(
									"确认", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											progressDialog.show();
											updatestatus(1, userId);
											finish();
										}
										
									});
									dialog_builder.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									dialog_builder.show();
								break;
						default:
							break;
						}
						
					}else{
						Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					}
					break;
				}
				}else{
					Intent intent = new Intent(context,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		};
		button_cancle.setOnClickListener(on);
		button_pinglun.setOnClickListener(on);
		button_jiedan.setOnClickListener(on);
		button_phone.setOnClickListener(on);
		button_sixin.setOnClickListener(on);
		button_back.setOnClickListener(on);
		button_submitpinglun.setOnClickListener(on);
		textview_jubao.setOnClickListener(on);
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any image in the strip opens the large-image screen with the whole order object; the
		// tapped position is not passed on.
		img_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(context,BigImageViewActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("xiangqing", shouyeClass);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		/**
		 * 控制编辑框的隐藏
		 */
		editext_layout.setOnKeyboardStateChangedListener(new  KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -2:// 键盘隐藏
					pinglun_layout.setVisibility(View.GONE);
					break;
				}
			}
		});
	}
	/**
	 * Sends the new publish status for this order. recipientId may be null.
	 */
	private void updatestatus(int status, String recipientId) {
		JieDanForHttpClientClass jiedanclass = new JieDanForHttpClientClass();
		jiedanclass.setDemandType(shouyeClass.getDemandType());
		jiedanclass.setId(shouyeClass.getId());
		jiedanclass.setPublishStatus(status);
		jiedanclass.setRecipientId(recipientId);
		Gson gson = new Gson();
		String json = gson.toJson(jiedanclass);
		MyAsy4 asy = new MyAsy4();
		asy.execute(json, null, null);
	}

	/**
	 * Sets the title, a confirm button that does nothing, and the delivery reminder on the builder
	 * it is given, then shows it.
	 */
	protected void dialog1(AlertDialog.Builder builder) {
		builder.setTitle("温馨提醒");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});

		builder.setMessage("订单送达之后，别忘了点击“已送达”，并当面让对方点击“确认完成”。");
		builder.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The login state is refreshed here, so a login from this screen takes effect on return.
		share = getSharedPreferences("token",Context.MODE_PRIVATE);
		logintype = share.getBoolean("logintype", false);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
	}
	/**
	 * Loads comments and visitors for this order without a token. On status 0 it rebuilds both
	 * lists from data.page.list and data.userList. Both lists are cleared only when page.count is
	 * above 0. With a count of 0, returned visitor avatars are appended to whatever liulan_list
	 * already holds. A reply without data or page would throw a NullPointerException, which the
	 * JSONException catch does not cover.
	 */
	class  MyAsy extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				// A network error is logged and turned into null, and onPostExecute then ignores
				// it.
				returntext = NetTool.sendTxt(HttpUrlClass.PINGLUNLIST, params[0], "UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!(TextUtils.isEmpty(result))){
				try {
					JSONObject jsonObject=new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status==0) {
						JSONObject data=jsonObject.optJSONObject("data");
						JSONObject page=data.optJSONObject("page");
						JSONArray liulanlist = data.optJSONArray("userList");
						int pageNo = page.optInt("pageNo");
						int count=page.optInt("count");
						if(count>0){
							pinglun_list.clear();
							liulan_list.clear();
							JSONArray list=page.optJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject pinglun=list.getJSONObject(i);
								String announcerId = pinglun.optString("announcerId");
								String detail = pinglun.optString("detail");
								String createDatee = pinglun.optString("createDate");
								JSONObject comment = pinglun.optJSONObject("comment");
								String nickname = comment.optString("nickname");
								String school = comment.optString("school");
								String avatarUrl = comment.optString("avatarUrl");
								int gender = comment.optInt("gender");
								PingLunItemClass pinglunitem=new PingLunItemClass();
								pinglunitem.setAvatarUrl(avatarUrl);
								pinglunitem.setDescription(detail);
								pinglunitem.setNickname(nickname);
								// The comment's createDate goes through the same relative-time
								// formatting as the order date, so an unparseable date shows as
								// null.
								pinglunitem.setTime(howlongago(createDatee));
								Log.d("createtime", createDatee);
								pinglunitem.setGender(gender);
								pinglunitem.setSchool(school);
								pinglun_list.add(pinglunitem);
							}
							// A new adapter is set on each successful load rather than updating
							// the old one, so the list shows the rebuilt pinglun_list from its
							// start.
							adapter=new FuwufangParticularsServicePinglunAdapter(pinglun_list, context);
							listView.setAdapter(adapter);
						}
						if (liulanlist.length()>0) {
							for (int j = 0; j < liulanlist.length(); j++) {
								JSONObject liulan = liulanlist.optJSONObject(j);
								String avatarUrl = liulan.optString("avatarUrl");
								liulan_list.add(avatarUrl);
							}
							LiulanAdapter adapter = new LiulanAdapter(context,liulan_list);
							liulan_listview.setAdapter(adapter);
							// The animation runs only when at least one visitor avatar came back.
							liulan_listview.setAnimation(animation);
							liulan_listview.startAnimation(animation);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Posts the detail request for this order with the current user as recipient id and the token.
	 * The reply is parsed and then discarded, so the call has no visible effect on this screen.
	 */
	class MyAsy2 extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(HttpUrlClass.XUQIUXIANGQING, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returntext;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!(TextUtils.isEmpty(result))){
				try {
					JSONObject jsonObject=new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts a new comment with the token. On status 0 it shows a success toast, hides the keyboard
	 * through imm, and starts a fresh MyAsy so the list includes the new comment. A failed reply
	 * status leaves the screen unchanged.
	 */
	class MyAsy3 extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(HttpUrlClass.SAVEPINGLUN, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!(TextUtils.isEmpty(result))){
				Log.d("result", result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status==0) {
						Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
						imm.hideSoftInputFromWindow(
								editext_pinglun.getWindowToken(), 0);
						PingLunListForHttpClient  pinglunforhttp=new PingLunListForHttpClient();
						pinglunforhttp.setOrderId(shouyeClass.getId());
						Gson gson=new Gson();
						String json=gson.toJson(pinglunforhttp);
						MyAsy asy=new MyAsy();
						asy.execute(json, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts a status change and reacts on the UI thread. The progress dialog is closed for both a
	 * reply and an empty reply. For status 0, the toast and next screen are chosen from
	 * shouyeClass's publish status before the change. For example, taking an order from 0 shows
	 * "接单成功" and opens MyListActivity, while changes made from 1 or 3 show nothing. Status 520
	 * shows a re-login toast and opens LoginActivity; any other status shows the server's msg.
	 */
	class MyAsy4 extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(HttpUrlClass.UPDATEXUQIUSTATE, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!(TextUtils.isEmpty(result))){
				Log.d("result", result);
				try {
					// Closed before parsing, so a malformed reply still dismisses the dialog
					// opened by the action button.
					progressDialog.cancel();
					JSONObject jsonObject=new JSONObject(result);
					int status = jsonObject.optInt("status");
					String msg = jsonObject.optString("msg");
					if(status==0){
						switch (shouyeClass.getPublishStatus()) {
						case 0:
							Toast.makeText(context, "接单成功", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context,MyListActivity.class));
							break;
						case 2:
							Toast.makeText(context, "已确认完成订单", Toast.LENGTH_SHORT).show();
							finish();
							break;
						case 4:
							Toast.makeText(context, "已确认完成订单", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context,MyListActivity.class));
							break;
						}
					}else if(status == 520){
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				progressDialog.cancel();
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Fetches the logged-in user's profile with the token and copies nickname, school, gender and
	 * avatar into userInformation on status 0. A null reply or a status other than 0 or 520 shows
	 * a failure toast; 520 opens the login screen.
	 */
	class MyAsy5 extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				returnText = NetTool.sendTxt(HttpUrlClass.GETUSERINFORMATION, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returnText = null;
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				Toast.makeText(FuwufangParticularsServiceNewActivity.this, "获取个人信息失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				int status = jsonObject.optInt("status");
				if(status==0){
					JSONObject data = jsonObject.optJSONObject("data");
					String nickname = data.optString("nickname");
					String school = data.optString("school");
					int gender = data.optInt("gender");
					String avatarUrl = data.optString("avatarUrl");
					userInformation.setNickname(nickname);
					userInformation.setAvatarUrl(avatarUrl);
					userInformation.setGender(gender);
					userInformation.setSchool(school);
				}else if(status == 520){
					Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(FuwufangParticularsServiceNewActivity.this, "获取个人信息失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	
				
	}
	
	/**
	 * Same request as MyAsy5, but for the recipient id passed to init_getinformation. It also
	 * keeps tel, and stores the result in jiedanuserInformation for the publisher's call and chat
	 * buttons.
	 */
	class MyAsy6 extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				returnText = NetTool.sendTxt(HttpUrlClass.GETUSERINFORMATION, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returnText = null;
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				Toast.makeText(FuwufangParticularsServiceNewActivity.this, "获取个人信息失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				int status = jsonObject.optInt("status");
				if(status==0){
					JSONObject data = jsonObject.optJSONObject("data");
					String nickname = data.optString("nickname");
					String school = data.optString("school");
					int gender = data.optInt("gender");
					String avatarUrl = data.optString("avatarUrl");
					String tel=data.optString("tel");
					jiedanuserInformation.setNickname(nickname);
					jiedanuserInformation.setAvatarUrl(avatarUrl);
					jiedanuserInformation.setGender(gender);
					jiedanuserInformation.setSchool(school);
					jiedanuserInformation.setTel(tel);
				}else if(status == 520){
					Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(FuwufangParticularsServiceNewActivity.this, "获取个人信息失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	
				
	}
	
	/**
	 * Posts the cancel request with the token. On status 0 the screen finishes without a toast;
	 * 520 opens login; a null reply or any other status shows "取消订单失败".
	 */
	class MyAsyCancle extends AsyncTask<String, String, String>{
	
		@Override
		protected String doInBackground(String... params) {
			try {
				returnText = NetTool.sendTxt(HttpUrlClass.CANCLEDINGDAN, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returnText = null;
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				Toast.makeText(FuwufangParticularsServiceNewActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject=new JSONObject(result);
				int status = jsonObject.optInt("status");
				if(status==0){
					finish();
				}else if(status == 520){
					Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(FuwufangParticularsServiceNewActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	
				
	}
	
	/**
	 * Posts the report with the token and only toasts the outcome: success on status 0, failure on
	 * a null reply or any other status. Status 520 gets no special handling here.
	 */
	class MyAsyReport extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				Log.d("text", params[0]);
				returnText = NetTool.sendTxt(HttpUrlClass.REPORT, params[0], "UTF-8", token);
			} catch (Exception e) {
				e.printStackTrace();
				returnText = null;
			}
			return returnText;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				Toast.makeText(FuwufangParticularsServiceNewActivity.this, "提交信息失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d("report", result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				int status = jsonObject.optInt("status");
				if(status == 0){
					Toast.makeText(FuwufangParticularsServiceNewActivity.this, "提交信息成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FuwufangParticularsServiceNewActivity.this, "提交信息失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
	}
	
	
}
