/*
 * Pull-to-refresh container that lets a registered listener decide whether the content can still
 * scroll up, which is the check the base class uses to hold back the refresh gesture. It falls
 * back to the base class logic when no listener is set.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Lets a listener, rather than the base class, supply the result of canChildScrollUp().
 */
public class SwipeRefreshLayoutEx extends SwipeRefreshLayout {
    /**
     * 定义代理子view是否有下拉偏移量的接口
     */
    public interface OnChildScrollUpListener{
        /**
         *
         * @return 继续下移返回true
         */
        boolean canChildScrollUp();
    }

    /**
     * Optional; while null, canChildScrollUp uses the base implementation.
     */
    private OnChildScrollUpListener childScrollUpListener;

    public SwipeRefreshLayoutEx(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean canChildScrollUp() {
        // Without a listener, every call logs an error and then returns the base result. This
        // check runs during touch handling, so it can log often.
        if (childScrollUpListener == null){
            Log.e(SwipeRefreshLayoutEx.class.getSimpleName(),"listener is not defined!");
            return super.canChildScrollUp();
        }
        // True means the content can still scroll up, so a downward pull scrolls the content
        // instead of starting a refresh.
        return childScrollUpListener != null && childScrollUpListener.canChildScrollUp();
    }

    public void setOnChildScrollUpListener(OnChildScrollUpListener listener){
        this.childScrollUpListener = listener;
    }
}
