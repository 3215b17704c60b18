/*
 * Drives publishing end to end under Robolectric. grid() signs in a fresh user and opens the type
 * grid; each test then opens a form from a tile, fills it through the inherited tap, type and next
 * helpers, and submits it. publish() checks the success toast and that the form closes, then looks
 * for the description in both the home feed and My releases. It finally reads the stored order
 * back from the order-list endpoint, so tests can assert its demandType, price, imgUrl or
 * startTime. The user array set by grid() is read later by prefilled() and publish(), so grid()
 * must run first in every test that uses them.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belviTra.cn.HttpUrlClass;
import com.entity.cn.YouHuiJuanClass;
import com.example.imageload.ImageLoadActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Publishing, logged in: the type grid, the four forms, their checks, and the order in the feeds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTest {

	/**
	 * Set by grid(). Index 0 is the value the form's phone field must show, index 1 is passed as
	 * the last argument of post, and index 2 is sent as announcerId, so it stays null until grid()
	 * runs.
	 */
	private String[] user;

	/** A fresh logged-in user; the home tab's 我要发布 opens the type grid. */
	private ChooseRequirementTypeActivity grid() throws Exception {
		user = newUser("123456", "小明");
		signIn(user, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the main looper so work posted while MainActivity was set up runs before the
		// release button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		tap(main, R.id.btn_release_home);
		// The returned grid is kept by each test and tapped again later to open further forms
		// without signing in again.
		return next(main, ChooseRequirementTypeActivity.class);
	}

	/**
	 * Clicks the tile at position as a user tap would, passing position as the row id too;
	 * gridOpensEachFormWithItsType fixes what each position opens.
	 */
	private static void tile(ChooseRequirementTypeActivity a, int position) {
		GridView gv = (GridView) a.findViewById(R.id.gv_homepager);
		// Runs pending main-looper work first so the grid has child views for getChildAt to
		// return.
		shadowOf(Looper.getMainLooper()).idle();
		gv.performItemClick(gv.getChildAt(position), position, position);
	}

	/** Waits for the form's profile reply to fill the phone (so it does not overwrite typing later). */
	private void prefilled(Activity form, int phoneId) {
		// Polls until the phone field, read from the form's whole view tree, shows user[0].
		waitFor(() -> user[0].equals(text(form.getWindow().getDecorView(), phoneId)));
	}

	/** Starts the picker as the form does, selects every picture, 确定, and hands the result back. */
	private static void pickAll(Activity form, int button, int expected) throws Exception {
		tap(form, button);
		ImageLoadActivity2 picker = next(form, ImageLoadActivity2.class);
		GridView gv = (GridView) picker.findViewById(R.id.gv_image_load);
		shadowOf(Looper.getMainLooper()).idle();
		// The picker must list exactly expected pictures, which is why each test first writes that
		// many with pictures(); every child is then clicked once to select it.
		assertEquals(expected, gv.getChildCount());
		for (int i = 0; i < expected; i++) {
			gv.getChildAt(i).performClick();
		}
		tap(picker, R.id.btn_ok_image_load);
		// Robolectric does not deliver activity results itself, so the picker's result code and
		// intent are handed to the form by hand, with the picker's start intent identifying the
		// request.
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/**
	 * Writes count 60x40 PNGs named p0.png, p1.png and so on into the public Pictures folder; the
	 * first is red and the rest blue, so count 2 gives a red p0 and a blue p1.
	 */
	private static void pictures(int count) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (int i = 0; i < count; i++) {
			Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
			FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/**
	 * Builds every adapter row with a fresh view and reports whether the TextView with id holds
	 * exactly text. A null adapter, or a row without that view, counts as not found, so callers
	 * can poll it while the list is still loading.
	 */
	private static boolean shows(ListView lv, int id, String text) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			TextView t = (TextView) ad.getView(i, null, lv).findViewById(id);
			if (t != null && text.equals(t.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** Submits, expects the app's toast and the form closed, then the order in the home feed and My releases. */
	private JSONObject publish(Activity form, int submit, String description) throws Exception {
		tap(form, submit);
		// The form finishing is taken as the sign that the submit completed; only then is the
		// latest toast read.
		waitFor(() -> form.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// A newly built MainActivity loads its home list afresh, and the description must appear
		// there; a newly built MyReleaseActivity must show it as well.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shows((ListView) main.findViewById(R.id.lv_home), R.id.tv_detail_homepager, description));
		MyReleaseActivity mine = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
		waitFor(() -> shows((ListView) mine.findViewById(R.id.lv_myrelease), R.id.tv_detail_homepager, description));
		// The orders listed for announcerId user[2] are scanned and the first whose description
		// matches is returned; if none matches, an AssertionError names the description.
		JSONArray list = post(HttpUrlClass.MYXUQIULISt, "{\"announcerId\":\"" + user[2] + "\"}", user[1])
				.getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (description.equals(list.getJSONObject(i).getString("description"))) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("order not stored: " + description);
	}

	/** Each imgUrl name is served under /docs/upload/ as a JPEG. */
	private static void served(String imgUrl, int count) throws Exception {
		// imgUrl is a comma-separated list of file names, and its length must equal count.
		String[] names = imgUrl.split(",");
		assertEquals(count, names.length);
		for (String name : names) {
			// Each name is appended to FILEDOWNLOAD and fetched. A 200 reply whose first two bytes
			// are 0xFF 0xD8, the JPEG start-of-image marker, shows the server holds a JPEG even
			// though the test wrote PNGs.
			HttpURLConnection c = (HttpURLConnection) new URL(HttpUrlClass.FILEDOWNLOAD + name).openConnection();
			assertEquals(200, c.getResponseCode());
			InputStream in = c.getInputStream();
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
			in.close();
		}
	}

	@Test
	public void gridOpensEachFormWithItsType() throws Exception {
		ChooseRequirementTypeActivity a = grid();
		// Expected by tile position: tiles 0 and 1 open the errand form with type 1 and 2, tiles 2
		// and 3 the second-hand form with 3 and 4, and tiles 4 and 5 forms with no type extra,
		// read here as the -1 default.
		Class<?>[] forms = { ErrandActivity.class, ErrandActivity.class, SecondhandTransactionActivity.class,
				SecondhandTransactionActivity.class, MakeUpForLessonsActivity.class, EventActivity.class };
		int[] types = { 1, 2, 3, 4, -1, -1 };
		for (int i = 0; i < 6; i++) {
			tile(a, i);
			// getNextStartedActivity consumes the intent, so each pass of the loop sees only the
			// tile it just tapped.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(forms[i].getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getIntExtra("type", -1));
		}
	}

	@Test
	public void foodRunWithTwoPicturesAndCoupon() throws Exception {
		// Two pictures on disk, matching the two the picker must list below.
		pictures(2);
		ChooseRequirementTypeActivity a = grid();
		tile(a, 1);
		ErrandActivity form = next(a, ErrandActivity.class);
		prefilled(form, R.id.et_number_errand);
		// Waits until the coupon field shows the count 3, the same number of coupons the coupon
		// list must reach below.
		waitFor(() -> "3".equals(text(form.getWindow().getDecorView(), R.id.errand_tv_numberofcoupon_account)));
		pickAll(form, R.id.ib_picture_errand, 2);
		// Both picked pictures become rows of the form's image list.
		assertEquals(2, ((AdapterView<?>) form.findViewById(R.id.fabu_img_listview)).getAdapter().getCount());

		tap(form, R.id.rl_mycoupon);
		MyCouponActivity coupons = next(form, MyCouponActivity.class);
		ListView lv = (ListView) coupons.findViewById(R.id.lv_mycoupon);
		// Polls until the coupon list has loaded all three coupons.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertTrue(shows(lv, R.id.tv_youhuiquanleixing, "带饭优惠券"));
		couponTap(lv, "带饭优惠券");
		assertTrue(coupons.isFinishing());
		// As with the picker, the chosen coupon's result is handed back to the form by hand. The
		// form then shows the 5.0 coupon amount and hides tv_zhang.
		shadowOf(form).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
				shadowOf(coupons).getResultIntent());
		assertEquals("使用优惠券5.0元", text(form.getWindow().getDecorView(), R.id.errand_tv_numberofcoupon_account));
		assertEquals(View.INVISIBLE, form.findViewById(R.id.tv_zhang).getVisibility());

		type(form, R.id.et_describe_errand, "帮我带一份食堂的午饭");
		type(form, R.id.fabu_editext_address, "三号宿舍楼");
		type(form, R.id.fabu_editext_money, "8");
		JSONObject order = publish(form, R.id.ib_release_errand, "帮我带一份食堂的午饭");
		// Tile 1 is stored as demandType 2, and the typed 8 as a price of 8.0.
		assertEquals(2, order.getInt("demandType"));
		assertEquals(8.0, order.getDouble("price"), 0);
		served(order.getString("imgUrl"), 2);

		// A fresh coupon screen: tapping the food coupon again now gives the already-used toast
		// instead of returning it.
		MyCouponActivity again = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		ListView lvAgain = (ListView) again.findViewById(R.id.lv_mycoupon);
		waitFor(() -> lvAgain.getAdapter() != null);
		couponTap(lvAgain, "带饭优惠券");
		assertEquals("优惠券已使用", ShadowToast.getTextOfLatestToast());

		tile(a, 0); // the next errand, published without picking pictures, carries none
		ErrandActivity next = next(a, ErrandActivity.class);
		prefilled(next, R.id.et_number_errand);
		type(next, R.id.et_describe_errand, "帮我取一个快递");
		type(next, R.id.fabu_editext_address, "三号宿舍楼");
		type(next, R.id.fabu_editext_money, "3");
		// With no picture picked, the stored imgUrl is the empty string.
		assertEquals("", publish(next, R.id.ib_release_errand, "帮我取一个快递").getString("imgUrl"));
	}

	/**
	 * Clicks the first row whose YouHuiJuanClass item has title, using a freshly built row view
	 * and the position as id; if no row matches, an AssertionError names the coupon.
	 */
	private static void couponTap(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(((YouHuiJuanClass) lv.getAdapter().getItem(i)).getTitleName())) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError("no coupon " + title);
	}

	@Test
	public void secondhandPurchaseWithPicture() throws Exception {
		pictures(1);
		ChooseRequirementTypeActivity a = grid();
		tile(a, 2);
		SecondhandTransactionActivity form = next(a, SecondhandTransactionActivity.class);
		prefilled(form, R.id.tv_number_transaction);
		pickAll(form, R.id.ib_picture_transaction, 1);
		// This radio choice is why the stored order has announcerType 1, asserted below.
		tap(form, R.id.shu_radiobutton_outmai);
		type(form, R.id.et_describe_transaction, "收一本高等数学第七版");
		type(form, R.id.et_address_transaction, "图书馆门口");
		type(form, R.id.et_money_transaction, "20");
		JSONObject order = publish(form, R.id.ib_release_transaction, "收一本高等数学第七版");
		// Tile 2 is stored as demandType 3.
		assertEquals(3, order.getInt("demandType"));
		assertEquals(1, order.getInt("announcerType"));
		served(order.getString("imgUrl"), 1);

		// Tile 3 opens the same form class; published without pictures, its imgUrl is empty.
		tile(a, 3);
		SecondhandTransactionActivity next = next(a, SecondhandTransactionActivity.class);
		prefilled(next, R.id.tv_number_transaction);
		type(next, R.id.et_describe_transaction, "出一辆旧自行车");
		type(next, R.id.et_address_transaction, "图书馆门口");
		type(next, R.id.et_money_transaction, "60");
		assertEquals("", publish(next, R.id.ib_release_transaction, "出一辆旧自行车").getString("imgUrl"));
	}

	/** A dropped upload, then a dropped submit: each closes the dialog with a message; the next tap publishes the picture once. */
	@Test
	public void formsRetriedAfterDroppedConnection() throws Exception {
		pictures(1);
		ChooseRequirementTypeActivity a = grid();
		tile(a, 0);
		ErrandActivity form = next(a, ErrandActivity.class);
		prefilled(form, R.id.et_number_errand);
		waitFor(() -> "3".equals(text(form.getWindow().getDecorView(), R.id.errand_tv_numberofcoupon_account)));
		pickAll(form, R.id.ib_picture_errand, 1);
		type(form, R.id.et_describe_errand, "帮我寄一个包裹");
		type(form, R.id.fabu_editext_address, "三号宿舍楼");
		type(form, R.id.fabu_editext_money, "5");
		dropped(form, R.id.ib_release_errand, "FileUploadServlet");
		dropped(form, R.id.ib_release_errand, "dashixiongOrders/save");
		// Clearing FailingNet.down restores every request. served(..., 1) then checks that imgUrl
		// holds a single name after the two failed submits.
		FailingNet.down = null;
		served(publish(form, R.id.ib_release_errand, "帮我寄一个包裹").getString("imgUrl"), 1);

		// The same two failures and retry, this time for a sale opened from tile 3.
		tile(a, 3);
		SecondhandTransactionActivity sale = next(a, SecondhandTransactionActivity.class);
		prefilled(sale, R.id.tv_number_transaction);
		pickAll(sale, R.id.ib_picture_transaction, 1);
		type(sale, R.id.et_describe_transaction, "出一盏台灯");
		type(sale, R.id.et_address_transaction, "图书馆门口");
		type(sale, R.id.et_money_transaction, "15");
		dropped(sale, R.id.ib_release_transaction, "FileUploadServlet");
		dropped(sale, R.id.ib_release_transaction, "dashixiongOrders/save");
		FailingNet.down = null;
		served(publish(sale, R.id.ib_release_transaction, "出一盏台灯").getString("imgUrl"), 1);

		// The event form takes no pictures, so only its save request is dropped, and the test ends
		// with that form still open.
		tile(a, 5);
		EventActivity event = next(a, EventActivity.class);
		prefilled(event, R.id.lianxifangshi_event);
		type(event, R.id.et_describe_huodong, "周日读书会");
		type(event, R.id.et_number_huodong, "8");
		dropped(event, R.id.ib_release_event, "dashixiongOrders/save");
	}

	/** Submits with the requests to the url part dropped: the network message, the dialog closed, the form still open. */
	private static void dropped(Activity form, int submit, String url) {
		// FailingNet.down stays set after this returns, so callers clear it to null before a
		// submit that should succeed. Toasts are reset first so waitForToast cannot match a
		// message left over from an earlier submit.
		FailingNet.down = url;
		ShadowToast.reset();
		tap(form, submit);
		waitForToast("网络异常，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}

	@Test
	public void tutoringAndEventWithPickedDate() throws Exception {
		ChooseRequirementTypeActivity a = grid();
		tile(a, 4);
		MakeUpForLessonsActivity lessons = next(a, MakeUpForLessonsActivity.class);
		prefilled(lessons, R.id.lianxifangshi_mufl);
		type(lessons, R.id.et_describe_mufl, "找人补习大学物理");
		type(lessons, R.id.et_money_mufl, "50");
		// Tile 4 starts the form with no type extra, yet the order is stored as demandType 5.
		assertEquals(5, publish(lessons, R.id.ib_release_mufl, "找人补习大学物理").getInt("demandType"));

		tile(a, 5);
		EventActivity event = next(a, EventActivity.class);
		prefilled(event, R.id.lianxifangshi_event);
		// Taken before the picker opens, in the field's own format. Every part is zero-padded and
		// ordered from year to minute, so string order matches time order, and a picked time at or
		// after this moment compares >= now.
		String now = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());
		tap(event, R.id.et_date_huodong);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the date dialog with whatever it preselected.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String date = text(event.getWindow().getDecorView(), R.id.et_date_huodong);
		assertTrue(date, date.matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}"));
		assertTrue(date.compareTo(now) >= 0);
		type(event, R.id.et_describe_huodong, "周六操场篮球赛");
		type(event, R.id.et_number_huodong, "10");
		JSONObject order = publish(event, R.id.ib_release_event, "周六操场篮球赛");
		assertEquals(6, order.getInt("demandType"));
		// The stored startTime is exactly the text the field showed.
		assertEquals(date, order.getString("startTime"));
	}

	/** The forms' checks, each the app's toast: empty description, a phone not 11 digits, an errand reward under 3. */
	@Test
	public void formsRefuseBadInput() {
		// The errand form is built directly with type 1 rather than through the grid, so no
		// sign-in is needed for these checks.
		Intent errand = new Intent().putExtra("type", 1);
		ErrandActivity e = Robolectric.buildActivity(ErrandActivity.class, errand).setup().get();
		refused(e, R.id.ib_release_errand, R.id.et_describe_errand, R.id.et_number_errand, R.id.fabu_editext_address,
				R.id.et_name_errand, R.id.fabu_editext_money);
		// A valid 11-digit phone, then a reward of 2, one below the minimum of 3.
		type(e, R.id.et_number_errand, "13900000000");
		type(e, R.id.fabu_editext_money, "2");
		tap(e, R.id.ib_release_errand);
		assertEquals("打赏金额最少3元", ShadowToast.getTextOfLatestToast());
		// A lone dot is not a number and gets the amount-format toast rather than the minimum
		// toast.
		type(e, R.id.fabu_editext_money, ".");
		tap(e, R.id.ib_release_errand);
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());

		SecondhandTransactionActivity s = Robolectric.buildActivity(SecondhandTransactionActivity.class,
				new Intent().putExtra("type", 3)).setup().get();
		refused(s, R.id.ib_release_transaction, R.id.et_describe_transaction, R.id.tv_number_transaction,
				R.id.et_address_transaction, R.id.tv_name_transaction, R.id.et_money_transaction);
		// The second-hand and tutoring forms also get an amount past the int range.
		tooMuch(s, R.id.ib_release_transaction, R.id.tv_number_transaction, R.id.et_money_transaction);
		MakeUpForLessonsActivity m = Robolectric.buildActivity(MakeUpForLessonsActivity.class).setup().get();
		refused(m, R.id.ib_release_mufl, R.id.et_describe_mufl, R.id.lianxifangshi_mufl, R.id.et_buxiaddress_mufl,
				R.id.tv_lianxiren_mufl, R.id.et_money_mufl);
		tooMuch(m, R.id.ib_release_mufl, R.id.lianxifangshi_mufl, R.id.et_money_mufl);
		// The event form gets only the description and phone checks; et_number_huodong is among
		// the fields filled with 10.
		refused(Robolectric.buildActivity(EventActivity.class).setup().get(), R.id.ib_release_event,
				R.id.et_describe_huodong, R.id.lianxifangshi_event, R.id.address_event, R.id.tv_lianxiren_event,
				R.id.et_number_huodong);
	}

	/** An amount past the int range: refused with a message; the form stays open. */
	private static void tooMuch(Activity form, int submit, int phone, int money) {
		type(form, phone, "13900000000");
		// 3000000000 is above Integer.MAX_VALUE, 2147483647, so it cannot be held as an int, and
		// the form must answer with the amount-format toast.
		type(form, money, "3000000000");
		tap(form, submit);
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/** All but the description filled: refused; then a 10-digit phone: refused; the form stays open. */
	private static void refused(Activity form, int submit, int description, int phone, int... others) {
		for (int id : others) {
			// Every other field gets 10, so the toast seen is the one for the field under test.
			type(form, id, "10");
		}
		type(form, phone, "13900000000");
		tap(form, submit);
		assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());
		type(form, description, "描述");
		// 1390000000 has ten digits, one short of the valid 13900000000 typed before.
		type(form, phone, "1390000000");
		tap(form, submit);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}
}
