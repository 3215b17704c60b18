/*
 * Backs a message list whose row count follows mList. Every row is filled with the same fixed time
 * text, name, school, detail, header image and gender icon, because getView never reads the
 * MessageMessageBean entries. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.model.MessageMessageBean;
import com.valnefen.dashixiong.view.RoundImageView;

import java.util.ArrayList;

public class MessagePagerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MessageMessageBean> mList;

	/**
	 * Keeps the caller's list by reference; only getCount and getItem use it.
	 */
	public MessagePagerAdapter(ArrayList<MessageMessageBean> mList,
			Context mContext) {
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
		// Inflates item_order_message only when no recycled view is passed in, and caches the six
		// child views in the tag for later binds.
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.item_order_message, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time_message);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username_message);
			holder.imgUserHeader = (RoundImageView) convertView
					.findViewById(R.id.img_userhead_message);
			holder.imgSex = (ImageView) convertView
					.findViewById(R.id.img_usersex_message);
			holder.tvSchool = (TextView) convertView
					.findViewById(R.id.tv_userschool_message);
			holder.tvDetail = (TextView) convertView
					.findViewById(R.id.tv_detail_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// None of these values depend on position, so every row looks identical.
		holder.tvTime.setText("2015-11-27 00:00:00");
		holder.tvUsername.setText("深井并");
		holder.imgUserHeader.setImageResource(R.drawable.userheader);
		holder.imgSex.setImageResource(R.drawable.item_nan);
		holder.tvSchool.setText("北京大学");
		holder.tvDetail.setText("就那么点儿钱！");
		return convertView;
	}

	static class ViewHolder {
		public TextView tvTime;
		public TextView tvUsername;
		public RoundImageView imgUserHeader;// 头像
		public ImageView imgSex;
		public TextView tvSchool;
		public TextView tvDetail;
	}

}
