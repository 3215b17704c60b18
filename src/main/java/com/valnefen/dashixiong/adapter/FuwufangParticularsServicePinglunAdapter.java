/*
 * Fills list rows with comment records: avatar, nickname, school, time, a gender icon and the
 * comment text. The avatar path is appended to the FILEDOWNLOAD base and loaded asynchronously by
 * the Universal Image Loader singleton. Rows are reused through a ViewHolder stored in each view's
 * tag.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.cn.PingLunItemClass;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.cn.CircleImg;

import java.util.List;

public class FuwufangParticularsServicePinglunAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list is kept by reference, so getCount and getItem always read its current
	 * contents.
	 */
	private List<PingLunItemClass> mList;

	public FuwufangParticularsServicePinglunAdapter(
			List<PingLunItemClass> pinglun_list, Context context) {
		mContext = context;
		mList = pinglun_list;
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

		ViewHolder viewHolder;

		// Inflation and the six view lookups happen only for new rows; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_order_particular_service_pinglun, null);

			viewHolder = new ViewHolder();

			viewHolder.imgUserHeadPPF = (CircleImg) convertView
					.findViewById(R.id.img_userhead_pinglunzhe_particular_fuwufang);
			viewHolder.tvUserNamePPF = (TextView) convertView
					.findViewById(R.id.tv_username_pinglunzhe_particular_fuwufang);
			viewHolder.imgUserSexPPF = (ImageView) convertView
					.findViewById(R.id.img_usersex_pinglunzhe_particular_fuwufang);
			viewHolder.tvUserSchoolPPF = (TextView) convertView
					.findViewById(R.id.tv_userschool_pinglunzhe_particular_fuwufang);
			viewHolder.tvTimePPF = (TextView) convertView
					.findViewById(R.id.tv_time_pinglunzhe_paricular_fuwufang);
			viewHolder.tvPinglunPPF = (TextView) convertView
					.findViewById(R.id.tv_pinglun_pinglunzhe_particular_fuwufang);
			// 讲该条目布局文件上的控件全部找到，并封装到holder中。
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		// The ImageLoader singleton must be initialized before the first row binds. The avatar
		// path is appended to the base with no separator added.
		ImageLoader.getInstance().displayImage(
				HttpUrlClass.FILEDOWNLOAD + mList.get(position).getAvatarUrl(),
				viewHolder.imgUserHeadPPF);
		viewHolder.tvUserNamePPF.setText(mList.get(position).getNickname());
		viewHolder.tvUserSchoolPPF.setText(mList.get(position).getSchool());
		viewHolder.tvTimePPF.setText(mList.get(position).getTime());
		// A gender of 1 shows the male icon and any other value shows the female icon. Both
		// branches set an image, so a recycled row never keeps an old icon.
		if(mList.get(position).getGender()==1){
			viewHolder.imgUserSexPPF.setImageResource(R.drawable.item_nan);
		}else{
			viewHolder.imgUserSexPPF.setImageResource(R.drawable.item_nv);	
		}
		
		viewHolder.tvPinglunPPF.setText(mList.get(position).getDescription());

		return convertView;
	}

	/**
	 * Caches the six views of one row so each bind only sets their content.
	 */
	static class ViewHolder {
		public CircleImg imgUserHeadPPF;
		public TextView tvUserNamePPF;
		public ImageView imgUserSexPPF;
		public TextView tvUserSchoolPPF;
		public TextView tvTimePPF;
		public TextView tvPinglunPPF;
	}

}
