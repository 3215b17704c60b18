package com.valnefen.dashixiong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.impl.GongYi;
import com.valnefen.dashixiong.impl.HomePager;
import com.valnefen.dashixiong.impl.MessagePager;
import com.valnefen.dashixiong.impl.MyownPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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

	@Test
	public void startsOnHomeTabAndSwitchesTabs() throws Exception {
		String[] user = newUser("123456", "小明");
		post(HttpUrlClass.SUBMITXUXIU, "{\"demandType\":1,\"description\":\"帮忙取快递\",\"address\":\"一号楼\",\"tel\":\"13900000000\","
				+ "\"telName\":\"小明\",\"price\":5.0,\"announcerId\":\"" + user[2] + "\"}", user[1]);
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(a) instanceof HomePager);
		final ViewPager banner = (ViewPager) a.findViewById(R.id.vp_banner);
		waitFor(() -> banner.getAdapter() != null && ((ListView) a.findViewById(R.id.lv_home)).getCount() > 4);
		screenshot(a, "start");

		tap(a, R.id.rb_gongyi_main);
		assertTrue(shown(a) instanceof GongYi);
		tap(a, R.id.rb_message_main);
		assertTrue(shown(a) instanceof MessagePager);
		assertEquals(9, ((ListView) a.findViewById(R.id.lv_message)).getAdapter().getCount());
		tap(a, R.id.rb_myown_main);
		assertTrue(shown(a) instanceof MyownPager);
		tap(a, R.id.rb_home_main);
		assertTrue(shown(a) instanceof HomePager);
	}
}
