/*
 * Stand-in for banner 1.4.x (com.youth.banner.Transformer): the page transformer classes that
 * Banner.setBannerAnimation (and ViewPager.setPageTransformer through newInstance) take.
 */
package com.youth.banner;

import androidx.viewpager.widget.ViewPager.PageTransformer;

import com.youth.banner.transformer.AccordionTransformer;
import com.youth.banner.transformer.DepthPageTransformer;
import com.youth.banner.transformer.ScaleInOutTransformer;

public class Transformer {
	public static Class<? extends PageTransformer> Accordion = AccordionTransformer.class;
	public static Class<? extends PageTransformer> DepthPage = DepthPageTransformer.class;
	public static Class<? extends PageTransformer> ScaleInOut = ScaleInOutTransformer.class;
}
