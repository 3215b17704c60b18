/*
 * View that plays a GIF from res/raw. setMovieResource decodes it into a Movie and falls back to a
 * still bitmap when that fails. onMeasure sizes the view from the GIF. onDraw maps the time since
 * the first frame onto the movie's timeline, scales the frame to the view and invalidates again to
 * keep it moving.
 */
package com.view.cn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 res/raw 中 GIF 动画的控件，GIF 缩放到控件大小并循环播放。
 */
public class GifView extends View {
	private Movie mMovie;
	private Bitmap mFrame;
	/**
	 * 0 means the animation has not started; the first draw after a new resource sets it.
	 */
	private long mStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie 只能画在软件绘制的画布上
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int rawResId) {
		InputStream in = getResources().openRawResource(rawResId);
		// decodeStream 失败时返回 null，此时什么也不画
		mMovie = Movie.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		// 不能按动画解码时（如没有 Movie 的环境）只画第一帧
		mFrame = mMovie == null ? BitmapFactory.decodeResource(getResources(), rawResId) : null;
		// The reset makes a newly set GIF start from its first frame.
		mStart = 0;
		// The natural size can change with the new GIF, so layout runs again.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no Movie the wanted size is 0, so only an exact size from the spec makes the view
		// visible.
		int w = mMovie == null ? 0 : mMovie.width();
		int h = mMovie == null ? 0 : mMovie.height();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFrame != null) {
			// The fallback bitmap is stretched to the view's bounds.
			canvas.drawBitmap(mFrame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStart == 0) {
			mStart = now;
		}
		int duration = mMovie.duration();
		// E.g. with a duration of 1000 ms and 2500 ms elapsed, the time is 500; a duration of 0
		// always shows time 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
		canvas.save();
		// E.g. a 50x50 GIF in a 100x150 view is scaled by 2.0 and 3.0.
		canvas.scale((float) getWidth() / mMovie.width(),
				(float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// A GIF with no duration is drawn once and not redrawn.
		if (duration > 0) {
			// 下一帧
			invalidate();
		}
	}
}
