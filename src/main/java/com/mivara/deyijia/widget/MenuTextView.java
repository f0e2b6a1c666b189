/*
 * Installs a MenuContextListener when the view is attached to a window, if showMenu was set from
 * XML or by a setter.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.R;

/**
 * 可在附加到窗口时设置上下文菜单的TextView
 */
public class MenuTextView extends TextView {

	private boolean showMenu = false;
	int menuMode = DEFAULT_VALUE;

	public static final int DEFAULT_VALUE = 0;

	public MenuTextView(Context context) {
		super(context);
		showMenu = false;
	}

	public MenuTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MenuTextViewParams);
		showMenu = a.getBoolean(R.styleable.MenuTextViewParams_showMenu, false);
		// The XML default is 1, while the one-argument constructor leaves the field at
		// DEFAULT_VALUE.
		menuMode = a.getInt(R.styleable.MenuTextViewParams_menuMode, 1);
		a.recycle();
	}

	public boolean isShowMenu() {
		return showMenu;
	}

	public void setShowMenu(boolean showMenu) {
		// Clears any listener now; a new one is installed only at the next attach, and only if
		// showMenu is true.
		setOnCreateContextMenuListener(null);
		this.showMenu = showMenu;
	}

	public void enableMenu(boolean enable, View.OnCreateContextMenuListener l) {
		// If enable is true, the next attach replaces l with a MenuContextListener.
		setOnCreateContextMenuListener(l);
		showMenu = enable;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (showMenu) {
			setOnCreateContextMenuListener(new MenuContextListener(this));
		}
	}

}
