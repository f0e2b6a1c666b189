/*
 * Centers a TextView's compound drawable and its text as one block. alignCompoundDrawable takes
 * the first non-null drawable in left, top, right, bottom order, pins the view's gravity to that
 * side, and passes the drawable to drawCompoundDrawable. That method adds up padding, drawable
 * padding, drawable size and text extent along the drawable's axis. It then translates the canvas
 * by half of the space left over, so only drawing done on this canvas after the call is shifted.
 */
package com.mivara.deyijia.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public final class CompoundDrawableAligner {

    // shifts the canvas so that drawable and text are centered together
    private static void drawCompoundDrawable(TextView view, Canvas canvas,
                                             Drawable td, int tdpos) {
        Paint.FontMetrics fm = view.getPaint().getFontMetrics();
        int compoundDrawablePadding = view.getCompoundDrawablePadding();

        // Left and right drawables shift the canvas only horizontally, and top and bottom only
        // vertically; any other tdpos value leaves the canvas untouched.
        switch (tdpos) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
                int tdWidth = td.getIntrinsicWidth();
                float textWidth = view.getPaint().measureText(
                        view.getText().toString());
                int pdLeft = view.getPaddingLeft();
                int pdRight = view.getPaddingRight();

                // The text is measured as a single line of the whole string, so line breaks in the
                // text are not taken into account.
                float drawAddWidth = pdLeft + pdRight + compoundDrawablePadding
                        + tdWidth + textWidth;
                int cpos = -1;
                if (tdpos == Gravity.LEFT) {
                    cpos = 1;
                }
                // Gravity LEFT pushes the content to the left edge, so a positive shift moves it
                // right, and RIGHT needs the negative one. Example: width 300, paddings 10+10,
                // drawable padding 6, drawable 24, text 100 gives content 150 and a shift of
                // (300-150)/2 = 75 px.
                canvas.translate(cpos * (view.getWidth() - drawAddWidth) / 2, 0);
                break;
            case Gravity.TOP:
            case Gravity.BOTTOM:
                // The font ascent is negative, so descent minus ascent is the full line height.
                float textHeight = fm.descent - fm.ascent;
                int tdHeight = td.getIntrinsicHeight();
                int pdTop = view.getPaddingTop();
                int pdBottom = view.getPaddingBottom();

                float drawAddHeight = pdTop + pdBottom + compoundDrawablePadding
                        + textHeight + tdHeight;
                cpos = -1;
                if (tdpos == Gravity.TOP) {
                    cpos = 1;
                }
                // With a TOP drawable the content starts at the top and is moved down; with BOTTOM
                // it is moved up by the same half of the leftover height.
                canvas.translate(0, cpos * (view.getHeight() - drawAddHeight) / 2);
                break;
        }
    }

    /**
     * 设置 compound drawable 和text 居中显示
     */
    public static void alignCompoundDrawable(TextView view,
                                             Canvas canvas) {
        Drawable drawables[] = view.getCompoundDrawables();

        if (drawables != null) {
            // Only one drawable is handled per call; if both left and right are set, only the left
            // one decides gravity and offset.
            if (drawables[0] != null) { // left
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                CompoundDrawableAligner.drawCompoundDrawable(view, canvas, drawables[0],
                        Gravity.LEFT);
            } else if (drawables[1] != null) { // top
                view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                CompoundDrawableAligner.drawCompoundDrawable(view, canvas, drawables[1],
                        Gravity.TOP);
            } else if (drawables[2] != null) { // right
                view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                CompoundDrawableAligner.drawCompoundDrawable(view, canvas, drawables[2],
                        Gravity.RIGHT);
            } else if (drawables[3] != null) { // bottom
                view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                CompoundDrawableAligner.drawCompoundDrawable(view, canvas, drawables[3],
                        Gravity.BOTTOM);
            }
        }
    }

}
