/*
 * Stand-in for banner 1.4.x (com.youth.banner.transformer.AccordionTransformer): pages fold in
 * and out horizontally from their outer edge.
 */
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AccordionTransformer implements ViewPager.PageTransformer {

	public AccordionTransformer() {
	}

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setScaleX(1f);
			return;
		}
		page.setPivotX(position < 0 ? 0 : page.getWidth());
		page.setScaleX(position < 0 ? 1f + position : 1f - position);
	}
}
