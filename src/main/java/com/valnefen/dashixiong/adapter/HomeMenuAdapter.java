/*
 * Adapter for the post-type menu. names and icons are parallel arrays and the item count comes
 * from names. getView reuses convertView and reloads the GIF and the label for each position.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnefen.dashixiong.activity.R;
import com.view.cn.GifView;

/**
 * 发布类型菜单：第 i 格播放 icons[i]（raw 中的 GIF），下面写 names[i]。
 */
public class HomeMenuAdapter extends BaseAdapter {
	private String[] names;
	private int[] icons;
	private Context context;

	public HomeMenuAdapter(String[] names, int[] icons, Context context) {
		this.names = names;
		this.icons = icons;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count follows names only, so icons needs at least as many entries as names.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// row.
			convertView = LayoutInflater.from(context).inflate(R.layout.home_menu_item, parent, false);
		}
		((GifView) convertView.findViewById(R.id.gif_home_menu_item)).setMovieResource(icons[position]);
		((TextView) convertView.findViewById(R.id.tv_home_menu_item)).setText(names[position]);
		// A recycled row gets a fresh GIF each time, because setMovieResource decodes again and
		// restarts the animation.
		return convertView;
	}
}
