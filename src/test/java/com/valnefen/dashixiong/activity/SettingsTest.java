/*
 * Exercises the settings screen under Robolectric. The first test signs in a fresh user and goes
 * from the Me tab to SettingActivity. It edits nickname, school, gender and avatar, submits
 * through two failing attempts and then a successful one, and checks that the Me tab shows the new
 * values after MainActivity is paused and resumed. The second test builds SettingActivity directly
 * from a UserInformationClass extra and checks that an unknown school and an empty nickname are
 * refused. greenPicture() and isGreen() let the avatar be recognised by colour rather than by
 * file.
 */
package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.entity.cn.UserInformationClass;
import com.example.imageload.ImageLoadActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen opened from the Me tab: nickname, school, gender and avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

	/** A small solid green picture in the device's Pictures folder. */
	private static String greenPicture() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// A fixed name, so repeated calls overwrite the same file; the returned absolute path is
		// what the picker grid's items are matched against.
		File file = new File(dir, "avatar.png");
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(0, 160, 0));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	private static boolean isGreen(Drawable d) {
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Samples only the centre pixel and accepts strong green with little red or blue, so the
		// 0,160,0 picture still passes after scaling or compression. Any drawable that is not a
		// BitmapDrawable counts as not green.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.green(p) > 120 && Color.red(p) < 60 && Color.blue(p) < 60;
	}

	@Test
	public void changedProfileShowsOnMeTab() throws Exception {
		String[] user = newUser("123456", "小明");
		signIn(user, "123456");
		String picture = greenPicture();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		tap(main, R.id.rb_myown_main);
		View me = main.getWindow().getDecorView();
		waitFor(() -> "小明".equals(text(me, R.id.tv_name_myownpager)));
		tap(main, R.id.tv_setting_myownpager);
		SettingActivity setting = next(main, SettingActivity.class);
		assertEquals("小明", text(setting.getWindow().getDecorView(), R.id.et_name_setting));

		type(setting, R.id.et_name_setting, "大明");
		type(setting, R.id.et_school_setting, "武汉");
		// Typing a school fills the suggestion list, and every entry must contain the typed text.
		ListView schools = (ListView) setting.findViewById(R.id.setting_listview_school);
		assertTrue(schools.getCount() > 0);
		for (int i = 0; i < schools.getCount(); i++) {
			assertTrue(((String) schools.getItemAtPosition(i)).contains("武汉"));
		}
		String school = (String) schools.getItemAtPosition(0);
		// Clicking the first suggestion must copy its text into the school field.
		schools.performItemClick(null, 0, 0);
		assertEquals(school, text(setting.getWindow().getDecorView(), R.id.et_school_setting));
		tap(setting, R.id.rb_female_setting);

		tap(setting, R.id.iv_head_setting);
		ImageLoadActivity2 picker = next(setting, ImageLoadActivity2.class);
		GridView grid = (GridView) picker.findViewById(R.id.gv_image_load);
		// Polls until every picture has a child view, so each position has something to click.
		waitFor(() -> grid.getChildCount() == grid.getCount() && grid.getCount() > 0);
		for (int i = 0; i < grid.getCount(); i++) {
			// Only the item whose path equals the green picture is selected.
			if (picture.equals(grid.getItemAtPosition(i))) {
				grid.getChildAt(i).performClick();
			}
		}
		tap(picker, R.id.btn_ok_image_load);
		assertTrue(picker.isFinishing());
		shadowOf(setting).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertTrue(isGreen(((ImageView) setting.findViewById(R.id.iv_head_setting)).getDrawable()));
		FailingNet.down = "FileUploadServlet"; // the avatar upload fails
		tap(setting, R.id.btn_submit_setting);
		waitForToast("网络异常，请稍后再试");
		// progressDialog is read straight from the activity and must be closed after the failed
		// upload.
		assertFalse(setting.progressDialog.isShowing());
		FailingNet.down = "dashixiongMainUser/update"; // the upload works, the profile request fails
		tap(setting, R.id.btn_submit_setting);
		waitForToast("修改个人信息失败");
		assertFalse(setting.isFinishing());
		FailingNet.down = null;

		tap(setting, R.id.btn_submit_setting);
		waitForToast("修改个人信息成功");
		assertTrue(setting.isFinishing());

		// The Me tab is checked only after MainActivity is paused and resumed.
		controller.pause().resume();
		ImageView sex = (ImageView) me.findViewById(R.id.img_sex_myownpager);
		ImageView avatar = (ImageView) me.findViewById(R.id.iv_head_myownpager);
		// The gender icon is compared by ConstantState, which drawables loaded from the same
		// resource share.
		Drawable.ConstantState female = main.getResources().getDrawable(R.drawable.female_myown).getConstantState();
		waitFor(() -> "大明".equals(text(me, R.id.tv_name_myownpager)) && isGreen(avatar.getDrawable()));
		assertEquals(school, text(me, R.id.tv_school_myownpager));
		assertEquals(female, sex.getDrawable().getConstantState());
	}

	@Test
	public void unknownSchoolAndEmptyNicknameAreRefused() {
		UserInformationClass info = new UserInformationClass();
		info.setNickname("小红");
		info.setSchool("北京大学");
		info.setGender(2);
		info.setAvatarUrl("");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra("userinformation", info);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// A shorter name than the school set above is refused as unknown.
		type(setting, R.id.et_school_setting, "北京");
		tap(setting, R.id.btn_submit_setting);
		assertEquals("该学校不存在，请输入正确学校名称", ShadowToast.getTextOfLatestToast());
		type(setting, R.id.et_school_setting, "北京大学");
		type(setting, R.id.et_name_setting, "");
		tap(setting, R.id.btn_submit_setting);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(setting.isFinishing());
	}
}
