/*
 * Supplies a pager with one CaseLivePagerFragment per tab, where the title array alone sets the
 * page count and the tab labels.
 */
package com.mivara.deyijia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivara.deyijia.fragment.CaseLivePagerFragment;

public class ActivityPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles = null;

    public ActivityPagerAdapter(FragmentManager fm) {
        super(fm);
        titles = new String[]{"活动详情", "活动进行时"};
    }

    /**
     * Called with no titles this gives an empty array, so the pager has zero pages.
     */
    public ActivityPagerAdapter(FragmentManager fm, String... tabTitles) {
        super(fm);

        titles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {

        // The fragment gets only its page index as text, e.g. "1" for the second tab; the titles
        // play no part in which fragment is built.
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

}
