package com.mivara.deyijia.widget;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Drag rules of DragTopLayout: only the content view is dragged, vertically, between the
 * collapsed top (padding plus collapseOffset) and the bottom of the layout. On release it settles
 * on the collapsed or the expanded top, whichever the fling or the position points to.
 */
class DragHelperCallback extends ViewDragHelper.Callback {
	final DragTopLayout layout;

	DragHelperCallback(DragTopLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean tryCaptureView(View child, int pointerId) {
		return child == layout.contentView;
	}

	@Override
	public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
		super.onViewPositionChanged(changedView, left, top, dx, dy);
		layout.contentTop = top;
		layout.requestLayout();
		DragTopLayout.dispatchSlideProgress(layout, top);
		layout.updateState();
	}

	@Override
	public int getViewVerticalDragRange(View child) {
		return layout.layoutHeight;
	}

	@Override
	public int clampViewPositionVertical(View child, int top, int dy) {
		// A layout that may not collapse keeps the content below the whole top view.
		int minTop = layout.collapsible ? layout.getPaddingTop() + layout.collapseOffset
				: layout.topViewHeight;
		return Math.min(layout.layoutHeight, Math.max(top, minTop));
	}

	@Override
	public void onViewReleased(View releasedChild, float xvel, float yvel) {
		super.onViewReleased(releasedChild, xvel, yvel);
		if (!layout.autoSlide) {
			return;
		}
		int collapsedTop = layout.getPaddingTop() + layout.collapseOffset;
		int top;
		if (yvel > 0 || (yvel == 0 && layout.contentTop > (collapsedTop + layout.topViewHeight) / 2)) {
			top = layout.topViewHeight;
		} else {
			top = layout.collapsible ? collapsedTop : layout.topViewHeight;
		}
		layout.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
		layout.postInvalidate();
	}

	@Override
	public void onViewDragStateChanged(int state) {
		super.onViewDragStateChanged(state);
		if (state == ViewDragHelper.STATE_IDLE) {
			layout.updateState();
		}
	}
}
