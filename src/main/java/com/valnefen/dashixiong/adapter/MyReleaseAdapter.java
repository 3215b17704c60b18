/*
 * Shows a list of MyReleaseBean entries in item_order_myrelease rows, using the same
 * ViewHolder-in-tag reuse. The list only sets the row count, because getView never reads the entry
 * at its position. Every row therefore shows the same fixed name, school, text, icons and amount.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.model.MyReleaseBean;
import com.valnefen.dashixiong.view.RoundImageView;

import java.util.ArrayList;

/**
 * 我的发布适配器
 */
public class MyReleaseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Only its size matters for display, through getCount. getItem returns the entry, but getView
	 * does not use it.
	 */
	private ArrayList<MyReleaseBean> mList;


	public MyReleaseAdapter(ArrayList<MyReleaseBean> mList, Context mContext) {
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
		ViewHolder viewHolder = null;
		// Views are looked up only when a new row is inflated; reused rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.item_order_myrelease, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time_myrelease);
			viewHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username_myrelease);
			viewHolder.imgUserHeader = (RoundImageView) convertView
					.findViewById(R.id.img_userhead_myrelease);
			viewHolder.imgSex = (ImageView) convertView
					.findViewById(R.id.img_usersex_myrelease);
			viewHolder.tvSchool = (TextView) convertView
					.findViewById(R.id.tv_userschool_myrelease);
			viewHolder.tvDetail = (TextView) convertView
					.findViewById(R.id.tv_detail_myrelease);
			viewHolder.tvNewrelease = (TextView) convertView
					.findViewById(R.id.tv_detail_myrelease);
			viewHolder.imgType = (ImageView) convertView
					.findViewById(R.id.img_type_myrelease);
			viewHolder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_money_myrelease);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// ============================数据适配==============================

		viewHolder.tvTime.setText("2015-11-27 00:00:00");
		// Each field is written with literals on every bind, so new and recycled rows look
		// identical whatever the position.
		viewHolder.tvUsername.setText("深井并");
		viewHolder.imgUserHeader.setImageResource(R.drawable.userheader);
		viewHolder.imgSex.setImageResource(R.drawable.item_nan);
		viewHolder.tvSchool.setText("北京大学");
		viewHolder.tvDetail.setText("黄焖鸡，鱼香肉丝，彩虹蛋糕，别问能不能吃的了，我能吃了！！！！");
		viewHolder.imgType.setImageResource(R.drawable.item_pao);
		viewHolder.tvMoney.setText("赏1亿");


		return convertView;
	}

	static class ViewHolder {
		public TextView tvTime, tvDetail, tvNewrelease;
		public TextView tvMoney;
		public RoundImageView imgUserHeader;
		public ImageView imgSex, imgType;
		public TextView tvUsername, tvSchool;
	}

}
