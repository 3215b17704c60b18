/*
 * Follows errands through the order detail screen as publisher, taker and a third user. Each test
 * makes its own users and orders over post, then reaches FuwufangParticularsServiceNewActivity
 * from MainActivity, MyListActivity or MyReleaseActivity. publish and idOf set up and find orders
 * on the server, rows and open read lists by building each adapter row afresh, and confirm answers
 * the latest dialog. signIn switches who the app runs as between steps, so each screen is built
 * after the sign-in it depends on. FailingNet.down picks which requests fail in the failure
 * checks.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belviTra.cn.HttpUrlClass;
import com.example.talklaw.ChatActivity;
import com.view.cn.HorizontalListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The order detail screen and an order's way between its publisher and its taker. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {

	/** Publishes an errand as ErrandActivity sends it. */
	private static void publish(String[] user, String desc, String imgUrl) throws Exception {
		// The price is fixed at 5.0 with a fixed reward label. The user's index 0 value is the
		// contact phone and index 2 the announcer id. The description is spliced in as is, so it
		// must hold no double quote.
		post(HttpUrlClass.SUBMITXUXIU, "{\"demandType\":1,\"description\":\"" + desc + "\",\"address\":\"一号楼\",\"tel\":\""
				+ user[0] + "\",\"telName\":\"小红\",\"price\":5.0,\"labels\":\"固定打赏\",\"imgUrl\":\"" + imgUrl
				+ "\",\"announcerId\":\"" + user[2] + "\"}", user[1]);
	}

	private static String idOf(String[] announcer, String desc) throws Exception {
		// Only page 1 of the announcer's orders is searched, matching on the exact description. A
		// missing order fails the test with an AssertionError.
		JSONArray list = post(HttpUrlClass.MYXUQIULISt + "?pageNo=1", "{\"announcerId\":\"" + announcer[2] + "\"}",
				announcer[1]).getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (desc.equals(list.getJSONObject(i).getString("description"))) {
				return list.getJSONObject(i).getString("id");
			}
		}
		throw new AssertionError("no order " + desc);
	}

	/** The texts in view textId of every row the list's adapter shows (headers have none). */
	private static List<String> rows(ListView lv, int textId) {
		List<String> texts = new ArrayList<String>();
		// Calling getView with a null convert view builds every row, not just those laid out on
		// screen. Positions therefore count headers too and match the positions performItemClick
		// takes.
		for (int p = 0; lv.getAdapter() != null && p < lv.getAdapter().getCount(); p++) {
			View row = lv.getAdapter().getView(p, null, lv);
			TextView t = (TextView) row.findViewById(textId);
			// Rows without the view add null, which keeps each list index equal to its adapter
			// position.
			texts.add(t == null ? null : t.getText().toString());
		}
		return texts;
	}

	/** Taps the row showing this order and starts the detail screen it opens. */
	private static FuwufangParticularsServiceNewActivity open(Activity a, int listId, String desc) {
		final ListView lv = (ListView) a.findViewById(listId);
		// Waits until the order's row exists, then clicks it at that same adapter position.
		waitFor(() -> rows(lv, R.id.tv_detail_homepager).contains(desc));
		int p = rows(lv, R.id.tv_detail_homepager).indexOf(desc);
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		return next(a, FuwufangParticularsServiceNewActivity.class);
	}

	/** The home feed as MainActivity shows it, once loaded (other open orders keep it from being empty). */
	private static MainActivity feed() {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A count above four is taken as a loaded feed.
		waitFor(() -> ((ListView) a.findViewById(R.id.lv_home)).getCount() > 4);
		return a;
	}

	private static boolean inFeed(String desc) {
		// A new MainActivity is built on each call, so the feed reflects the server state at that
		// moment.
		return rows((ListView) feed().findViewById(R.id.lv_home), R.id.tv_detail_homepager).contains(desc);
	}

	private static void confirm() {
		// The latest dialog must be showing. The wait afterwards lets the positive button's
		// handling finish closing it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
	}

	@Test
	public void detailFromHomeFeedShowsCommentsAndOffersReportCallChatAndPictures() throws Exception {
		String[] a = newUser("123456", "小红"), b = newUser("123456", "小刚");
		String desc = "帮忙取快递" + a[0];
		publish(a, desc, "ad1.png");
		// The publisher comments on their own order before anyone views it, so the detail opens
		// with one comment.
		post(HttpUrlClass.SAVEPINGLUN, "{\"commentId\":\"" + a[2] + "\",\"detail\":\"几点送到？\",\"orderId\":\"" + idOf(a, desc)
				+ "\",\"type\":1,\"announcerId\":\"" + a[2] + "\"}", a[1]);
		signIn(b, "123456");
		FuwufangParticularsServiceNewActivity d = open(feed(), R.id.lv_home, desc);
		assertEquals(desc, text(d.getWindow().getDecorView(), R.id.tv_xuqiuxiangqing_particular_fuwufang));
		final ListView comments = (ListView) d.findViewById(R.id.lv_service_pinglun_particular_fuwufang);
		waitFor(() -> rows(comments, R.id.tv_pinglun_pinglunzhe_particular_fuwufang).contains("几点送到？"));
		// The publisher's comment sits at 0 and the one sent next lands at 1.
		assertEquals("小红", rows(comments, R.id.tv_username_pinglunzhe_particular_fuwufang).get(0));

		tap(d, R.id.ib_pinglun_particular_fuwufang);
		assertEquals(View.VISIBLE, d.findViewById(R.id.xiangqing_layout_pinglun).getVisibility());
		Thread.sleep(400); // the comment box's keyboard timer
		type(d, R.id.xiangqing_eidtext_pinglun, "马上到");
		tap(d, R.id.xiangqing_button_pinglun);
		waitForToast("评论成功");
		waitFor(() -> rows(comments, R.id.tv_pinglun_pinglunzhe_particular_fuwufang).contains("马上到"));
		assertEquals("小刚", rows(comments, R.id.tv_username_pinglunzhe_particular_fuwufang).get(1));

		// Report opens a dialog whose text box is filled before confirming.
		tap(d, R.id.xiangqing_jubao_textview);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.report_editextview)).setText("虚假信息");
		confirm();
		waitForToast("提交信息成功");

		tap(d, R.id.ib_lianxita_particular_fuwufang);
		// Calling starts an ACTION_CALL intent to the publisher's number, index 0.
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + a[0], call.getDataString());

		tap(d, R.id.ib_sixin_particular_fuwufang);
		ChatActivity chat = next(d, ChatActivity.class);
		assertEquals("小红", text(chat.getWindow().getDecorView(), R.id.tv_name_chat));

		HorizontalListView pictures = (HorizontalListView) d.findViewById(R.id.xiangqing_img_listview);
		// The order was published with one image, so the picture strip has a first child to tap.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		next(d, BigImageViewActivity.class);
	}

	@Test
	public void orderGoesFromPublisherToTakerAndBack() throws Exception {
		String[] a = newUser("123456", "小红"), b = newUser("123456", "小刚");
		// Three orders cover three endings: o1 completed, o3 cancelled, and o2 taken, dropped and
		// taken again.
		String o1 = "取快递" + a[0], o2 = "买奶茶" + a[0], o3 = "送雨伞" + a[0];
		publish(a, o1, "");
		publish(a, o2, "");
		publish(a, o3, "");

		// B accepts o1 from the home feed: it leaves the feed and shows in B's orders
		signIn(b, "123456");
		FuwufangParticularsServiceNewActivity d = open(feed(), R.id.lv_home, o1);
		// This one button accepts here, marks delivered for the taker, and confirms completion for
		// the publisher, depending on the viewer and the order's state.
		tap(d, R.id.ib_jiedan_particular_fuwufang);
		confirm();
		waitForToast("接单成功");
		MyListActivity mine = next(d, MyListActivity.class);
		assertFalse(inFeed(o1));

		// B marks it delivered, A confirms completion
		d = open(mine, R.id.lv_mylist, o1);
		tap(d, R.id.ib_jiedan_particular_fuwufang);
		confirm();
		// Marking delivered closes the detail, and a newly built list then shows o1 as 已送达.
		assertTrue(d.isFinishing());
		final ListView mineList = (ListView) Robolectric.buildActivity(MyListActivity.class).setup().get()
				.findViewById(R.id.lv_mylist);
		waitFor(() -> rows(mineList, R.id.tv_newrelease_homepager).contains("已送达"));
		signIn(a, "123456");
		d = open(Robolectric.buildActivity(MyReleaseActivity.class).setup().get(), R.id.lv_myrelease, o1);
		// The publisher's confirmation goes through without a dialog.
		tap(d, R.id.ib_jiedan_particular_fuwufang);
		waitForToast("已确认完成订单");

		// B's balance and records show the income
		signIn(b, "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.rb_myown_main);
		// The 5.0 price is paid to B, and the balance, the earned total and the newest record
		// (+5.0) all show it.
		waitFor(() -> "5.0".equals(text(main.getWindow().getDecorView(), R.id.myown_tv_balance)));
		tap(main, R.id.rb_account_myownpager);
		final MyAccountActivity account = next(main, MyAccountActivity.class);
		waitFor(() -> "5.0".equals(text(account.getWindow().getDecorView(), R.id.tv_balance_account)));
		assertEquals("5.0", text(account.getWindow().getDecorView(), R.id.tv_zhuanqu));
		tap(account, R.id.btn_detail);
		final ListView records = (ListView) next(account, DetailActivity.class).findViewById(R.id.lv_detail);
		waitFor(() -> records.getAdapter() != null && records.getCount() > 0);
		assertEquals("收益", rows(records, R.id.tv_detail_zhuangtai).get(0));
		assertEquals("+5.0", rows(records, R.id.tv_detail_number).get(0));

		// A cancels the open o3: it leaves the feed
		signIn(a, "123456");
		d = open(Robolectric.buildActivity(MyReleaseActivity.class).setup().get(), R.id.lv_myrelease, o3);
		// The cancel button is shown on the publisher's open order.
		assertEquals(View.VISIBLE, d.findViewById(R.id.xiangqing_button_cancle).getVisibility());
		tap(d, R.id.xiangqing_button_cancle);
		waitFor(d::isFinishing);
		assertFalse(inFeed(o3));

		// B withdraws from o2 after accepting it: it is open again and can be taken again
		signIn(b, "123456");
		// Accepting o2 is done directly on the server as B. The comment button on B's copy then
		// withdraws, which returns o2 to the feed where B takes it again.
		post(HttpUrlClass.UPDATEXUQIUSTATE, "{\"id\":\"" + idOf(a, o2) + "\",\"demandType\":1,\"publishStatus\":1,\"recipientId\":\""
				+ b[2] + "\"}", b[1]);
		d = open(Robolectric.buildActivity(MyListActivity.class).setup().get(), R.id.lv_mylist, o2);
		tap(d, R.id.ib_pinglun_particular_fuwufang);
		d = open(feed(), R.id.lv_home, o2);
		tap(d, R.id.ib_jiedan_particular_fuwufang);
		confirm();
		// MyListActivity starts once the accept reply arrives, so it is waited for rather than
		// expected at once.
		mine = waitForNext(d, MyListActivity.class);
		final ListView taken = (ListView) mine.findViewById(R.id.lv_mylist);
		waitFor(() -> rows(taken, R.id.tv_detail_homepager).contains(o2));
	}

	@Test
	public void detailRefusesOwnOrderEmptyCommentAndTakenOrder() throws Exception {
		String[] a = newUser("123456", "小红"), b = newUser("123456", "小刚"), c = newUser("123456", "小丽");
		String desc = "代买早饭" + a[0];
		publish(a, desc, "");

		signIn(a, "123456");
		FuwufangParticularsServiceNewActivity d = open(feed(), R.id.lv_home, desc);
		// A publisher viewing their own order gets the button bar hidden.
		assertEquals(View.GONE, d.findViewById(R.id.xiangqing_ralativity_button).getVisibility());

		signIn(c, "123456");
		d = open(feed(), R.id.lv_home, desc);
		tap(d, R.id.ib_pinglun_particular_fuwufang);
		tap(d, R.id.xiangqing_button_pinglun);
		waitForToast("评论不能为空");

		// B takes the order on the server while C's detail still shows it open. C's accept is then
		// refused and starts nothing.
		post(HttpUrlClass.UPDATEXUQIUSTATE, "{\"id\":\"" + idOf(a, desc) + "\",\"demandType\":1,\"publishStatus\":1,\"recipientId\":\""
				+ b[2] + "\"}", b[1]);
		tap(d, R.id.ib_jiedan_particular_fuwufang);
		confirm();
		waitForToast("订单已被抢");
		assertTrue(shadowOf(d).getNextStartedActivity() == null);
	}

	/** A second-hand purchase swaps the steps: the seller waits at 1 and can still comment; the buyer calls the seller at 2. */
	@Test
	public void purchaseDetailKeepsCommentAndCallsTheSeller() throws Exception {
		String[] a = newUser("123456", "小红"), b = newUser("123456", "小刚");
		String desc = "收一本线性代数" + a[0];
		// demandType 3 with announcerType 1 is a purchase. Setting B as recipient puts it in B's
		// list at status 1.
		post(HttpUrlClass.SUBMITXUXIU, "{\"demandType\":3,\"announcerType\":1,\"description\":\"" + desc + "\",\"address\":\"图书馆\",\"tel\":\""
				+ a[0] + "\",\"telName\":\"小红\",\"price\":20,\"imgUrl\":\"\",\"announcerId\":\"" + a[2] + "\"}", a[1]);
		String id = idOf(a, desc);
		post(HttpUrlClass.UPDATEXUQIUSTATE, "{\"id\":\"" + id + "\",\"demandType\":3,\"publishStatus\":1,\"recipientId\":\"" + b[2] + "\"}", b[1]);
		signIn(b, "123456");
		FuwufangParticularsServiceNewActivity d = open(Robolectric.buildActivity(MyListActivity.class).setup().get(), R.id.lv_mylist, desc);
		// At status 1 the comment button still opens the comment box.
		tap(d, R.id.ib_pinglun_particular_fuwufang);
		assertEquals(View.VISIBLE, d.findViewById(R.id.xiangqing_layout_pinglun).getVisibility());
		Thread.sleep(400); // the comment box's keyboard timer

		// The seller moves the order to status 2. Opened from the publisher's release list, the
		// call button then dials B's number.
		post(HttpUrlClass.UPDATEXUQIUSTATE, "{\"id\":\"" + id + "\",\"demandType\":3,\"publishStatus\":2}", a[1]);
		signIn(a, "123456");
		d = open(Robolectric.buildActivity(MyReleaseActivity.class).setup().get(), R.id.lv_myrelease, desc);
		drain();
		tap(d, R.id.ib_lianxita_particular_fuwufang);
		assertEquals("tel:" + b[0], shadowOf(d).getNextStartedActivity().getDataString());
	}

	/** A login from the detail screen counts on return; failed requests there say so and change nothing. */
	@Test
	public void detailTakesLoginOnReturnAndReportsFailedRequests() throws Exception {
		String[] a = newUser("123456", "小红"), b = newUser("123456", "小刚");
		String desc = "代取外卖" + a[0];
		publish(a, desc, "");
		// Clearing prefs signs the app out, so opening the detail starts LoginActivity.
		prefs().edit().clear().commit();
		FuwufangParticularsServiceNewActivity d = open(feed(), R.id.lv_home, desc);
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		signIn(b, "123456");
		// Pause and resume make the detail pick up the login done meanwhile.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
		tap(d, R.id.ib_pinglun_particular_fuwufang);
		Thread.sleep(400); // the comment box's keyboard timer
		// The first comment runs with no request dropped, so it posts and lists under B's name.
		comment(d, "我来送", null);
		final ListView comments = (ListView) d.findViewById(R.id.lv_service_pinglun_particular_fuwufang);
		waitFor(() -> rows(comments, R.id.tv_username_pinglunzhe_particular_fuwufang).contains("小刚"));
		// With the save request dropped, no success toast may appear. The last comment drops the
		// list reload instead.
		comment(d, "几点要？", "dashixiongOrdersComment/save");
		assertFalse("评论成功".equals(ShadowToast.getTextOfLatestToast()));
		comment(d, "在路上了", "dashixiongOrdersComment/list");

		d = open(feed(), R.id.lv_home, desc);
		drain();
		// Each failure is set just before the request it targets (report, accept, user lookup,
		// cancel), and each must toast and change nothing.
		FailingNet.down = "dashixiongReport/save";
		tap(d, R.id.xiangqing_jubao_textview);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.report_editextview)).setText("虚假信息");
		confirm();
		waitForToast("提交信息失败");
		FailingNet.down = "dashixiongOrders/update";
		tap(d, R.id.ib_jiedan_particular_fuwufang);
		confirm();
		waitForToast("网络异常，请稍后再试");
		assertTrue(shadowOf(d).getNextStartedActivity() == null);

		signIn(a, "123456");
		// The user lookup fails while the publisher's detail opens.
		FailingNet.down = "dashixiongMainUser/get";
		d = open(Robolectric.buildActivity(MyReleaseActivity.class).setup().get(), R.id.lv_myrelease, desc);
		waitForToast("获取个人信息失败");
		FailingNet.down = "dashixiongOrders/cancel";
		tap(d, R.id.xiangqing_button_cancle);
		waitForToast("取消订单失败");
		// A failed cancel leaves the detail open.
		assertFalse(d.isFinishing());
	}

	/** Sends a comment with requests to the url part dropped (null: none), then waits for the screen's tasks. */
	private static void comment(Activity d, String text, String down) throws Exception {
		// Toasts are reset first so a success toast from an earlier comment cannot be taken for
		// this one's.
		FailingNet.down = down;
		ShadowToast.reset();
		type(d, R.id.xiangqing_eidtext_pinglun, text);
		tap(d, R.id.xiangqing_button_pinglun);
		drain();
	}

	/** Waits for the activity to start the expected one (a reply starts it), then starts it. */
	private static <T extends Activity> T waitForNext(final Activity from, Class<T> expected) {
		// peek leaves the intent in place for next to take.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}
}
