/*
 * Pager adapter that maps page positions onto a fixed list of ImageViews by modulo, so one view
 * serves many pages. instantiateItem moves a view into the container from wherever it sits, and
 * destroyItem leaves it attached.
 */
package com.valnefen.dashixiong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.entity.cn.AdvancesClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告条：页数无限（定时器一直 +1 翻页），第 p 页显示 views.get(p % views.size())。
 * 没有广告时页数为 0；只有一张时只有 1 页（ViewPager 按对象找页，同一个 View 占几页会画在最左一页上）。
 */
public class BannerAdapter extends PagerAdapter {
	private ArrayList<ImageView> views;

	public BannerAdapter(ArrayList<ImageView> views, List<AdvancesClass> list, Context context) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// 0 views give 0 pages, 1 view gives 1 page, and 3 views give Integer.MAX_VALUE pages.
		return views.size() <= 1 ? views.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, position 7 uses views.get(1).
		ImageView view = views.get(position % views.size());
		// 只有两张广告时，同一个 ImageView 要给前后两页轮流用：先从原来的位置拿下来
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		// The view itself is the page key, which is what the identity test in isViewFromObject
		// expects.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不移除：这个 ImageView 可能正显示在另一页上，下次用到时 instantiateItem 会把它挪过去
	}
}
