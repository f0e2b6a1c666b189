/*
 * A GridView that is always measured with a very large AT_MOST height, so it sizes to the height
 * of all its rows rather than a limited scrolling window.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GridViewExt extends GridView {

    public GridViewExt(Context context) {
        super(context);
    }

    public GridViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 still fits the size bits of a MeasureSpec, which leaves the top
        // two bits for the mode. AT_MOST lets GridView measure to its content.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
