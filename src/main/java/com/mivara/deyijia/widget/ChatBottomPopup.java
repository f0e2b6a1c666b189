/*
 * Popup as wide as the anchor was at construction, shown horizontally centred directly above an
 * anchor, and closable by touching outside it.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mivara.deyijia.R;

/**
 * 显示在锚点视图上方的弹出框
 */
public class ChatBottomPopup extends PopupWindow {

	private View contentView;
	private Context context;

	public ChatBottomPopup(Context context, View anchor) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.chat_shape_bottom_popwindow, null);
		// Reads the anchor's width once, here; it is 0 if the anchor has not been laid out yet.
		setWidth(anchor.getWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);
	}

	/**
	 * 立即隐藏PopWindow
	 */
	private void dismissImmediately() {
		super.dismiss();
	}

	public void showAbove(View anchor) {
		// The content has not been laid out yet, so it is measured unconstrained to get its size.
		// For example, an anchor at x=100 with width 200 and content 120 wide gives x = 100 + 100
		// - 60 = 140, and y is the anchor's top minus the content height.
		contentView.measure(0, 0);
		int width = contentView.getMeasuredWidth();
		int height = contentView.getMeasuredHeight();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0]
				+ anchor.getWidth() / 2 - width / 2, location[1] - height);
		update();
	}
}
