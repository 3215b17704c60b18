/*
 * ListView subclass that adds only the two-argument constructor used when inflating from layout
 * XML.
 */
package com.valnefen.dashixiong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 消息页的列表，行为与 ListView 相同。
 */
public class RefreshListView extends ListView {

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
