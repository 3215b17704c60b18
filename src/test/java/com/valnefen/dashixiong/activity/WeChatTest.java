/*
 * Robolectric tests of WeChat sign-in, driven by starting WXEntryActivity the way WeChat hands
 * back its reply. Error codes -2 and -4 must each end in a toast and a finished screen. Code 0
 * leads on to phone binding, then password binding, then the main screen. Along the way
 * FailingNet.down makes one named request fail, and each step is checked for staying put on
 * failure or a wrong entry. The last test signs in with the bound phone and password to show the
 * account is usable.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valnefen.dashixiong.activity.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat sign-in: the login button, WeChat's reply to WXEntryActivity, binding a phone and a password. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends AppTest {

	/** WXEntryActivity started as WeChat starts it with its reply (LoginActivity has made the handle). */
	private static WXEntryActivity reply(int errCode, String code) {
		Robolectric.buildActivity(LoginActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_baseresp_errcode", errCode).putExtra("_wxapi_sendauth_resp_token", code);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	/**
	 * Polls until the activity has asked to start another one, without taking that intent off the
	 * queue, so next() can still read it.
	 */
	private static void waitForStart(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	private static String waitForSms(String phone) {
		// A one-slot array lets the lambda hand the code back, since a lambda cannot assign a
		// local variable.
		String[] code = new String[1];
		waitFor(() -> {
			try {
				// smsCode fails with an AssertionError while no code has been sent yet, so the
				// loop keeps polling until one arrives.
				code[0] = smsCode(phone);
				return true;
			} catch (AssertionError e) {
				return false;
			}
		});
		return code[0];
	}

	@Test
	public void weChatButtonSaysNotInstalled() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.ib_weixin_login);
		waitForToast("你还没有安装微信");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void cancelledOrRefusedAuthorisationShowsToast() {
		WXEntryActivity wx = reply(-2, null);
		waitForToast("您取消了授权，授权失败");
		assertTrue(wx.isFinishing());
		wx = reply(-4, null);
		waitForToast("授权失败");
		assertTrue(wx.isFinishing());
	}

	@Test
	public void newWeChatUserBindsPhoneSetsPasswordAndLogsIn() throws Exception {
		String phone = newPhone();
		WXEntryActivity wx = reply(0, "code" + phone);
		waitForStart(wx);
		BoundPhoneNumberActivity bind = next(wx, BoundPhoneNumberActivity.class);
		assertTrue(bind.getIntent().getStringExtra("openid").startsWith("o"));

		type(bind, R.id.et_mobilenumber_bound_phonenumber, phone);
		tap(bind, R.id.btn_getcode_bound_phonenumber);
		String code = waitForSms(phone);
		type(bind, R.id.et_number_bound_phonenumber, code);
		FailingNet.down = "binding"; // the bind request fails after the code request worked
		tap(bind, R.id.btn_register_bound_phonenumber);
		// Lets the failed bind request finish before the check below that no screen was opened.
		drain();
		FailingNet.down = null;
		assertEquals(null, shadowOf(bind).getNextStartedActivity());
		// Picks a code certain to differ from the real one: if the real code is 000000 it types
		// 111111, otherwise 000000.
		type(bind, R.id.et_number_bound_phonenumber, code.equals("000000") ? "111111" : "000000");
		tap(bind, R.id.btn_register_bound_phonenumber);
		waitForToast("验证码错误");
		assertEquals(null, shadowOf(bind).getNextStartedActivity());
		type(bind, R.id.et_number_bound_phonenumber, code);
		tap(bind, R.id.btn_register_bound_phonenumber);
		waitForStart(bind);
		BoundPasswordActivity password = next(bind, BoundPasswordActivity.class);

		type(password, R.id.et_password_bound_password, "wx1234");
		type(password, R.id.et_passwordagain_bound_password, "wx1235");
		tap(password, R.id.btn_register_bound_password);
		waitForToast("两次输入密码不一致");
		assertEquals(null, shadowOf(password).getNextStartedActivity());
		type(password, R.id.et_passwordagain_bound_password, "wx1234");
		FailingNet.down = "savePhonePassword"; // storing the password fails: the main screen stays shut
		tap(password, R.id.btn_register_bound_password);
		waitForToast("关联密码失败，请重新操作");
		assertEquals(null, shadowOf(password).getNextStartedActivity());
		FailingNet.down = null;
		tap(password, R.id.btn_register_bound_password);
		waitForStart(password);
		assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());

		// A plain phone-and-password login now works with the bound credentials and stores the
		// phone as loginname.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_number_login, phone);
		type(login, R.id.et_password_login, "wx1234");
		tap(login, R.id.btn_login);
		waitForStart(login);
		next(login, WanShanInFormation.class);
		assertEquals(phone, prefs().getString("loginname", null));
	}
}
