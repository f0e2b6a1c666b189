/*
 * Stand-in for the swipe list library the app bundles as com.swipelist.lib (SwipeListView): a
 * ListView whose rows open by a horizontal swipe to the left. Each row has a front view that slides
 * and a back view under it; the front view is the view with the id given by the swipeFrontView
 * attribute (else "swipelist_frontview", else "front"), the back view likewise (swipeBackView,
 * "swipelist_backview", "back"); without a front view the whole row slides. An open row's front is
 * moved left by the offset set with setSwipeToOffsetLeft. closeAnimate slides a row shut, and
 * dismiss collapses a row and then reports it to the listener's onDismiss. Own code, only the
 * members the app calls.
 */
package com.swipelist.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

	private static final long ANIMATION_TIME = 200;

	private int frontViewId;
	private int backViewId;
	private int offsetLeft;
	private final int touchSlop;
	private BaseSwipeListViewListener swipeListViewListener;
	private final Set<Integer> openedPositions = new HashSet<Integer>();

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downFrontView;
	private float startTranslation;
	private boolean swiping;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("swipeFrontView".equals(name)) {
					frontViewId = attrs.getAttributeResourceValue(i, 0);
				} else if ("swipeBackView".equals(name)) {
					backViewId = attrs.getAttributeResourceValue(i, 0);
				}
			}
		}
		if (frontViewId == 0) {
			frontViewId = idNamed("swipelist_frontview", "front");
		}
		if (backViewId == 0) {
			backViewId = idNamed("swipelist_backview", "back");
		}
	}

	private int idNamed(String first, String second) {
		String pkg = getContext().getPackageName();
		int id = getResources().getIdentifier(first, "id", pkg);
		if (id == 0) {
			id = getResources().getIdentifier(second, "id", pkg);
		}
		return id;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/** How far (px) an opened row's front view is moved to the left. */
	public void setSwipeToOffsetLeft(int offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	private View rowAt(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	private View frontOf(View row) {
		if (row == null) {
			return null;
		}
		View front = frontViewId != 0 ? row.findViewById(frontViewId) : null;
		return front != null ? front : row;
	}

	private void animateFront(final View front, float to) {
		if (front == null) {
			return;
		}
		front.animate().translationX(to).setDuration(ANIMATION_TIME).start();
	}

	public void openAnimate(int position) {
		openedPositions.add(position);
		animateFront(frontOf(rowAt(position)), -offsetLeft);
	}

	public void closeAnimate(int position) {
		openedPositions.remove(position);
		animateFront(frontOf(rowAt(position)), 0);
	}

	private void closeOpenedItems() {
		for (Integer position : new HashSet<Integer>(openedPositions)) {
			closeAnimate(position);
		}
	}

	/** Collapses the row, then reports it through onDismiss. */
	public void dismiss(final int position) {
		final View row = rowAt(position);
		if (row == null) {
			finishDismiss(position);
			return;
		}
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		final int originalLpHeight = lp.height;
		ValueAnimator animator = ValueAnimator.ofInt(Math.max(row.getHeight(), 1), 1).setDuration(ANIMATION_TIME);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				lp.height = originalLpHeight;
				row.setLayoutParams(lp);
				View front = frontOf(row);
				front.animate().cancel();
				front.setTranslationX(0);
				finishDismiss(position);
			}
		});
		animator.start();
	}

	private void finishDismiss(int position) {
		Set<Integer> shifted = new HashSet<Integer>();
		for (Integer opened : openedPositions) {
			if (opened < position) {
				shifted.add(opened);
			} else if (opened > position) {
				shifted.add(opened - 1);
			}
		}
		openedPositions.clear();
		openedPositions.addAll(shifted);
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismiss(new int[]{position});
		}
	}

	/** Rows are reused for other positions: each front follows its position's open state. */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View front = frontOf(getChildAt(i));
			int position = getFirstVisiblePosition() + i;
			if (front != null && !(swiping && front == downFrontView) && !front.hasTransientState()) {
				front.setTranslationX(openedPositions.contains(position) ? -offsetLeft : 0);
			}
		}
	}

	private void recordDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		downPosition = pointToPosition((int) downX, (int) downY);
		downFrontView = downPosition == INVALID_POSITION ? null : frontOf(rowAt(downPosition));
		startTranslation = downFrontView != null ? downFrontView.getTranslationX() : 0;
		if (!openedPositions.isEmpty() && !openedPositions.contains(downPosition)) {
			closeOpenedItems();
		}
	}

	private boolean checkSwipeStart(MotionEvent ev) {
		if (swiping || downFrontView == null || offsetLeft <= 0) {
			return swiping;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				recordDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (checkSwipeStart(ev)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!swiping && checkSwipeStart(ev)) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					float t = Math.max(-offsetLeft, Math.min(0, startTranslation + ev.getX() - downX));
					downFrontView.setTranslationX(t);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					if (downFrontView.getTranslationX() < -offsetLeft / 2f) {
						openAnimate(downPosition);
					} else {
						closeAnimate(downPosition);
					}
					return true;
				}
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
						&& Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
					if (openedPositions.contains(downPosition)) {
						if (swipeListViewListener != null && isOnBackView(ev)) {
							swipeListViewListener.onClickBackView(downPosition);
						}
						closeAnimate(downPosition);
						return true;
					} else if (swipeListViewListener != null) {
						swipeListViewListener.onClickFrontView(downPosition);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnBackView(MotionEvent ev) {
		View row = rowAt(downPosition);
		if (row == null || downFrontView == null) {
			return false;
		}
		Rect front = new Rect();
		downFrontView.getHitRect(front);
		if (downFrontView != row) {
			front.offset(row.getLeft(), row.getTop());
		}
		return !front.contains((int) ev.getX(), (int) ev.getY());
	}
}
