/*
 * Serves two HotCaseListFragment tabs to a ViewPager and pairs list positions 0 and 1 with fixed
 * titles.
 */
package com.mivara.deyijia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivara.deyijia.fragment.HotCaseListFragment;

import java.util.List;

public class TabPagerAdapter2 extends FragmentPagerAdapter {

    // tab标题
    private String[] titles = null;

    private List<HotCaseListFragment> fragments;

    public TabPagerAdapter2(FragmentManager fm, List<HotCaseListFragment> fragments) {
        super(fm);
        titles = new String[]{"最新", "最热"};
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        // The count comes from the two titles, not from the list, so the fragment list needs at
        // least two entries or getItem(1) fails.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
