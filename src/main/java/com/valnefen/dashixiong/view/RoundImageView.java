/*
 * Clips the image to a rounded rectangle whose corner radius is a fifth of the shorter side. The
 * path is rebuilt on every draw, so a change of size takes effect.
 */
package com.valnefen.dashixiong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片按圆角矩形（圆角半径为边长的 1/5）裁剪后显示。
 */
public class RoundImageView extends ImageView {
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// E.g. 100x150 gives a radius of 20.
		float radius = Math.min(getWidth(), getHeight()) / 5f;
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn after this view.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
