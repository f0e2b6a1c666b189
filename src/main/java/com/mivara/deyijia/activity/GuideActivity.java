/*
 * Runs a five-page onboarding pager of full-screen images; the skip label and the start button
 * both open HomeActivity, forwarding this intent's "jump" extra, and finish this screen. Page
 * changes drive two listeners: onPageSelected disables the dot of the current page and enables the
 * rest, and onPageScrollStateChanged shows the start button instead of the indicator only on the
 * last page. The page count of 5 in GuidePagerAdapter has to match the five dots, the switch cases
 * and the check for index 4.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.ViewUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.youth.banner.Transformer;

public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private TextView jumpButton;
	private Button startButton;
	private View indicatorLayout;
	ImageView dotOne,dotTwo,dotThree,dotFour,dotFive;

	/**
	 * 设置页面切换动画效果
	 *
	 * @param reverseDrawingOrder 是否翻转页面绘制顺序
	 * @param transformerClass 页面切换动画效果类型
	 */
	private void setPageTransformerSafely(boolean reverseDrawingOrder, Class<? extends ViewPager.PageTransformer> transformerClass) {
		// The transformer is created by reflection, so the class needs an accessible no-argument
		// constructor; if creation fails, the error is printed and the pager keeps its default
		// transition.
		try {
			viewPager.setPageTransformer(reverseDrawingOrder, transformerClass.newInstance());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this handler, so skipping and starting lead to the same place.
		Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
		intent.putExtra("jump", getIntent()
                .getStringExtra("jump"));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		ImmersionBar.with(this).statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init();

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new GuidePagerAdapter(this));
		setPageTransformerSafely(true, Transformer.ScaleInOut);
		viewPager.addOnPageChangeListener(this);
		jumpButton = (TextView) findViewById(R.id.guide_jump);
		startButton = (Button) findViewById(R.id.openapp);
		indicatorLayout = findViewById(R.id.indicator);
		dotOne=(ImageView)findViewById(R.id.one);
		dotTwo=(ImageView)findViewById(R.id.two);
		dotThree=(ImageView)findViewById(R.id.three);
		dotFour=(ImageView)findViewById(R.id.four);
		dotFive=(ImageView)findViewById(R.id.five);
		// Page 0 is shown without an onPageSelected call, so its dot is disabled here to mark it
		// as current.
		dotOne.setEnabled(false);

		ViewUtils.setSecondaryTypeface(new TextView[]{jumpButton});

		startButton.setOnClickListener(this);
		jumpButton.setOnClickListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Reads the current item on each scroll state change; index 4 is the last of the five
		// pages.
		if (viewPager.getCurrentItem() == 4) {
			startButton.setVisibility(View.VISIBLE);
			indicatorLayout.setVisibility(View.GONE);
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// A disabled dot marks the current page; positions outside 0 to 4 change nothing.
		switch (position){
			case 0:
				dotOne.setEnabled(false);
				dotTwo.setEnabled(true);
				dotThree.setEnabled(true);
				dotFour.setEnabled(true);
				dotFive.setEnabled(true);
				break;
			case 1:
				dotOne.setEnabled(true);
				dotTwo.setEnabled(false);
				dotThree.setEnabled(true);
				dotFour.setEnabled(true);
				dotFive.setEnabled(true);
				break;
			case 2:
				dotOne.setEnabled(true);
				dotTwo.setEnabled(true);
				dotThree.setEnabled(false);
				dotFour.setEnabled(true);
				dotFive.setEnabled(true);
				break;
			case 3:
				dotOne.setEnabled(true);
				dotTwo.setEnabled(true);
				dotThree.setEnabled(true);
				dotFour.setEnabled(false);
				dotFive.setEnabled(true);
				break;
			case 4:
				dotOne.setEnabled(true);
				dotTwo.setEnabled(true);
				dotThree.setEnabled(true);
				dotFour.setEnabled(true);
				dotFive.setEnabled(false);
				break;
		}
	}
	/**
	 * Supplies the five image pages; each page view serves as its own key object.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		Activity activity;
		/**
		 * Holds only the most recently inflated image view.
		 */
		private ImageView currentImage;

		GuidePagerAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new view is inflated on each call and added to the container; it is returned as
			// the key, which isViewFromObject compares by identity and destroyItem removes.
			View view = activity.getLayoutInflater().inflate(R.layout.guide_pager, null);
			currentImage = (ImageView) view.findViewById(R.id.guide_bg);
			switch (position) {
				case 0:
					currentImage.setImageResource(R.drawable.start_page1);
					break;
				case 1:
					currentImage.setImageResource(R.drawable.start_page2);
					break;
				case 2:
					currentImage.setImageResource(R.drawable.start_page3);
					break;
				case 3:
					currentImage.setImageResource(R.drawable.start_page4);
					break;
				case 4:
					currentImage.setImageResource(R.drawable.start_page5);
					break;
			}
			container.addView(view);
			return view;
		}

	}
}
