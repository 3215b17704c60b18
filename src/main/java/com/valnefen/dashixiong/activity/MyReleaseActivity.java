/*
 * Shows a paged list of records whose announcer id is the user id stored in the "token"
 * preferences, fetched from a server and shown through MyListAdapter. A request body built from
 * fabuclass with that id is serialized into json and reused by every request, while each request
 * gets a URL carrying the page number. onResume, pull-to-refresh and load-more each start a MyAsy
 * task that sends json with the stored token off the UI thread and, back on it, appends a
 * ShouyeClass per returned item to mList. pageNo and totalpageNO carry paging state between these
 * calls. Tapping an entry opens the details screen with type 3.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.classforhttpclient.cn.MyFaBuForHttpClientClass;
import com.entity.cn.ShouyeClass;
import com.google.gson.Gson;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.listview.XListView;
import com.valnefen.dashixiong.adapter.MyListAdapter;
import com.valnefen.dashixiong.model.MyReleaseBean;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.utils.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseActivity extends Activity {
	private ImageButton ibCancel;
	private XListView listView;
	private MyListAdapter adapter;
	private MyReleaseBean bean;
	private Context context;
	/**
	 * returntext is written on the background thread and then handed back as the task result.
	 */
	private String returntext,token,userId;
	private SharedPreferences share;
	private ArrayList<ShouyeClass> mList= new ArrayList<ShouyeClass>();
	/**
	 * pageNo is the page last requested, starting at 1; totalpageNO comes from "totalPage" of the
	 * last successful response and is 0 before that.
	 */
	private int pageNo=1,totalpageNO; 
	/**
	 * url holds the page-1 address used by onResume; json is the serialized request body shared by
	 * every request.
	 */
	private String url,json;
	/**
	 * One body object is kept for the activity's lifetime; its announcer id is set again in
	 * onResume before json is rebuilt.
	 */
	MyFaBuForHttpClientClass fabuclass= new MyFaBuForHttpClientClass();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_release);
		init_view();
		init_event();
	}
	private void init_view(){
		context= this;
		MyApplication.getIntance().addactivity(this);
		// Must run before setXListViewListener below, because it assigns mXlistviewListenner;
		// otherwise the list would get a null listener.
		init_refresh();
		share = getSharedPreferences("token", Context.MODE_PRIVATE);
		token = share.getString("token", null);
		userId = share.getString("userId", null);
		fabuclass.setAnnouncerId(userId);
		Gson gson= new Gson();
		// onResume, which follows onCreate, rebuilds json from freshly read preferences before the
		// first request goes out.
		json=gson.toJson(fabuclass);
		// Built while pageNo is still 1, so this address names page 1.
		url=HttpUrlClass.MYXUQIULISt+"?pageNo="+pageNo;
		listView = (XListView) findViewById(R.id.lv_myrelease);
		listView.setXListViewListener(mXlistviewListenner);
		listView.setOnScrollListener(mScrollListener); 
		listView.setPullLoadEnable(true);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_myreleaseactivity);
	}
	private void init_refresh(){
		mXlistviewListenner = new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				// onPostExecute here never clears mList, so clearing before the page-1 request is
				// what keeps entries from being duplicated; without a network the list is kept.
				pageNo=1;
				// A local url that hides the field; the field keeps its page-1 address.
				String url=HttpUrlClass.MYXUQIULISt+"?pageNo="+pageNo;
				LinkedOrUnLinked link= new LinkedOrUnLinked();
				boolean linked=link.isNetworkAvailable(context);
				if(linked){
					mList.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					MyAsy asy= new MyAsy();
					// doInBackground reads params[1] as the URL and params[0] as the body; the
					// third argument is not read.
					asy.execute(json,url, null);
				}else{
					listView.stopRefresh();
					listView.stopLoadMore();
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onLoadMore() {
				// Raised before the bound check: with pageNo 2 and totalpageNO 3 this asks for
				// page 3, and the next pull makes 4 > 3 and shows the last-page toast.
				pageNo=pageNo+1;
				if(pageNo<=totalpageNO){
					LinkedOrUnLinked link= new LinkedOrUnLinked();
					boolean linked=link.isNetworkAvailable(context);
					if(linked){
						String url=HttpUrlClass.MYXUQIULISt+"?pageNo="+pageNo;
						MyAsy asy= new MyAsy();
						asy.execute(json,url, null);
					}else{
						// No request: the page is asked for again next time.
						pageNo=pageNo-1;
						listView.stopLoadMore();
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "已经是最后一条了", Toast.LENGTH_SHORT).show();
					listView.stopLoadMore();
					listView.stopRefresh();
				}
				
			}};
	}
	
	private void init_event(){
		View.OnClickListener on = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_cancel_myreleaseactivity:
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
					// MyListActivity opens the same screen with type 2, so this value tells the
					// two origins apart.
					intent.putExtra("type", 3);
					context.startActivity(intent);
				} 
				
			}
		});
	}
	/**
	 * A new instance is made per request, since an AsyncTask runs only once; parsing happens in
	 * onPostExecute on the UI thread.
	 */
	class MyAsy extends AsyncTask<String, String,String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				returntext=NetTool.sendTxt(params[1], params[0],"UTF-8",token);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(TextUtils.isEmpty(result)){
				// No page arrived: a later load-more asks for this page again.
				if(pageNo>1) pageNo=pageNo-1;
				listView.stopLoadMore();
				listView.stopRefresh();
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				// Writes the raw response to the debug log under a fixed tag.
				Log.d("发布",result);
				try {
					JSONObject jsonObject= new JSONObject(result);
					int status = jsonObject.optInt("status");
					// Status 0 is handled as data, 520 opens the login screen, and other values
					// only stop the indicators below.
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						int count = data.optInt("count");
						// Saved even when count is 0, so load-more bounds follow the newest
						// response.
						totalpageNO = data.optInt("totalPage");
						if (count > 0) {
							JSONArray jsonArray = data.optJSONArray("list");
							// A missing "list" gives null and skips the loop; an empty array loops
							// zero times.
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject item = jsonArray
											.optJSONObject(i);
									String id = item.optString("id");
									String recipientId = item
											.optString("recipientId");
									String creatDate = item
											.optString("createDate");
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
									String addition = item
											.optString("addition");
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
									shouyeclass.setAnnouncerType(announcerType);
									shouyeclass.setCreateDate(creatDate);
									shouyeclass.setId(id);
									shouyeclass.setAddition(addition);
									shouyeclass.setAddress(address);
									shouyeclass.setAnnouncerId(announcerId);
									shouyeclass.setStartTime(creatDate);
									// Unlike MyListActivity, the recipient id of each entry is
									// kept as well.
									shouyeclass.setRecipientId(recipientId);
									shouyeclass.setDemandType(demandType);
									shouyeclass.setDescription(description);
									shouyeclass.setImgUrl(imgUrl);
									// A comma-separated imgUrl such as "a.jpg,b.jpg" gives two
									// elements; an empty imgUrl gives one empty element.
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
											mList.add(shouyeclass);
								}
							}
							
							// Page 1 gets a fresh adapter set on the list; later pages only notify
							// the existing one about the rows appended.
							if (pageNo == 1) adapter = new MyListAdapter(mList, context);
							if(pageNo==1){
								listView.setAdapter(adapter);
								listView.stopLoadMore();
								listView.stopRefresh();
							}else{
								adapter.notifyDataSetChanged();
								listView.stopLoadMore();
								listView.stopRefresh();
							}
						}
						
					}else if(status==520){
						Toast.makeText(context, "你的账号已在其它设备地方登陆，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent= new Intent(context,LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ends both indicators after every non-empty response, including parse failures,
				// non-zero statuses and a zero count.
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		LinkedOrUnLinked link= new LinkedOrUnLinked();
		context= this;
        share = getSharedPreferences("token", Context.MODE_PRIVATE);
		userId = share.getString("userId", null);
		// Token and user id are read again so each return to this screen sends the currently
		// stored values.
		token = share.getString("token", null);
		fabuclass.setAnnouncerId(userId);
		Gson gson= new Gson();
		json=gson.toJson(fabuclass);
		boolean linked=link.isNetworkAvailable(context);
		if(linked){
			// onPostExecute here does not clear mList, so clearing before the page-1 request keeps
			// entries from being listed twice.
			mList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			MyAsy asy= new MyAsy();
			// The field url always requests page 1, so pageNo starts again there.
			pageNo = 1;
			asy.execute(json,url, null);
		}else{
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Set in init_refresh and passed to the list in init_view.
	 */
	XListView.IXListViewListener mXlistviewListenner ;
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
}
