package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Returns the result of a second super dispatch only when the first one reported the event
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
     * A false result means nothing below handled the event; returning true instead keeps this
     * layout receiving the rest of the gesture.
     */
    public boolean dispatchTouchEvent(MotionEvent ev){
                if (!super.dispatchTouchEvent(ev)) {
                        return true;
                    }
                return super.dispatchTouchEvent(ev);
    }
}
