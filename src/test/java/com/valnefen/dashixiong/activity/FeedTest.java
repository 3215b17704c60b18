package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belviTra.cn.HttpUrlClass;
import com.entity.cn.ShouyeClass;
import com.view.cn.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home feed, and the Me tab's "my orders" / "my releases" lists. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTest {

	static void order(String[] u, int type, String text, double price, String pics) throws Exception {
		post(HttpUrlClass.SUBMITXUXIU, "{\"demandType\":" + type + ",\"announcerType\":1,\"description\":\"" + text
				+ "\",\"address\":\"一号楼\",\"price\":" + price + ",\"imgUrl\":\"" + pics + "\"}", u[1]);
	}

	/** The user's own orders, newest first, as the server lists them. */
	static JSONArray releases(String[] u) throws Exception {
		return post(HttpUrlClass.MYXUQIULISt + "?pageNo=1&pageSize=100", "{\"announcerId\":\"" + u[2] + "\"}", u[1])
				.getJSONObject("data").getJSONArray("list");
	}

	/** Moves an order on as the detail screen does (1 accept, 2 delivered, 3 complete). */
	static void status(String[] taker, JSONObject o, int status) throws Exception {
		post(HttpUrlClass.UPDATEXUQIUSTATE, "{\"id\":\"" + o.getString("id") + "\",\"recipientId\":\"" + taker[2]
				+ "\",\"demandType\":" + o.getInt("demandType") + ",\"publishStatus\":" + status + "}", taker[1]);
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list to the row and returns it as drawn. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		settle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls to the end and taps "加载更多" as a person does; returns the row count once it has answered. */
	static int more(ListView list) {
		ShadowToast.reset();
		list.setSelection(list.getCount() - 1);
		settle();
		TextView hint = (TextView) list.findViewById(R.id.tv_xlistview_footer_hint);
		hint.performClick();
		waitFor(() -> "加载更多".equals(hint.getText().toString()));
		settle();
		return list.getCount();
	}

	/** Loads pages until the list stops growing, then checks the app said so. */
	static void moreUntilLast(ListView list) {
		for (int n = 0; n != list.getCount();) {
			n = list.getCount();
			more(list);
		}
		assertEquals("已经是最后一条了", ShadowToast.getTextOfLatestToast());
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void feedShowsOrdersAndOpensDetail() throws Exception {
		String[] user = newUser("123456", "小红");
		String food = "帮带午饭" + user[0], book = "出旧教材" + user[0];
		order(user, 3, book, 12, "");
		order(user, 2, food, 8.5, "ad1.png,ad2.png");
		signIn(newUser("123456", "小刚"), "123456");
		MainActivity a = home();
		ListView list = (ListView) a.findViewById(R.id.lv_home);
		ViewPager banner = (ViewPager) a.findViewById(R.id.vp_banner);
		waitFor(() -> list.getCount() > 5 && banner.getAdapter() != null);
		settle();
		assertTrue(banner.getChildCount() > 0);

		View row = row(list, 3);
		assertEquals(food, text(row, R.id.tv_detail_homepager));
		assertEquals("赚8.5元", text(row, R.id.tv_money_homepager));
		assertEquals("0分钟前", text(row, R.id.tv_time_homepager));
		HorizontalListView pics = (HorizontalListView) row.findViewById(R.id.shouye_img_listview);
		assertEquals(View.VISIBLE, pics.getVisibility());
		assertEquals(2, pics.getAdapter().getCount());
		View second = row(list, 4);
		assertEquals(book, text(second, R.id.tv_detail_homepager));
		assertEquals("售价12.0元", text(second, R.id.tv_money_homepager));
		assertEquals(View.GONE, second.findViewById(R.id.shouye_img_listview).getVisibility());

		list.performItemClick(row(list, 1), 1, 1); // the banner is no order
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(row(list, 3), 3, 3);
		FuwufangParticularsServiceNewActivity d = next(a, FuwufangParticularsServiceNewActivity.class);
		assertEquals(1, d.getIntent().getIntExtra("type", 0));
		assertEquals(releases(user).getJSONObject(0).getString("id"),
				((ShouyeClass) d.getIntent().getSerializableExtra("xiangqing")).getId());
		assertEquals(food, text(d.getWindow().getDecorView(), R.id.tv_xuqiuxiangqing_particular_fuwufang));
	}

	@Test
	public void pullDownRefreshesFeed() throws Exception {
		String[] user = newUser("123456", "小明");
		order(user, 1, "取快递" + user[0], 3, "");
		MainActivity a = home();
		ListView list = (ListView) a.findViewById(R.id.lv_home);
		waitFor(() -> list.getCount() > 4);
		assertEquals("取快递" + user[0], text(row(list, 3), R.id.tv_detail_homepager));

		order(user, 1, "送文件" + user[0], 4, "");
		FailingNet.down = "Orders/list"; // a failed refresh: the list is told its rows went, and the header closes
		boolean[] told = told(list);
		pull(list);
		waitForToast("网络异常，请稍后再试");
		assertTrue("the list was not told", told[0]);
		assertEquals("下拉刷新", text(list, R.id.tv_xlistview_header_hint));
		FailingNet.down = null;
		pull(list);
		assertEquals("正在刷新...", text(list, R.id.tv_xlistview_header_hint));
		waitFor(() -> "下拉刷新".equals(text(list, R.id.tv_xlistview_header_hint)));
		assertEquals("送文件" + user[0], text(row(list, 3), R.id.tv_detail_homepager));
		assertEquals("取快递" + user[0], text(row(list, 4), R.id.tv_detail_homepager));
	}

	/** Pulls the list down from its top and lets go, as a person refreshes it. */
	static void pull(ListView list) {
		row(list, 0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		assertEquals("松开刷新", text(list, R.id.tv_xlistview_header_hint));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Whether the list's adapter has since told the list of a change. */
	static boolean[] told(ListView list) {
		boolean[] told = { false };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		return told;
	}

	@Test
	public void loadMoreShowsNextPagesUntilLast() throws Exception {
		String[] user = newUser("123456", "小明");
		for (int i = 0; i < 16; i++) {
			order(user, 1, "第" + i + "单" + user[0], 2, "");
		}
		MainActivity a = home();
		ListView list = (ListView) a.findViewById(R.id.lv_home);
		waitFor(() -> list.getCount() > 4);
		assertEquals(15 + 4, list.getCount());
		FailingNet.down = "Orders/list"; // page 2 fails: the footer stops, and the next tap asks for page 2 again
		assertEquals(15 + 4, more(list));
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		FailingNet.down = null;
		boolean[] told = told(list);
		assertTrue(more(list) > 15 + 4);
		assertTrue("the list was not told of page 2", told[0]);
		assertEquals("第0单" + user[0], text(row(list, 18), R.id.tv_detail_homepager));
		moreUntilLast(list);
	}

	@Test
	public void withdrawnOrderShowsAsOpenInMyReleases() throws Exception {
		String[] boss = newUser("123456", "老板"), runner = newUser("123456", "跑腿");
		for (int i = 0; i < 8; i++) {
			order(boss, 1, "第" + i + "件" + boss[0], 2, "");
		}
		JSONArray mine = releases(boss);
		for (int i = 0; i < 8; i++) {
			status(runner, mine.getJSONObject(i), 1);
		}
		status(runner, mine.getJSONObject(7), 4); // the taker gives the oldest back
		signIn(boss, "123456");
		ListView list = (ListView) Robolectric.buildActivity(MyReleaseActivity.class).setup().get()
				.findViewById(R.id.lv_myrelease);
		waitFor(() -> list.getCount() == 8 + 2);
		for (int p = 1; p <= 8; p++) { // scrolled row by row, so later rows reuse earlier ones
			assertEquals(p < 8 ? "已接单" : "新发布", text(row(list, p), R.id.tv_newrelease_homepager));
		}
	}

	@Test
	public void myOrdersAndReleasesPageAndOpenDetailInTheirRole() throws Exception {
		String[] boss = newUser("123456", "老板"), runner = newUser("123456", "跑腿");
		for (int i = 0; i < 17; i++) {
			order(boss, 1, "第" + i + "件" + boss[0], 2, "");
		}
		JSONArray mine = releases(boss);
		for (int i = 0; i < 16; i++) { // all but the oldest, which stays open
			status(runner, mine.getJSONObject(i), 1);
		}
		check(runner, R.id.rb_mylist_myownpager, MyListActivity.class, R.id.lv_mylist, 2, mine, 16);
		check(boss, R.id.rb_myrelease_myownpager, MyReleaseActivity.class, R.id.lv_myrelease, 3, mine, 17);

		signIn(runner, "123456"); // none of their own: a pull on My releases ends
		ListView none = (ListView) Robolectric.buildActivity(MyReleaseActivity.class).setup().get()
				.findViewById(R.id.lv_myrelease);
		pull(none);
		waitFor(() -> "下拉刷新".equals(text(none, R.id.tv_xlistview_header_hint)));
	}

	/** Pages 1 and 2 as drawn: each order once, newest first, with its status label (the 17th is open). */
	private static void shows(ListView list, JSONArray mine, int total) throws Exception {
		boolean[] told = told(list);
		assertEquals(total + 2, more(list));
		assertTrue("the list was not told of page 2", told[0]);
		for (int p = 1; p <= total; p++) {
			View row = row(list, p);
			assertEquals(mine.getJSONObject(p - 1).getString("description"), text(row, R.id.tv_detail_homepager));
			assertEquals(p <= 16 ? "已接单" : "新发布", text(row, R.id.tv_newrelease_homepager));
		}
	}

	private void check(String[] user, int entry, Class<? extends Activity> screen, int listId, int role, JSONArray mine,
			int total) throws Exception {
		signIn(user, "123456");
		MainActivity a = home();
		tap(a, R.id.rb_myown_main);
		tap(a, entry);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent);
		Activity s = c.setup().get();
		ListView list = (ListView) s.findViewById(listId);
		waitFor(() -> list.getCount() == 15 + 2);
		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null); // offline: a pull keeps the rows, a load-more ends
		pull(list);
		assertEquals(15 + 2, list.getCount());
		assertEquals(15 + 2, more(list));
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		net.setActiveNetworkInfo(on);
		FailingNet.down = ""; // the connection drops: no earlier reply is shown again, the load-more ends
		assertEquals(15 + 2, more(list));
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		FailingNet.down = null; // page 2 is not skipped
		shows(list, mine, total);
		list.performItemClick(row(list, 1), 1, 1);
		FuwufangParticularsServiceNewActivity d = next(s, FuwufangParticularsServiceNewActivity.class);
		JSONObject newest = mine.getJSONObject(0);
		assertEquals(role, d.getIntent().getIntExtra("type", 0));
		assertEquals(newest.getString("id"), ((ShouyeClass) d.getIntent().getSerializableExtra("xiangqing")).getId());
		assertEquals(newest.getString("description"),
				text(d.getWindow().getDecorView(), R.id.tv_xuqiuxiangqing_particular_fuwufang));

		net.setActiveNetworkInfo(null); // back from the detail offline: the rows stay
		c.pause().resume();
		assertEquals(total + 2, list.getAdapter().getCount());
		net.setActiveNetworkInfo(on);
		c.pause().resume(); // back from the detail: page 1 again, then page 2 once
		waitFor(() -> list.getCount() == 15 + 2);
		shows(list, mine, total);
		moreUntilLast(list);
	}
}
