/*
 * Glide transformation that draws the source through a clamped bitmap shader onto a pooled bitmap
 * of the same size, as one rounded rectangle, so pixels outside that shape stay transparent.
 * equals, hashCode and the disk cache key all come from radius and margin, so Glide treats
 * instances with the same pair as the same transformation.
 */
package com.mivara.deyijia.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds an image's corners by radius pixels, drawn margin pixels in
 * from each edge.
 */
public class RoundedCornersTransform extends BitmapTransformation {
	/**
	 * Fixed prefix mixed into hashCode and into the disk cache key.
	 */
	private static final String ID = "com.mivara.deyijia.widget.RoundedCornersTransform";

	private final int radius;
	private final int margin;

	public RoundedCornersTransform(int radius, int margin) {
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		// getConfig can return null; ARGB_8888 then gives an alpha channel for the transparent
		// corners.
		Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = pool.get(width, height, config);
		// The result must report alpha so the cut-away corners are treated as transparent.
		result.setHasAlpha(true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(result);
		// Example: a 100x80 bitmap with margin 5 and radius 10 is drawn into the rectangle from
		// 5,5 to 95,75 with 10px corners, and the 5px border around it is left transparent.
		canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RoundedCornersTransform)) {
			return false;
		}
		RoundedCornersTransform other = (RoundedCornersTransform) o;
		return other.radius == radius && other.margin == margin;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal radius and margin give equal hashes.
		return ID.hashCode() + radius * 1000 + margin * 10;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update((ID + radius + margin).getBytes(Charset.forName("UTF-8")));
	}
}
