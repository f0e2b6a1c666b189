package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives the "Inconsistency detected" IndexOutOfBoundsException of a
 * list whose data changed between a notify and the next layout: that layout pass is skipped.
 */
public class LinearLayoutManagerEx extends LinearLayoutManager {

	public LinearLayoutManagerEx(Context context) {
		super(context);
	}

	public LinearLayoutManagerEx(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public LinearLayoutManagerEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
