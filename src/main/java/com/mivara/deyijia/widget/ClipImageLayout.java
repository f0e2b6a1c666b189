/*
 * Stacks a zoomable image view under the border mask view, both filling the layout, and gives both
 * the same horizontal padding so the mask window lines up with the zoom view's clip area. The
 * padding and an optional starting image come from styled attributes. getClippedBitmap hands back
 * the zoom view's clip result.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.mivara.deyijia.R;

public class ClipImageLayout extends RelativeLayout
{

	/**
	 * The default is in dp and is converted to px in the constructor.
	 */
	private int horizontalPadding = 36;
	private ClipZoomImageView zoomImageView;
	private ClipImageBorderView borderView;

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		zoomImageView = new ClipZoomImageView(context);
		borderView = new ClipImageBorderView(context);

		android.view.ViewGroup.LayoutParams lp = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(zoomImageView, lp);
		// The border view is added second, so it draws above the image.
		this.addView(borderView, lp);
		// 计算padding的px
		horizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
						.getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.clipImageLayout);
		// The px default applies when the attribute is absent.
		horizontalPadding = a.getDimensionPixelSize(R.styleable.clipImageLayout_clipHorizontalPadding, horizontalPadding);
		// Both children receive the final padding: the styled value if set, otherwise the
		// converted default.
		zoomImageView.setHorizontalPadding(horizontalPadding);
		borderView.setHorizontalPadding(horizontalPadding);
		// 设置图片
		Drawable d = a
				.getDrawable(R.styleable.clipImageLayout_clipImage);
		if (d != null)
		{
			zoomImageView.setImageDrawable(d);
		}
		// Recycled only after the last attribute read.
		a.recycle();
	}

	/**
	 * 设置水平边距
	 */
	public void setHorizontalPadding(int horizontalPadding)
	{
		// Only stores the field; the children keep the padding passed to them in the constructor.
		this.horizontalPadding = horizontalPadding;
	}

	public Bitmap getClippedBitmap()
	{
		return zoomImageView.clip();
	}

	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap is ignored and the current image stays.
		if (bitmap != null) {
			zoomImageView.setImageBitmap(bitmap);
		}
	}
}
