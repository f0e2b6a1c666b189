package com.mivara.deyijia.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * PageTransformer that fades out and scales down the page moving off to the
 * right, while the page on the left keeps the default slide transition.
 */
public class ScalePageTransformer implements
        ViewPager.PageTransformer {

    /**
     * Smallest scale, reached at position 1 when the page is fully off to the right.
     */
    private static float minScale = 0.75f;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // These resets are needed because a view passes through every position range. Without
            // them, a page scaled down earlier would stay shrunk once it is back in place.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between minScale and 1)
            float scaleFactor = minScale + (1 - minScale)
                    * (1 - Math.abs(position));
            // Example: position 0.5 gives a scale of 0.75 + 0.25 * 0.5 = 0.875 and an alpha of
            // 0.5.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
