/*
 * Fills the horizontal image strip of a home feed row with one cell per string in the array. Each
 * cell loads through ImageLoader from HttpUrlClass.FILEDOWNLOAD plus that string, and its views
 * are cached in a holder stored as the tag.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 滑动图片的适配器
 */
public class ShouYeImgeListViewAdapter extends BaseAdapter {
	private String[] imgarr;
	private Context mContext;

	public ShouYeImgeListViewAdapter(Context context, String [] imageUrls) {
		this.mContext = context;
		this.imgarr = imageUrls;
	}




	@Override
	public int getCount() {
        return  imgarr.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the image path.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.horizontallistview_item, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.fabu_imageview_shopimg);
			holder.cancle_img = (ImageView) convertView.findViewById(R.id.fabu_imageview_cancle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cell layout also carries a cancel icon. It is hidden on every bind, so this strip
		// only displays images.
		holder.cancle_img.setVisibility(View.GONE);
	

		if (imgarr != null) {
			
			// Each element is a path relative to the download base URL, and ImageLoader loads it
			// asynchronously into the cell.
			ImageLoader.getInstance().displayImage(HttpUrlClass.FILEDOWNLOAD+imgarr[position], holder.mImage);
		}

		return convertView;
	}

	private static class ViewHolder {
		private ImageView mImage;
		private ImageView cancle_img;
	}

}
