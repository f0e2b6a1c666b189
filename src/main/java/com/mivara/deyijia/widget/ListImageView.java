/*
 * Turns a touch gesture into listener calls: onPress on down, then exactly one of onRelease or
 * onCancel. The first move counts as a release, and the rest of that gesture is consumed quietly.
 * Without a listener, every event goes to the normal ImageView handling.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 侦听触摸事件的ImageView
 */
public class ListImageView extends ImageView {

	private MotionListener motionListener;
	/**
	 * Set by the first move of a gesture so the later up or cancel adds no second callback;
	 * cleared on down, up and cancel.
	 */
	boolean moveHandled;

	/**
	 * 侦听事件
	 */
	public interface MotionListener {

		public void onPress();

		public void onCancel();

		public void onRelease();

	}

	/**
	 * Ignores a press while the parent is pressed, so a pressed row does not also press the image;
	 * unpressing always goes through.
	 */
	@Override
	public void setPressed(boolean pressed) {
		// If the parent is pressed, do not set to pressed.
		if (pressed && getParent() instanceof View
				&& ((View) getParent()).isPressed()) {
			return;
		}

		super.setPressed(pressed);
	}

	public ListImageView(Context context) {
		super(context);
	}

	public ListImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Uses the unmasked action, so multi-pointer actions match no case and fall to the default
		// handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (motionListener != null) {
				moveHandled = false;
				if (!isPressed()){
					setPressed(true);
				}
				motionListener.onPress();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (motionListener != null) {
				if (moveHandled) {
					moveHandled = false;
					return true;
				}
				if(isPressed())
					setPressed(false);
				motionListener.onRelease();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (motionListener != null) {
				if (!moveHandled) {
					moveHandled = true;
					if (isPressed())
						setPressed(false);
					motionListener.onRelease();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (motionListener != null) {
				if (isPressed())
					setPressed(false);
				if (moveHandled) {
					moveHandled = false;
					return true;
				}
				motionListener.onCancel();
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public MotionListener getOnMotionEventListener() {
		return motionListener;
	}

	public void setOnMotionEventListener(MotionListener l) {
		motionListener = l;
	}

}
