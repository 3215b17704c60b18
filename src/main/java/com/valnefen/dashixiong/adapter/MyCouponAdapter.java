/*
 * Lists coupons from YouHuiJuanClass entries and gives each row one of three looks: used, expired
 * or still valid. getView first parses the coupon's end date and compares it with the current time
 * to choose the background and text colours; the used flag takes priority over expiry. It then
 * fills in the amount by splitting the money's string form at the decimal point into an integer
 * view and a fraction view. Finally it sets the title and the start-to-end date range. Rows are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.entity.cn.YouHuiJuanClass;
import com.valnefen.dashixiong.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyCouponAdapter extends BaseAdapter{

	
	private Context mContext;
	private ArrayList<YouHuiJuanClass> mList;
	
	public MyCouponAdapter(ArrayList<YouHuiJuanClass> list,Context mContext) {
		super();
		this.mContext = mContext;
		this.mList=list;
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
		// Inflates item_order_mycoupon only when no view is recycled, and caches the child views
		// in the tag so rebinds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_mycoupon, null);
			holder = new ViewHolder();
			holder.tvFuhao = (TextView) convertView.findViewById(R.id.tv_fuhao);
			holder.tvJine = (TextView) convertView.findViewById(R.id.tv_jine);
			holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
			holder.tvJinepoint = (TextView) convertView.findViewById(R.id.tv_jine_point);
			holder.imgShuxian = (ImageView) convertView.findViewById(R.id.iv_shuxian);
			holder.tvYouhuiquanleixing = (TextView) convertView.findViewById(R.id.tv_youhuiquanleixing);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.relativelayout_youhui_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String endtime = mList.get(position).getEndtime();
		// The yyyy-MM-dd pattern gives midnight at the start of the end day in the default time
		// zone. So once that midnight has passed, the coupon already counts as expired during its
		// last listed day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date_endtime = format.parse(endtime);
			Date currentDate = new Date(System.currentTimeMillis());
			long long_endtime = date_endtime.getTime();
			long long_currenttime = currentDate.getTime();
			
			// getIsUse() == 1 wins over expiry: a used coupon gets the used background and grey
			// text even if it has also expired.
			if (mList.get(position).getIsUse()==1) {
				
				holder.layout.setBackgroundResource(R.drawable.coupnyishiyong);
				holder.tvDate.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvFuhao.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvJine.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvPoint.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvJinepoint.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvYouhuiquanleixing.setTextColor(Color.parseColor("#d3d3d3"));
			
			}else if (long_currenttime>long_endtime) {
				
				// Reached only when the coupon is unused and the current time is later than the
				// end-date midnight. The colours are the same as for a used coupon; only the
				// background differs.
				holder.layout.setBackgroundResource(R.drawable.background_coupon_outdate);
				holder.tvDate.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvFuhao.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvJine.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvPoint.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvJinepoint.setTextColor(Color.parseColor("#d3d3d3"));
				holder.tvYouhuiquanleixing.setTextColor(Color.parseColor("#d3d3d3"));
				
			}else {
				// Valid coupons give the amount views one colour and the date and title another.
				// These colours are set on every bind because a recycled row may still carry the
				// used or expired colours.
				holder.layout.setBackgroundResource(R.drawable.background_coupon_new);
				holder.tvFuhao.setTextColor(Color.parseColor("#ff5151"));
				holder.tvJine.setTextColor(Color.parseColor("#ff5151"));
				holder.tvPoint.setTextColor(Color.parseColor("#ff5151"));
				holder.tvJinepoint.setTextColor(Color.parseColor("#ff5151"));
				holder.tvDate.setTextColor(Color.parseColor("#888888"));
				holder.tvYouhuiquanleixing.setTextColor(Color.parseColor("#888888"));
			}

		} catch (ParseException e) {
			// When the end date cannot be parsed, no background or colour is set, so a recycled
			// row keeps the look of the coupon it showed before. The text below is still filled
			// in.
			e.printStackTrace();
		}
		
		holder.tvFuhao.setText("¥");
		// The money text must contain a '.', because indexOf would return -1 and substring(0, -1)
		// would throw. For the text 12.5, this view shows 12 and the view after the point shows 5.
		holder.tvJine.setText(String.valueOf(mList.get(position).getMoney()).substring(0,String.valueOf(mList.get(position).getMoney()).indexOf(".")));
		holder.tvPoint.setText(".");
		holder.tvJinepoint.setText(String.valueOf(mList.get(position).getMoney()).substring(String.valueOf(mList.get(position).getMoney()).indexOf(".")+1));
		holder.imgShuxian.setImageResource(R.drawable.shuxian);
		holder.tvYouhuiquanleixing.setText(mList.get(position).getTitleName());
		holder.tvDate.setText(mList.get(position).getStarttime()+"至"+mList.get(position).getEndtime());
		
		return convertView;
	}

	/**
	 * Holds the child views, looked up once per inflated row.
	 */
	static class ViewHolder {
		public TextView tvFuhao;
		public TextView tvJine;
		public TextView tvPoint;
		public TextView tvJinepoint;
		public ImageView imgShuxian;
		public TextView tvYouhuiquanleixing;
		public TextView tvDate;
        private RelativeLayout layout;
	}

}
