/*
 * Arranges children in lines that wrap when the next child would pass the available size or when
 * the child asks for a new line; the lines are rows, or columns when orientation is VERTICAL.
 * onMeasure works out every child's position and stores it in the child's LayoutParams through
 * setPosition. onLayout only places children at those stored coordinates, so it depends on a
 * measure pass having run first. Spacing comes from each child's own LayoutParams or falls back to
 * the layout-wide attributes. With debugDraw on, drawChild overlays arrows for the spacing and
 * marks for forced line breaks.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mivara.deyijia.R;

/**
 * 流式布局，可以有水平或垂直排列，支持设置间隔。
 */
public class FlowLayout extends ViewGroup {

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * onMeasure treats any value other than HORIZONTAL as vertical flow.
     */
    private int orientation = HORIZONTAL;
    private boolean debugDraw = false;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public FlowLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private Paint createPaint(int color) {
        Paint pnt = new Paint();
        pnt.setAntiAlias(true);
        pnt.setColor(color);
        pnt.setStrokeWidth(2);
        return pnt;
    }

    /**
     * Draws after each child and only when debugDraw is set. Yellow arrows show spacing taken from
     * the child's LayoutParams, green arrows show the layout default. An unset child spacing is
     * -1, which fails the > 0 test and falls through to the green branch.
     */
    private void drawDebugLines(Canvas canvas, View child) {
        if (!debugDraw) {
            return;
        }

        Paint paintYellow = createPaint(Color.YELLOW);
        Paint paintGreen = createPaint(Color.GREEN);
        Paint paintRed = createPaint(Color.RED);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();

        if (lp.horizontalSpacing > 0) {
            float x = child.getRight();
            float y = child.getTop() + child.getHeight() / 2f;
            canvas.drawLine(x, y, x + lp.horizontalSpacing, y, paintYellow);
            canvas.drawLine(x + lp.horizontalSpacing - 4, y - 4, x + lp.horizontalSpacing, y, paintYellow);
            canvas.drawLine(x + lp.horizontalSpacing - 4, y + 4, x + lp.horizontalSpacing, y, paintYellow);
        } else if (horizontalSpacing > 0) {
            float x = child.getRight();
            float y = child.getTop() + child.getHeight() / 2f;
            canvas.drawLine(x, y, x + horizontalSpacing, y, paintGreen);
            canvas.drawLine(x + horizontalSpacing - 4, y - 4, x + horizontalSpacing, y, paintGreen);
            canvas.drawLine(x + horizontalSpacing - 4, y + 4, x + horizontalSpacing, y, paintGreen);
        }

        if (lp.verticalSpacing > 0) {
            float x = child.getLeft() + child.getWidth() / 2f;
            float y = child.getBottom();
            canvas.drawLine(x, y, x, y + lp.verticalSpacing, paintYellow);
            canvas.drawLine(x - 4, y + lp.verticalSpacing - 4, x, y + lp.verticalSpacing, paintYellow);
            canvas.drawLine(x + 4, y + lp.verticalSpacing - 4, x, y + lp.verticalSpacing, paintYellow);
        } else if (verticalSpacing > 0) {
            float x = child.getLeft() + child.getWidth() / 2f;
            float y = child.getBottom();
            canvas.drawLine(x, y, x, y + verticalSpacing, paintGreen);
            canvas.drawLine(x - 4, y + verticalSpacing - 4, x, y + verticalSpacing, paintGreen);
            canvas.drawLine(x + 4, y + verticalSpacing - 4, x, y + verticalSpacing, paintGreen);
        }

        // The red tick appears only for an explicit newLine request, not for lines that wrapped
        // because the child did not fit.
        if (lp.newLine) {
            if (orientation == HORIZONTAL) {
                float x = child.getLeft();
                float y = child.getTop() + child.getHeight() / 2f;
                canvas.drawLine(x, y - 6, x, y + 6, paintRed);
            } else {
                float x = child.getLeft() + child.getWidth() / 2f;
                float y = child.getTop();
                canvas.drawLine(x - 6, y, x + 6, y, paintRed);
            }
        }
    }

    /**
     * The child's value wins whenever it is set, so an explicit 0 on a child cancels a nonzero
     * default. Only -1 means "use the layout's spacing".
     */
    private int getHorizontalSpacing(LayoutParams lp) {
        return lp.hasHorizontalSpacing() ? lp.horizontalSpacing : horizontalSpacing;
    }

