/*
 * Draws a dark mask over the whole view with a clear square window in the middle, then stretches a
 * border bitmap over that window. The window is recomputed on every draw from the current size and
 * the horizontal padding the parent sets.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mivara.deyijia.R;

/**
 * 图片修剪区域
 */
public class ClipImageBorderView extends View
{
	/**
	 *修剪矩形框边距
	 */
	private int horizontalPadding;
	/**
	 * 修剪矩形框大小
	 */
	private int clipSize;
	/**
	 * 原点与修剪矩形框顶部边距
	 */
	private int verticalPadding;
	


	private Paint maskPaint = new Paint();		// 遮罩层画笔
	private Rect destRect ;						// 目标矩形区域
	private Bitmap borderBitmap;				// 边框位图
	private Rect bitmapRect;					// 位图矩形


	public ClipImageBorderView(Context context)
	{
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		maskPaint.setAntiAlias(true);
		// Semi-transparent black fill shared by the four mask bands.
		maskPaint.setColor(Color.parseColor("#B2000000"));
		maskPaint.setStyle(Paint.Style.FILL);
		borderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clip_image_bg);

		// The source rect covers the whole border bitmap, so drawBitmap scales it into destRect.
		bitmapRect = new Rect(0, 0, borderBitmap.getWidth(), borderBitmap.getHeight());
		destRect = new Rect();

	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The square's side is the width minus both paddings, centred vertically. For example,
		// width 1080, padding 96 and height 1500 give side 888 and top 306, so destRect is (96,
		// 306, 984, 1194).
		clipSize = getWidth() - horizontalPadding * 2;
		verticalPadding = (getHeight() - clipSize) /2;
		destRect.set(horizontalPadding, verticalPadding, getWidth() - horizontalPadding, getHeight() - verticalPadding);
		// 绘制左边1
		canvas.drawRect(0, 0, horizontalPadding, getHeight(), maskPaint);
		// 绘制右边2
		canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), maskPaint);
		// 绘制上面3
		canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding,
				verticalPadding, maskPaint);
		// 绘制下面4
		canvas.drawRect(horizontalPadding, getHeight() - verticalPadding,
				getWidth() - horizontalPadding, getHeight(), maskPaint);
		canvas.drawBitmap(borderBitmap, bitmapRect, destRect, null);

	}


	public void setHorizontalPadding(int mHorizontalPadding)
	{
		// Takes effect on the next draw; no redraw is requested here.
		this.horizontalPadding = mHorizontalPadding;
	}

}
