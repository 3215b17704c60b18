/*
 * Shows a paged list of items fetched from HttpUrlClass.GONGYI in an XListView, with
 * pull-to-refresh and pull-to-load-more, and opens a GongYiWebViewActivity with an item's linkUrl
 * when its row is tapped. The refresh and load-more callbacks and onResume build a page URL and
 * start a MyAsyGongYi task, which parses the JSON reply into gongyi_list on the main thread.
 * pageNo and totalPageNo are shared between the callbacks and the task: the callbacks move pageNo
 * forward, and a failed reply moves it back. A page-1 reply replaces the list, and later pages
 * append to it.
 */
package com.valnefen.dashixiong.impl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.entity.cn.GongYiClass;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.GongYiWebViewActivity;
import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.activity.listview.XListView;
import com.valnefen.dashixiong.adapter.GongYiAdapter;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongYi extends Fragment {
	Context context;
	View view;
	XListView xlistview_gongyi;
	ImageButton ibCancel;
	private String returntext;
	/**
	 * Backs the adapter and is also read by the click handler, so row order here is the order on
	 * screen.
	 */
	private ArrayList<GongYiClass> gongyi_list = new ArrayList<GongYiClass>();
	private GongYiAdapter mAdapter;
	/**
	 * The page most recently requested, starting at 1; each request sends it with a fixed page
	 * size of 15.
	 */
	private int pageNo=1;
	/**
	 * Taken from the "totalPage" field of the latest status-0 reply; load-more compares pageNo
	 * against it.
	 */
	private int totalPageNo;
	XListView.IXListViewListener mXlistviewListenner;
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		view = View.inflate(context, R.layout.gongyi_pager, null);
		// init_view must run first, because init_event uses xlistview_gongyi, which init_view
		// assigns.
		init_view();
		init_event();

		return view;
	}

	private void init_view() {
		// Must run before setXListViewListener below, or the list would get a null listener.
		init_refresh();
		xlistview_gongyi = (XListView) view.findViewById(R.id.lv_gongyi);
		xlistview_gongyi.setXListViewListener(mXlistviewListenner);
		xlistview_gongyi.setOnScrollListener(mScrollListener);
		xlistview_gongyi.setPullLoadEnable(true);
	}

	private void init_event() {
		xlistview_gongyi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,GongYiWebViewActivity.class);
				//这里position不从0开始，因为在XListview中添加了headView
				intent.putExtra("url", gongyi_list.get(position-1).getLinkUrl());
				startActivity(intent);
			}
			
		});
	}
	private void init_refresh(){ mXlistviewListenner = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// The list is emptied and the adapter notified before the request is sent, so rows
			// disappear while the reply is pending.
			gongyi_list.clear();
			if (mAdapter != null) mAdapter.notifyDataSetChanged();
			Log.d("refresh", "111");
			pageNo = 1;
			// For example, pageNo 1 gives GONGYI + "?pageNo=1&pageSize=15".
			String url = HttpUrlClass.GONGYI + "?pageNo="+pageNo+"&pageSize="+"15";
			LinkedOrUnLinked link = new LinkedOrUnLinked();
			boolean linked = link.isNetworkAvailable(context);
			if(linked){
				MyAsyGongYi asy = new MyAsyGongYi();
				asy.execute(url,null,null);
			}else {
				xlistview_gongyi.stopRefresh();
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onLoadMore() {
			// pageNo is raised before the check, and goes back where no page is loaded. totalPageNo
			// stays 0 until a response with status 0 arrives, so a load-more before then always
			// takes the "last one" branch.
			pageNo+=1;
			// Example: after page 2 with totalPageNo 3, pageNo becomes 3 and page 3 is fetched;
			// the next load-more makes it 4, which is greater than 3, so it returns to 3.
			if(pageNo<=totalPageNo){
				LinkedOrUnLinked link = new LinkedOrUnLinked();
				boolean linked = link.isNetworkAvailable(context);
				if(linked){
					String url = HttpUrlClass.GONGYI+"?pageNo="+pageNo+"&pageSize="+"15";
					MyAsyGongYi asy = new MyAsyGongYi();
					asy.execute(url,null,null);
				}else {
					pageNo-=1;
					xlistview_gongyi.stopLoadMore();
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
					
			}else {
				pageNo-=1;
				Toast.makeText(context, "已经是最后一条了", Toast.LENGTH_SHORT).show();
				xlistview_gongyi.stopLoadMore();
			}
			
		}
	};}

	class MyAsyGongYi extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				// The reply text goes into the shared field returntext as well as being returned;
				// any exception gives a null result, which onPostExecute treats as a failure.
				returntext = NetTool.sendTxt(params[0], "{}", "UTF-8",
						null);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("gongyi",String.valueOf(result));
			if (!TextUtils.isEmpty(result)) {
				// onResume does not clear the list before fetching, so clearing here is what stops
				// a page-1 reply from appending to old rows.
				if(pageNo==1){
					gongyi_list.clear();
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt returns 0 when "status" is missing, so such a reply takes the success
					// path.
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						int count = data.optInt("count");
						totalPageNo=data.optInt("totalPage");
						// With count 0 nothing is rebuilt.
						if (count > 0) {
							JSONArray list = data.optJSONArray("list");
							// getJSONObject throws JSONException for an element that is not an
							// object; this lands in the catch below, after earlier elements have
							// already been added.
							for (int i = 0; i < list.length(); i++) {
								JSONObject object = list.getJSONObject(i);
								String name = object.optString("name");
								String title = object.optString("title");
								String images = object.optString("images");
								String linkUrl = object.optString("linkUrl");
								
								GongYiClass gongyi = new GongYiClass();
								gongyi.setName(name);
								gongyi.setImages(images);
								gongyi.setTitle(title);
								gongyi.setLinkUrl(linkUrl);
								gongyi_list.add(gongyi);
							}
							// A page-1 response builds a new adapter and attaches it to the list; later
							// pages notify the attached one.
							if (pageNo == 1) mAdapter = new GongYiAdapter(context, gongyi_list);

							// A new animation wrapper is built on every successful page, but only
							// the page-1 wrapper is set on the list.
							AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(
									mAdapter);
							animAdapter.setAbsListView(xlistview_gongyi);
							mAdapter.notifyDataSetChanged();

							if (pageNo == 1) {
								xlistview_gongyi.setAdapter(animAdapter);

								xlistview_gongyi.stopLoadMore();
								xlistview_gongyi.stopRefresh();
							} else {
								xlistview_gongyi.stopLoadMore();
								xlistview_gongyi.stopRefresh();
							}
						}
					}else{
						// pageNo steps back only above 1. For example, a failed page 3 leaves
						// pageNo at 2, so the next load-more asks for page 3 again.
						if (pageNo > 1) pageNo -= 1;
						Toast.makeText(context, "获取账户失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pageNo > 1) pageNo -= 1;
					Toast.makeText(context, "获取账户失败", Toast.LENGTH_LONG).show();
				}
			} else {
				if (pageNo > 1) pageNo -= 1;
				Toast.makeText(context, "获取账户失败", Toast.LENGTH_LONG).show();
			}
			// Every reply, a failed or empty one too, ends both indicators.
			xlistview_gongyi.stopLoadMore();
			xlistview_gongyi.stopRefresh();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Unlike onRefresh, this does not check the network before sending the request.
		MyAsyGongYi gongyi = new MyAsyGongYi();
		// Fetches page 1 on every resume, which replaces the list.
		pageNo = 1;
		gongyi.execute(HttpUrlClass.GONGYI + "?pageNo=" + pageNo + "&pageSize=" + "15", null, null);
	}
	

}
