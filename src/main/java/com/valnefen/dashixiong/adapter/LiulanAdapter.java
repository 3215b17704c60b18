/*
 * Adapter that turns avatar file names into image rows. Each row's picture is loaded by Universal
 * Image Loader from HttpUrlClass.FILEDOWNLOAD followed by the name, using the default memory and
 * disk caching that MyApplication sets up.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belviTra.cn.HttpUrlClass;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnefen.dashixiong.activity.R;

import java.util.List;

/**
 * 浏览过这条需求的人的头像，list 中是头像文件名。
 */
public class LiulanAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public LiulanAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent, the layout_ attributes on the row's root in the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.liulan_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img_liulan_item);
		// The URL is FILEDOWNLOAD followed directly by the name, e.g. a name of a.jpg gives
		// FILEDOWNLOAD + "a.jpg". A recycled row passes the same ImageView again, so the new URL
		// loads into it.
		ImageLoader.getInstance().displayImage(HttpUrlClass.FILEDOWNLOAD + list.get(position), imageView);
		return convertView;
	}
}
