/*
 * Shows every row of a list placed inside a scroll view by measuring the list against an almost
 * unlimited height.
 */
package com.view.cn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：按全部行的高度测量自己，所以每一行都显示出来，自身不滚动。
 */
public class ListViewExtension extends ListView {

	public ListViewExtension(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The value is the maximum int shifted right by two, so it fits the size bits of a measure
		// spec.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
