package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A tab strip whose tabs show an icon above the title. An adapter that is a TabStyleProvider
 * gives each tab's title, icon, background and text styles and the indicator colour; any other
 * adapter gets plain text tabs.
 */
public class PagerSlidingTabStripIcon extends PagerSlidingTabStrip {

	/**
	 * Looks of the tabs, given by the pager's adapter.
	 */
	public interface TabStyleProvider {
		int getTabTitleRes(int position);

		int getTabIconRes(int position);

		int getTabIndicatorColor();

		int getTabBackgroundRes(int position);

		int getTabTextStyle(int position);

		int getTabSelectedStyle(int position);
	}

	public PagerSlidingTabStripIcon(Context context) {
		super(context);
	}

	public PagerSlidingTabStripIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TabStyleProvider provider() {
		if (pager != null && pager.getAdapter() instanceof TabStyleProvider) {
			return (TabStyleProvider) pager.getAdapter();
		}
		return null;
	}

	@Override
	protected View createTab(int position, PagerAdapter adapter) {
		TabStyleProvider provider = provider();
		if (provider == null) {
			return super.createTab(position, adapter);
		}
		indicatorColor = provider.getTabIndicatorColor();
		TextView tab = new TextView(getContext());
		tab.setText(provider.getTabTitleRes(position));
		tab.setGravity(Gravity.CENTER);
		tab.setCompoundDrawablesWithIntrinsicBounds(0, provider.getTabIconRes(position), 0, 0);
		tab.setCompoundDrawablePadding(dp(4));
		tab.setBackgroundResource(provider.getTabBackgroundRes(position));
		return tab;
	}

	@Override
	protected void styleTab(TextView tab, boolean selected) {
		TabStyleProvider provider = provider();
		if (provider == null) {
			super.styleTab(tab, selected);
			return;
		}
		int position = tabsContainer.indexOfChild(tab);
		tab.setTextAppearance(getContext(), selected ? provider.getTabSelectedStyle(position) : provider.getTabTextStyle(position));
	}
}
