/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): hands each label call
 * on to every loading layout it holds (header and footer).
 */
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.util.LinkedHashSet;

public class LoadingLayoutProxy implements ILoadingLayout {

	private final LinkedHashSet<LoadingLayout> mLoadingLayouts = new LinkedHashSet<LoadingLayout>();

	LoadingLayoutProxy() {
	}

	public void addLayout(LoadingLayout layout) {
		if (null != layout) {
			mLoadingLayouts.add(layout);
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		for (LoadingLayout layout : mLoadingLayouts) {
			layout.setLastUpdatedLabel(label);
		}
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		for (LoadingLayout layout : mLoadingLayouts) {
			layout.setTextTypeface(tf);
		}
	}
}
