/*
 * Keeps a row of tabs in a HorizontalScrollView in step with a ViewPager. setViewPager registers
 * PageListener and builds one tab per adapter page. PageListener records the scroll position and
 * offset, which onDraw uses to slide the underline between neighbouring tabs. It also records the
 * selected page, which updateTabStyles uses for colours. Every pager callback is passed on to the
 * delegate listener. notifyDataSetChanged reads the pager without a null check, so setViewPager
 * must come first. Subclasses can change tabs through createTab and styleTab.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs above a ViewPager, one per page, titled by the adapter's getPageTitle. The
 * selected tab is coloured and underlined; a tap opens its page. Up to five tabs share the width,
 * more scroll.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * With at most this many pages the tabs share the width equally; with more, each tab wraps its
	 * text and the row scrolls.
	 */
	private static final int EXPAND_LIMIT = 5;

	protected final LinearLayout tabsContainer;
	protected ViewPager pager;
	/**
	 * Receives each pager callback after the strip has updated itself.
	 */
	private ViewPager.OnPageChangeListener delegateListener;
	private final PageListener pageListener = new PageListener();
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * currentPosition and currentOffset follow the finger and drive the underline, while
	 * selectedPosition changes only when a page is selected and drives the tab colours.
	 */
	private int currentPosition = 0;
	private float currentOffset = 0f;
	private int selectedPosition = 0;

	protected int textColor = 0xFF666666;
	protected int selectedTextColor = 0xFFFF7E00;
	protected int indicatorColor = 0xFFFF7E00;
	private int indicatorHeight;
	private int tabGap;
	private float textSizeSp = 15f;
	private Typeface typeface;
	private int typefaceStyle = Typeface.NORMAL;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to the strip's width when the tabs are narrower, which lets
		// the weighted layout fill it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; this is needed for the underline.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(2);
		tabGap = dp(12);
	}

	protected int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from the previous pager so it no longer moves this strip.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		// The tabs are built from the adapter, so a pager without one is refused.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(pageListener);
		selectedPosition = currentPosition = pager.getCurrentItem();
		currentOffset = 0f;
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegateListener = listener;
	}

	/** Builds the tabs again from the adapter. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter.getCount();
		// For example, 4 tabs in a 400px strip get 100px each, while 6 tabs each take their own
		// text width and scroll.
		boolean expand = count <= EXPAND_LIMIT;
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = createTab(position, adapter);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap only changes the pager's page; the colours change when onPageSelected
					// comes back.
					pager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams lp = expand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, position, lp);
		}
		updateTabStyles();
		invalidate();
	}

	/** A text tab with the page's title. */
	protected View createTab(int position, PagerAdapter adapter) {
		TextView tab = new TextView(getContext());
		CharSequence title = adapter.getPageTitle(position);
		// A null title becomes an empty tab.
		tab.setText(title == null ? "" : title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		return tab;
	}

	/** Colours and fonts of all tabs, the selected one standing out. */
	protected void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			// tabGap pads each side, and onDraw insets the underline by the same amount so it
			// spans the text area.
			v.setPadding(tabGap, 0, tabGap, 0);
			if (v instanceof TextView) {
				styleTab((TextView) v, i == selectedPosition);
			}
		}
	}

	protected void styleTab(TextView tab, boolean selected) {
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		tab.setTypeface(typeface, typefaceStyle);
		tab.setTextColor(selected ? selectedTextColor : textColor);
	}

	public void setTypeface(Typeface typeface, int style) {
		this.typeface = typeface;
		this.typefaceStyle = style;
		updateTabStyles();
	}

	/** Horizontal padding of each tab, in pixels. */
	public void setTabGap(int tabGap) {
		this.tabGap = tabGap;
		updateTabStyles();
	}

	public int getTabCount() {
		return tabsContainer.getChildCount();
	}

	public View getTabAt(int position) {
		return tabsContainer.getChildAt(position);
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Centres the tab in the strip. For example, a tab at left 300 and 100px wide in a 400px
		// strip gives 300 - (400-100)/2 = 150; the result is never below 0.
		int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
		scrollTo(Math.max(0, target), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn when there are no tabs or when the indicator colour is transparent.
		if (isInEditMode() || tabsContainer.getChildCount() == 0 || indicatorColor == Color.TRANSPARENT) {
			return;
		}
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		// Blends toward the next tab. With offset 0.25, the current tab at 0..100 and the next at
		// 100..200, the underline runs from 25 to 125 before the tabGap inset.
		if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		indicatorPaint.setColor(indicatorColor);
		int height = getHeight();
		// A bar indicatorHeight tall at the bottom edge, inset by tabGap on each side.
		canvas.drawRect(left + tabGap, height - indicatorHeight, right - tabGap, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page on the left side of the swipe, and positionOffset runs from 0
			// to 1 toward the next page.
			currentPosition = position;
			currentOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The scroll offset is scaled by the tab's width, so the row follows the finger.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegateListener != null) {
				delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			if (delegateListener != null) {
				delegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When the pager comes to rest, the underline snaps to the current item with offset 0,
			// so it sits exactly under the shown page.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = pager.getCurrentItem();
				currentOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
			if (delegateListener != null) {
				delegateListener.onPageScrollStateChanged(state);
			}
		}
	}
}
