/*
 * Checks MainActivity's start and tab switching under Robolectric, and how the tabs cope with
 * failed requests and with replies that arrive late. shown() reports the visible fragment.
 * bannerThreads() scans every live thread's stack for a run method of HomePager or its nested
 * classes, so the first test can see the banner timer start and then end once the activity is
 * destroyed. The second test fails the home list and profile requests through FailingNet.down. It
 * then blocks AsyncTask's serial executor with a latch, so a reply can arrive after a new sign-in
 * and after the activity is destroyed.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.valnefen.dashixiong.impl.GongYi;
import com.valnefen.dashixiong.impl.HomePager;
import com.valnefen.dashixiong.impl.MessagePager;
import com.valnefen.dashixiong.impl.MyownPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The app's start: MainActivity with the home tab, and the bottom bar switching the four tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	private static Fragment shown(MainActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/** The threads running HomePager's banner timer. */
	private static Set<Thread> bannerThreads() {
		Set<Thread> found = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : t.getValue()) {
				// startsWith also matches nested and anonymous classes, whose names are
				// HomePager's name followed by $.
				if (f.getClassName().startsWith(HomePager.class.getName()) && f.getMethodName().equals("run")) {
					found.add(t.getKey());
				}
			}
		}
		return found;
	}

	@Test
	public void startsOnHomeTabAndSwitchesTabs() throws Exception {
		// Threads already running before this activity is built are recorded, so only its own
		// timer is checked.
		Set<Thread> others = bannerThreads();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = main.get();
		assertTrue(shown(a) instanceof HomePager);
		final ViewPager banner = (ViewPager) a.findViewById(R.id.vp_banner);
		final ListView list = (ListView) a.findViewById(R.id.lv_home);
		waitFor(() -> banner.getAdapter() != null && list.getCount() > 4);
		screenshot(a, "start");
		FeedTest.moreUntilLast(list); // the seeded orders are the oldest
		// The three rows ending two before the list's end are compared with the seeded orders.
		int last = list.getCount() - 2;
		assertEquals("周六操场夜跑，一起来", text(FeedTest.row(list, last - 2), R.id.tv_detail_homepager));
		assertEquals("出价30.0元", text(FeedTest.row(list, last - 1), R.id.tv_money_homepager));
		assertEquals("帮忙到南门取快递，送到三号宿舍楼", text(FeedTest.row(list, last), R.id.tv_detail_homepager));

		FeedTest.row(list, 0);
		// Signed out, the release button opens the login screen; after signing in and a pause and
		// resume, the same tap opens the type grid.
		tap(a, R.id.btn_release_home);
		LoginActivity login = next(a, LoginActivity.class);
		type(login, R.id.et_number_login, "13800000000");
		type(login, R.id.et_password_login, "123456");
		tap(login, R.id.btn_login);
		waitFor(login::isFinishing);
		main.pause().resume();
		tap(a, R.id.btn_release_home);
		next(a, ChooseRequirementTypeActivity.class);

		tap(a, R.id.rb_gongyi_main);
		assertTrue(shown(a) instanceof GongYi);
		tap(a, R.id.rb_message_main);
		assertTrue(shown(a) instanceof MessagePager);
		// The message tab's list has nine entries.
		assertEquals(9, ((ListView) a.findViewById(R.id.lv_message)).getAdapter().getCount());
		tap(a, R.id.rb_myown_main);
		assertTrue(shown(a) instanceof MyownPager);
		tap(a, R.id.rb_home_main);
		assertTrue(shown(a) instanceof HomePager);

		Set<Thread> timer = bannerThreads();
		timer.removeAll(others);
		assertFalse(timer.isEmpty());
		main.pause().stop().destroy(); // the banner timer ends with the screen
		// Passes once none of the timer threads found above still shows up in a scan.
		waitFor(() -> Collections.disjoint(bannerThreads(), timer));
	}

	@Test
	public void tabsOutliveFailedAndStaleReplies() throws Exception {
		String[] user = newUser("123456", "断网的人");
		signIn(user, "123456");
		FailingNet.down = "Orders/list"; // the home tab's first page fails: its dialog goes, and a toast tells
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = main.get();
		waitForToast("网络异常，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		FailingNet.down = "MainUser/get"; // so does the Me tab's profile
		tap(a, R.id.rb_myown_main);
		waitForToast("获取个人信息失败");

		// the profile comes; the coupon count comes after another device logged in and the app closed
		FailingNet.down = null;
		CountDownLatch hold = new CountDownLatch(1);
		main.pause().resume();
		// While this task waits on hold, the serial executor can start nothing else, so AsyncTasks
		// queued after it run only once the new sign-in and the destroy are done.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			waitFor(() -> "断网的人".equals(text(a.getWindow().getDecorView(), R.id.tv_name_myownpager)));
			signIn(user, "123456");
			main.pause().stop().destroy();
		} finally {
			// Counting down in finally frees the executor even if the wait above fails.
			hold.countDown();
		}
		waitForToast("你的账号已在其它设备地方登陆，请重新登录");
		// The late reply reports the session as replaced and starts LoginActivity, even though the
		// activity has already been destroyed.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
