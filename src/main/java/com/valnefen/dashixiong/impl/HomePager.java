/*
 * Runs the home screen: a banner pager that a background timer moves forward, two header rows, and
 * a paged XListView of listings from GETSHOUYELIST. onCreateView starts the timer thread once per
 * fragment and calls initData. initData reads the login flag, wires the list callbacks and
 * headers, and starts two tasks: MyAsy for a listing page and MyAsyg for the banner ads. MyAsy
 * parses rows into mList and creates the list adapter on page 1. MyAsyg fills advances_list, and
 * lunxunguanggao then builds the banner views. pageNo and totalpageNo are shared between load-more
 * and MyAsy, and logintype, read from the "token" preferences, decides where the release button
 * leads.
 */
package com.valnefen.dashixiong.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.entity.cn.AdvancesClass;
import com.entity.cn.ShouyeClass;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.ChooseRequirementTypeActivity;
import com.valnefen.dashixiong.activity.FuwufangParticularsServiceNewActivity;
import com.valnefen.dashixiong.activity.LoginActivity;
import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.activity.listview.XListView;
import com.valnefen.dashixiong.adapter.BannerAdapter;
import com.valnefen.dashixiong.adapter.HomePagerAdapter;
import com.valnefen.dashixiong.model.HomeMessageBean;
import com.valnefen.dashixiong.net.NetTool;
import com.valnefen.dashixiong.utils.FixedSpeedScroller;
import com.valnefen.dashixiong.utils.LinkedOrUnLinked;
import com.valnefen.dashixiong.view.NoScrollViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePager extends Fragment {

	Context context;

	View view;

	private XListView mRefreshListView;
	// 广告条
	public NoScrollViewPager vpBanner;
	/**
	 * One ImageView per ad, added by lunxunguanggao in the same order as advances_list.
	 */
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Button btnRelease;
	private ArrayList<ShouyeClass> mList = new ArrayList<ShouyeClass>();
	/**
	 * volatile because the banner thread reads it while onDestroy writes it on the main thread.
	 */
	private volatile boolean isLoop = true;
	private int pageNo = 1;
	private String returntext;
	private HomePagerAdapter mAdapter;
	private SharedPreferences share;
	XListView.IXListViewListener mXlistviewListenner;
	/**
	 * Copied from the "logintype" preference in initData and again in onResume; it defaults to
	 * false.
	 */
	private boolean logintype = false;
	private ProgressDialog progressDialog;
	private int[] imgresource_list = new int[] { R.drawable.banner1,
			R.drawable.banner2 };

	/**
	 * Cleared after the first onCreateView, so a recreated view does not start a second banner
	 * thread.
	 */
	private boolean isfirst = true;
	private List<AdvancesClass> advances_list = new ArrayList<AdvancesClass>();

	// 定时切换到下一张广告
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each tick moves the pager forward by one page; how far it can go depends on the
			// count that BannerAdapter reports.
			vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1);
		}
	};
	private HomeMessageBean messageBean;
	private int currentitem;
	private HomeMessageBean bean;
	private int i;

	int totalpageNo;
	private boolean notInitialized = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		view = View.inflate(context, R.layout.home_pager, null);
		if (isfirst) {
			setview();
			isfirst = false;
		}
		// Runs on every onCreateView, so each new view gets its own listeners, headers and
		// first-page request.
		initData();
		return view;
	}

	/**
	 * A background thread sleeps 5000 ms, so the banner moves every 5 s. It only posts a message,
	 * and handler runs setCurrentItem on the looper of the thread that created the fragment. The
	 * loop runs as long as isLoop is true; onDestroy clears it.
	 */
	private void setview() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isLoop) {
					SystemClock.sleep(5000);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	public void initData() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在加载数据...");
		share = context.getSharedPreferences("token", Context.MODE_PRIVATE);
		logintype = share.getBoolean("logintype", false);
		// Must run before setXListViewListener below, so that mXlistviewListenner is set.
		init_refresh();
		mRefreshListView = (XListView) view.findViewById(R.id.lv_home);
		mRefreshListView.setXListViewListener(mXlistviewListenner);
		mRefreshListView.setOnScrollListener(mScrollListener);
		mRefreshListView.setPullLoadEnable(true);
		View releaseView = View.inflate(context,
				R.layout.homepager_btn_release, null);
		// The button's layout is inflated here but added as a header only near the end of this
		// method.
		btnRelease = (Button) releaseView.findViewById(R.id.btn_release_home);

		LinkedOrUnLinked link = new LinkedOrUnLinked();
		boolean linked = link.isNetworkAvailable(context);
		if (linked) {
			// The dialog is shown only when a request is sent; MyAsy cancels it whatever the
			// reply.
			progressDialog.show();
			pageNo = 1;
			// This first request sends only pageNo, with no pageSize, unlike the refresh and
			// load-more URLs, which add pageSize=15.
			String url = HttpUrlClass.GETSHOUYELIST + "?pageNo=1";
			mList.clear();
			MyAsy asy = new MyAsy();
			asy.execute(url, null, null);
			// MyAsyg ignores its parameters and always requests GETADVERTISEMENTLIST.
			MyAsyg asyg = new MyAsyg();
			asyg.execute(null, null, null);

		} else {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}

		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 3 && position - 3 < mList.size()) {
					// 减去列表头部视图所占的位置
					Intent intent = new Intent(context,
							FuwufangParticularsServiceNewActivity.class);
					Bundle bundle = new Bundle();
					// Three rows sit above the data: XListView's own header plus the banner and
					// release headers added in initData. So position 3 is mList index 0. Taps on
					// the headers and the load-more footer are not rows and open nothing.
					bundle.putSerializable("xiangqing", mList.get(position - 3));
					intent.putExtras(bundle);
					intent.putExtra("type", 1);
					context.startActivity(intent);

				}

			}
		});

		btnRelease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because onResume re-reads the preference, a change to the login flag made while
				// the fragment was in the background applies on the next tap.
				if (logintype) {
					Intent intent = new Intent(context,
							ChooseRequirementTypeActivity.class);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		View bannerView = View.inflate(context, R.layout.viewpager_banner, null);
		vpBanner = (NoScrollViewPager) bannerView.findViewById(R.id.vp_banner);

		// The banner is added before the release button, so the two headers, plus XListView's own
		// header, give the offset of 3 used by the click handler.
		mRefreshListView.addHeaderView(bannerView);

		mRefreshListView.addHeaderView(releaseView);

		notInitialized = false;
	}

	private void init_refresh() {
		mXlistviewListenner = new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The rows are dropped before the request is sent, so the list shows only headers
				// until the page-1 reply arrives.
				mList.clear();
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				Log.d("refresh", "111");
				pageNo = 1;
				String url = HttpUrlClass.GETSHOUYELIST + "?pageNo=" + pageNo
						+ "&pageSize=" + "15";
				LinkedOrUnLinked link = new LinkedOrUnLinked();
				boolean linked = link.isNetworkAvailable(context);
				if (linked) {
					MyAsy asy = new MyAsy();
					asy.execute(url, null, null);
				} else {
					mRefreshListView.stopRefresh();
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onLoadMore() {
				// Example: with totalpageNo 4 and pageNo 4, pageNo becomes 5, which is more than
				// 4, so it returns to 4 and the "last one" toast is shown.
				pageNo += 1;
				// totalpageNo is 0 until a list response has been parsed, so an early load-more
				// goes to the "last one" branch. Where no page is loaded, pageNo goes back.
				if (pageNo <= totalpageNo) {
					LinkedOrUnLinked link = new LinkedOrUnLinked();
					boolean linked = link.isNetworkAvailable(context);
					if (linked) {
						String url = HttpUrlClass.GETSHOUYELIST + "?pageNo="
								+ pageNo + "&pageSize=" + "15";
						MyAsy asy = new MyAsy();
						asy.execute(url, null, null);
					} else {
						pageNo -= 1;
						mRefreshListView.stopLoadMore();
						Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					pageNo -= 1;
					Toast.makeText(context, "已经是最后一条了", Toast.LENGTH_SHORT)
							.show();
					mRefreshListView.stopLoadMore();
				}

			}
		};
	}

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private void SetScrollSpeed(ViewPager pager) {
		try {
			// Uses reflection to replace ViewPager's private mScroller field with a
			// FixedSpeedScroller; if this fails for any reason, the exception is swallowed and the
			// pager keeps its own scroller.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(context);
			scroller.set(pager, mScroller);
		} catch (Exception e) {

		}
	}

	private void lunxunguanggao() {
		// For each ad, the image is loaded from HttpUrlClass.FILEDOWNLOAD plus the ad's image
		// path; for example, an image "a.png" loads FILEDOWNLOAD + "a.png".
		for (int i = 0; i < advances_list.size(); i++) {
			// 初始化 ImageView ，并添加到集合中
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					HttpUrlClass.FILEDOWNLOAD + advances_list.get(i).getImage(),
					imageView);
			imageViews.add(imageView);
		}
		// The adapter gets both the views and the ads, and is set only after every view has been
		// built.
		vpBanner.setAdapter(new BannerAdapter(imageViews, advances_list,
				context));
		SetScrollSpeed(vpBanner);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The context and the login flag are read again on every resume, so the release button
		// follows the current value of the preference.
		context = getActivity();
		share = context.getSharedPreferences("token", Context.MODE_PRIVATE);
		logintype = share.getBoolean("logintype", false);

	}

	/** Ends the banner thread, which onCreateView starts once for this fragment. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isLoop = false;
	}

	class MyAsy extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// returntext is shared with MyAsyg, whose background thread also writes it; each
				// task uses its own returned value.
				returntext = NetTool.sendTxt(params[0], "{}", "UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Log.d("shouye", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						// On success the dialog is closed here, before parsing, as well as at the
						// end of the method.
						progressDialog.cancel();
						JSONObject data = jsonObject.optJSONObject("data");
						// load-more compares against this value; it is updated on every status-0
						// reply, even one with no rows.
						totalpageNo = data.optInt("totalPage");
						int pageSize = data.optInt("pageSize");
						int count = data.optInt("count");

						// All three values must be positive before any rows are added or adapters
						// touched. Otherwise the list is left as it is.
						if (pageNo > 0 && pageSize > 0 && count > 0) {

							JSONArray list = data.optJSONArray("list");
							// A missing "list" adds no rows, but the adapter code below still
							// runs.
							if (list != null) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject jsonObject2 = list
											.optJSONObject(i);
									String id = jsonObject2.optString("id");
									String creatDate = jsonObject2
											.optString("createDate");
									String announcerId = jsonObject2
											.optString("announcerId");
									String orderNumber = jsonObject2
											.optString("orderNumber");
									int publishStatus = jsonObject2
											.optInt("publishStatus");
									String imgUrl = jsonObject2
											.optString("imgUrl");
									String description = jsonObject2
											.optString("description");
									String telName = jsonObject2
											.optString("telName");
									String tel = jsonObject2.optString("tel");
									double price = jsonObject2
											.optDouble("price");

									int paytype = jsonObject2.optInt("paytype");
									int demandType = jsonObject2
											.optInt("demandType");
									String address = jsonObject2
											.optString("address");
									String addition = jsonObject2
											.optString("addition");
									String labels = jsonObject2
											.optString("labels");
									int style = jsonObject2.optInt("style");

									JSONObject announcer = jsonObject2
											.optJSONObject("announcer");
									String nickname = announcer
											.optString("nickname");
									String school = announcer
											.optString("school");
									int gender = announcer.optInt("gender");
									String avatarUrl = announcer
											.optString("avatarUrl");
									int announcerType = jsonObject2
											.optInt("announcerType");
									String starttime = jsonObject2
											.optString("startTime");
									String number= jsonObject2
											.optString("number");
									ShouyeClass shouyeclass = new ShouyeClass();
									shouyeclass.setNumber(number);
									shouyeclass.setStartTime(starttime);
									shouyeclass.setId(id);
									shouyeclass.setAddition(addition);
									shouyeclass.setAddress(address);
									shouyeclass.setAnnouncerId(announcerId);
									shouyeclass.setCreateDate(creatDate);
									shouyeclass.setDemandType(demandType);
									shouyeclass.setDescription(description);
									shouyeclass.setImgUrl(imgUrl);
									shouyeclass.setAnnouncerType(announcerType);

									// The image URLs arrive as one comma-separated string; for
									// example, "a.jpg,b.jpg" becomes {"a.jpg", "b.jpg"}.
									String[] imagesarr = imgUrl.split(",");
									shouyeclass.setImagesarr(imagesarr);
									Log.d("imgurl", imgUrl);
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
							// The adapter is built over mList itself, so on later pages the rows
							// added above appear after notifyDataSetChanged without a new adapter.
							if (pageNo == 1) mAdapter = new HomePagerAdapter(mList,
									context);
							AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(
									mAdapter);
							animAdapter.setAbsListView(mRefreshListView);

							// Only page 1 sets the wrapper on the list; later pages keep the
							// wrapper already attached.
							if (pageNo == 1) {
								mRefreshListView.setAdapter(animAdapter);

								mAdapter.notifyDataSetChanged();
								mRefreshListView.stopLoadMore();
								mRefreshListView.stopRefresh();
							} else {
								mAdapter.notifyDataSetChanged();
								mRefreshListView.stopLoadMore();
								mRefreshListView.stopRefresh();
							}
						}
					} else {
						// A failed later page steps pageNo back, so the next load-more asks for
						// the same page again; page 1 stays at 1.
						if (pageNo > 1) pageNo -= 1;
						Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pageNo > 1) pageNo -= 1;
					Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (pageNo > 1) pageNo -= 1;
				Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			// Every reply, a failed or empty one too, ends the dialog and both indicators. A failed
			// page goes back to the last page loaded.
			progressDialog.cancel();
			mRefreshListView.stopLoadMore();
			mRefreshListView.stopRefresh();
		}
	}

	class MyAsyg extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				returntext = NetTool.sendTxt(HttpUrlClass.GETADVERTISEMENTLIST,
						"{}", "UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
				returntext = null;
			}
			return returntext;
		}

		@Override
		protected void onPostExecute(String result) {

			// An empty reply changes nothing, and the banner stays without an adapter.
			if (TextUtils.isEmpty(result)) {
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject data = jsonObject.optJSONObject("data");
						int count = data.optInt("count");
						if (count > 0) {
							JSONArray list = data.optJSONArray("list");
							// getJSONObject throws JSONException for an element that is not an
							// object; the catch then skips lunxunguanggao, and the ads added
							// before it stay in the list.
							for (int i = 0; i < list.length(); i++) {

								JSONObject jsonObject2 = list.getJSONObject(i);
								String id = jsonObject2.optString("id");
								String adName = jsonObject2.optString("adName");
								String image = jsonObject2.optString("image");
								String url = jsonObject2.optString("url");
								AdvancesClass advance = new AdvancesClass();
								advance.setAdName(adName);
								advance.setId(id);
								advance.setImage(image);
								advance.setUrl(url);

								advances_list.add(advance);

							}

						}
						// Runs for any status-0 reply, including one with count 0, in which case
						// the banner gets an adapter with no pages.
						lunxunguanggao();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}
}
