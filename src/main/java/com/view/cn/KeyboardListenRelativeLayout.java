/*
 * Reports soft-keyboard show and hide to one listener by watching the root layout's height: after
 * the first layout, each change of height alone calls it with -3 when the view shrank and -2 when
 * it grew.
 */
package com.view.cn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局（窗口 adjustResize）：高度变小说明软键盘弹出（-3），高度变大说明软键盘收起（-2）。
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener mListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次布局（oldh 为 0）和宽度变化（横竖屏切换）都不是键盘引起的
		if (mListener == null || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		// For example, a height going from 1920 to 1200 gives -3, and going back from 1200 to 1920
		// gives -2.
		mListener.onKeyboardStateChanged(h < oldh ? -3 : -2);
	}
}
