/*
 * Item decoration that reserves a gap of size pixels after each list item and paints it with the
 * set colour. With ORIENTATION_HORIZONTAL, the default, the gap goes below each item and
 * full-width bars are drawn. Otherwise the gap goes to the right and full-height bars are drawn.
 * The size starts at 0, so nothing shows until setSize is called.
 */
package com.mivara.deyijia.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;

	// 列表轴向
	private int orientation;
	private Paint paint;
	// 边界宽度
	private int size;
	// 边界颜色
	private int color;

	public DividerItemDecoration() {
		this(ORIENTATION_HORIZONTAL);
	}

	public DividerItemDecoration(int orientation) {
		this.orientation = orientation;
		paint = new Paint();
	}

	/**
	 * Tells whether pos is in the final row. For a grid that is the last itemCount % columns
	 * items, or a full row when that is 0: with 10 items and 3 columns only position 9, with 9
	 * items positions 6 to 8. For a vertical staggered grid it is positions from itemCount -
	 * itemCount % columns. For a horizontal one it is each columns-th position.
	 */
	private boolean isLastRow(RecyclerView parent, int pos, int columns, int itemCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			int lastRowCount = itemCount % columns;
			lastRowCount = lastRowCount == 0 ? columns : lastRowCount;
			if (pos >= itemCount - lastRowCount) {
				return true;
			}
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
			if (orientation == OrientationHelper.VERTICAL) {
				if (pos >= itemCount - itemCount % columns) return true;
			} else {
				if ((pos + 1) % columns == 0) return true;
			}
		}
		return false;
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		// Requires an adapter; the last adapter position gets no offset on any side, so no gap
		// follows the final item.
		int itemCount = parent.getAdapter().getItemCount();
		// 最后一个元素边距为0
		if (orientation == ORIENTATION_HORIZONTAL) {
			outRect.bottom = itemPosition == itemCount - 1 ? 0 : size;
		} else {
			outRect.right = itemPosition == itemCount - 1 ? 0 : size;
		}
		if (itemPosition == itemCount - 1) {
			outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		if (orientation == ORIENTATION_HORIZONTAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	protected void drawVertical(Canvas canvas, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		// The last attached child gets no bar; it is the last visible view, not necessarily the
		// last adapter item.
		final int childCount = parent.getChildCount() - 1;

		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The bar starts below the child's bottom margin, covering the size-pixel gap reserved
			// in getItemOffsets.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + size;
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	protected void drawHorizontal(Canvas canvas, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();

		// Mirrors drawVertical: a full-height bar right of each attached child except the last.
		for (int i = 0; i < childCount - 1; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			final int right = left + size;
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	/**
	 * Used by both getItemOffsets and the draw methods, so it should be set before the list lays
	 * out.
	 */
	public void setSize(int size) {
		this.size = size;
	}
}
