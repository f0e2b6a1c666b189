/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseViewHolder):
 * a ViewHolder that caches the views it looks up and records the child views whose clicks the
 * adapter's item listeners report. Own code, only the members the app calls.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;

public class BaseViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<Integer>();

	public BaseViewHolder(View view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(@IdRes int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public BaseViewHolder setText(@IdRes int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	/** Shows the view when visible is true, else removes it from the layout (GONE). */
	public BaseViewHolder setGone(@IdRes int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** Registers child views whose taps reach the item listeners as child clicks. */
	public BaseViewHolder addOnClickListener(@IdRes final int... viewIds) {
		for (int viewId : viewIds) {
			childClickViewIds.add(viewId);
			View view = getView(viewId);
			if (view != null) {
				view.setClickable(true);
			}
		}
		return this;
	}

	public LinkedHashSet<Integer> getChildClickViewIds() {
		return childClickViewIds;
	}
}
