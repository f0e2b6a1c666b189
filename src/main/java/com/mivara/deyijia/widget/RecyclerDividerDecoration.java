/*
 * Draws a divider between RecyclerView children and reserves matching space for it. The
 * orientation chosen at construction selects both the offset side in getItemOffsets and the
 * drawing routine in onDraw: a vertical list gets bars below each child, a horizontal list gets
 * bars to the right. The bar is the theme's listDivider, a drawable resource, or a filled colour
 * Paint. The colour constructor keeps the theme drawable as well, so both are painted, with the
 * paint rectangle last.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {

	/**
	 * obtainStyledAttributes returns values in this array's order, so index 0 is listDivider.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	private Drawable divider;
	private int orientation;
	/**
	 * The theme divider keeps this 2px thickness; its own intrinsic size is not used.
	 */
	private int dividerHeight = 2;
	private Paint paint;

	public RecyclerDividerDecoration(Context context, int orientation) {
		// Only the two LinearLayoutManager constants are accepted; any other value throws.
		if (orientation != LinearLayoutManager.VERTICAL
				&& orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("请输入正确的参数！");
		}
		this.orientation = orientation;

		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		// A TypedArray must be recycled once its values are read.
		a.recycle();
	}

	public RecyclerDividerDecoration(Context context, int orientation,
			int drawableId) {
		this(context, orientation);
		divider = ContextCompat.getDrawable(context, drawableId);
		// The drawable's intrinsic height is also used as the bar width in horizontal mode.
		dividerHeight = divider.getIntrinsicHeight();
	}

	public RecyclerDividerDecoration(Context context, int orientation,
			int dividerHeight, int dividerColor) {
		this(context, orientation);
		this.dividerHeight = dividerHeight;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent,
			RecyclerView.State state) {
		super.onDraw(c, parent, state);
		// A vertical list stacks its items, so the dividers between them are horizontal lines,
		// which is why the names look swapped.
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawHorizontal(c, parent);
		} else {
			drawVertical(c, parent);
		}
	}

	// Draws a divider along the right edge of each child
	private void drawVertical(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getMeasuredHeight()
				- parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Example: child right 300, right margin 8, thickness 2 gives a bar from x=308 to 310
			// over the padded height.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + dividerHeight;
			if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			if (paint != null) {
				c.drawRect(left, top, right, bottom, paint);
			}

		}
	}

	// Draws a divider along the bottom edge of each child
	private void drawHorizontal(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Example: child bottom 120, no margin, thickness 2 gives a bar from y=120 to 122,
			// inside the space reserved by getItemOffsets.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerHeight;
			if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			if (paint != null) {
				c.drawRect(left, top, right, bottom, paint);
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
			RecyclerView parent, RecyclerView.State state) {
		// The set call below replaces whatever super wrote into outRect.
		super.getItemOffsets(outRect, view, parent, state);
		// Space is reserved below each item of a vertical list, and right of each of a horizontal one.
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, dividerHeight);
		} else {
			outRect.set(0, 0, dividerHeight, 0);
		}
	}

}
