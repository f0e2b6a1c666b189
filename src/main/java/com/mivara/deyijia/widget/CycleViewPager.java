/*
 * Wraps any PagerAdapter so the pager shows two extra pages: a copy of the last real page before
 * the first, and a copy of the first after the last. It starts on the first real page. When
 * scrolling stops on either copy, the wrapping listener jumps without animation to the real page
 * that copy mirrors, so swiping seems endless. A caller's listener still gets every callback, with
 * pager positions that include the extra pages.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限循环翻页控件，可无限向左或向右翻页（实际并没有减少控件使用内存，只是给人的感觉是可以无限翻页而已《细节处理》）
 */
public class CycleViewPager extends ViewPager {

	private LoopPagerAdapter loopAdapter;

	public CycleViewPager(Context context) {
		super(context);
		// Installs the wrapping listener even with no caller listener, so the jump at either end
		// works from construction on.
		setOnPageChangeListener(null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(null);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Each call builds a new wrapper, which registers a new observer on the given adapter.
		loopAdapter = new LoopPagerAdapter(adapter);
		super.setAdapter(loopAdapter);
		// Position 1 is the first real page; position 0 is the copy of the last.
		setCurrentItem(1);// 始终从二号位开始
	}

	// 包装监听器，在滑动停止时跳转到对应的真实页
	@Override
	public void setOnPageChangeListener(
			androidx.viewpager.widget.ViewPager.OnPageChangeListener listener) {
		super.setOnPageChangeListener(new LoopPageChangeListener(listener));
	}

	private class LoopPageChangeListener implements OnPageChangeListener {

		/**
		 * Last selected pager position, checked once scrolling goes idle.
		 */
		private int position;
		private OnPageChangeListener listener;

		public LoopPageChangeListener(OnPageChangeListener listener) {
			this.listener = listener;
		}

		public void onPageSelected(int position) {
			this.position = position;
			if (listener != null) {
				listener.onPageSelected(position);
			}
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (listener != null) {
				listener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		public void onPageScrollStateChanged(int state) {
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Example with 3 real pages: the wrapper count is 5, so settling on 4 (copy of the
				// first) jumps to 1, and settling on 0 (copy of the last) jumps to 3.
				if (position == loopAdapter.getCount() - 1) {
					setCurrentItem(1, false);
				} else if (position == 0) {
					setCurrentItem(loopAdapter.getCount() - 2, false);
				}
			}
		}

	}

	class LoopPagerAdapter extends PagerAdapter {

		private PagerAdapter innerAdapter;

		public LoopPagerAdapter(PagerAdapter adapter) {
			innerAdapter = adapter;
			adapter.registerDataSetObserver(new AdapterDataObserver(this,
					CycleViewPager.this));
		}

		public int getCount() {
			// One extra slot at each end, so 3 real pages give pager positions 0 to 4.
			return innerAdapter.getCount() + 2;
		}

		public boolean isViewFromObject(View view, Object data) {
			return innerAdapter.isViewFromObject(view, data);
		}

		public Object instantiateItem(ViewGroup container, int pagerPosition) {
			// With 3 real pages, pager 0 maps to real 2, pager 4 to real 0, and pager 1 to 3 to
			// real 0 to 2.
			int position = 0;
			if (pagerPosition == 0) {// 当前显示位置为最左侧的一个view
				position = innerAdapter.getCount() - 1;// 真实位置应该为最右侧
			} else if (pagerPosition == innerAdapter.getCount() + 1) {
				position = 0;// 真实位置为最左侧
			} else {
				position = pagerPosition - 1;
			}
			return innerAdapter.instantiateItem(container, position);
		}

		public void destroyItem(ViewGroup container, int pagerPosition, Object object) {
			innerAdapter.destroyItem(container, pagerPosition, object);
		}

	}

}
