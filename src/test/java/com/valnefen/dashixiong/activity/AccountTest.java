/*
 * Drives the account screens end to end against the running backend. Each test makes fresh phone
 * numbers, walks the real activities through taps and typed text, and checks what the screens show
 * and what the backend and shared preferences hold afterwards. A test makes a network failure by
 * setting FailingNet.down to part of a URL before a tap and clearing it afterwards, then checks
 * that the screen recovers before the same step is retried. The home screen's controller is kept
 * in a field because openLogin leaves it stopped and one test brings it back.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.belviTra.cn.HttpUrlClass;
import com.easemob.chat.EMChatManager;
import com.example.imageload.ImageLoadActivity2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The account jobs: register, complete the profile, log in and out, forgotten and changed passwords. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/**
	 * The toast shown when a request carries a token that a later login elsewhere has replaced.
	 */
	private static final String STALE = "你的账号已在其它设备地方登陆，请重新登录";
	/**
	 * The toast shown for a rejected phone and password pair.
	 */
	private static final String WRONG = "账号密码错误，请重新登录";

	private ActivityController<MainActivity> main;

	/** MainActivity → 我的 → 登录. MainActivity is left stopped behind the login screen. */
	private LoginActivity openLogin() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		tap(main.get(), R.id.rb_myown_main);
		tap(main.get(), R.id.btn_login_myownpager);
		// Stops the home screen as Android does once the login screen covers it, so a later
		// restart replays its resume.
		main.pause().stop();
		return next(main.get(), LoginActivity.class);
	}

	private static void waitForStart(Activity from, Class<?> expected) {
		waitFor(() -> {
			// Peeks without consuming the intent, so the test can still read or start the same
			// intent afterwards.
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && expected.getName().equals(i.getComponent().getClassName());
		});
	}

	/** How many SMS codes the backend has sent to this phone. */
	private static long sent(String phone) throws Exception {
		// Counts the log lines instead of reading a code, so getCode can tell a newly sent code
		// from an earlier one.
		return Files.readAllLines(new File(System.getProperty("backend.log", "target/backend.log")).toPath(),
				StandardCharsets.UTF_8).stream().filter(l -> l.contains("SMS code for " + phone + ": ")).count();
	}

	/** Taps the get-code button and returns the new SMS code the backend sent to this phone. */
	private static String getCode(Activity a, int button, String phone) throws Exception {
		// The count is taken before the tap, so waiting for it to grow makes smsCode read the code
		// that this tap caused.
		long before = sent(phone);
		tap(a, button);
		waitFor(() -> sent(phone) > before);
		return smsCode(phone);
	}

	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.et_number_login, phone);
		type(login, R.id.et_password_login, password);
		tap(login, R.id.btn_login);
	}

	private static JSONObject profile(String userId, String token) throws Exception {
		// Fetches the profile directly from the backend with the stored token, which also proves
		// that the token works.
		return post(HttpUrlClass.GETUSERINFORMATION, "{\"id\":\"" + userId + "\"}", token).getJSONObject("data");
	}

	@Test
	public void registerWithSmsCodeOpensProfileForm() throws Exception {
		LoginActivity login = openLogin();
		tap(login, R.id.btn_register);
		MessageRegisterActivity reg = next(login, MessageRegisterActivity.class);
		String phone = newPhone();
		type(reg, R.id.et_mobilenumber_message_register, phone);
		String code = getCode(reg, R.id.btn_getcode_message_register, phone);
		type(reg, R.id.et_password_message_register, "abc123");
		FailingNet.down = "register/save"; // the code request's reply is not taken for the register's
		tap(reg, R.id.btn_register_message_register);
		// Waits until the failed register request has been handled, so clearing the failure
		// afterwards can't reach it.
		drain();
		FailingNet.down = null;
		// A failed register opens no profile form and stores no token.
		assertNull(shadowOf(reg).peekNextStartedActivity());
		assertNull(prefs().getString("token", null));

		// Changes only the first digit to make a code that must be wrong: 123456 becomes 923456,
		// and 987654 becomes 087654.
		String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
		type(reg, R.id.et_number_message_register, wrong);
		tap(reg, R.id.btn_register_message_register);
		waitForToast("注册失败，请重新注册");
		assertNull(shadowOf(reg).peekNextStartedActivity());

		type(reg, R.id.et_number_message_register, code);
		tap(reg, R.id.btn_register_message_register);
		// A correct code opens the profile form and passes the phone along, and the stored user id
		// and token already work.
		waitForStart(reg, WanShanInFormation.class);
		assertEquals(phone, shadowOf(reg).getNextStartedActivity().getStringExtra("phoneNumber"));
		assertEquals(phone, profile(prefs().getString("userId", null), prefs().getString("token", null)).getString("tel"));
	}

	@Test
	public void completeProfileShowsItOnMeTab() throws Exception {
		MessageRegisterActivity reg = Robolectric.buildActivity(MessageRegisterActivity.class).setup().get();
		String phone = newPhone();
		type(reg, R.id.et_mobilenumber_message_register, phone);
		type(reg, R.id.et_number_message_register, getCode(reg, R.id.btn_getcode_message_register, phone));
		type(reg, R.id.et_password_message_register, "abc123");
		tap(reg, R.id.btn_register_message_register);
		waitForStart(reg, WanShanInFormation.class);
		WanShanInFormation form = next(reg, WanShanInFormation.class);

		// avatar: a picture in the device's Pictures folder, picked in the picker
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Creates the public Pictures folder, which a fresh test environment may lack, so that the
		// picker can find the image.
		pictures.mkdirs();
		File png = new File(pictures, "me.png");
		// Draws a 48 by 48 picture with a filled square, so the file is a real, non-empty PNG.
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(8, 8, 32, 32);
		ImageIO.write(img, "png", png);
		tap(form, R.id.img_userhead_register);
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ImageLoadActivity2.class.getName(), pick.intent.getComponent().getClassName());
		ImageLoadActivity2 picker = Robolectric.buildActivity(ImageLoadActivity2.class, pick.intent).setup().get();
		// Runs the picker's pending main-thread work, so its grid is filled before the test
		// searches it.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) picker.findViewById(R.id.gv_image_load);
		int shown = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			// Keeps the position of the item whose path is the new picture; if the picture is
			// absent, shown stays -1.
			shown = png.getAbsolutePath().equals(grid.getItemAtPosition(i)) ? i : shown;
		}
		grid.getChildAt(shown).performClick();
		tap(picker, R.id.btn_ok_image_load);
		assertTrue(picker.isFinishing());
		// Hands the picker's result back to the form, as Android does when the picker finishes.
		shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		type(form, R.id.et_name_register, "小芳");
		type(form, R.id.et_school_register, "火星大学");
		tap(form, R.id.btn_submit_register);
		// A school typed freely that is not in the list is refused with a toast.
		assertEquals("该学校不存在，请重新选择", ShadowToast.getTextOfLatestToast());

		// Focusing the school field shows the list of suggested schools.
		form.findViewById(R.id.et_school_register).requestFocus();
		ListView schools = (ListView) form.findViewById(R.id.wanshan_school_listview);
		assertEquals(View.VISIBLE, schools.getVisibility());
		type(form, R.id.et_school_register, "北京");
		int at = -1;
		// Exactly four schools containing the typed text must be offered, and the loop checks each
		// one.
		assertEquals(4, schools.getCount());
		for (int i = 0; i < schools.getCount(); i++) {
			assertTrue(((String) schools.getItemAtPosition(i)).contains("北京"));
			at = "北京航空航天大学".equals(schools.getItemAtPosition(i)) ? i : at;
		}
		// Clicks the row through the adapter's own view, which fills the field with the chosen
		// name.
		schools.performItemClick(schools.getAdapter().getView(at, null, schools), at, at);
		assertEquals("北京航空航天大学", text(form.getWindow().getDecorView(), R.id.et_school_register));
		// Flipping the switch sets the gender that the backend later reports as 1.
		tap(form, R.id.switch_sex_register);
		FailingNet.down = "FileUploadServlet"; // the avatar upload fails
		tap(form, R.id.btn_submit_register);
		// When the upload fails, the submit stops, shows the network toast and hides the progress
		// dialog.
		waitForToast("网络异常，请稍后再试");
		assertFalse(form.progressDialog.isShowing());
		FailingNet.down = "dashixiongMainUser/save"; // the upload works, the profile post fails
		tap(form, R.id.btn_submit_register);
		waitForToast("注册失败，请重新注册");
		// Each failed step must also close the dialog.
		assertFalse(form.progressDialog.isShowing());
		FailingNet.down = null;
		tap(form, R.id.btn_submit_register);
		// With the network back, the third submit succeeds and opens the home screen.
		waitForStart(form, MainActivity.class);

		MainActivity home = next(form, MainActivity.class);
		tap(home, R.id.rb_myown_main);
		// The name appears only after a background reply, so the test waits for it.
		waitFor(() -> "小芳".equals(text(home.getWindow().getDecorView(), R.id.tv_name_myownpager)));
		assertEquals("北京航空航天大学", text(home.getWindow().getDecorView(), R.id.tv_school_myownpager));
		JSONObject p = profile(prefs().getString("userId", null), prefs().getString("token", null));
		assertEquals(1, p.getInt("gender"));
		// The stored avatar is the URL of the uploaded PNG.
		assertTrue(p.getString("avatarUrl").endsWith(".png"));
	}

	@Test
	public void passwordLoginShowsMeTabAndLogoutClearsIt() throws Exception {
		String[] user = newUser("pw1234", "小红");
		LoginActivity login = openLogin();
		logIn(login, user[0], "pw1234");
		// A successful login closes the login screen.
		waitFor(login::isFinishing);
		assertEquals(user[2], prefs().getString("userId", null));
		assertNull(prefs().getString("password", null)); // the password is not kept on the device
		String token = prefs().getString("token", null);
		// Login issues a new token instead of reusing the registration one, and the next check
		// proves that the new one works.
		assertNotEquals(user[1], token);
		assertEquals(0, post(HttpUrlClass.GETUSERINFORMATION, "{\"id\":\"" + user[2] + "\"}", token).getInt("status"));
		// Login also signs the phone number into the chat client.
		assertEquals(user[0], EMChatManager.getInstance().getCurrentUser());

		// Brings the stopped home screen back, so it reloads the Me tab with the logged-in user.
		main.restart().start().resume();
		View me = main.get().getWindow().getDecorView();
		// A coupon count of 3 and a balance of 0.0 are the values expected for this new account.
		waitFor(() -> "3".equals(text(me, R.id.myown_tv_coupon)) && "0.0".equals(text(me, R.id.myown_tv_balance)));
		assertEquals("小红", text(me, R.id.tv_name_myownpager));
		assertEquals("北京大学", text(me, R.id.tv_school_myownpager));
		assertEquals(View.INVISIBLE, me.findViewById(R.id.btn_login_myownpager).getVisibility());

		// Logging out opens the login screen, clears the user id and token, sets the login flag to
		// false and signs out of chat.
		tap(main.get(), R.id.layout_backlogin);
		next(main.get(), LoginActivity.class);
		assertFalse(prefs().getBoolean("logintype", true));
		assertNull(prefs().getString("userId", null));
		assertNull(prefs().getString("token", null));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// Cycles the home screen so that it redraws the Me tab as logged out.
		main.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, me.findViewById(R.id.btn_login_myownpager).getVisibility());
		assertEquals(View.INVISIBLE, me.findViewById(R.id.tv_name_myownpager).getVisibility());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordAndSendsNewAccountsToProfileForm() throws Exception {
		String[] user = newUser("right1", "小刚");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "", "right1");
		// Empty fields are refused at once, so the toast is already there without waiting.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		logIn(login, user[0], "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		logIn(login, user[0], "wrong1");
		waitForToast(WRONG);
		// A wrong password leaves the screen open and stores no token.
		assertFalse(login.isFinishing());
		assertNull(prefs().getString("token", null));
		FailingNet.down = "dashixiong/login"; // the login request fails
		logIn(login, user[0], "right1");
		waitForToast("网络异常，请稍后再试");
		// The failed request must also close the progress dialog.
		assertFalse(login.progressDialog.isShowing());

		String phone = newPhone(); // registered, profile not completed: step 1
		// Registers without completing the profile, by posting directly to the backend.
		post(HttpUrlClass.GETMESSAGE, "{\"loginname\":\"" + phone + "\"}", null);
		post(HttpUrlClass.REGIST, "{\"loginname\":\"" + phone + "\",\"captchas\":\"" + smsCode(phone)
				+ "\",\"password\":\"abc123\"}", null);
		FailingNet.down = "dashixiongMainUser/get"; // the user-info request after the login fails
		logIn(login, phone, "abc123");
		// Logging in to an account with no profile opens the profile form even when the user info
		// request fails, which only adds a toast.
		waitForStart(login, WanShanInFormation.class);
		assertTrue(login.isFinishing());
		waitForToast("获取个人信息失败");
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		String[] user = newUser("old111", "小李");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.btn_forget_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.et_mobelnumber_forgetpassword, user[0]);
		FailingNet.down = "sendMessage"; // the code request fails
		tap(forget, R.id.btn_getcode_forgetpassword);
		// The failed code request shows its own toast and logs no code, so getCode below still
		// waits for a new log line.
		waitForToast("获取验证码失败，请重新获取");
		FailingNet.down = null;
		type(forget, R.id.et_number_forgetpassword, getCode(forget, R.id.btn_getcode_forgetpassword, user[0]));
		type(forget, R.id.et_password_forgetpassword, "new222");
		FailingNet.down = "resetPassword"; // the reset fails after the code request worked
		tap(forget, R.id.btn_submit_forgetpassword);
		waitForToast("重置密码失败，请重新操作");
		// A failed reset keeps the screen open and starts nothing.
		assertFalse(forget.isFinishing());
		assertNull(shadowOf(forget).peekNextStartedActivity());
		FailingNet.down = null;
		tap(forget, R.id.btn_submit_forgetpassword);
		waitForToast("重置密码成功，请重新登录");
		assertTrue(forget.isFinishing());
		assertNull(shadowOf(forget).peekNextStartedActivity()); // back to the login screen below

		// The same login screen now accepts the new password.
		logIn(login, user[0], "new222");
		waitFor(login::isFinishing);
		assertEquals(user[2], prefs().getString("userId", null));
	}

	@Test
	public void passwordChangedInSettings() throws Exception {
		String[] user = newUser("old333", "小王");
		// Writes a logged-in session into preferences before the home screen starts, which skips
		// the login screens.
		signIn(user, "old333");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		tap(main.get(), R.id.rb_myown_main);
		waitFor(() -> "小王".equals(text(main.get().getWindow().getDecorView(), R.id.tv_name_myownpager)));
		tap(main.get(), R.id.tv_setting_myownpager);
		SettingActivity setting = next(main.get(), SettingActivity.class);
		// The settings screen shows the nickname from the profile.
		assertEquals("小王", text(setting.getWindow().getDecorView(), R.id.et_name_setting));
		tap(setting, R.id.btn_change_password_setting);
		ChangePasswordActivity change = next(setting, ChangePasswordActivity.class);
		type(change, R.id.et_username_changepassword, user[0]);
		type(change, R.id.et_oldpassword_changepassword, "old333");
		type(change, R.id.et_newpassword_changepassword, "new444");
		type(change, R.id.et_confirmpassword_changepassword, "new445");
		tap(change, R.id.btn_submit_changepassword);
		assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// A mismatch is refused at once and empties the confirmation field.
		assertEquals("", text(change.getWindow().getDecorView(), R.id.et_confirmpassword_changepassword));

		type(change, R.id.et_confirmpassword_changepassword, "new444");
		FailingNet.down = "revisePassword"; // the request fails: no login screen, the failure shows
		tap(change, R.id.btn_submit_changepassword);
		waitForToast("修改密码失败，请重新操作");
		assertNull(shadowOf(change).peekNextStartedActivity());
		FailingNet.down = null;
		tap(change, R.id.btn_submit_changepassword);
		waitForToast("修改密码成功");
		// A successful change sends the user to the login screen, and next consumes that intent,
		// so nothing else may have started.
		LoginActivity login = next(change, LoginActivity.class);
		assertNull(shadowOf(change).peekNextStartedActivity());
		logIn(login, user[0], "old333");
		// The old password is now refused.
		waitForToast(WRONG);
		logIn(login, user[0], "new444");
		waitFor(login::isFinishing);
	}

	@Test
	public void staleTokenIsAnswered520() throws Exception {
		String[] user = newUser("pw5555", "小赵");
		signIn(user, "pw5555");
		// Logging in again elsewhere replaces the token that signIn stored, so the screen's next
		// request carries a stale one.
		post(HttpUrlClass.THIRDLOGINANDLOGIN, "{\"type\":\"0\",\"loginname\":\"" + user[0]
				+ "\",\"password\":\"pw5555\"}", null); // the same account logs in on another device
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.et_username_changepassword, user[0]);
		type(change, R.id.et_oldpassword_changepassword, "pw5555");
		type(change, R.id.et_newpassword_changepassword, "x");
		type(change, R.id.et_confirmpassword_changepassword, "x");
		tap(change, R.id.btn_submit_changepassword);
		waitForToast(STALE);
		// The password was not changed, because the old one still logs in with status 0.
		assertEquals(0, post(HttpUrlClass.THIRDLOGINANDLOGIN, "{\"type\":\"0\",\"loginname\":\"" + user[0]
				+ "\",\"password\":\"pw5555\"}", null).getInt("status"));
	}
}
