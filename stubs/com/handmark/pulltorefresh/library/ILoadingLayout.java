/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, as forked by this app):
 * the labels of the header and footer loading views. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setTextTypeface(Typeface tf);
}
