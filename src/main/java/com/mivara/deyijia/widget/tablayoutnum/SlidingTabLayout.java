package com.mivara.deyijia.widget.tablayoutnum;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mivara.deyijia.widget.PagerSlidingTabStrip;

/**
 * A tab strip that can show a number after a tab's title, such as the count of a merchant's
 * cases: "案例(12)".
 */
public class SlidingTabLayout extends PagerSlidingTabStrip {
	private final SparseIntArray counts = new SparseIntArray();

	public SlidingTabLayout(Context context) {
		super(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createTab(int position, PagerAdapter adapter) {
		TextView tab = (TextView) super.createTab(position, adapter);
		int index = counts.indexOfKey(position);
		if (index >= 0) {
			tab.append("(" + counts.valueAt(index) + ")");
		}
		return tab;
	}

	/**
	 * Shows count after the title of the tab at position.
	 */
	public void showCount(int position, int count) {
		counts.put(position, count);
		if (pager != null && pager.getAdapter() != null && position < getTabCount()) {
			notifyDataSetChanged();
		}
	}
}
