/*
 * Clips drawing to the largest circle centred in the view, e.g. 80x60 gives radius 30 at (40, 30),
 * so the corners outside it stay blank. One Path object is reused on every draw.
 */
package com.view.cn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内最大的圆裁剪后显示。
 */
public class CircleImg extends ImageView {
	private final Path mPath = new Path();

	public CircleImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
