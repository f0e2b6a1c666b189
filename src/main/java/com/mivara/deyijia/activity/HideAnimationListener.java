package com.mivara.deyijia.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Slide-out of the search panel: once it is up, the panel hides and the screen closes.
 */
class HideAnimationListener extends AnimatorListenerAdapter {
	final SearchActivity activity;

	HideAnimationListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.isAnimating = false;
		activity.searchContentLayout.setVisibility(View.GONE);
		activity.finish();
	}
}