    private int getVerticalSpacing(LayoutParams lp) {
        return lp.hasVerticalSpacing() ? lp.verticalSpacing : verticalSpacing;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // attrs is null when the one-argument constructor is used, and then every field keeps the
        // default given here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        try {
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
            orientation = a.getInteger(R.styleable.FlowLayout_flowOrientation, HORIZONTAL);
            debugDraw = a.getBoolean(R.styleable.FlowLayout_debugDraw, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast children's params without checking, so this test makes
        // addView convert any foreign params through generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The debug lines are drawn after the child so they sit on top of its content.
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugLines(canvas, child);
        return more;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are carried over; spacing stays unset and newLine stays false.
        return new LayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        // Children are placed at the absolute x and y written by the latest onMeasure, which
        // already include padding.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentPrimary = 0;
        int currentSecondary = 0;
        int lineMaxSize = 0;
        int deltaSecondary = 0;
        int totalSecondary = 0;
        int childCount = getChildCount();
        int currentMaxPrimary = 0;
        int absolutePrimary = 0;
        // These are content sizes inside the padding. For vertical flow they are swapped, so
        // "primary" is always the axis children flow along.
        int sizePrimary = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int sizeSecondary = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // An UNSPECIFIED primary mode disables size-based wrapping; only newLine can then start a
        // new line.
        int modePrimary = MeasureSpec.getMode(widthMeasureSpec);

        if (orientation != HORIZONTAL) {
            int _s = sizePrimary;
            sizePrimary = sizeSecondary;
            sizeSecondary = _s;
            modePrimary = MeasureSpec.getMode(heightMeasureSpec);
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Each child is measured against the whole parent spec minus padding, not against the
            // space left on the current line.
            child.measure(
                    getChildMeasureSpec(
                            widthMeasureSpec,
                            getPaddingRight() + getPaddingLeft(),
                            lp.width),
                    getChildMeasureSpec(
                            heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom(),
                            lp.height));

            int horizontalSpacing = getHorizontalSpacing(lp);
            int verticalSpacing = getVerticalSpacing(lp);

            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();

            // After this swap the rest of the loop works in flow terms: horizontalSpacing is the
            // gap along the line, and w is the extent along it.
            if (orientation != HORIZONTAL) {
                int _s = horizontalSpacing;
                horizontalSpacing = verticalSpacing;
                verticalSpacing = _s;

                _s = w;
                w = h;
                h = _s;
            }

            // end of this child along the primary axis, without trailing spacing
            int childEnd = currentPrimary + w;
            // This is a tentative advance; the wrap branch below overwrites it when the child
            // moves to a new line.
            currentPrimary = childEnd + horizontalSpacing;

            // Trailing spacing is not counted against the size. For example, with sizePrimary 100,
            // spacing 10 and children 40 wide, the ends are 40 and 90, and the third child (end
            // 140) wraps. A first child that is too large moves down by deltaSecondary 0, so no
            // empty line is created.
            if (lp.newLine || (modePrimary != MeasureSpec.UNSPECIFIED && childEnd > sizePrimary)) {
                currentPrimary = w + horizontalSpacing;
                // The line advances by the previous line's largest extent plus spacing, which was
                // accumulated in deltaSecondary.
                currentSecondary += deltaSecondary;

                deltaSecondary = h + verticalSpacing;
                lineMaxSize = h;
                childEnd = w;
            }
            // deltaSecondary includes spacing for placing the next line; lineMaxSize excludes it
            // so the total size has no trailing gap.
            deltaSecondary = Math.max(deltaSecondary, h + verticalSpacing);
            lineMaxSize = Math.max(lineMaxSize, h);

            if (orientation == HORIZONTAL) {
                // childEnd - w is where the child starts on its line; in the example above the
                // third child starts at 0 on the second line.
                absolutePrimary = childEnd - w + getPaddingLeft();
                lp.setPosition(absolutePrimary, currentSecondary + getPaddingTop());
            } else {
                absolutePrimary = childEnd - w + getPaddingTop();
                lp.setPosition(currentSecondary + getPaddingLeft(), absolutePrimary);
            }

            // currentMaxPrimary tracks the longest line, measured without its trailing spacing.
            currentMaxPrimary = Math.max(currentMaxPrimary, childEnd);

            // The last visible child decides the total, so the value is the last line's offset
            // plus its largest child.
            totalSecondary = currentSecondary + lineMaxSize;
        }

        // Padding is added back on the axis that matches each flow direction.
        int resultPrimary = currentMaxPrimary + (orientation == HORIZONTAL ? getPaddingLeft() + getPaddingRight() : getPaddingBottom() + getPaddingTop());
        int resultSecondary = totalSecondary + (orientation == HORIZONTAL ? getPaddingBottom() + getPaddingTop() : getPaddingLeft() + getPaddingRight());

        // resolveSize keeps the content size unless the spec is EXACTLY or an AT_MOST limit is
        // smaller. The primary and secondary results are mapped back to width and height here.
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(
                    resolveSize(resultPrimary, widthMeasureSpec),
                    resolveSize(resultSecondary, heightMeasureSpec));
        } else {
            setMeasuredDimension(
                    resolveSize(resultSecondary, widthMeasureSpec),
                    resolveSize(resultPrimary, heightMeasureSpec));
        }
    }

    /**
     * Carries the per-child spacing overrides and the newLine flag, and holds the position that
     * onMeasure computes for the child.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * -1 marks a spacing as unset. The has*Spacing methods test against it.
         */
        private static int UNSPECIFIED = -1;
        private int horizontalSpacing = UNSPECIFIED;
        private int verticalSpacing = UNSPECIFIED;
        private boolean newLine = false;

        /**
         * x and y are set only by onMeasure and read by onLayout. They are absolute offsets inside
         * the parent, including its padding.
         */
        private int x;
        private int y;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            initAttributes(context, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        private void initAttributes(Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);

            try {
                // Defaulting to -1 keeps the spacing unset when the attribute is absent from the
                // child's XML.
                horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, UNSPECIFIED);
                verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, UNSPECIFIED);
                newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            } finally {
                a.recycle();
            }
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != UNSPECIFIED;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != UNSPECIFIED;
        }
    }
}
