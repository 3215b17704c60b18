/*
 * Fills list rows with GongYiClass items: the title text comes from getName, the description from
 * getTitle, and the image is loaded from FILEDOWNLOAD plus the item's image path. Rows are reused
 * through a Hold stored in each view's tag.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.cn.GongYiClass;
import com.belviTra.cn.HttpUrlClass;
import com.valnefen.dashixiong.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GongYiAdapter extends BaseAdapter {
	class Hold {
		private TextView textview_title;
		private ImageView imageview;
		private TextView textview_description;
	}

	/**
	 * The constructor replaces this empty list with the caller's list, which is then kept by
	 * reference.
	 */
	private ArrayList<GongYiClass> list = new ArrayList<GongYiClass>();
	private Context context;

	public GongYiAdapter(Context context, ArrayList<GongYiClass> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return  list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hold hold;
		// New rows are inflated without a parent, and their three views are cached in a Hold.
		if (convertView == null) {
			hold = new Hold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_gongyi, null);
			hold.textview_title = (TextView) convertView.findViewById(R.id.gongyi_item_textview_title);
			hold.textview_description = (TextView) convertView.findViewById(R.id.gongyi_item_textview_description);
			hold.imageview = (ImageView) convertView.findViewById(R.id.iv_gongyi_listview_item);
			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}
		hold.textview_title.setText(list.get(position).getName());
		hold.textview_description.setText(list.get(position).getTitle());
		// The image path is appended to the base with no separator. A load is started on every
		// bind, so a recycled row asks for its new item's image.
		ImageLoader.getInstance().displayImage(HttpUrlClass.FILEDOWNLOAD + list.get(position).getImages(), hold.imageview);
		return convertView;
	}

}
