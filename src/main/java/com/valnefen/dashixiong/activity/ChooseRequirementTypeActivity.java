/*
 * Shows a grid of six request categories, each a name and a raw animated icon, and opens the
 * matching posting screen when a cell is tapped. The `names` and `icons` arrays are paired by
 * index in `HomeMenuAdapter` and with the positions in the item-click switch, so their order must
 * stay in step. The back button finishes the activity.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;

import com.valnefen.dashixiong.adapter.HomeMenuAdapter;
import com.valnefen.dashixiong.utils.MyApplication;

public class ChooseRequirementTypeActivity extends Activity implements
		OnClickListener {

	private ImageButton ibBack;
	private Context context;
	private GridView gvMenu;
	/**
	 * Index i of `names` and of `icons` describe the same grid cell, so both arrays need the same
	 * length and order.
	 */
	private String[] names = new String[] { "跑腿", "带饭", "二手书交易", "跳蚤市场", "补习",
			"活动发布" };
	private int[] icons = new int[] { R.raw.run_gif, R.raw.fan_gif,
			R.raw.secondbook_gif, R.raw.secondhand_gif, R.raw.buke_gif,
			R.raw.activity_gif };
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_requirement);
		initView();
	}

	private void initView() {
		context = this;
		MyApplication.getIntance().addactivity(this);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.scale_animation);
		ibBack = (ImageButton) findViewById(R.id.ib_back_chooserequirement);
		ibBack.setOnClickListener(this);
		gvMenu = (GridView) findViewById(R.id.gv_homepager);
		gvMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 open `ErrandActivity` with type 1 or 2, and positions 2 and 3
				// open `SecondhandTransactionActivity` with type 3 or 4, so tapping the third cell
				// sends type 3. Positions 4 and 5 open their screens with no extra.
				switch (position) {
				case 0:
					Intent intentRun = new Intent(
							ChooseRequirementTypeActivity.this,
							ErrandActivity.class);
					intentRun.putExtra("type", 1);
					startActivity(intentRun);
					break;
				case 1:
					Intent intentFan = new Intent(
							ChooseRequirementTypeActivity.this,
							ErrandActivity.class);
					intentFan.putExtra("type", 2);
					startActivity(intentFan);
					break;
				case 2:
					Intent intentSecondhandBook = new Intent(
							ChooseRequirementTypeActivity.this,
							SecondhandTransactionActivity.class);
					intentSecondhandBook.putExtra("type", 3);
					startActivity(intentSecondhandBook);
					break;
				case 3:
					Intent intentSecondhand = new Intent(
							ChooseRequirementTypeActivity.this,
							SecondhandTransactionActivity.class);
					intentSecondhand.putExtra("type", 4);
					startActivity(intentSecondhand);
					break;
				case 4:
					Intent intentLotup = new Intent(
							ChooseRequirementTypeActivity.this,
							MakeUpForLessonsActivity.class);
					startActivity(intentLotup);
					break;
				case 5:
					Intent intentActivity = new Intent(
							ChooseRequirementTypeActivity.this,
							EventActivity.class);
					startActivity(intentActivity);
					break;

				default:
					break;
				}
			}
		});
		gvMenu.setAdapter(new HomeMenuAdapter(names, icons, this));
		// The scale animation is both attached and started so that the grid plays it as soon as it
		// appears.
		gvMenu.setAnimation(animation);
		gvMenu.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on the back button, so any click here closes the
		// screen.
		finish();
	}
}
