/*
 * Checks the smaller screens reached from the Me, welfare and message tabs and from login, plus
 * the chat screen. Activities are built under Robolectric and their views tapped, then the started
 * intents, toasts and web view URLs are read back. Saved feedback is checked by scanning the
 * backend log for its line. Welfare rows are compared with the list fetched from the same
 * endpoint. The helpers wrap shadow calls: started consumes the next started intent, loaded and
 * loadedAsset read a web view's URL, and row lays a list out before picking a child.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belviTra.cn.HttpUrlClass;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.example.talklaw.ChatActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Feedback, About and the static pages, the public-welfare and message tabs, and the chat. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppTest {

	private static MainActivity meTab() {
		// Built fresh on each call, so it reflects whoever is signed in at that moment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.rb_myown_main);
		return main;
	}

	private static String started(Activity a) {
		// Taking the next started intent removes it, so a second call sees the one after. null
		// means nothing was started.
		Intent intent = shadowOf(a).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static String loaded(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The asset page the web view loaded, which must be in the app. */
	private static String loadedAsset(Activity a) throws Exception {
		String url = loaded(a, R.id.webview_yinsi);
		// Opening the path after the asset prefix throws if the page is not bundled, which fails
		// the test.
		a.getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	/** Lays the list out and returns its row at the adapter position. */
	private static View row(ListView list, int position) {
		// Idling the main looper for 100 ms lets the list lay out its children. Children are
		// indexed from the first visible position, and a row that is not on screen comes back
		// null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String savedFeedback(String details) throws Exception {
		// The log path comes from the backend.log system property and defaults to
		// target/backend.log. The first line starting with "feedback saved: " that holds the text
		// is returned, else null.
		for (String line : Files.readAllLines(new File(System.getProperty("backend.log", "target/backend.log")).toPath(),
				StandardCharsets.UTF_8)) {
			if (line.startsWith("feedback saved: ") && line.contains(details)) {
				return line;
			}
		}
		return null;
	}

	@Test
	public void feedbackFromMeTabIsSentAsTheUser() throws Exception {
		String[] user = newUser("123456", "反馈人");
		signIn(user, "123456");
		MainActivity main = meTab();
		tap(main, R.id.tv_feedback_myownpager);
		FeedbackActivity f = next(main, FeedbackActivity.class);
		tap(f, R.id.ib_release_feedback);
		// Empty feedback is refused with a toast.
		assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());

		String details = "希望晚上也能跑腿 " + user[0];
		type(f, R.id.et_feedback, details);
		tap(f, R.id.ib_release_feedback);
		waitForToast("提交成功，感谢反馈");
		assertTrue(f.isFinishing());
		assertNull(started(f));
		String saved = savedFeedback(details);
		// The saved record must carry the user's account id, index 2, as both mainId and userId.
		assertTrue(saved, saved.contains("\"mainId\":\"" + user[2] + "\"") && saved.contains("\"userId\":\"" + user[2] + "\""));

		FailingNet.down = ""; // a second tap whose send fails is not reported as sent
		// A failed send toasts a retry message instead of success.
		tap(f, R.id.ib_release_feedback);
		waitForToast("提交失败，请重新提交反馈");
	}

	@Test
	public void feedbackNeedsALiveLogin() throws Exception {
		prefs().edit().clear().commit();
		MainActivity main = meTab();
		tap(main, R.id.tv_feedback_myownpager);
		// With no login, the feedback entry starts LoginActivity instead of FeedbackActivity.
		assertEquals(LoginActivity.class.getName(), started(main));

		String[] user = newUser("123456", "旧设备");
		signIn(user, "123456");
		// The server rejects the altered token, so the test expects the signed-in-elsewhere toast,
		// a start of LoginActivity, and no saved feedback in the log.
		prefs().edit().putString("token", "stale-" + user[1]).commit();
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(f, R.id.et_feedback, "旧令牌的反馈 " + user[0]);
		tap(f, R.id.ib_release_feedback);
		waitForToast("你的账号已在其它设备地方登陆，请重新登录");
		assertEquals(LoginActivity.class.getName(), started(f));
		assertNull(savedFeedback("旧令牌的反馈 " + user[0]));
	}

	@Test
	public void aboutSharesQrCodeAndOpensStaticPages() throws Exception {
		signIn(newUser("123456", "关于我"), "123456");
		MainActivity main = meTab();
		tap(main, R.id.tv_about_myownpager);
		AboutActivity about = next(main, AboutActivity.class);
		tap(about, R.id.layout_teyue);
		TeYueActivtiy teyue = next(about, TeYueActivtiy.class);
		assertEquals("file:///android_asset/teyue.html", loadedAsset(teyue));
		// WeChat is not installed: the share request goes nowhere, and About closes without a word
		int toasts = ShadowToast.shownToastCount();
		// With the toast count taken beforehand, the assertion below catches any toast the QR tap
		// might show.
		tap(about, R.id.about_layout_erweima);
		assertTrue(about.isFinishing());
		assertNull(started(about));
		assertEquals(toasts, ShadowToast.shownToastCount());

		tap(main, R.id.ll_time_myownpager);
		TimeActivity time = next(main, TimeActivity.class);
		tap(time, R.id.ib_cancel_time);
		assertTrue(time.isFinishing());

		// nothing in the app opens the instructions
		Instruction instruction = Robolectric.buildActivity(Instruction.class).setup().get();
		tap(instruction, R.id.ib_cancel_instruction);
		assertTrue(instruction.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.btn_register);
		MessageRegisterActivity register = next(login, MessageRegisterActivity.class);
		tap(register, R.id.tv_clause_register);
		assertEquals("file:///android_asset/yinsi.html", loadedAsset(next(register, YinSiActivity.class)));
	}

	@Test
	public void welfareTabListsServerItemsAndMessageTabShowsRows() throws Exception {
		JSONArray items = post(HttpUrlClass.GONGYI, "{}", null).getJSONObject("data").getJSONArray("list");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		tap(main, R.id.rb_gongyi_main);
		final ListView welfare = (ListView) main.findViewById(R.id.lv_gongyi);
		// The list has two rows beyond the items, one of them ahead at position 0. Item i
		// therefore sits at position i + 1.
		waitFor(() -> welfare.getAdapter() != null && welfare.getCount() == items.length() + 2);
		for (int i = 0; i < items.length(); i++) {
			View row = row(welfare, i + 1);
			assertEquals(items.getJSONObject(i).getString("name"), text(row, R.id.gongyi_item_textview_title));
			assertEquals(items.getJSONObject(i).getString("title"), text(row, R.id.gongyi_item_textview_description));
		}
		// Position 2 is item 1, whose linkUrl is passed as the url extra and loaded in the web
		// view.
		welfare.performItemClick(row(welfare, 2), 2, welfare.getItemIdAtPosition(2));
		GongYiWebViewActivity page = next(main, GongYiWebViewActivity.class);
		String link = items.getJSONObject(1).getString("linkUrl");
		assertEquals(link, page.getIntent().getStringExtra("url"));
		assertEquals(link, loaded(page, R.id.advance_webview));
		// Paging past the end toasts that this was the last item.
		FeedTest.more(welfare);
		assertEquals("已经是最后一条了", ShadowToast.getTextOfLatestToast());
		Object shown = welfare.getAdapter();
		c.pause().resume(); // back from the page: page 1 again, each item once
		// A new adapter object marks the reload. The unchanged count shows nothing was added
		// twice.
		waitFor(() -> welfare.getAdapter() != shown);
		assertEquals(items.length() + 2, welfare.getCount());
		// From here on there is no active network.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		boolean[] told = FeedTest.told(welfare);
		FeedTest.pull(welfare); // with no network: the list is told its rows went, and the header closes
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertTrue("the list was not told", told[0]);
		assertEquals("下拉刷新", text(welfare, R.id.tv_xlistview_header_hint));

		tap(main, R.id.rb_message_main);
		ListView messages = (ListView) main.findViewById(R.id.lv_message);
		// The message tab's first row has a fixed sender and text.
		View first = row(messages, 0);
		assertTrue("message rows on screen", messages.getChildCount() > 1);
		assertEquals("深井并", text(first, R.id.tv_username_message));
		assertEquals("就那么点儿钱！", text(first, R.id.tv_detail_message));
	}

	@Test
	public void chatOpensWithPartnerAndShowsSentText() throws Exception {
		String[] me = newUser("123456", "小红");
		String[] partner = newUser("123456", "小刚");
		signIn(me, "123456");
		// Signs the chat library in with the user's index 0 value and password. The callbacks
		// ignore the outcome.
		EMChatManager.getInstance().login(me[0], "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		// The partner's conversation supplies the userId, and tonickname sets the title checked
		// below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", EMChatManager.getInstance().getConversation(partner[0]).getUserName())
				.putExtra("nickname", "小红").putExtra("avatarurl", HttpUrlClass.FILEDOWNLOAD)
				.putExtra("tonickname", "小刚").putExtra("toavatarUrl", HttpUrlClass.FILEDOWNLOAD);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("小刚", text(chat.getWindow().getDecorView(), R.id.tv_name_chat));
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// Sending with an empty box adds no row.
		tap(chat, R.id.btn_send_chat);
		assertEquals(0, list.getCount());

		type(chat, R.id.et_message_chat, "你好，快递到了吗？");
		tap(chat, R.id.btn_send_chat);
		// A sent text adds one row under the sender's nickname and clears the input box.
		View row = row(list, 0);
		assertEquals(1, list.getCount());
		assertEquals("小红", text(row, R.id.tv_sender_chat_item));
		assertEquals("你好，快递到了吗？", text(row, R.id.tv_text_chat_item));
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.et_message_chat));
	}
}
