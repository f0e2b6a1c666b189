package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pager that the finger does not page: only the tabs (setCurrentItem) change the page.
 */
public class NoScrollViewPager extends LockViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
		setLocked(true);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLocked(true);
	}
}
