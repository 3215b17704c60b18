/*
 * Drives the account screens under Robolectric against the server that post and the screens call.
 * earner builds a taker with one finished and one held errand, and account walks the Me tab to the
 * account screen once the expected balance shows. The tests then check balances, the records list,
 * choosing a coupon for an errand, recharge that never reaches a payer, and the withdrawal rules.
 * Each test makes its own users with newUser, so figures such as the 12.0 balance come only from
 * orders made inside that test.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.belviTra.cn.HttpUrlClass;
import com.entity.cn.YouHuiJuanClass;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** My account: balances, records, coupons, recharge and withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends AppTest {

	/** A signed-in user who earned 12 by completing an order and has taken another of 5. */
	static String[] earner() throws Exception {
		// Two fresh users: the boss publishes both orders and me takes them. Index 1 of each array
		// is what post sends as the request token.
		String[] boss = newUser("123456", "老板"), me = newUser("123456", "跑腿");
		// Prices are 12 and 5. The boss's index 0 value is appended so these descriptions stand
		// apart from other orders in the lists.
		FeedTest.order(boss, 1, "送花" + boss[0], 12, "");
		FeedTest.order(boss, 2, "带饭" + boss[0], 5, "");
		JSONArray orders = FeedTest.releases(boss);
		// The order at index 1 is stepped through statuses 1, 2 and 3 in turn, and the one at
		// index 0 only to 1. Callers expect 12 earned and 5.0 shown in tv_daozhang.
		for (int s = 1; s <= 3; s++) {
			FeedTest.status(me, orders.getJSONObject(1), s);
		}
		FeedTest.status(me, orders.getJSONObject(0), 1);
		// Signing in as the taker last means the screens built afterwards show the taker's
		// account.
		signIn(me, "123456");
		return me;
	}

	/** The Me tab once it shows the user and balance, then the account screen it opens. */
	static MyAccountActivity account(MainActivity a, String balance) {
		tap(a, R.id.rb_myown_main);
		View me = a.getWindow().getDecorView();
		// Waiting for the name as well as the balance keeps the tap below from landing before the
		// Me page has loaded the user. The balance is compared as shown text, such as "12.0".
		waitFor(() -> !text(me, R.id.tv_name_myownpager).isEmpty() && balance.equals(text(me, R.id.myown_tv_balance)));
		tap(a, R.id.rb_account_myownpager);
		MyAccountActivity m = next(a, MyAccountActivity.class);
		// The account screen shows its own balance view, so the same value is awaited again there.
		waitFor(() -> balance.equals(text(m.getWindow().getDecorView(), R.id.tv_balance_account)));
		return m;
	}

	@Test
	public void accountShowsBalancesAndRecords() throws Exception {
		earner();
		MyAccountActivity m = account(Robolectric.buildActivity(MainActivity.class).setup().get(), "12.0");
		View v = m.getWindow().getDecorView();
		// With earner's orders, 12.0 is earned from the finished order and 5.0 comes from the
		// taken one. The coupon count fills in later, hence the wait.
		assertEquals("12.0", text(v, R.id.tv_zhuanqu));
		assertEquals("5.0", text(v, R.id.tv_daozhang));
		waitFor(() -> "3".equals(text(v, R.id.tv_numberofcoupon_account)));

		tap(m, R.id.btn_detail);
		DetailActivity d = next(m, DetailActivity.class);
		ListView list = (ListView) d.findViewById(R.id.lv_detail);
		// Only the finished order yields a record, so there is exactly one row: income of +12.0.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
		View row = FeedTest.row(list, 0);
		assertEquals("收益", text(row, R.id.tv_detail_zhuangtai));
		assertEquals("+12.0", text(row, R.id.tv_detail_number));
		assertTrue(text(row, R.id.tv_detail_leixing).startsWith("订单收入"));
	}

	@Test
	public void onlyValidCouponReturnsToErrandForm() throws Exception {
		String[] user = newUser("123456", "小明");
		signIn(user, "123456");
		// Reads the new user's coupons, then spends coupon 0 on an errand so the picker later
		// finds it used.
		JSONArray coupons = post(HttpUrlClass.YOUHUIJUANLIST, "{\"accountId\":\"" + prefs().getString("accountId", "")
				+ "\"}", user[1]).getJSONObject("data").getJSONArray("list");
		post(HttpUrlClass.SUBMITXUXIU, "{\"demandType\":1,\"couponId\":\"" + coupons.getJSONObject(0).getString("id")
				+ "\"}", user[1]);

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = (ListView) a.findViewById(R.id.lv_home);
		// A count above four is taken as a loaded feed. Row 2 carries the release button.
		waitFor(() -> home.getCount() > 4);
		FeedTest.row(home, 2).findViewById(R.id.btn_release_home).performClick();
		ChooseRequirementTypeActivity c = next(a, ChooseRequirementTypeActivity.class);
		GridView menu = (GridView) c.findViewById(R.id.gv_homepager);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		ErrandActivity e = next(c, ErrandActivity.class);
		tap(e, R.id.rl_mycoupon);
		// The coupon picker is started for a result, so it is built here from that same intent and
		// its result is fed back below.
		IntentForResult asked = shadowOf(e).getNextStartedActivityForResult();
		MyCouponActivity cp = Robolectric.buildActivity(MyCouponActivity.class, asked.intent).setup().get();
		ListView list = (ListView) cp.findViewById(R.id.lv_mycoupon);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
		assertEquals("带饭优惠券", text(FeedTest.row(list, 1), R.id.tv_youhuiquanleixing));

		// Position 0 was spent above and position 2 is outside its validity; both toast and leave
		// the picker open. Position 1 finishes it with RESULT_OK and the chosen YouHuiJuanClass
		// under "couponClass".
		list.performItemClick(FeedTest.row(list, 0), 0, 0);
		assertEquals("优惠券已使用", ShadowToast.getTextOfLatestToast());
		list.performItemClick(FeedTest.row(list, 2), 2, 2);
		assertEquals("优惠券不在有效期", ShadowToast.getTextOfLatestToast());
		assertFalse(cp.isFinishing());
		list.performItemClick(FeedTest.row(list, 1), 1, 1);
		assertTrue(cp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cp).getResultCode());
		Intent result = shadowOf(cp).getResultIntent();
		assertEquals(coupons.getJSONObject(1).getString("id"),
				((YouHuiJuanClass) result.getSerializableExtra("couponClass")).getId());
		// Handing the result back makes the errand form show the 5.0 discount.
		shadowOf(e).receiveResult(asked.intent, Activity.RESULT_OK, result);
		assertEquals("使用优惠券5.0元", text(e.getWindow().getDecorView(), R.id.errand_tv_numberofcoupon_account));
	}

	@Test
	public void rechargeIsNotPaidWithoutAlipayOrWechat() throws Exception {
		String[] user = newUser("123456", "小明");
		signIn(user, "123456");
		MyAccountActivity m = account(Robolectric.buildActivity(MainActivity.class).setup().get(), "0.0");
		tap(m, R.id.btn_recharge);
		RechargeActivity r = next(m, RechargeActivity.class);
		tap(r, R.id.rb_20);
		// With 20 chosen, Alipay fails with a toast. WeChat toasts that it is switching and starts
		// no activity, and the balance read back from the server stays 0.0.
		tap(r, R.id.ib_zhifubao);
		waitForToast("支付失败");
		tap(r, R.id.ib_weixin);
		// The pause and the always-true wait give the WeChat step time to run before its toast is
		// read.
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals("正在跳转至微信支付...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
		assertEquals(0.0, post(HttpUrlClass.MYACCOUNT, "{}", user[1]).getJSONObject("data").getDouble("balances"), 0);
	}

	@Test
	public void withdrawUpToTheBalanceAndGuide() throws Exception {
		earner();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MyAccountActivity m = account(main.get(), "12.0");
		tap(m, R.id.btn_withdraw);
		WithdrawActivity w = next(m, WithdrawActivity.class);
		// The withdraw form shows the same 12.0 balance as the account screen.
		assertEquals("12.0", text(w.getWindow().getDecorView(), R.id.tv_balance_withdraw));
		tap(w, R.id.btn_withdraw);
		// The expected toasts pin the check order: missing amount, amount over balance, empty real
		// name, then empty Alipay account. At 13 the name is still empty, yet the balance message
		// wins, so the 12.0 limit is checked before the name.
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		type(w, R.id.et_amounr_withdraw, "13");
		type(w, R.id.et_zhifubaoID_withdraw, "paotui@example.com");
		tap(w, R.id.btn_withdraw);
		assertEquals("提现金额不能大于账户余额", ShadowToast.getTextOfLatestToast());
		type(w, R.id.et_amounr_withdraw, "12");
		tap(w, R.id.btn_withdraw);
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(w, R.id.et_name_withdraw, "张三");
		type(w, R.id.et_zhifubaoID_withdraw, "");
		tap(w, R.id.btn_withdraw);
		assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
		type(w, R.id.et_zhifubaoID_withdraw, "paotui@example.com");
		tap(w, R.id.btn_withdraw);
		// An amount of 12 equals the balance, so it is accepted.
		waitForToast("申请已提交");
		FailingNet.down = ""; // a second request that fails is not reported as submitted
		tap(w, R.id.btn_withdraw);
		waitForToast("网络异常，请稍后再试");
		FailingNet.down = null;

		// The guide link opens a web view on a bundled asset page.
		tap(w, R.id.textview_tixian_xiangdao);
		TiXianWebView guide = next(w, TiXianWebView.class);
		assertEquals("file:///android_asset/tixianxiangdao.html",
				shadowOf((WebView) guide.findViewById(R.id.webview_yinsi)).getLastLoadedUrl());

		// Pausing and resuming the main screen reloads the Me page, whose balance must now read
		// 0.0 after 12 was withdrawn.
		main.pause().resume();
		waitFor(() -> "0.0".equals(text(main.get().getWindow().getDecorView(), R.id.myown_tv_balance)));
	}
}
