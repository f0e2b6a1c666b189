/*
 * Keeps the pull-down refresh layout from intercepting drags that are clearly horizontal, so a
 * sideways-scrolling child receives them; all other events go through the parent's normal
 * interception.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;

public class SwipeRefreshLayoutVertical extends SwipeRefreshLayout {
    private int touchSlop;
    private float downX, downY;

    public SwipeRefreshLayoutVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float distanceX, distanceY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //当此时为左右滑动时，将事件分发给子view，自己不再拦截
                distanceX = (int) Math.abs(ev.getX() - downX);
                distanceY = (int) Math.abs(ev.getY() - downY);
                System.out.println("distanceX=" + distanceX + "distanceY=" + distanceY + ",mTouchSlop=" + touchSlop);
                // Distances are measured from the DOWN point and truncated to whole pixels, e.g.
                // with App.screenDensity 3 the threshold is 9, so dx 30 and dy 10 (difference 20)
                // skips interception for this event.
                if ((distanceX - distanceY) > 3 * App.screenDensity) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
