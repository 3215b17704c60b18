/*
 * ViewPager that ignores touch: onInterceptTouchEvent returning false leaves events to the
 * children, and onTouchEvent returning false declines the rest, so pages change only through
 * setCurrentItem.
 */
package com.valnefen.dashixiong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动的 ViewPager，页面只由代码切换（setCurrentItem）。
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
