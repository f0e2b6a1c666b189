package com.mivara.deyijia.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Stores a fade duration and a d_2 instance from d_2.v(). The constructors differ only in the size
 * arguments passed to super. Those without a duration set it to 0.
 */
public class FadeInImageListener extends d.g.a.b.l.c_2 {
    private long duration;
    private d.g.a.b.d_2 imageLoader;
    /**
     * A single animation is shared by every view and call. fadeIn resets its duration and
     * interpolator each time, so overlapping fades all run with the latest duration.
     */
    private static AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);

    public FadeInImageListener(long duration) {
        super(0);
        this.duration = duration;
        imageLoader = d.g.a.b.d_2.v();
    }

    public FadeInImageListener(int targetImageWidth, int targetImageHeight, long duration) {
        super(targetImageWidth, targetImageHeight);
        this.duration = duration;
        imageLoader = d.g.a.b.d_2.v();
    }

    public FadeInImageListener(int targetImageWidth, int targetImageHeight) {
        super(targetImageWidth, targetImageHeight);
        this.duration = 0;
        imageLoader = d.g.a.b.d_2.v();
    }

    public FadeInImageListener(int targetImageWidthAndHeight) {
        super(targetImageWidthAndHeight);
        this.duration = 0;
        imageLoader = d.g.a.b.d_2.v();
    }

    public FadeInImageListener(int targetImageWidthAndHeight, long duration) {
        super(targetImageWidthAndHeight);
        this.duration = duration;
        imageLoader = d.g.a.b.d_2.v();
    }

    public static void fadeIn(View view, long duration) {
        if (view != null) {
            fadeAnimation.setDuration(duration);
            fadeAnimation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeAnimation);
        }
    }

    /**
     * Passes its arguments unchanged to the superclass.
     */
    @Override
    public void a(Bitmap bitmap, d.g.a.b.n.a_2 imageAware, d.g.a.b.j.f_2 imageFrom) {
        super.a(bitmap, imageAware, imageFrom);
    }
}
