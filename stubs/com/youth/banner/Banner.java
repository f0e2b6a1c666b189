/*
 * Stand-in for banner 1.4.x (com.youth.banner.Banner, with the app fork's title loader and title
 * typeface): a looping ViewPager of images with a circle or number indicator, an optional title
 * bar and auto play. The views are built in code. Own code, only the members the app calls.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.PageTransformer;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.BannerTitleLoaderInterface;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * start() applies the stored settings: it picks which indicator and title views show, builds one
 * dot per image and count + 2 pages with a copy of the last image at position 0 and of the first
 * at count + 1, then sets a new adapter at page 1. The play task advances one page per delayTime;
 * from the end copy it jumps to page 1 unanimated and reposts at once. Settling or dragging on a
 * copy page jumps to its real page, and toRealPosition maps back, so with 3 images position 4
 * gives 0.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

	private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
	private int delayTime = BannerConfig.TIME;
	private boolean isAutoPlay = BannerConfig.IS_AUTO_PLAY;
	private int gravity = -1;
	private int count = 0;
	private int currentItem;
	private final List<Object> imageUrls = new ArrayList<Object>();
	private final List<View> imageViews = new ArrayList<View>();
	private final List<ImageView> indicatorImages = new ArrayList<ImageView>();

	private final ViewPager viewPager;
	private final LinearLayout titleView;
	private final TextView bannerTitle;
	private final TextView numIndicator;
	private final LinearLayout indicator;

	@SuppressWarnings("rawtypes")
	private ImageLoaderInterface imageLoader;
	private BannerTitleLoaderInterface titleLoader;
	private OnBannerClickListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			if (count > 1 && isAutoPlay) {
				currentItem = currentItem % (count + 1) + 1;
				if (currentItem == 1) {
					viewPager.setCurrentItem(currentItem, false);
					handler.post(task);
				} else {
					viewPager.setCurrentItem(currentItem);
					handler.postDelayed(task, delayTime);
				}
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Banner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		titleView = new LinearLayout(context);
		titleView.setOrientation(LinearLayout.HORIZONTAL);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setBackgroundColor(0x44000000);
		titleView.setPadding(dp(10), 0, dp(10), 0);
		bannerTitle = new TextView(context);
		bannerTitle.setTextColor(Color.WHITE);
		bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		bannerTitle.setSingleLine(true);
		bannerTitle.setEllipsize(TextUtils.TruncateAt.END);
		titleView.addView(bannerTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		titleView.setVisibility(GONE);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(30), Gravity.BOTTOM));

		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setGravity(Gravity.CENTER_VERTICAL);
		indicator.setPadding(dp(10), 0, dp(10), 0);
		indicator.setVisibility(GONE);
		addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(30), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		numIndicator = new TextView(context);
		numIndicator.setTextColor(Color.WHITE);
		numIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		numIndicator.setGravity(Gravity.CENTER);
		numIndicator.setPadding(dp(8), dp(2), dp(8), dp(2));
		numIndicator.setBackgroundColor(0x44000000);
		numIndicator.setVisibility(GONE);
		LayoutParams numLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.END);
		numLp.setMargins(0, 0, dp(10), dp(6));
		addView(numIndicator, numLp);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public Banner isAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
		return this;
	}

	public Banner setImageLoader(ImageLoaderInterface<?> imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner setBannerTitleLoader(BannerTitleLoaderInterface titleLoader) {
		this.titleLoader = titleLoader;
		return this;
	}

	public Banner setBannerTitleTypeface(Typeface typeface) {
		bannerTitle.setTypeface(typeface);
		numIndicator.setTypeface(typeface);
		return this;
	}

	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	public Banner setIndicatorGravity(int type) {
		switch (type) {
			case BannerConfig.LEFT:
				this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				break;
			case BannerConfig.RIGHT:
				this.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
				break;
			case BannerConfig.CENTER:
				this.gravity = Gravity.CENTER;
				break;
		}
		return this;
	}

	public Banner setBannerAnimation(Class<? extends PageTransformer> transformer) {
		try {
			viewPager.setPageTransformer(true, transformer.newInstance());
		} catch (Exception e) {
			// the pager keeps its default paging
		}
		return this;
	}

	public Banner setBannerStyle(int bannerStyle) {
		this.bannerStyle = bannerStyle;
		return this;
	}

	public Banner setImages(List<?> imageUrls) {
		this.imageUrls.clear();
		if (imageUrls != null) {
			this.imageUrls.addAll(imageUrls);
		}
		this.count = this.imageUrls.size();
		return this;
	}

	public Banner setOnBannerClickListener(OnBannerClickListener listener) {
		this.listener = listener;
		return this;
	}

	public Banner start() {
		setStyleUI();
		setImageList();
		setData();
		return this;
	}

	private void setStyleUI() {
		boolean circle = count > 1 && (bannerStyle == BannerConfig.CIRCLE_INDICATOR
				|| bannerStyle == BannerConfig.CIRCLE_INDICATOR_TITLE
				|| bannerStyle == BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
		boolean number = count > 1 && (bannerStyle == BannerConfig.NUM_INDICATOR
				|| bannerStyle == BannerConfig.NUM_INDICATOR_TITLE);
		boolean title = bannerStyle == BannerConfig.NUM_INDICATOR_TITLE
				|| bannerStyle == BannerConfig.CIRCLE_INDICATOR_TITLE
				|| bannerStyle == BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE;
		indicator.setVisibility(circle ? VISIBLE : GONE);
		numIndicator.setVisibility(number ? VISIBLE : GONE);
		titleView.setVisibility(title && titleLoader != null ? VISIBLE : GONE);
		if (gravity != -1) {
			LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
			lp.gravity = Gravity.BOTTOM | (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
			if (gravity == Gravity.CENTER) {
				lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			}
			indicator.setLayoutParams(lp);
		}
	}

	@SuppressWarnings("unchecked")
	private void setImageList() {
		imageViews.clear();
		indicator.removeAllViews();
		indicatorImages.clear();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(5);
			lp.rightMargin = dp(5);
			dot.setImageDrawable(dotDrawable(i == 0));
			indicator.addView(dot, lp);
			indicatorImages.add(dot);
		}
		for (int i = 0; i <= count + 1; i++) {
			Object url;
			if (i == 0) {
				url = imageUrls.get(count - 1);
			} else if (i == count + 1) {
				url = imageUrls.get(0);
			} else {
				url = imageUrls.get(i - 1);
			}
			View view = null;
			if (imageLoader != null) {
				view = imageLoader.createImageView(getContext());
			}
			if (view == null) {
				view = new ImageView(getContext());
			}
			if (view instanceof ImageView && view.getLayoutParams() == null) {
				((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			imageViews.add(view);
			if (imageLoader != null) {
				imageLoader.displayImage(getContext(), url, view);
			}
		}
	}

	private static GradientDrawable dotDrawable(boolean selected) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(selected ? Color.WHITE : 0x88FFFFFF);
		return d;
	}

	private void setData() {
		currentItem = 1;
		viewPager.removeOnPageChangeListener(this);
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(new BannerPagerAdapter());
		viewPager.setFocusable(true);
		if (count == 0) {
			return;
		}
		viewPager.setCurrentItem(1, false);
		showPage(0);
		if (isAutoPlay) {
			startAutoPlay();
		}
	}

	public void startAutoPlay() {
		handler.removeCallbacks(task);
		handler.postDelayed(task, delayTime);
	}

	public void stopAutoPlay() {
		handler.removeCallbacks(task);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isAutoPlay) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_OUTSIDE) {
				startAutoPlay();
			} else if (action == MotionEvent.ACTION_DOWN) {
				stopAutoPlay();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Index in the given images of a pager position (the pager has a copy at each end). */
	public int toRealPosition(int position) {
		if (count == 0) {
			return 0;
		}
		int realPosition = (position - 1) % count;
		if (realPosition < 0) {
			realPosition += count;
		}
		return realPosition;
	}

	private void showPage(int realPosition) {
		for (int i = 0; i < indicatorImages.size(); i++) {
			indicatorImages.get(i).setImageDrawable(dotDrawable(i == realPosition));
		}
		numIndicator.setText((realPosition + 1) + "/" + count);
		if (titleLoader != null && realPosition < imageUrls.size()) {
			titleLoader.displayTitle(imageUrls.get(realPosition), bannerTitle);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentItem = position;
		showPage(toRealPosition(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_DRAGGING) {
			if (currentItem == 0 && count > 0) {
				viewPager.setCurrentItem(count, false);
			} else if (currentItem == count + 1) {
				viewPager.setCurrentItem(1, false);
			}
		}
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = imageViews.get(position);
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.OnBannerClick(toRealPosition(position) + 1);
					}
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
