/*
 * Shows a horizontal row of images read from local file paths, each with a delete button. getView
 * decodes the file at the row's position, passes the bitmap through NetTool.zoomImage with 200 and
 * 400, and wires the delete button to remove that path from img_list and rebind.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.net.NetTool;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Replaced in the constructor by the caller's list itself, so deletions made here also change
	 * the caller's list.
	 */
	public List<String> img_list = new ArrayList<String>();
	private int n;

	public HorizontalListViewAdapter(Context context, List<String> imgList) {
		this.mContext = context;
		img_list = imgList;
	}

	@Override
	public int getCount() {
		return img_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the path.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.horizontallistview_item, null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.fabu_imageview_shopimg);
			holder.cancle_img = (ImageView) convertView
					.findViewById(R.id.fabu_imageview_cancle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Bitmap bitmap = BitmapFactory.decodeFile(img_list.get(position));
		// 调用工具类方法压缩图片
		bitmap = NetTool.zoomImage(bitmap, 200.0, 400.0);

		// 显示图片
		holder.mImage.setImageBitmap(bitmap);
		// 点击叉叉事件，监听删除图片
		holder.cancle_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the one captured at the last bind. notifyDataSetChanged makes the
				// rows rebind, so rows after the removed one get new positions and listeners. With
				// three paths, deleting row 1 rebinds the former row 2 as row 1.
				img_list.remove(position);
				notifyDataSetChanged();

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView mImage;
		private ImageView cancle_img;

	}

}
