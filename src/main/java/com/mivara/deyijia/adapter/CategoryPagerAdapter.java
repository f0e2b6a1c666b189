/*
 * Supplies a fragment pager with one CaseLivePagerFragment per title, passing each page's index as
 * a string argument; the title array sets both the page count and each tab label.
 */
package com.mivara.deyijia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivara.deyijia.fragment.CaseLivePagerFragment;

/**
 * 软装列表各分类页面的适配器
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {
	private String[] titles = null;

	public CategoryPagerAdapter(FragmentManager fm) {
		super(fm);
		this.titles = new String[]{"软装","家具","家电","施工费"};
	}

	@Override
	public Fragment getItem(int position) {
		return CaseLivePagerFragment.newInstance(String.valueOf(position));
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	/**
	 * The caller's array replaces the four default titles and must be non-null, since getCount
	 * reads its length.
	 */
	public CategoryPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

}
