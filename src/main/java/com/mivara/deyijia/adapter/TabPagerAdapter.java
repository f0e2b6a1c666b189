/*
 * Supplies the fragments and tab titles for a pager, with the title set chosen by storeType: "2"
 * gives three titles, "3" four, and anything else two. The page count comes from the titles array,
 * so the fragments list must hold at least that many entries, in tab order.
 */
package com.mivara.deyijia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private String[] titles = null;

    public TabPagerAdapter(FragmentManager fm, String storeType, List<Fragment> fragments) {
        super(fm);
        // storeType must be non-null, because equals is called on it.
        if (storeType.equals(String.valueOf(2)))
            titles = new String[]{"案例", "动态", "图库"};
        else if(storeType.equals(String.valueOf(3)))
            titles = new String[]{"案例", "工地", "动态", "图库"};
        else
            titles = new String[]{"案例", "图库"};
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }
}
