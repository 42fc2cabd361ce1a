/*
 * ImageView that clips everything it draws to a circle centred in the view, with a radius of half
 * the shorter side.
 */
package com.norverio.hanyoyo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：绘制时按圆形裁剪，任何 Drawable 都适用
 */
public class RoundedImageView extends ImageView {
	private Path mPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so it follows the current size. For example, a 200x100
		// view gets a circle of radius 50 centred at (100, 50).
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this draw, so the canvas keeps no clip afterwards.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
