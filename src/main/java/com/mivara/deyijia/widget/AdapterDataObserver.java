package com.mivara.deyijia.widget;

import android.database.DataSetObserver;

/**
 * Passes a change of the real adapter's data on to the looping adapter around it, so the pager
 * rebuilds its pages.
 */
class AdapterDataObserver extends DataSetObserver {
	private final CycleViewPager.LoopPagerAdapter loopAdapter;
	private final CycleViewPager pager;

	AdapterDataObserver(CycleViewPager.LoopPagerAdapter loopAdapter, CycleViewPager pager) {
		this.loopAdapter = loopAdapter;
		this.pager = pager;
	}

	@Override
	public void onChanged() {
		loopAdapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		loopAdapter.notifyDataSetChanged();
		pager.setCurrentItem(1, false);
	}
}
