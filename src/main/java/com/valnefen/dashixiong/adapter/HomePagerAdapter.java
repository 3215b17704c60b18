/*
 * Fills each row of a home-page list from a ShouyeClass entry, and reuses row views through a
 * ViewHolder stored as the view's tag. getView reads the entry at the row's position and sets
 * these parts of the row: the relative time, name, avatar, gender icon, school and description. It
 * also sets an optional horizontal strip of images, and a price label whose prefix, colour and
 * animated GIF depend on the demand type. The relative time text comes from howlongago, which
 * parses the entry's creation string and turns the minutes since then into minutes, hours or days.
 * mList is held as passed in and read on every bind, so changes to it appear when the list view
 * rebinds.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.entity.cn.ShouyeClass;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.cn.CircleImg;
import com.view.cn.GifView;
import com.view.cn.HorizontalListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomePagerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ShouyeClass> mList;
	private int type;
	private int i;

	/**
	 * Keeps the caller's list by reference, so getCount and getView see its current contents.
	 */
	public HomePagerAdapter(ArrayList<ShouyeClass> mList, Context mContext) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. In that case the layout is
		// inflated once and every child lookup is cached in a ViewHolder tag, so rebinding a
		// recycled row skips findViewById.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_order_homepager, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time_homepager);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username_homepager);
			holder.imgUserHeader = (CircleImg) convertView
					.findViewById(R.id.img_userhead_homepager);
			holder.imgSex = (ImageView) convertView
					.findViewById(R.id.img_usersex_homepager);
			holder.tvSchool = (TextView) convertView
					.findViewById(R.id.tv_userschool_homepager);
			holder.tvDetail = (TextView) convertView
					.findViewById(R.id.tv_detail_homepager);
			holder.tvNewrelease = (TextView) convertView
					.findViewById(R.id.tv_newrelease_homepager);
			holder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_money_homepager);
			holder.gifview = (GifView) convertView
					.findViewById(R.id.homepager_listview_item_imageview_type);
			holder.layout = (	RelativeLayout)convertView.findViewById(R.id.homepageradapter_item_layout);
			holder.img_listview = (HorizontalListView)convertView.findViewById(R.id.shouye_img_listview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTime
				.setText(howlongago(mList.get(position).getCreateDate()));

		holder.tvUsername.setText(mList.get(position).getNickname());
			Log.d("position", position+mList.get(position).getImgUrl());
			
		// getImgUrl() must not be null here, because equals is called on it. An empty value hides
		// the strip with GONE, so it takes no space. Otherwise a new ShouYeImgeListViewAdapter is
		// built from getImagesarr() on every bind.
		if (mList.get(position).getImgUrl().equals("")) {
			holder.img_listview.setVisibility(View.GONE);
		}else{
			holder.img_listview.setVisibility(View.VISIBLE);
			ShouYeImgeListViewAdapter adapter = new ShouYeImgeListViewAdapter(mContext, mList.get(position).getImagesarr());
			holder.img_listview.setAdapter(adapter);
		}
		
		i = position;
		// The avatar address is HttpUrlClass.FILEDOWNLOAD followed by the entry's avatar path, and
		// Universal Image Loader loads it into the round header view.
		ImageLoader.getInstance()
				.displayImage(
						HttpUrlClass.FILEDOWNLOAD
								+ mList.get(position).getAvatarUrl(),
						holder.imgUserHeader);
		// Gender 1 selects the item_nan icon; every other value, including 0, selects item_nv.
		if (mList.get(position).getGender() == 1) {
			holder.imgSex.setImageResource(R.drawable.item_nan);
		} else {
			holder.imgSex.setImageResource(R.drawable.item_nv);
		}

		// Publish status 0 shows the new-release label. Other statuses use INVISIBLE, so the label
		// still reserves its space and the row layout does not shift.
		if (mList.get(position).getPublishStatus() == 0
				|| mList.get(position).getPublishStatus() == 0) {
			holder.tvNewrelease.setVisibility(View.VISIBLE);
		} else {
			holder.tvNewrelease.setVisibility(View.INVISIBLE);
		}
		holder.tvSchool.setText(mList.get(position).getSchool());
		holder.tvDetail.setText(mList.get(position).getDescription());
		
		// Types 1, 2 and 5 share one prefix-price-suffix text and differ only in colour and GIF.
		// Types 3 and 4 choose between two prefixes depending on whether the announcer type is 2.
		// Type 6 shows a fixed text. A type outside 1 to 6 sets nothing here, so a recycled row
		// keeps the money text, colour and GIF of the entry it showed before.
		switch (mList.get(position).getDemandType()) {
		case 1:
			holder.tvMoney.setText("赚" + mList.get(position).getPrice()
					+ "元");
			holder.tvMoney.setTextColor(Color.parseColor("#2eb3e9"));
			holder.gifview.setMovieResource(R.raw.run_gif);
			break;
		case 2:
			holder.tvMoney.setText("赚" + mList.get(position).getPrice()
					+ "元");
			holder.tvMoney.setTextColor(Color.parseColor("#f5a623"));
			holder.gifview.setMovieResource(R.raw.fan_gif);
			break;
		case 3:
			if (mList.get(position).getAnnouncerType() == 2) {
				holder.tvMoney.setTextColor(Color.parseColor("#fd7473"));
				holder.tvMoney.setText("出价" + mList.get(position).getPrice()
						+ "元");
			} else {
				holder.tvMoney.setTextColor(Color.parseColor("#fd7473"));
				holder.tvMoney.setText("售价" + mList.get(position).getPrice()
						+ "元");
			}
			holder.gifview.setMovieResource(R.raw.secondbook_gif);
			break;
		case 4:
			if (mList.get(position).getAnnouncerType() == 2) {
				holder.tvMoney.setTextColor(Color.parseColor("#88c528"));
				holder.tvMoney.setText("出价" + mList.get(position).getPrice()
						+ "元");
			} else {
				holder.tvMoney.setTextColor(Color.parseColor("#88c528"));
				holder.tvMoney.setText("售价" + mList.get(position).getPrice()
						+ "元");
			}
			holder.gifview.setMovieResource(R.raw.secondhand_gif);
			break;
		case 5:
			holder.tvMoney.setText("赚" + mList.get(position).getPrice()
					+ "元");
			holder.tvMoney.setTextColor(Color.parseColor("#ff6815"));
			holder.gifview.setMovieResource(R.raw.buke_gif);
			break;
		case 6:
			holder.tvMoney.setText("免费");
			holder.tvMoney.setTextColor(Color.parseColor("#9689e4"));
			holder.gifview.setMovieResource(R.raw.activity_gif);
			break;
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so each one is looked up only once per inflated row.
	 */
	static class ViewHolder {
		public TextView tvTime;
		public TextView tvUsername;
		public CircleImg imgUserHeader;
		public ImageView imgSex;
		public TextView tvSchool;
		public TextView tvDetail;
		public TextView tvNewrelease;
		public TextView tvMoney;
		public GifView gifview;
		private RelativeLayout gif_layout;
		public RelativeLayout layout;
		public HorizontalListView img_listview;
	}

	/**
	 * Returns null when the date string does not match yyyy-MM-dd HH:mm:ss. The parse uses the
	 * device's default time zone.
	 */
	public String howlongago(String date) {
		String time = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date currentDate = new Date(System.currentTimeMillis());
		try {
			Date fabuDate = format.parse(date);
			long currenttime = currentDate.getTime();
			long fabutime = fabuDate.getTime();
			// Divides the milliseconds since creation by 60000 and truncates to whole minutes. A
			// creation time in the future gives a negative count, which falls into the first
			// branch.
			int minute = (int) ((currenttime - fabutime) / (1000 * 60));
			Log.d("minumte", String.valueOf(minute));
			// Under an hour reports minutes, under a day reports whole hours, and anything longer
			// reports whole days. For example, 150 minutes gives 150 / 60 = 2 hours, and 3000
			// minutes gives 3000 / 1440 = 2 days.
			if (minute < 60) {
				time = minute + "分钟前";
			} else if (60 <= minute && minute < 24 * 60) {
				time = (minute / 60) + "小时前";
			} else {
				int day = minute / (24 * 60);
				time = day + "天前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

}
