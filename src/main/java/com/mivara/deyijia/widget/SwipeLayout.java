/*
 * A horizontal swipe-to-reveal row: the first child is dragged left with ViewDragHelper, and the
 * second child sits just past the right edge and follows it by the same dx. The drag is clamped
 * between closed and open by the hidden child's width. On release it settles fully open or closed,
 * driven frame by frame through computeScroll. onSizeChanged must run before layout and dragging,
 * because it supplies the sizes they use. A listener receives live progress and a settled
 * callback.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeLayout extends LinearLayout {
    private View hideView;
    private View dragView;

    private int viewWidth;
    private int viewHeight;

    /**
     * Paging touch slop, used only as the release threshold in onViewReleased, not for
     * interception.
     */
    private int touchSlop;
    /**
     * Captured once from the first non-zero measurement and then kept; it is the divisor for swipe
     * progress.
     */
    int dragViewWidth;

    private final int stateClosed = 1001;
    private final int stateOpen = 1002;
    /**
     * Set when a settle starts, not while a finger drags, so closeIfOpen sees the last release
     * decision.
     */
    private int state = stateClosed;

    private int hideViewWidth;

    private OnSwipeListener swipeListener;
    private ViewDragHelper dragHelper = null;

    public SwipeLayout(Context context) {
        this(context,null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init(){
        dragHelper = ViewDragHelper.create(this,1f,new ViewDragCallback());
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    private void settleClosed(){
        // Only the drag view can be captured; the hide view moves with it through
        // onViewPositionChanged's dx.
        dragHelper.smoothSlideViewTo(getHideView(),viewWidth - getPaddingRight(),getPaddingTop());
        dragHelper.smoothSlideViewTo(getDragView(),getPaddingLeft(),getPaddingTop());
        state = stateClosed;
    }

    private void settleOpen(){
        dragHelper.smoothSlideViewTo(getHideView(),viewWidth - getPaddingRight() - hideViewWidth,getPaddingTop());
        dragHelper.smoothSlideViewTo(getDragView(),getPaddingLeft() - hideViewWidth,getPaddingTop());
        state = stateOpen;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Advances the settle animation one step and requests another frame until ViewDragHelper
        // reports it is done.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }


    public View getDragView() {
        if (getChildCount() == 0)
            return null;
        return getChildAt(0);
    }

    public View getHideView() {
        // Returns null when there is exactly one child.
        if (getChildCount() == 1)
            return null;
        return getChildAt(1);
    }

    public void closeIfOpen(){
        if (state == stateOpen){
            settleClosed();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Caches the first two children for layout and the drag callback.
        try {
            dragView = getChildAt(0);
            hideView = getChildAt(1);

        } catch (Exception e) {
            throw new NullPointerException("必须有两个子view");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //指定子view的位置
        dragView.layout(getPaddingLeft(),getPaddingTop(),
                viewWidth - getPaddingRight(),viewHeight - getPaddingBottom());
        // Starts at the right padded edge, hideViewWidth wide, so it stays outside the visible
        // area until the drag view moves left.
        hideView.layout(viewWidth - getPaddingRight(),getPaddingTop(),
                viewWidth - getPaddingRight()+hideViewWidth,viewHeight - getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //确定自己视图的大小和子view的大小
        viewWidth = w;
        viewHeight = h;

        // Read from the measured size because layout positions children from these cached values,
        // not from onLayout's bounds.
        hideViewWidth = hideView.getMeasuredWidth();
        if (dragViewWidth == 0){
            dragViewWidth = dragView.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returns true so this view keeps receiving the rest of the gesture.
        return true;
    }

    public void setOnSwipeListener(OnSwipeListener listener){
        swipeListener = listener;
    }

    public interface OnSwipeListener{

        void onSwipeSettled(SwipeLayout layout,boolean shouldOpen);


        void onSwiping(SwipeLayout layout,float progress);
    }

    class ViewDragCallback extends ViewDragHelper.Callback{

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return hideViewWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left within [paddingLeft - hideViewWidth, paddingLeft]; with zero padding and
            // a 200 px hide view, 50 becomes 0 and -250 becomes -200.
            if (left > getPaddingLeft())
                return getPaddingLeft();
            if (left < getPaddingLeft() - hideViewWidth)
                return getPaddingLeft() - hideViewWidth;
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Pins the drag view vertically, so only horizontal motion happens.
            return getPaddingTop();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Reports open whenever the drag view's left edge is not at zero.
            if (state == ViewDragHelper.STATE_IDLE && swipeListener != null)
                swipeListener.onSwipeSettled(SwipeLayout.this,dragView.getLeft() != 0);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            hideView.layout(hideView.getLeft() + dx,hideView.getTop(),
                    hideView.getRight() + dx,hideView.getBottom());

            if (swipeListener != null)
                swipeListener.onSwiping(SwipeLayout.this,dragView.getLeft() * 1f / dragViewWidth);

            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Velocity is ignored; only distance counts. With zero padding and a 16 px slop,
            // releasing at left -10 closes (10 < 16) and at -40 opens.
            if (getPaddingLeft() - dragView.getLeft() < touchSlop)
                settleClosed();
            else
                settleOpen();

            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }
}
