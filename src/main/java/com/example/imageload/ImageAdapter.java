/*
 * Feeds a grid with one cell per image path, loading each picture from the file system and marking
 * the cells whose path is in a shared selection list. Each tap edits that list and redraws the
 * grid; the constructor does not clear the list.
 */
package com.example.imageload;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnefen.dashixiong.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the image picker. A tap on a picture selects or unselects it; the selected
 * paths are kept in mSeletedImg. In single mode a new tap replaces the selection.
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter and the picker activity share one list, and selections stay until
	 * something removes them.
	 */
	public static List<String> mSeletedImg = new ArrayList<String>();

	private Context context;
	private List<String> paths;
	private boolean single;

	public ImageAdapter(Context context, List<String> paths, boolean single) {
		this.context = context;
		this.paths = paths;
		this.single = single;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused when given, so every view property is set below on each call,
		// not only after inflation.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.image_load_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image_load_item);
		TextView check = (TextView) convertView.findViewById(R.id.tv_check_image_load_item);
		final String path = paths.get(position);
		ImageLoader.getInstance().displayImage("file://" + path, image);
		boolean selected = mSeletedImg.contains(path);
		check.setVisibility(selected ? View.VISIBLE : View.GONE);
		convertView.setBackgroundColor(selected ? Color.parseColor("#3399FF") : Color.TRANSPARENT);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSeletedImg.contains(path)) {
					mSeletedImg.remove(path);
				} else {
					if (single) {
						mSeletedImg.clear();
					}
					mSeletedImg.add(path);
				}
				// Redraws all cells, so a cell whose path the single-mode clear removed loses its
				// mark too.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
