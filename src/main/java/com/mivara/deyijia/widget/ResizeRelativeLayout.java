/*
 * Extends RelativeLayout to forward every size change to one optional listener after the
 * superclass handles it, including the first layout, where the old width and height are 0.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化时通知监听器
 */
public class ResizeRelativeLayout extends RelativeLayout {
	public static final int MODE_FIRST = 1;

	public static final int MODE_SECOND = 2;

	private OnResizeListener resizeListener;

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeListener != null) {
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnResizeListener(OnResizeListener l) {
		resizeListener = l;
	}

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

}
