/*
 * Fills list rows with account-detail records: account name, creation time, a label and an amount.
 * The record's type code 1 to 5 chooses the label, the sign and the colours; when the type matches
 * none of these, status 10/11 or 12 chooses instead. Rows are reused through a ViewHolder stored
 * in each view's tag.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.cn.AccountMingxi;
import com.valnefen.dashixiong.activity.R;

import java.util.ArrayList;

public class DetailAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list is kept by reference, so changes to it appear after the adapter is
	 * notified.
	 */
	private ArrayList<AccountMingxi> mList;// 带转入listview的集合

	public DetailAdapter(ArrayList<AccountMingxi> list, Context context) {

		this.mContext = context;
		mList = list;

	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A row is inflated only when no recycled view is given; otherwise its cached holder is
		// taken from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_order_detail, null);

			viewHolder = new ViewHolder();
			viewHolder.tvDetailLeixing = (TextView) convertView
					.findViewById(R.id.tv_detail_leixing);
			viewHolder.tvDetailTime = (TextView) convertView
					.findViewById(R.id.tv_detail_time);
			viewHolder.tvDetailZhuangtai = (TextView) convertView
					.findViewById(R.id.tv_detail_zhuangtai);
			viewHolder.tvDetailNumber = (TextView) convertView
					.findViewById(R.id.tv_detail_number);

			// 讲该条目布局文件上的控件全部找到，并封装到holder中。
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

			
			viewHolder.tvDetailLeixing.setText(mList.get(position)
					.getAccountName());
		
		
		viewHolder.tvDetailTime.setText(mList.get(position).getCreateDate());
		// A recycled row starts again from the layout's colours; expense rows set their own below.
		viewHolder.tvDetailLeixing.setTextColor(Color.parseColor("#333333"));
		viewHolder.tvDetailNumber.setTextColor(Color.parseColor("#333333"));
		
		// Types are checked in the order 4, 3, 2, 1, 5, and status is checked only after that.
		// Rows for type 4, type 1 and status 10/11 show a red name and an orange amount. For a
		// money value of 50, type 3 shows "+50", type 4 shows "50" and status 11 shows "-50".
		if(mList.get(position).getType()==4){
			
			viewHolder.tvDetailZhuangtai.setText("发布支出");
			viewHolder.tvDetailNumber.setText(mList.get(position).getMoney()+"");
			viewHolder.tvDetailLeixing.setTextColor(Color.parseColor("#f61315"));
			viewHolder.tvDetailNumber.setTextColor(Color.parseColor("#d58a35"));
		}else if(mList.get(position).getType()==3){
			viewHolder.tvDetailZhuangtai.setText("收益");
	
			viewHolder.tvDetailNumber.setText("+"+mList.get(position).getMoney());
			
		}else if(mList.get(position).getType()==2){
			
			viewHolder.tvDetailZhuangtai.setText("充值");
			viewHolder.tvDetailNumber.setText("+"+mList.get(position).getMoney());
			
		}else if(mList.get(position).getType()==1){
			viewHolder.tvDetailZhuangtai.setText("提现");
			viewHolder.tvDetailNumber.setText(mList.get(position).getMoney()+"");
			viewHolder.tvDetailLeixing.setTextColor(Color.parseColor("#f61315"));
			viewHolder.tvDetailNumber.setTextColor(Color.parseColor("#d58a35"));
		}else if(mList.get(position).getType()==5){
			viewHolder.tvDetailZhuangtai.setText("退回");
			viewHolder.tvDetailNumber.setText("+"+mList.get(position).getMoney());
			
		}else if(mList.get(position).getStatus()==10||mList.get(position).getStatus()==11){
			viewHolder.tvDetailZhuangtai.setText("提现");
			Log.d("money",mList.get(position).getMoney()+"");
			viewHolder.tvDetailNumber.setText("-"+mList.get(position).getMoney());
			viewHolder.tvDetailLeixing.setTextColor(Color.parseColor("#f61315"));
			viewHolder.tvDetailNumber.setTextColor(Color.parseColor("#d58a35"));
		}else if(mList.get(position).getStatus()==12){
			viewHolder.tvDetailZhuangtai.setText("提现失败");
			viewHolder.tvDetailNumber.setText("+"+mList.get(position).getMoney());
			
		}
		
	

		return convertView;
	}

	/**
	 * Holds the four views found when the row was inflated, so findViewById runs once per new row
	 * and not on every bind.
	 */
	static class ViewHolder {
		public TextView tvDetailLeixing;
		public TextView tvDetailTime;
		public TextView tvDetailZhuangtai;
		public TextView tvDetailNumber;
	}
}
