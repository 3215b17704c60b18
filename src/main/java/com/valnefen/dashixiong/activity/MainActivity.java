/*
 * Main screen: a radio group at the bottom picks which of four fragments fills the content frame.
 * The checked-change listener finds the index of the checked button id in tabIds and passes it to
 * showTab. showTab hides the current fragment, then shows or adds the chosen one in a single
 * transaction, and recolors the tab labels. current is the only state carried between calls.
 */
package com.valnefen.dashixiong.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnefen.dashixiong.impl.GongYi;
import com.valnefen.dashixiong.impl.HomePager;
import com.valnefen.dashixiong.impl.MessagePager;
import com.valnefen.dashixiong.impl.MyownPager;
import com.valnefen.dashixiong.utils.MyApplication;

/**
 * Main screen: the four tab fragments above a bottom bar. Each fragment is added the first time
 * its tab is chosen and afterwards only shown or hidden, so it is not rebuilt.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * tabIds, fragments and tabs are parallel arrays: index i in each belongs to the same tab, so
	 * all three must keep the same order and length.
	 */
	private int[] tabIds = new int[] { R.id.rb_home_main, R.id.rb_gongyi_main,
			R.id.rb_message_main, R.id.rb_myown_main };
	private Fragment[] fragments = new Fragment[] { new HomePager(),
			new GongYi(), new MessagePager(), new MyownPager() };
	private RadioButton[] tabs = new RadioButton[4];
	/**
	 * The fragment now on screen; null until the first showTab call, so the first call has nothing
	 * to hide.
	 */
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getIntance().addactivity(this);

		RadioGroup rgTab = (RadioGroup) findViewById(R.id.rg_tab_main);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = (RadioButton) findViewById(tabIds[i]);
		}
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		// Checking the first button fires the listener above, and that is what adds the home
		// fragment when the screen opens.
		tabs[0].setChecked(true);
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		current = fragments[index];
		// isAdded separates a tab's first visit, which adds the fragment into fl_content_main,
		// from later visits, which only show it, so each fragment is built once and keeps its
		// state.
		if (current.isAdded()) {
			ft.show(current);
		} else {
			ft.add(R.id.fl_content_main, current);
		}
		// commitNow applies the transaction before returning, so isAdded is already true if the
		// same tab is picked again straight away.
		ft.commitNow();
		// The tab at index gets the first color and every other tab gets the second.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? Color.parseColor("#3399FF")
					: Color.parseColor("#888888"));
		}
	}
}
