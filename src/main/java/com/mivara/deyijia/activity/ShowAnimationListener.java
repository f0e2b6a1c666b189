package com.mivara.deyijia.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Slide-in of the search panel: the panel shows as the slide starts and the screen takes input
 * again when it ends.
 */
class ShowAnimationListener extends AnimatorListenerAdapter {
	final SearchActivity activity;

	ShowAnimationListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		activity.searchContentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.isAnimating = false;
	}
}
