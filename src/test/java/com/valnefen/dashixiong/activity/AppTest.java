/*
 * Gives the job tests their shared steps. Before each test it clears the network failure switch
 * and starts the backend server. Tests then drive screens with tap, type and next, wait for
 * background replies with waitFor, drain and waitForToast, and set up accounts by posting directly
 * to the backend with post, newUser and signIn. SMS codes are read back from the backend log file
 * named by the backend.log system property, and the logged-in state lives in the shared
 * preferences named token.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.net.NetTool;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Shared steps of the job tests: the backend replacement, waiting for replies, users, screenshots. */
public abstract class AppTest {

	/**
	 * Starts phone numbers from the last eight digits of the clock, so each run is likely to begin
	 * at a new number, and the atomic counter keeps numbers distinct across threads.
	 */
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	@Before
	public void startBackend() {
		FailingNet.down = null;
		server.BackendServer.start();
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// Polls for at most 15 seconds: each round runs queued main-thread work, checks the
		// condition and sleeps 20 ms, and a condition that throws fails the test at once.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Waits until the requests started so far are answered (AsyncTask runs them one after another). */
	public static void drain() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this latch counts down only after every task
		// queued before it has finished; the main looper then runs the results those tasks posted.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String newPhone() {
		// For example, a counter of 123456789 gives 23456789, so the phone is 13923456789;
		// zero-padding to eight digits makes an eleven-digit number.
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("token", Context.MODE_PRIVATE);
	}

	/** The SMS code the backend replacement last wrote to its log for this phone. */
	public static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(new File(System.getProperty("backend.log", "target/backend.log")).toPath(),
				StandardCharsets.UTF_8);
		String prefix = "SMS code for " + phone + ": ";
		// Scans backwards from the last line, so a phone that was sent several codes yields the
		// newest one.
		for (int i = lines.size() - 1; i >= 0; i--) {
			int at = lines.get(i).indexOf(prefix);
			if (at >= 0) {
				return lines.get(i).substring(at + prefix.length()).trim();
			}
		}
		throw new AssertionError("no SMS code for " + phone);
	}

	/** Posts to the backend as the app does. */
	public static JSONObject post(String url, String json, String token) throws Exception {
		return new JSONObject(NetTool.sendTxt(url, json, "UTF-8", token));
	}

	/** A registered user with a complete profile; returns {phone, token, userId}. */
	public static String[] newUser(String password, String nickname) throws Exception {
		String phone = newPhone();
		// Requests a code first, so the registration below can read it from the log.
		post(HttpUrlClass.GETMESSAGE, "{\"loginname\":\"" + phone + "\"}", null);
		JSONObject reg = post(HttpUrlClass.REGIST, "{\"loginname\":\"" + phone + "\",\"captchas\":\"" + smsCode(phone)
				+ "\",\"password\":\"" + password + "\"}", null);
		String token = reg.getString("token");
		String userId = reg.getString("userId");
		// Fills the profile with a fixed school and gender, so tests start with a complete
		// profile.
		post(HttpUrlClass.WANSHANINFROMATION, "{\"id\":\"" + userId + "\",\"nickname\":\"" + nickname
				+ "\",\"school\":\"北京大学\",\"gender\":1,\"avatarUrl\":\"\"}", token);
		return new String[] { phone, token, userId };
	}

	/** Logs the user in as LoginActivity stores it. */
	public static void signIn(String[] user, String password) throws Exception {
		JSONObject login = post(HttpUrlClass.THIRDLOGINANDLOGIN, "{\"type\":\"0\",\"loginname\":\"" + user[0]
				+ "\",\"password\":\"" + password + "\"}", null);
		JSONObject info = post(HttpUrlClass.GETUSERINFORMATION, "{\"id\":\"" + login.getString("userId") + "\"}",
				login.getString("token"));
		// Stores the fresh token back into the array, because a login issues a new token.
		user[1] = login.getString("token");
		// Writes the same keys that the login screen writes, so screens opened afterwards start
		// logged in.
		prefs().edit().putString("token", user[1]).putString("userId", login.getString("userId"))
				.putBoolean("logintype", true).putString("loginname", user[0])
				.putString("accountId", info.getJSONObject("data").getString("accountId")).commit();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Consumes the recorded intent, so a second call for the same start fails.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		// Builds the target with that intent and takes it through create, start and resume.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Writes the activity's screen to target/screenshots/NAME.png (real pixels in NATIVE graphics mode). */
	public static void screenshot(Activity a, String name) throws Exception {
		// Lets two seconds of queued work run first, so delayed work finishes before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = a.getWindow().getDecorView();
		// Uses at least one pixel per side, because a view that hasn't been laid out reports a
		// size of zero and a zero-size bitmap can't be created.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
