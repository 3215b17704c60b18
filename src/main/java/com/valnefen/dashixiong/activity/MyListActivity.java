/*
 * Shows a paged list of records whose recipient id is the user id stored in the "token"
 * preferences, fetched from a server and shown through MyListAdapter. onResume, pull-to-refresh
 * and load-more each build a JSON body holding that id and a URL carrying pageNo, then start a new
 * MyAsy task. The task sends the body with the stored token off the UI thread and, back on it,
 * turns each returned item into a ShouyeClass appended to mList. pageNo, totalpageNO, mList and
 * adapter are shared by all of these paths. Tapping an entry opens the details screen with that
 * entry.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.classforhttpclient.cn.JieDanListForHttpClientClass;
import com.entity.cn.ShouyeClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.listview.XListView;
import com.valnefen.dashixiong.adapter.HomePagerAdapter;
import com.valnefen.dashixiong.adapter.MyListAdapter;
import com.valnefen.dashixiong.model.MyListBean;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListActivity extends Activity {
	private ImageButton ibCancel;
	private XListView listView;
	private MyListAdapter adapter;
	private MyListBean bean;
	private Context context;
	private String returntext;
	private String token;
	private String userId;
	private SharedPreferences share;
	/**
	 * Backing list for the adapter, which is built over this same object, so clearing or appending
	 * here followed by notifyDataSetChanged updates the screen.
	 */
	private ArrayList<ShouyeClass> mList= new ArrayList<ShouyeClass>();
	/**
	 * Page last requested, starting at 1; load-more raises it before sending, and it is lowered
	 * again when no request goes out or an empty response comes back.
	 */
	private int pageNo=1;
	private HomePagerAdapter mAdapter;
	/**
	 * Taken from "totalPage" of the last successful response and 0 before that, so a load-more
	 * before any success shows the last-page toast (pageNo 2 is not <= 0).
	 */
	int totalpageNO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list);
		init_view();
		init_event();
	}
	private void init_view(){
		context= this;
		MyApplication.getIntance().addactivity(this);
		// Must run before setXListViewListener below, because it is what assigns
		// mXlistviewListenner; called later, the list would get a null listener.
		init_refresh();
		// The token goes with every request and userId becomes the recipient id in each request
		// body.
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		listView = (XListView) findViewById(R.id.lv_mylist);
		listView.setXListViewListener(mXlistviewListenner);
		listView.setOnScrollListener(mScrollListener); 
		// Lets the list call onLoadMore when pulled up at its end.
		listView.setPullLoadEnable(true);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_mylistactivity);
	}
	/**
	 * Builds the refresh and load-more callbacks and keeps them in mXlistviewListenner.
	 */
	private void init_refresh(){
		// Refresh restarts at page 1 and empties mList before requesting, so the response
		// repopulates the list from scratch; without a network the list is kept.
		mXlistviewListenner = new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				JieDanListForHttpClientClass jiedanList = new JieDanListForHttpClientClass();
				jiedanList.setRecipientId(userId);
				// The page travels as a query parameter while the recipient id travels in the
				// body; with pageNo 1 this is MYJIEDANLIST + "?pageNo=1".
				String url=HttpUrlClass.MYJIEDANLIST+"?pageNo="+pageNo;
				Gson gson= new Gson();
				String json=gson.toJson(jiedanList);
				LinkedOrUnLinked link= new LinkedOrUnLinked();
				boolean linked=link.isNetworkAvailable(context);
				if(linked){
					mList.clear();
					// Tells the list the rows are gone so it does not draw entries from the
					// cleared list while the request runs.
					if (adapter != null) adapter.notifyDataSetChanged();
					MyAsy asy = new MyAsy();
					// doInBackground reads params[1] as the URL and params[0] as the body; the
					// third argument is not read.
					asy.execute(json, url, null);
				}else{
					listView.stopLoadMore();
					listView.stopRefresh();
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onLoadMore() {
				// Raised before the bound check: with pageNo 2 and totalpageNO 3 this asks for
				// page 3, and the next pull makes 4 > 3 and shows the last-page toast instead.
				pageNo = pageNo + 1;
				if(pageNo<=totalpageNO){
					LinkedOrUnLinked link= new LinkedOrUnLinked();
					boolean linked=link.isNetworkAvailable(context);
					if(linked){
						JieDanListForHttpClientClass jiedanList = new JieDanListForHttpClientClass();
						jiedanList.setRecipientId(userId);
						String url=HttpUrlClass.MYJIEDANLIST+"?pageNo="+pageNo;
						Gson gson= new Gson();
						String json=gson.toJson(jiedanList);
						MyAsy asy = new MyAsy();
						asy.execute(json, url, null);
					}else{
						// No request: the page is asked for again next time.
						pageNo = pageNo - 1;
						listView.stopLoadMore();
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context,"已经是最后一条了", Toast.LENGTH_SHORT).show();
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			}
		};
	}
	private void init_event(){
		View.OnClickListener on =new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_cancel_mylistactivity:
					finish();
					break;

				default:
					break;
				}
			}
		};
		ibCancel.setOnClickListener(on);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks on an empty list do nothing.
				if (mList.size() > 0) {
					Intent intent = new Intent(context,FuwufangParticularsServiceNewActivity.class);
					Bundle bundle = new Bundle();
					// the list header takes position 0
					bundle.putSerializable("xiangqing",mList.get(position-1));
					intent.putExtras(bundle);
					// MyReleaseActivity opens the same screen with type 3, so this value tells the
					// two origins apart.
					intent.putExtra("type", 2);
					context.startActivity(intent);
				}
				
			}
		});
	}
	/**
	 * A new instance is made for each request, since an AsyncTask runs only once; doInBackground
	 * runs off the UI thread and onPostExecute runs on it.
	 */
	class MyAsy extends AsyncTask<String, String,String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// The response text goes through the shared returntext field, which is also what
				// gets returned; a failed request returns null.
				returntext=NetTool.sendTxt(params[1], params[0],"UTF-8",token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Covers both a null result from a failed request and an empty body.
			if (TextUtils.isEmpty(result)) {
				// No page arrived: a later load-more asks for this page again.
				if (pageNo > 1) pageNo = pageNo - 1;
				listView.stopLoadMore();
				listView.stopRefresh();
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}else {
				// Page 1 replaces rather than extends the list, so entries left from earlier
				// responses are dropped before parsing.
				if (pageNo == 1) {
					mList.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						int count = data.optInt("count");
						// Saved even when count is 0, so load-more bounds follow the newest
						// response.
						totalpageNO = data.optInt("totalPage");
						// With count 0 nothing is added and the adapter is left as it was; the
						// indicators are still stopped below.
						if (count > 0) {
							JSONArray jsonArray = data.optJSONArray("list");
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject item = jsonArray.optJSONObject(i);
									String id = item.optString("id");
									String creatDate = item.optString("createDate");
									String announcerId = item
											.optString("announcerId");
									String orderNumber = item
											.optString("orderNumber");
									int publishStatus = item
											.optInt("publishStatus");
									String imgUrl = item.optString("imgUrl");
									String description = item
											.optString("description");
									String telName = item.optString("telName");
									String tel = item.optString("tel");
									double price = item.optDouble("price");
									int paytype = item.optInt("paytype");
									int demandType = item
											.optInt("demandType");
									String address = item.optString("address");
									String addition = item.optString("addition");
									String labels = item.optString("labels");
									int style = item.optInt("style");
									JSONObject announcer = item
											.optJSONObject("announcer");
									String nickname = announcer
											.optString("nickname");
									String school = announcer
											.optString("school");
									int gender = announcer.optInt("gender");
									String avatarUrl = announcer
											.optString("avatarUrl");
									int announcerType = item
											.optInt("announcerType");

									ShouyeClass shouyeclass=new ShouyeClass();
									shouyeclass.setId(id);
									shouyeclass.setCreateDate(creatDate);
									shouyeclass.setAddition(addition);
									shouyeclass.setAddress(address);
									shouyeclass.setAnnouncerId(announcerId);
									// The start time is filled from the creation date as well.
									shouyeclass.setStartTime(creatDate);
									shouyeclass.setDemandType(demandType);
									shouyeclass.setDescription(description);
									shouyeclass.setImgUrl(imgUrl);
									// Several image addresses come comma-separated: "a.jpg,b.jpg"
									// gives two elements, and an empty imgUrl gives one empty
									// element.
									String [] imagesarr=imgUrl.split(",");
									shouyeclass.setImagesarr(imagesarr);
									shouyeclass.setLabels(labels);
									shouyeclass.setOrderNumber(orderNumber);
									shouyeclass.setPaytype(paytype);
									shouyeclass.setPrice(price);
									shouyeclass.setStyle(style);
									shouyeclass.setTel(tel);
									shouyeclass.setTelName(telName);
									shouyeclass.setNickname(nickname);
									shouyeclass.setSchool(school);
									shouyeclass.setAvatarUrl(avatarUrl);
									shouyeclass.setGender(gender);
									shouyeclass.setPublishStatus(publishStatus);
									shouyeclass.setAnnouncerType(announcerType);
									mList.add(shouyeclass);
								}
							}
							
							// Page 1 gets a fresh adapter set on the list; later pages only notify
							// the existing one about the rows appended.
							if (pageNo == 1) adapter = new MyListAdapter(mList, context);
							if (pageNo == 1) {
								listView.setAdapter(adapter);
								listView.stopLoadMore();
								listView.stopRefresh();
							}else {
								adapter.notifyDataSetChanged();
								listView.stopLoadMore();
								listView.stopRefresh();
							}
						}
					}else if(status==520){
						// On status 520 the login screen is opened on top of this one.
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent= new Intent(context,LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Stops both indicators after every non-empty response, including parse failures,
				// other statuses and a zero count.
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on each return to this screen, so the list is fetched again from
		// page 1 every time; userId is read again from preferences first.
		LinkedOrUnLinked link= new LinkedOrUnLinked();
		context= this;
        share = getSharedPreferences("token", Context.MODE_PRIVATE);
		userId = share.getString("userId", null);
		boolean linked= link.isNetworkAvailable(context);
		if(linked){
			JieDanListForHttpClientClass jiedanList = new JieDanListForHttpClientClass();
			jiedanList.setRecipientId(userId);
			// Starts again from page 1, which replaces the list.
			pageNo = 1;
			String url=HttpUrlClass.MYJIEDANLIST+"?pageNo="+pageNo;
			Gson gson= new Gson();
			String json=gson.toJson(jiedanList);
			MyAsy asy = new MyAsy();
			asy.execute(json, url, null);
		}else{
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Both callbacks are empty, so scrolling triggers nothing here.
	 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
 /**
  * Set in init_refresh and passed to the list in init_view.
  */
 XListView.IXListViewListener mXlistviewListenner ;
 
 
	
}
