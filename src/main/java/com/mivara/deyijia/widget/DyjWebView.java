package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * The app's WebView: tells a listener when the page scrolls, knows whether the page is at its top
 * (for pull-to-refresh), and reloads the current page.
 */
public class DyjWebView extends WebView {

	/**
	 * Told each scroll of the page.
	 */
	public interface OnScrollListener {
		void onScrolled(WebView view, int x, int y, int oldx, int oldy);
	}

	private OnScrollListener scrollListener;

	public DyjWebView(Context context) {
		super(context);
	}

	public DyjWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	/** True while the page is scrolled to its top. */
	public boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/** Loads the current page again; a page that never loaded is left as it is. */
	public void reloadPage() {
		String url = getUrl();
		if (url != null) {
			reload();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	/**
	 * Old WebViews keep the window manager of the first activity that showed one in a static
	 * config callback, which leaks that activity. Set it to the application's window manager
	 * before creating a WebView, and back to null when the screen is destroyed. Where the
	 * platform has no such field nothing is done.
	 */
	public static void setConfigCallback(WindowManager windowManager) {
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);
			if (configCallback == null) {
				return;
			}
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
			// Not present on this platform version.
		}
	}
}
