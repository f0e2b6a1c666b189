package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.R;

/**
 * 
 * 此控件继承 {@link SwipeRefreshLayout 下拉刷新控件}。 横向滑动时不触发下拉刷新，可通过回调判断子视图能否向上滚动，并可绘制一个覆盖层。
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

	/**
	 * childScrollUpCallback应用的回调接口
	 */
	public interface CanChildScrollUpCallback {
		public boolean canScrollUp();
	}

	private Drawable overlayDrawable;
	private CanChildScrollUpCallback canChildScrollUpCallback;
	private final int touchSlop;
	private float initialDownY;
	private float initialDownX;
	private boolean isBeingDragged;

	private boolean isLayoutDone = false;
	private boolean pendingRefreshing = false;

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public MultiSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	/**
	 * Constructor used when layout XML is inflated. Accepts an overlay drawable
	 * from the xml attributes.
	 *
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MultiSwipeRefreshLayout, 0, 0);
		overlayDrawable = a.getDrawable(R.styleable.MultiSwipeRefreshLayout_foregroundOverlay);
		if (overlayDrawable != null) {
			overlayDrawable.setCallback(this);
			// A ViewGroup skips its own drawing by default, and without this the overlay would
			// never appear. The callback lets the drawable's invalidations redraw this view.
			setWillNotDraw(false);
		}

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		a.recycle();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (overlayDrawable != null) {
			// The overlay is drawn after super.draw, so it lies over the children and the refresh
			// indicator.
			overlayDrawable.draw(canvas);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canChildScrollUp() {
		if (canChildScrollUpCallback != null) {
			// A set callback replaces the default check entirely.
			return canChildScrollUpCallback.canScrollUp();
		}
		return super.canChildScrollUp();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialDownY = event.getY();
			initialDownX = event.getX();
			isBeingDragged = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// After a horizontal drag is detected, every later MOVE in the gesture returns false
			// without asking the superclass, so a pull to refresh cannot begin. DOWN resets the
			// flag.
			if (isBeingDragged)
				return false;

			final float y = event.getY();
			final float x = event.getX();
			final float yDiff = Math.abs(y - initialDownY);
			final float xDiff = Math.abs(x - initialDownX);
			if (xDiff > touchSlop && xDiff > yDiff) {// 当X轴滑动距离大于系统设定的TouchSlop且大于Y轴滑动距离时，返回false不触发下拉刷新，同时标记为横向拖拽
				isBeingDragged = true;
				return false;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isBeingDragged = false;
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// Only the first measure applies the state recorded by setRefreshing; later measures leave
		// it alone.
		if (!isLayoutDone) {
			isLayoutDone = true;
			setRefreshing(pendingRefreshing);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (overlayDrawable != null) {
			// The overlay always covers the whole view.
			overlayDrawable.setBounds(0, 0, w, h);
		}
	}

	/**
	 * 设置判断子视图能否向上滚动的回调
	 *
	 * @param canChildScrollUpCallback
	 *            - 回调指示子视图是否可以滚动
	 */
	public void setCanChildScrollUpCallback(
			CanChildScrollUpCallback canChildScrollUpCallback) {
		this.canChildScrollUpCallback = canChildScrollUpCallback;
	}

	/**
	 * 首次测量前先记录刷新状态，测量后再设置
	 */
	@Override
	public void setRefreshing(boolean refreshing) {
		if (isLayoutDone) {
			super.setRefreshing(refreshing);
		} else {
			// Calls before the first measure overwrite each other, and only the last one is
			// applied.
			pendingRefreshing = refreshing;
		}
	}

}
