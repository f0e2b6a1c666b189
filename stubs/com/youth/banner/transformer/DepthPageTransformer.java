/*
 * Stand-in for banner 1.4.x (com.youth.banner.transformer.DepthPageTransformer): the page moving
 * left slides away normally; the page coming in from the right fades in and grows from 75% in
 * place, as if rising from below.
 */
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	public DepthPageTransformer() {
	}

	@Override
	public void transformPage(View page, float position) {
		if (position < -1f || position > 1f) {
			page.setAlpha(0f);
		} else if (position <= 0f) {
			page.setAlpha(1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		} else {
			page.setAlpha(1f - position);
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
