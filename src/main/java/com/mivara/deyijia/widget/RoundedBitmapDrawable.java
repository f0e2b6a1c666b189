/*
 * Draws a bitmap clipped to a rounded rectangle by painting a round rect with a BitmapShader. The
 * bitmap and the drawable bounds are both inset by borderWidth on every side, and onBoundsChange
 * rebuilds the shader matrix that stretches one inset rectangle onto the other. Nothing is drawn
 * correctly until bounds have been set, because drawRect starts empty.
 */
package com.mivara.deyijia.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

	protected final RectF drawRect = new RectF();
	/**
	 * Uses CLAMP tiling, so any area outside the mapped bitmap repeats the bitmap's edge pixels.
	 */
	protected final BitmapShader shader;
	protected final Paint paint;
	protected final float radius;
	protected final int borderWidth;
	protected final RectF bitmapRect;

	public RoundedBitmapDrawable(Bitmap bitmap, int radius) {
		this(bitmap, radius, 0);
	}

	public RoundedBitmapDrawable(Bitmap bitmap, int radius, int borderWidth) {
		super();
		this.radius = radius;
		this.borderWidth = borderWidth;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// For example, a 100x80 bitmap with borderWidth 4 yields the source rectangle (4,4,96,76).
		bitmapRect = new RectF(borderWidth, borderWidth, bitmap.getWidth() - borderWidth,
				bitmap.getHeight() - borderWidth);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(drawRect, radius, radius, paint);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// drawRect is measured from the origin, so it ignores bounds.left and bounds.top. With
		// 200x160 bounds and border 4 it becomes (4,4,196,156).
		drawRect.set(borderWidth, borderWidth, bounds.width() - borderWidth, bounds.height() - borderWidth);
		Matrix matrix = new Matrix();
		// FILL scales each axis on its own, so the 92x72 source above is stretched to 192x152
		// without keeping its aspect ratio.
		matrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners and the border strip leave
		// transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
