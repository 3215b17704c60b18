/*
 * Adapter that shows each string of list as one row of the platform's simple_list_item_1 layout.
 * Rows are recycled through convertView and only their text is replaced.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 学校候选列表，第 i 行是 list.get(i)。
 */
public class SchoolAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public SchoolAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the string itself, so a click handler can read the school name through
		// getItem.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, so the row view itself is cast below.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
