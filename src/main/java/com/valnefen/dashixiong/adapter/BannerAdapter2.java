/*
 * Pager adapter with one page per ImageView in views, by position. Each view is added to the
 * container when its page is made and removed when the page is destroyed, so it sits in the pager
 * only while the pager keeps that page.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 大图浏览：每个 ImageView 一页。
 */
public class BannerAdapter2 extends PagerAdapter {
	private ArrayList<ImageView> views;

	public BannerAdapter2(ArrayList<ImageView> views, String[] names, Context context) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, as returned from instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view here lets instantiateItem add it again when the page is rebuilt,
		// because a view can have only one parent.
		container.removeView((View) object);
	}
}
