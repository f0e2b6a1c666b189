/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x
 * (com.chad.library.adapter.base.listener.SimpleClickListener): an item touch listener for a
 * RecyclerView whose adapter is a BaseQuickAdapter. A tap on a row reports an item click, a tap on
 * one of the row's registered child views (BaseViewHolder.addOnClickListener) a child click; long
 * presses likewise. Own code.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector mGestureDetector;
	private RecyclerView recyclerView;
	protected BaseQuickAdapter baseQuickAdapter;

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		if (recyclerView == null) {
			this.recyclerView = rv;
			this.baseQuickAdapter = (BaseQuickAdapter) recyclerView.getAdapter();
			mGestureDetector = new GestureDetector(recyclerView.getContext(), new ItemTouchHelperGestureListener());
		} else if (recyclerView != rv) {
			this.recyclerView = rv;
			this.baseQuickAdapter = (BaseQuickAdapter) recyclerView.getAdapter();
		}
		mGestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		mGestureDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	private class ItemTouchHelperGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			dispatch(e, false);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			dispatch(e, true);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}

	private void dispatch(MotionEvent e, boolean longPress) {
		if (recyclerView == null || baseQuickAdapter == null) {
			return;
		}
		View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
		if (child == null) {
			return;
		}
		RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
		// Only the load-more row is skipped here; the library also skips header, footer and
		// empty-view rows.
		if (!(holder instanceof BaseViewHolder) || holder.getItemViewType() == BaseQuickAdapter.LOADING_VIEW) {
			return;
		}
		int position = holder.getLayoutPosition();
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		BaseViewHolder baseHolder = (BaseViewHolder) holder;
		for (Integer childId : baseHolder.getChildClickViewIds()) {
			View childView = child.findViewById(childId);
			if (childView != null && childView.isShown() && childView.isEnabled()
					&& inRangeOfView(childView, e)) {
				if (longPress) {
					// Long presses match the same child-click ids as taps in this stub, where the
					// library checks a separate set filled by addOnLongClickListener.
					onItemChildLongClick(baseQuickAdapter, childView, position);
				} else {
					onItemChildClick(baseQuickAdapter, childView, position);
				}
				return;
			}
		}
		if (longPress) {
			onItemLongClick(baseQuickAdapter, child, position);
		} else {
			onItemClick(baseQuickAdapter, child, position);
		}
	}

	private static boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}

	public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

	public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

	public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

	public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
}
