/*
 * Image span that centres its drawable vertically in the line and leaves 16 px of space before it.
 * getSize reports the width including that gap and, when given metrics, rewrites ascent and
 * descent so the line is exactly as tall as the image; draw then translates by the same 16 px and
 * centres the image between top and bottom.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
	public CenteredImageSpan(Context context, final Bitmap b) {
		super(context, b);
	}

	public CenteredImageSpan(Context context, final Bitmap b, int verticalAlignment) {
		super(context, b, verticalAlignment);
	}

	public CenteredImageSpan(Drawable d) {
		super(d);
	}

	public CenteredImageSpan(Drawable d, int verticalAlignment) {
		super(d, verticalAlignment);
	}

	public CenteredImageSpan(Drawable d, String source) {
		super(d, source);
	}

	public CenteredImageSpan(Drawable d, String source, int verticalAlignment) {
		super(d, source, verticalAlignment);
	}

	public CenteredImageSpan(Context context, final Uri uri) {
		super(context, uri);
	}

	public CenteredImageSpan(Context context, final Uri uri, int verticalAlignment) {
		super(context, uri, verticalAlignment);
	}

	public CenteredImageSpan(Context context, final int resourceId) {
		super(context, resourceId);
	}

	public CenteredImageSpan(Context context, final int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	/**
	 * 在行高内垂直居中绘制图片
	 */
	@Override
	public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
			final float x, final int top, final int y, final int bottom, final Paint paint) {
		final Drawable b = getDrawable();
		canvas.save();
		// Uses bounds.bottom as the image height, so bounds are expected to start at 0. Example:
		// top 0, bottom 60, image 40 tall gives transY (60 - 0 - 40) / 2 + 0 = 10.
		int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
		//水平方向多留16px的距离
		canvas.translate(x+16, transY);
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
		final Drawable b = getDrawable();
		Rect rect = b.getBounds();
		// fm is rewritten only when the caller passes it. Example: image 40 tall and font
		// top-to-bottom 20 give half-height 20 and quarter-font 5, so top and ascent become -25
		// and bottom and descent 15. The line then spans 40 px with the image's middle 5 px above
		// the baseline. The returned width adds the same 16 px used in draw.
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			// 图片高度的一半
			int consideredHeight = rect.bottom - rect.top;
			consideredHeight = consideredHeight / 2;
			int quarterFontHeight = fontHeight / 4;

			int centereddecalage = consideredHeight - quarterFontHeight;

			fm.top = -(consideredHeight+quarterFontHeight);
			fm.ascent = fm.top;

			fm.bottom = centereddecalage;
			fm.descent = fm.bottom;
		}
		//水平方向多留16px的距离
		return rect.right + 16;
	}
}
