/*
 * Gives a ViewPager one image page per drawable id in the list. No views are reused: each page is
 * built when the pager asks for it and removed when the pager drops it. The page view itself is
 * the key object the pager gets back.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a banner made of local drawables, one full-size image per resource id.
 */
public class BannerAdapter extends PagerAdapter {
	private final Context context;
	private final ArrayList<Integer> imageIds;

	public BannerAdapter(Context context, ArrayList<Integer> imageIds) {
		this.context = context;
		this.imageIds = imageIds;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return imageIds == null ? 0 : imageIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the key, so identity tells which view
		// belongs to a page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// CENTER_CROP fills the whole page and crops whatever falls outside it.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(imageIds.get(position));
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView that instantiateItem returned, so it can be removed
		// directly.
		container.removeView((View) object);
	}
}
