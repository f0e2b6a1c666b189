/*
 * Extends Universal Image Loader's RoundedBitmapDisplayer; the display override hands the bitmap
 * straight to the superclass with no fade of its own. Fading comes only from the static fadeIn
 * helper, which runs one shared alpha animation from transparent to opaque on a given view.
 */
package com.mivara.deyijia.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Stores a fade duration and an ImageLoader instance from ImageLoader.getInstance(). The constructors differ only in the size
 * arguments passed to super. Those without a duration set it to 0.
 */
public class FadeInImageListener extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {
    private long duration;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * One AlphaAnimation shared by every fadeIn call; each call overwrites its duration and
     * interpolator for all views using it.
     */
    private static AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);

    public FadeInImageListener(long duration) {
        super(0);
        this.duration = duration;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public FadeInImageListener(int targetImageWidth, int targetImageHeight, long duration) {
        super(targetImageWidth, targetImageHeight);
        this.duration = duration;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public FadeInImageListener(int targetImageWidth, int targetImageHeight) {
        super(targetImageWidth, targetImageHeight);
        this.duration = 0;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public FadeInImageListener(int targetImageWidthAndHeight) {
        super(targetImageWidthAndHeight);
        this.duration = 0;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public FadeInImageListener(int targetImageWidthAndHeight, long duration) {
        super(targetImageWidthAndHeight);
        this.duration = duration;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    /**
     * A null view is ignored. duration is in milliseconds, and the decelerate interpolator makes
     * the fade fast at first and slow at the end.
     */
    public static void fadeIn(View view, long duration) {
        if (view != null) {
            fadeAnimation.setDuration(duration);
            fadeAnimation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeAnimation);
        }
    }

    @Override
    public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom imageFrom) {
        // Delegates unchanged to RoundedBitmapDisplayer.
        super.display(bitmap, imageAware, imageFrom);
    }
}
