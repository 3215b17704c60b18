/*
 * Binds a list of ShouyeClass entries to rows of the home feed. getView inflates
 * item_order_homepager only for a new row, caches its child views in a ViewHolder stored as the
 * row's tag, and on every call rebinds those views from the entry at that position. howlongago
 * turns the post time into a relative age. The avatar loads through ImageLoader from
 * HttpUrlClass.FILEDOWNLOAD plus its path, and a nested ShouYeImgeListViewAdapter fills the
 * horizontal image strip. Numeric status and demand-type codes pick the label text and the price
 * colour.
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
import com.view.cn.HorizontalListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, not copied, so getCount and getView read the caller's current list
	 * contents on every call.
	 */
	private ArrayList<ShouyeClass> mList;
	private int type;

	public MyListAdapter(ArrayList<ShouyeClass> mList, Context mContext) {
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
		// The row id is just the position, so an entry's id shifts when entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is available for reuse. The layout is then inflated and
		// its views looked up once; later binds reach them through the tag.
		if (convertView == null) {

			convertView = View.inflate(mContext, R.layout.item_order_homepager,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time_homepager);
			viewHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username_homepager);
			viewHolder.imgUserHeader = (CircleImg) convertView
					.findViewById(R.id.img_userhead_homepager);
			viewHolder.imgSex = (ImageView) convertView
					.findViewById(R.id.img_usersex_homepager);
			viewHolder.tvSchool = (TextView) convertView
					.findViewById(R.id.tv_userschool_homepager);
			viewHolder.tvDetail = (TextView) convertView
					.findViewById(R.id.tv_detail_homepager);
			viewHolder.tvNewrelease = (TextView) convertView
					.findViewById(R.id.tv_newrelease_homepager);
			viewHolder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_money_homepager);
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.homepageradapter_item_layout);
			viewHolder.img_listview = (HorizontalListView) convertView
					.findViewById(R.id.shouye_img_listview);
			viewHolder.gif_layout = (RelativeLayout) convertView//隐藏gif相关
					.findViewById(R.id.homepageadapter_gif_layout);
			// Hidden once at inflation. Nothing in this adapter shows it again, so recycled rows
			// keep it hidden.
			viewHolder.gif_layout.setVisibility(View.GONE);
			// A focusable child inside a ListView row takes focus away from the row, so clearing
			// it lets the outer list still handle row clicks.
			viewHolder.img_listview.setFocusable(false);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// ============================数据适配==============================
		viewHolder.tvTime.setText(howlongago(mList.get(position).getStartTime()));
		viewHolder.tvUsername.setText(mList.get(position).getNickname());
		//======图片数据适配====
		Log.d("position", position + mList.get(position).getImgUrl());
		// An empty image URL hides the strip. Otherwise a fresh ShouYeImgeListViewAdapter over
		// getImagesarr is attached on every bind, so a reused row does not keep the previous
		// entry's pictures.
		if(mList.get(position).getImgUrl().equals("")) {
			viewHolder.img_listview.setVisibility(View.GONE);
		}else {
			viewHolder.img_listview.setVisibility(View.VISIBLE);
			ShouYeImgeListViewAdapter adapter = new ShouYeImgeListViewAdapter(mContext,mList.get(position).getImagesarr());
			viewHolder.img_listview.setAdapter(adapter);
		}
		currentPosition = position;
		ImageLoader.getInstance().displayImage(
				HttpUrlClass.FILEDOWNLOAD + mList.get(position).getAvatarUrl(),
				viewHolder.imgUserHeader);
		// Only gender 1 gets item_nan; every other value gets item_nv.
		if (mList.get(position).getGender() == 1) {
			viewHolder.imgSex.setImageResource(R.drawable.item_nan);
		} else {
			viewHolder.imgSex.setImageResource(R.drawable.item_nv);
		}

		// ==============发布状态数据适配=============
		// Status 4 (the taker withdrew) is open again, as status 0 is.
		if (mList.get(position).getPublishStatus() == 0 || mList.get(position).getPublishStatus() == 4) {
			// Only this branch sets the label visible. Statuses 1 to 3 change just the text, and a
			// status outside 0 to 4 leaves whatever text the recycled row last showed.
			viewHolder.tvNewrelease.setVisibility(View.VISIBLE);
			viewHolder.tvNewrelease.setText("新发布");
		} else if (mList.get(position).getPublishStatus() == 1) {
			viewHolder.tvNewrelease.setText("已接单");

		} else if (mList.get(position).getPublishStatus() == 2) {
			viewHolder.tvNewrelease.setText("已送达");

		} else if (mList.get(position).getPublishStatus() == 3) {
			viewHolder.tvNewrelease.setText("已完成");
		}

		viewHolder.tvSchool.setText(mList.get(position).getSchool());
		viewHolder.tvDetail.setText(mList.get(position).getDescription());

		// Demand type sets both the price wording and its colour. For example, type 1 with price 5
		// shows 赚5元 in blue. Types 3 and 4 further split on announcer type 2 (出价, blue) versus any
		// other value (售价, red).
		switch (mList.get(position).getDemandType()) {
		case 1:
			viewHolder.tvMoney.setText("赚"+ mList.get(position).getPrice() + "元");
			viewHolder.tvMoney.setTextColor(Color.parseColor("#2eb3e9"));
			break;

		case 2:
			viewHolder.tvMoney.setText("赚" + mList.get(position).getPrice()
					+ "元");
			viewHolder.tvMoney.setTextColor(Color.parseColor("#f5a623"));
			break;

		case 3:
			// 区分买和卖的
			if (mList.get(position).getAnnouncerType() == 2) {
				viewHolder.tvMoney
						.setTextColor(Color.parseColor("#2eb3e9"));
				viewHolder.tvMoney.setText("出价"
						+ mList.get(position).getPrice() + "元");
			} else {
				viewHolder.tvMoney
						.setTextColor(Color.parseColor("#ff5350"));
				viewHolder.tvMoney.setText("售价"
						+ mList.get(position).getPrice() + "元");
			}
			break;

		case 4:
			// 区分买和卖的
			if (mList.get(position).getAnnouncerType() == 2) {
				viewHolder.tvMoney
						.setTextColor(Color.parseColor("#2eb3e9"));
				viewHolder.tvMoney.setText("出价"
						+ mList.get(position).getPrice() + "元");
			} else {
				viewHolder.tvMoney
						.setTextColor(Color.parseColor("#ff5350"));
				viewHolder.tvMoney.setText("售价"
						+ mList.get(position).getPrice() + "元");
			}
			break;

		case 5:
			viewHolder.tvMoney.setText("赚" + mList.get(position).getPrice()
					+ "元");
			viewHolder.tvMoney.setTextColor(Color.parseColor("#ff6815"));
			break;

		case 6:
			viewHolder.tvMoney.setText("免费");
			viewHolder.tvMoney.setTextColor(Color.parseColor("#9689e4"));
			break;

		// Unknown types leave the price text and colour from the row's previous entry.
		default:
			break;
		}
		return convertView;
	}

	private int currentPosition;

	static class ViewHolder {
		public TextView tvTime, tvDetail, tvNewrelease;
		public TextView tvMoney;
		public RelativeLayout layout;
		private RelativeLayout gif_layout;
		public CircleImg imgUserHeader;
		public HorizontalListView img_listview;
		public ImageView imgSex;
		public TextView tvUsername, tvSchool;
	}

	/**
	 * 时间转化 几分钟前 几小时前 几天前
	 */
		public String howlongago(String fabutime){//计算分钟的
			// Stays null when parsing fails, so the caller then gets null.
			String time = null;
			// Input must match this pattern exactly. It is parsed in the device's default time
			// zone, with a new formatter made on each call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date currendate= new Date(System.currentTimeMillis());
			Date date;
			try {
				date = sdf.parse(fabutime);
				long currenttime = currendate.getTime();
				long fabutim = date.getTime();
				// Elapsed whole minutes, truncated by integer division. A post 150 minutes old
				// yields 150/60 = 2, giving 2小时前. A post 3000 minutes old yields 3000/1440 = 2,
				// giving 2天前. A future start time gives a negative count, which falls into the
				// minutes branch.
				int minute = (int)((currenttime-fabutim)/(1000*60));

				Log.d("minumte",minute+"");
				if(minute<60){
					time = minute+"分钟前";
				}else if(60<=minute&&minute<1440){
					int h = minute/60;
					time = h+"小时前";
				}else{
					int day = minute/1440;
					time = day+"天前";
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return time;
		}
}
