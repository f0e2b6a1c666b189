package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A floating frame that the finger can drag anywhere inside its parent. A touch that does not move
 * past the touch slop counts as a tap and is handed to the click intent listener.
 */
public class DraggableFrameLayout extends FrameLayout {

	public interface ClickIntentListener {
		void onClick2();
	}

	private ClickIntentListener clickIntentListener;
	private final int touchSlop;
	private float downRawX, downRawY;
	private float startX, startY;
	private boolean dragging;

	public DraggableFrameLayout(Context context) {
		this(context, null);
	}

	public DraggableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnClickIntent(ClickIntentListener listener) {
		this.clickIntentListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never get the touch: the whole frame is one button that can be dragged.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				startX = getTranslationX();
				startY = getTranslationY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downRawX;
				float dy = event.getRawY() - downRawY;
				if (!dragging && Math.hypot(dx, dy) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					moveTo(startX + dx, startY + dy);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					performClick();
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (clickIntentListener != null) {
			clickIntentListener.onClick2();
		}
		return true;
	}

	/** Keeps the frame inside its parent. */
	private void moveTo(float tx, float ty) {
		View parent = (View) getParent();
		if (parent != null) {
			float minX = -getLeft();
			float maxX = parent.getWidth() - getRight();
			float minY = -getTop();
			float maxY = parent.getHeight() - getBottom();
			tx = Math.max(minX, Math.min(maxX, tx));
			ty = Math.max(minY, Math.min(maxY, ty));
		}
		setTranslationX(tx);
		setTranslationY(ty);
	}
}
