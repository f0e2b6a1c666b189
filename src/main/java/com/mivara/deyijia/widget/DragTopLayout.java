/*
 * Stacks a top view over a draggable content view and keeps the top view's bottom edge at
 * contentTop. contentTop runs from collapseOffset when collapsed to the top view's height when
 * expanded. Touches feed a ViewDragHelper whose callback reports positions through
 * dispatchSlideProgress; that turns them into progress, where 0 is collapsed and 1 is expanded,
 * and passing expandThreshold fires one refresh. expand, collapse and restored state set
 * contentTop, then either animate through computeScroll or relayout. While progress is exactly 0,
 * moves are handed to the content view so it can scroll itself.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Parcelable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivara.deyijia.R;

/**
 * 可上下拖动控件
 */
public class DragTopLayout extends FrameLayout {

	/**
	 * windowTouch事件
	 */
	ViewDragHelper dragHelper;
	/**
	 * 本控件高度
	 */
	int layoutHeight;
	/**
	 * 被拖动控件
	 */
	View contentView;
	/**
	 * 作为content的背景框
	 */
	View topView;
	/**
	 * 可拖动布局距离顶端的大小
	 */
	int contentTop;
	/**
	 * 拖动区域的高
	 */
	int topViewHeight;
	/**
	 * 刷新阀值
	 */
	private float expandThreshold = 1.5f;

	private float slideProgress;
	private State state = State.EXPANDED;
	private boolean dragEnabled = true;
	private DragListener listener;

	/**
	 * Built during field initialization, which runs before the constructor body calls
	 * readAttributes, so it already exists when the drag helper is created there.
	 */
	private ViewDragHelper.Callback dragCallback = new DragHelperCallback(this);

	/**
	 * Set once progress passes expandThreshold; onRefresh is not called again until
	 * setRefreshing(false) or stopRefreshing clears it.
	 */
	private boolean refreshing;

	int collapseOffset;
	boolean collapsible = true;
	private int topViewId = -1;
	private int contentViewId = -1;
	boolean autoSlide = true;
	private boolean touchDispatched = false;
	/**
	 * While true, touches bypass the drag helper and moves go to the content view.
	 */
	private boolean draggingContent = false;
	/**
	 * Y where the hand-off began; Float.MAX_VALUE means none, so no event can lie below it.
	 */
	private float touchStartY = Float.MAX_VALUE;
	private boolean interceptLocked = false;

	/**
	 * 供拖动回调更新滑动进度
	 */
	static void dispatchSlideProgress(DragTopLayout layout, float top) {
		layout.updateSlideProgress(top);
	}

	public enum State {
		COLLAPSED(0), EXPANDED(1), SLIDING(2);

		private int value;

		State(int value) {
			this.value = value;
		}

		static State fromValue(int value) {
			switch (value) {
			case 0:
				return COLLAPSED;
			case 2:
				return SLIDING;
			case 1:
			default:
				return EXPANDED;
			}
		}

		public int getValue() {
			return value;
		}
	}

	public DragTopLayout(Context context) {
		this(context, null);
	}

	public DragTopLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragTopLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	/**
	 * 读取设置
	 * 
	 * @param attrs
	 */
	private void readAttributes(AttributeSet attrs) {
		dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.DragTopLayout);

		// Falls back to the field's value, 0 unless set earlier; contentView is still null here,
		// so the content height is not touched yet.
		setCollapseOffset(a.getDimensionPixelSize(R.styleable.DragTopLayout_dtlCollapseOffset, collapseOffset));
		collapsible = a.getBoolean(R.styleable.DragTopLayout_dtlCollapsible, collapsible);

		contentViewId = a.getResourceId(R.styleable.DragTopLayout_dtlDragContentView, -1);
		topViewId = a.getResourceId(R.styleable.DragTopLayout_dtlTopView, -1);

