/*
 * Stand-in for the swipe list library the app bundles as com.swipelist.lib (a SwipeListView in the
 * style of 47deg's): the listener base class whose callbacks do nothing until overridden. Only the
 * callbacks SwipeListView makes.
 */
package com.swipelist.lib;

public class BaseSwipeListViewListener {

	/** A tap on the front of a closed row. */
	public void onClickFrontView(int position) {
	}

	/** A tap on the back of an opened row (the part the open front uncovers). */
	public void onClickBackView(int position) {
	}

	/** Rows removed by dismiss(), highest position first. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
