/*
 * A ListView whose vertical overscroll is capped at 50 dp, converted to pixels once per
 * construction from the screen density. overScrollBy passes that distance to ListView in place of
 * the vertical limit it is given. clearEdgeEffects uses reflection on private AbsListView fields
 * to replace the top and bottom glow and edge drawables with transparent ones.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;

public class BounceListView extends ListView {

    private int bounceDistance;
    private Context context;

    private static final int EDGE_DP = 50;

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDistance();
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDistance();
    }

    public BounceListView(Context context) {
        super(context);
        this.context = context;
        initDistance();
    }

    private void initDistance() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // With a density of 3.0 this gives 150 px; the cast truncates any fraction.
        bounceDistance = (int) (EDGE_DP * displayMetrics.density);
    }

    /**
     * Recomputes bounceDistance and then clears the edge effects. Any failure, such as a field
     * missing on this platform build, is printed and ignored, and the glow stays as it was.
     */
    private void clearEdgeEffects() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        bounceDistance = (int) (EDGE_DP * displayMetrics.density);

        // clearEdgeEffects
        try {
            Class<?> listViewClass = Class.forName(AbsListView.class.getName());

            Field topField = listViewClass.getDeclaredField("mEdgeGlowTop");
            Field bottomField = listViewClass.getDeclaredField("mEdgeGlowBottom");

            topField.setAccessible(true);
            bottomField.setAccessible(true);

            Object edgeGlowTop = topField.get(this);
            Object edgeGlowBottom = bottomField.get(this);

            // The EdgeEffect class is taken from the object in the field, so its mGlow and mEdge
            // fields are looked up on that runtime class.
            Class<?> edgeEffectClass = Class.forName(edgeGlowTop.getClass().getName());

            Field glowField = edgeEffectClass.getDeclaredField("mGlow");
            glowField.setAccessible(true);
            glowField.set(edgeGlowTop, new ColorDrawable(Color.TRANSPARENT));
            glowField.set(edgeGlowBottom, new ColorDrawable(Color.TRANSPARENT));

            Field edgeField = edgeEffectClass.getDeclaredField("mEdge");
            edgeField.setAccessible(true);
            edgeField.set(edgeGlowTop, new ColorDrawable(Color.TRANSPARENT));
            edgeField.set(edgeGlowBottom, new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal limit and all other arguments pass
        // through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, bounceDistance, isTouchEvent);
    }
}
