/*
 * setTags packs tags from left to right into single-line spannable text. Each tag is measured as
 * its text plus padding, and the separator width is added before every tag except the first.
 * Packing stops at the first tag that would go past the width. Each tag's text is covered by a
 * TagSpan, which measures it and draws it as a framed label in the tag's colour.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * One line of tags: each tag is drawn as its text in a rounded frame of the tag's colour, with the
 * separator between tags. Only the tags that fit in the given width are shown.
 */
public class TagView extends TextView {

	public static class Tag {
		final String text;
		final int color;

		public Tag(String text, int color) {
			this.text = text;
			this.color = color;
		}
	}

	public TagView(Context context) {
		super(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * width is in pixels; zero or less means no limit, so every tag is added.
	 */
	public void setTags(List<Tag> tags, String separator, int width) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Paint paint = getPaint();
		float used = 0;
		for (Tag tag : tags) {
			TagSpan span = new TagSpan(tag.color);
			float tagWidth = span.measure(paint, tag.text);
			// No separator comes before the first tag.
			float sepWidth = builder.length() > 0 ? paint.measureText(separator) : 0;
			// Example with width 200, tags 80px wide and a 10px separator: the first tag uses 80
			// and the second reaches 170. The third would reach 260, so the loop ends, and any
			// later tags are dropped even if they are shorter.
			if (width > 0 && used + sepWidth + tagWidth > width) {
				break;
			}
			if (builder.length() > 0) {
				builder.append(separator);
			}
			int start = builder.length();
			builder.append(tag.text);
			builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			used += sepWidth + tagWidth;
		}
		setSingleLine(true);
		setText(builder);
	}

	/** Draws its text in the tag colour inside a rounded frame of the same colour. */
	private static class TagSpan extends ReplacementSpan {
		private final int color;

		TagSpan(int color) {
			this.color = color;
		}

		float padding(Paint paint) {
			// Padding grows with text size: 30px text gets 10px on each side, and the same value
			// is the corner radius.
			return paint.getTextSize() / 3;
		}

		float measure(Paint paint, CharSequence text) {
			return paint.measureText(text, 0, text.length()) + 2 * padding(paint);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			// Rounded up so the reserved width is never less than the width draw uses.
			return (int) Math.ceil(measure(paint, text.subSequence(start, end)));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			int oldColor = paint.getColor();
			Paint.Style oldStyle = paint.getStyle();
			float pad = padding(paint);
			float width = measure(paint, text.subSequence(start, end));
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			// Inset by one pixel so the stroke is not cut off at the span's edges.
			RectF frame = new RectF(x + 1, top + 1, x + width - 1, bottom - 1);
			canvas.drawRoundRect(frame, pad, pad, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(text, start, end, x + pad, y, paint);
			// Restored because the same Paint draws the rest of the view's text.
			paint.setColor(oldColor);
			paint.setStyle(oldStyle);
		}
	}
}
