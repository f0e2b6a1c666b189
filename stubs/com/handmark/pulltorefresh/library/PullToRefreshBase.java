/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase, in the
 * form this app's fork of it is called: with setCurrentMode and setAutoRefreshBottom). A vertical
 * LinearLayout holding a header loading view, the refreshable view and a footer loading view.
 * Pulling past the edge of the refreshable view grows the header or footer; releasing it past the
 * loading height refreshes and calls the refresh listener. Own code, only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	static final float FRICTION = 2.0f;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		static Mode mapIntToValue(int modeInt) {
			switch (modeInt) {
				case 0x0:
					return DISABLED;
				case 0x2:
					return PULL_FROM_END;
				case 0x3:
					return BOTH;
				case 0x4:
					return MANUAL_REFRESH_ONLY;
				case 0x1:
				default:
					return PULL_FROM_START;
			}
		}

		boolean permitsPullToRefresh() {
			return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
		}

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private int mTouchSlop;
	private float mLastMotionY;
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;
	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode;
	private boolean mAutoRefreshBottom = false;

	T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private LoadingLayoutProxy mLoadingLayoutProxy;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				// Only ptrMode is read here, by scanning raw attribute names. The library reads
				// its other ptr attributes through its styleable, such as the animation style and
				// the refreshing-scroll flag, and this stub ignores them.
				if ("ptrMode".equals(attrs.getAttributeName(i))) {
					mMode = Mode.mapIntToValue(attrs.getAttributeIntValue(i, 0x1));
				}
			}
		}

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// The header and footer start at height 0, and pulling resizes them. The library instead
		// keeps the loading views hidden by padding and scrolls the whole layout.
		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mLoadingLayoutProxy = new LoadingLayoutProxy();
		mLoadingLayoutProxy.addLayout(mHeaderLayout);
		mLoadingLayoutProxy.addLayout(mFooterLayout);
		updateUIForMode();
	}

	/** Children given in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		final T refreshableView = getRefreshableView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	/** The fork's setter: the next refresh counts as coming from this end. */
	public final void setCurrentMode(Mode currentMode) {
		mCurrentMode = currentMode;
	}

	/** The fork's flag: while set, a manual refresh shows the footer (a load from the end). */
	public final void setAutoRefreshBottom(boolean autoRefreshBottom) {
		mAutoRefreshBottom = autoRefreshBottom;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public final State getState() {
		return mState;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	public final boolean isPullToRefreshEnabled() {
		return mMode.permitsPullToRefresh();
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			if (mAutoRefreshBottom) {
				mCurrentMode = Mode.PULL_FROM_END;
			}
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	private void updateUIForMode() {
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
		mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? View.VISIBLE : View.GONE);
		setLoadingHeight(mHeaderLayout, 0);
		setLoadingHeight(mFooterLayout, 0);
	}

	private LoadingLayout currentLayout() {
		return mCurrentMode == Mode.PULL_FROM_END || mCurrentMode == Mode.MANUAL_REFRESH_ONLY
				? mFooterLayout : mHeaderLayout;
	}

	private static void setLoadingHeight(View layout, int height) {
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			layout.setLayoutParams(lp);
		}
	}

	final void setState(State state, final boolean... params) {
		mState = state;
		switch (mState) {
			// The heights drop to 0 at once, whereas the library smooth-scrolls back to the
			// resting position.
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				setLoadingHeight(mHeaderLayout, 0);
				setLoadingHeight(mFooterLayout, 0);
				break;
			case PULL_TO_REFRESH:
				currentLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				currentLayout().releaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				onRefreshing(params.length > 0 && params[0]);
				break;
		}
	}

	protected void onRefreshing(boolean doScroll) {
		LoadingLayout layout = currentLayout();
		layout.setVisibility(View.VISIBLE);
		layout.refreshing();
		setLoadingHeight(layout, layout.getContentSize());
		if (doScroll) {
			// Here the listener only waits for the next message loop pass. The library first
			// smooth-scrolls the loading view into sight and calls the listener when that scroll
			// ends.
			post(new Runnable() {
				@Override
				public void run() {
					callRefreshListener();
				}
			});
		} else {
			callRefreshListener();
		}
	}

	private void callRefreshListener() {
		if (null != mOnRefreshListener) {
			mOnRefreshListener.onRefresh(this);
		} else if (null != mOnRefreshListener2) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// The stub hands every event on to the children while refreshing. The library, whose
		// scrolling-while-refreshing option is off by default, intercepts moves during a refresh
		// so the content cannot scroll.
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mIsBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isReadyForPull()) {
					final float y = event.getY();
					final float diff = y - mLastMotionY;
					// Only the vertical distance is checked, so a mostly sideways move also starts
					// a pull. The library, by default, also requires the vertical distance to
					// exceed the horizontal one.
					if (Math.abs(diff) > mTouchSlop) {
						if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							mLastMotionY = y;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_START;
							}
						} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							mLastMotionY = y;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_END;
							}
						}
					}
				}
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH
							&& (null != mOnRefreshListener || null != mOnRefreshListener2)) {
						setState(State.REFRESHING, true);
					} else {
						setState(State.RESET);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void pullEvent() {
		final int newScroll;
		final LoadingLayout layout;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			layout = mFooterLayout;
		} else {
			newScroll = Math.round(Math.max(mLastMotionY - mInitialMotionY, 0) / FRICTION);
			layout = mHeaderLayout;
		}
		setLoadingHeight(layout, newScroll);
		final int itemDimension = layout.getContentSize();
		if (newScroll != 0) {
			if (mState != State.PULL_TO_REFRESH && itemDimension >= newScroll) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < newScroll) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}
}
