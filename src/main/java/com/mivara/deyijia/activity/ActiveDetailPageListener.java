/*
 * Marks each page of ActiveDetailActivityOld's pager as shown in its pageLoaded array when the
 * pager selects it; scrolls and state changes are ignored.
 */
package com.mivara.deyijia.activity;

import androidx.viewpager.widget.ViewPager;

/**
 * Records which pages have been shown.
 */
class ActiveDetailPageListener implements ViewPager.OnPageChangeListener {
	final ActiveDetailActivityOld activity;

	ActiveDetailPageListener(ActiveDetailActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions past the array's end are skipped, so a pager with more pages than slots does
		// not throw.
		if (position < activity.pageLoaded.length) {
			activity.pageLoaded[position] = true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