		setInitialState(a.getBoolean(R.styleable.DragTopLayout_dtlOpen, true));
		autoSlide = a.getBoolean(R.styleable.DragTopLayout_dtlAutoSlide, true);
		a.recycle();
	}

	/**
	 * 设置初始状态
	 * 
	 * @param opened
	 */
	private void setInitialState(boolean opened) {
		if (opened) {
			state = State.EXPANDED;
		} else {
			state = State.COLLAPSED;
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// With neither id set, child 0 becomes the top view and child 1 the content.
		if (getChildCount() < 2) {
			throw new RuntimeException(
					"Content view must contains two child views at least.");
		}
		if (topViewId != -1 && contentViewId == -1) {
			throw new IllegalArgumentException(
					"You have set \"dtlTopView\" but not \"dtlDragContentView\". Both are required!");
		}
		if (contentViewId != -1 && topViewId == -1) {
			throw new IllegalArgumentException(
					"You have set \"dtlDragContentView\" but not \"dtlTopView\". Both are required!");
		}
		if (contentViewId != -1 && topViewId != -1) {
			bindViews(this);
		} else {
			topView = getChildAt(0);
			contentView = getChildAt(1);

		}
	}

	/**
	 * 绑定
	 * 
	 * @param topWrapper
	 */
	private void bindViews(View topWrapper) {

		topView = topWrapper.findViewById(topViewId);
		contentView = topWrapper.findViewById(contentViewId);
		if (null == topView) {
			throw new IllegalArgumentException("\"dtlTopView\" with id = \"@id/"
					+ getResources().getResourceEntryName(topViewId)
					+ "\" has NOT been found. Is a child with that id in this "
					+ getClass().getSimpleName() + "?");
		}

		if (null == contentView) {
			throw new IllegalArgumentException(
					"\"dtlDragContentView\" with id = \"@id/"
							+ getResources().getResourceEntryName(
									contentViewId)
							+ "\" has NOT been found. Is a child with that id in this "
							+ getClass().getSimpleName() + "?");
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutHeight = getHeight();
		int oldContentTop = contentTop;
		updateTopHeight();
		updateContentHeight();

		// The top view keeps its full height and ends at contentTop; e.g. height 300 and
		// contentTop 100 give a span of -200 to 100, so it slides up under the content.
		int collapseTop = Math.min(topView.getPaddingTop(), contentTop
				- topViewHeight);
		topView.layout(left, collapseTop, right, contentTop);
		// The content is placed at contentTop as it was before updateTopHeight ran, so a height
		// change found in this pass does not move it yet.
		contentView.layout(left, oldContentTop, right, oldContentTop
				+ contentView.getHeight());
	}

	/**
	 * 更新高度
	 */
	private void updateTopHeight() {
		int height = topView.getHeight();
		// Acts only when the measured height changed; a SLIDING state keeps its contentTop.
		if (topViewHeight != height) {
			if (state == State.EXPANDED) {
				contentTop = height;
				postTopHeight(height);
			} else if (state == State.COLLAPSED) {
				contentTop = collapseOffset;
			}
			topViewHeight = height;
		}
	}

	/**
	 * 更新内容
	 */
	private void updateContentHeight() {
		// Waits until the content has a height, then sizes it to this layout's height minus
		// collapseOffset, so it reaches the bottom when its top sits at collapseOffset.
		if (contentView != null && contentView.getHeight() != 0) {
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.height = getHeight() - collapseOffset;
			contentView.setLayoutParams(params);
		}
	}

	private void postTopHeight(final int height) {
		// The Handler uses the current thread's Looper, so the runnable runs after this layout
		// pass.
		new Handler().post(new ExpandHeightRunnable(this, height));
	}

	/**
	 * 滑倒指定位置
	 * 
	 * @param smooth
	 * @param top
	 */
	private void slideTo(boolean smooth, int top) {
		// contentTop is set before either branch, so a plain relayout places the content there,
		// because onLayout reads it as the old top.
		contentTop = top;
		if (smooth) {
			dragHelper.smoothSlideViewTo(contentView, getPaddingLeft(),
					contentTop);
			postInvalidate();
		} else {
			requestLayout();
		}
	}

	/**
	 * 更新滑动进度
	 * 
	 * @param top
	 */
	private void updateSlideProgress(float top) {
		// E.g. collapseOffset 100 and top view height 300: top 100 gives 0, 200 gives 0.5, 300
		// gives 1 and 410 gives 1.55.
		slideProgress = (top - collapseOffset)
				/ (float) (topViewHeight - collapseOffset);
		// Any reported position ends a content hand-off, so the drag helper gets touches again.
		if (draggingContent) {
			resetDrag();
		}
		if (listener != null) {
			listener.onSlide(slideProgress);
			// With the default threshold of 1.5, the example needs a top above 400; the refreshing
			// flag keeps this to one call.
			if (slideProgress > expandThreshold && !refreshing) {
				refreshing = true;
				listener.onRefresh();
			}
		}

	}

	/**
	 * 更新状态信息
	 */
	final void updateState() {
		// Collapsed is checked first, so where the two bounds meet the state is COLLAPSED; the
		// listener hears every update, even without a change.
		if (contentTop <= getPaddingTop() + collapseOffset) {
			state = State.COLLAPSED;
		} else if (contentTop >= topView.getHeight()) {
			state = State.EXPANDED;
		} else {
			state = State.SLIDING;
		}
		if (listener != null) {
			listener.onStateChanged(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState st = new SavedState(superState);
		st.enumValue = state.getValue();
		return st;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			// State not written by this class is ignored, and the view keeps its current state.
			super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
			return;
		}
		SavedState st = (SavedState) state;
		super.onRestoreInstanceState(st.getSuperState());
		this.state = State.fromValue(st.enumValue);
		// A saved SLIDING state comes back as expanded, placed without animation.
		if (this.state == State.COLLAPSED) {
			collapse(false);
		} else {
			expand(false);
		}
	}

	@Override
	public void computeScroll() {
		// True while a smoothSlideViewTo is still moving, so a new frame is requested until it
		// settles.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptTouchEvent = false;
		try {
			// When drag is disabled the helper is skipped entirely; a NullPointerException from it
			// means no interception.
			interceptTouchEvent = dragEnabled
					&& dragHelper.shouldInterceptTouchEvent(ev);
			interceptTouchEvent = interceptTouchEvent && !interceptLocked;// 交互锁定时不拦截
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return interceptTouchEvent;
	}
	
	public void lockInterception(){
		 interceptLocked = true;
	}
	
	public void unlockInterception(){
		interceptLocked = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wantTouchEvents = true;

		int action = MotionEventCompat.getActionMasked(ev);
		// handle touch event for drag view
		if (!draggingContent){
			try {
				if(!interceptLocked){
					dragHelper.processTouchEvent(ev);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If when scrolling drag view touched, cancel dragging and dispatch
		// touch event to it.
		if (action == MotionEvent.ACTION_MOVE && slideProgress == 0) {
			// The hand-off starts only on a move while progress is exactly 0, that is, fully
			// collapsed.
			draggingContent = true;
			if (!touchDispatched) {
				touchStartY = ev.getY();
				// The event is changed in place into a DOWN, so the content view starts a new
				// gesture here; later moves are sent unchanged.
				ev.setAction(MotionEvent.ACTION_DOWN);
				touchDispatched = true;
			}
			contentView.dispatchTouchEvent(ev);
		}

		// A move below the start point is a downward drag, so touches go back to the helper from
		// the next event on.
		if (draggingContent && touchStartY < ev.getY()) {
			resetDrag();
		}

		// Up or cancel always ends the hand-off and is also sent to the content view so it can
		// finish its gesture.
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			resetDrag();
			contentView.dispatchTouchEvent(ev);
		}

		// Always consumes, so the rest of the gesture keeps coming to this view.
		return wantTouchEvents;
	}

	private void resetDrag() {
		touchDispatched = false;
		draggingContent = false;
		touchStartY = Float.MAX_VALUE;
	}

	public State getState() {
		return state;
	}

	public void expand(boolean animation) {
		// Before the content has a height, only the state and the reported progress change;
		// updateTopHeight later uses that state to place contentTop.
		if (contentView.getHeight() == 0) {
			state = State.EXPANDED;
			if (listener != null) {
				listener.onSlide(1f);
			}
		} else {
			slideTo(animation, topViewHeight);
		}
	}

	public boolean isAtDragStart() {
		return slideProgress == 0f;
	}

	public void collapse(boolean animation) {
		if (contentView.getHeight() == 0) {
			state = State.COLLAPSED;
			if (listener != null) {
				listener.onSlide(0f);
			}
		} else {
			slideTo(animation, getPaddingTop() + collapseOffset);
		} 
	}

	public void setTopViewHeight(int height) {
		ViewGroup.LayoutParams params = topView.getLayoutParams();
		params.height = height;
		// Takes effect at the next layout, where updateTopHeight sees the new height and moves
		// contentTop if the state is expanded or collapsed.
		topView.setLayoutParams(params);
	}

	public void toggle() {
		toggleAndSync(false);
	}

	public void toggleAndSync(boolean andSyncDragging) {
		switch (state) {
		case COLLAPSED:
			expand(true);
			if (andSyncDragging) {
				setDragEnabled(true);
			}
			break;
		case EXPANDED:
			collapse(true);
			if (andSyncDragging) {
				setDragEnabled(false);
			}
			break;
		}
	}

	public DragTopLayout setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
		return this;
	}

	public DragTopLayout setDragListener(DragListener listener) {
		this.listener = listener;
		return this;
	}

	public DragTopLayout setExpandThreshold(float expandThreshold) {
		this.expandThreshold = expandThreshold;
		return this;
	}

	public DragTopLayout setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		return this;
	}

	public DragTopLayout setContentViewId(int contentViewId) {
		this.contentViewId = contentViewId;
		return this;
	}

	public DragTopLayout setTopViewId(int topViewId) {
		this.topViewId = topViewId;
		return this;
	}

	public interface DragListener {

		public abstract void onStateChanged(State state);

		public abstract void onSlide(float progress);

		public abstract void onRefresh();
	}

	public static class EmptyDragListener implements DragListener {

		@Override
		public void onStateChanged(State state) {
		}

		@Override
		public void onSlide(float progress) {
		}

		@Override
		@Deprecated
		public void onRefresh() {

		}

	}

	public boolean isCollapsible() {
		return collapsible;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void stopRefreshing() {
		refreshing = false;
	}

	/**
	 * 收缩时，上层可视范围
	 * 
	 * @param collapseOffset
	 *            单位为像素
	 * @return
	 */
	public DragTopLayout setCollapseOffset(int collapseOffset) {
		this.collapseOffset = collapseOffset;
		updateContentHeight();
		return this;
	}

	public int getCollapseOffset() {
		return collapseOffset;
	}

	private static class SavedState extends BaseSavedState {

		int enumValue;

		SavedState(Parcelable superState) {
			super(superState);
		}

	}
}
