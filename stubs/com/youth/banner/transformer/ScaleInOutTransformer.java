/*
 * Stand-in for banner 1.4.x (com.youth.banner.transformer.ScaleInOutTransformer): pages shrink
 * toward their outer edge as they leave and grow back as they come in.
 */
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleInOutTransformer implements ViewPager.PageTransformer {

	public ScaleInOutTransformer() {
	}

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0 ? 0 : page.getWidth());
		page.setPivotY(page.getHeight() / 2f);
		float scale = position < 0 ? 1f + position : 1f - position;
		scale = Math.max(0f, Math.min(1f, scale));
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
