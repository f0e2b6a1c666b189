/*
 * A TextView that lets CompoundDrawableAligner.alignCompoundDrawable act on the view and canvas on
 * every draw, before TextView draws.
 */
package com.mivara.deyijia.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivara.deyijia.util.CompoundDrawableAligner;

@SuppressLint("AppCompatCustomView")
public class CenterDrawableTextView extends TextView {
    public CenterDrawableTextView(Context context) {
        super(context);
    }

    public CenterDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CenterDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Because this runs before super.onDraw, any change it makes to the canvas applies to the
        // text and compound drawables drawn next.
        CompoundDrawableAligner.alignCompoundDrawable(this, canvas);
        super.onDraw(canvas);
    }
}
