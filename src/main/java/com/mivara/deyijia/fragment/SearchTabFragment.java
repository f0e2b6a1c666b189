/*
 * Hosts three CaseResultFragment tabs, of types 1, 2 and 3, in a ViewPager driven by a sliding tab
 * strip, and forwards each new keyword to all of them. initViews(), run from onCreateView(), must
 * come before setKeyword(), because setKeyword() reads the fragments by index.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.widget.tablayoutnum.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchTabFragment extends BaseFragment{
    private View rootView;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private CasePagerAdapter pagerAdapter;

    private String[] tabTitles = new String[]{"案例", "工地", "商家"};
    /**
     * Filled by initViews(); index i holds the tab titled tabTitles[i].
     */
    private List<CaseResultFragment> fragments = new ArrayList<>();
    public String keyword;


    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.viewpager);

        fragments.add(CaseResultFragment.newInstance(1));
        fragments.add(CaseResultFragment.newInstance(2));
        fragments.add(CaseResultFragment.newInstance(3));
        pagerAdapter = new CasePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Each child decides whether to reload now; only the type 1 child refreshes at once.
     */
    public void setKeyword(String value) {
        Log.e("test1","2222222222");
        keyword = value;
        fragments.get(0).setKeyword(value);
        fragments.get(1).setKeyword(value);
        fragments.get(2).setKeyword(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_case_resuit, null);
        initViews();
        return rootView;
    }

    /**
     * Serves the prebuilt fragments by position; getCount() uses the three titles, which match the
     * three fragments added in initViews().
     */
    public class CasePagerAdapter extends FragmentPagerAdapter {

        public CasePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }


}
