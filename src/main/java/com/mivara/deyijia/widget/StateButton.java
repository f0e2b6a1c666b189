/*
 * Holds two GradientDrawables plus colours, stroke widths and text colours for the normal and
 * pressed states. Each setter stores one value and then rebuilds the state list, and the text
 * colour setters also rebuild the ColorStateList. The rebuild uses all stored values, so values
 * set earlier are kept. A text colour setter also sets the stroke colour for the same state.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose background (fill and stroke) and text colour differ when pressed. The layout's
 * own background stays until one of the setters is called.
 */
public class StateButton extends Button {
	/**
	 * Order matters: PRESSED is added before NORMAL because the empty NORMAL set matches every
	 * state and the first matching entry is used.
	 */
	private static final int[] PRESSED = {android.R.attr.state_pressed};
	private static final int[] NORMAL = {};

	/**
	 * The same two drawables are reused by every rebuild; only the StateListDrawable wrapping them
	 * is new each time.
	 */
	private final GradientDrawable normalBackground = new GradientDrawable();
	private final GradientDrawable pressedBackground = new GradientDrawable();
	/**
	 * Background colours and stroke widths start at 0, which is a transparent fill with no stroke,
	 * until their setters are called.
	 */
	private int normalBackgroundColor;
	private int pressedBackgroundColor;
	private int normalStrokeWidth;
	private int pressedStrokeWidth;
	private int normalStrokeColor;
	private int pressedStrokeColor;
	private int normalTextColor;
	private int pressedTextColor;

	public StateButton(Context context) {
		this(context, null);
	}

	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both text colours and both stroke colours start from the text colour given by the layout
		// or style, so a state that is never set matches it.
		normalTextColor = pressedTextColor = getCurrentTextColor();
		normalStrokeColor = pressedStrokeColor = normalTextColor;
	}

	public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		normalTextColor = pressedTextColor = getCurrentTextColor();
		normalStrokeColor = pressedStrokeColor = normalTextColor;
	}

	private void applyBackground() {
		normalBackground.setColor(normalBackgroundColor);
		// A stroke width of 0 draws no outline.
		normalBackground.setStroke(normalStrokeWidth, normalStrokeColor);
		pressedBackground.setColor(pressedBackgroundColor);
		pressedBackground.setStroke(pressedStrokeWidth, pressedStrokeColor);
		StateListDrawable states = new StateListDrawable();
		states.addState(PRESSED, pressedBackground);
		states.addState(NORMAL, normalBackground);
		setBackground(states);
	}

	private void applyTextColor() {
		// Pressed comes first here for the same reason as in the background list.
		setTextColor(new ColorStateList(new int[][]{PRESSED, NORMAL}, new int[]{pressedTextColor, normalTextColor}));
	}

	public void setNormalBackgroundColor(int color) {
		normalBackgroundColor = color;
		applyBackground();
	}

	public void setPressedBackgroundColor(int color) {
		pressedBackgroundColor = color;
		applyBackground();
	}

	public void setNormalStrokeWidth(int width) {
		normalStrokeWidth = width;
		applyBackground();
	}

	public void setPressedStrokeWidth(int width) {
		pressedStrokeWidth = width;
		applyBackground();
	}

	/**
	 * Also recolours the normal stroke, because the stroke follows the text colour.
	 */
	public void setNormalTextColor(int color) {
		normalTextColor = color;
		normalStrokeColor = color;
		applyTextColor();
		applyBackground();
	}

	public void setPressedTextColor(int color) {
		pressedTextColor = color;
		pressedStrokeColor = color;
		applyTextColor();
		applyBackground();
	}
}
