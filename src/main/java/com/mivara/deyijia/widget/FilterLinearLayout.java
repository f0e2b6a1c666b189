/*
 * A LinearLayout that reports every touch event it receives as consumed, whether or not a child or
 * listener took it, so it keeps receiving the rest of each gesture.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Returns the result of the super dispatch only when it reported the event
 * handled.
 */
public class FilterLinearLayout extends LinearLayout {


    public FilterLinearLayout(Context context) {
        super(context);
    }

    public FilterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super still dispatches to the children first. A false result is replaced by true, so this
     * method never returns false and no touch passes through to views behind it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev){
                boolean handled = super.dispatchTouchEvent(ev);
                if (!handled) {
                        return true;
                    }
                return handled;
    }
}
