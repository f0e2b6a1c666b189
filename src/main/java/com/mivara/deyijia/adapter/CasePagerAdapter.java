/*
 * Supplies the stage tabs of a case-progress pager. Each tab has a title and an icon taken from
 * one of two stage sets: five department stages or four design stages. Nothing is shown until
 * updateStages sets pageType and the current stage, because getCount returns 0 for any other type.
 * updateStages then refreshes the adapter and rebinds the tab strip so it reads the new titles and
 * icons. Every page is a CaseLivePagerFragment keyed by its position.
 */
package com.mivara.deyijia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivara.deyijia.R;
import com.mivara.deyijia.fragment.CaseLivePagerFragment;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.PagerSlidingTabStripIcon;

public class CasePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStripIcon.TabStyleProvider {
    public static final int TAB_DEPARTMENT = 0;
    public static final int TAB_DESIGN = 1;
    private boolean loaded = false;
    private int selectedStage = -1;
    /**
     * Stays -1 until updateStages runs; getTabTitleRes and getTabIconRes treat any type other than
     * TAB_DESIGN, -1 included, as the department set.
     */
    private int pageType = -1;

    /**
     * Each icon array runs parallel to the title array of the same set, so one position indexes
     * all three; a stage added to a set needs an entry in each of its arrays.
     */
    private final int[] depNormalIcons = {
            R.drawable.state_1_nor,
            R.drawable.state_2_c_nor,
            R.drawable.state_3_c_nor,
            R.drawable.state_4_c_nor,
            R.drawable.state_5_c_nor
    };
    private final int[] depSelectedIcons = {
            R.drawable.state_1,
            R.drawable.state_2_c,
            R.drawable.state_3_c,
            R.drawable.state_4_c,
            R.drawable.state_5_c
    };

    private final int[] desNormalIcons = {
            R.drawable.state_1_nor,
            R.drawable.state_2_d_nor,
            R.drawable.state_3_d_nor,
            R.drawable.state_4_d_nor
    };
    private final int[] desSelectedIcons = {
            R.drawable.state_1,
            R.drawable.state_2_d,
            R.drawable.state_3_d,
            R.drawable.state_4_d,
    };
    private final int[] depTitles = {
            R.string.stage_name_dep_1,
            R.string.stage_name_dep_2,
            R.string.stage_name_dep_3,
            R.string.stage_name_dep_4,
            R.string.stage_name_dep_5
    };
    private final int[] desTitles = {
            R.string.stage_name_des_1,
            R.string.stage_name_des_2,
            R.string.stage_name_des_3,
            R.string.stage_name_des_4
    };

    private final HackyViewPager viewPager;
    private final PagerSlidingTabStripIcon tabStrip;
    private final int tabStyle = R.style.TextTab;

    public CasePagerAdapter(FragmentManager fm, HackyViewPager viewPager, PagerSlidingTabStripIcon tabStrip) {
        super(fm);
        this.viewPager = viewPager;
        this.tabStrip = tabStrip;

    }

    @Override
    public int getTabTitleRes(int position) {
        if (pageType == TAB_DESIGN) {
            return desTitles[position];
        } else {
            return depTitles[position];
        }
    }

    @Override
    public int getTabIconRes(int position) {
        int tabIconRes;
        if (pageType == TAB_DESIGN) {
            // Tabs up to the current stage get the highlighted icon. With selectedStage 3,
            // positions 0, 1 and 2 are highlighted and later ones are not; with -1, none are.
            if (position <= selectedStage - 1) {
                tabIconRes = desSelectedIcons[position];
            } else {
                tabIconRes = desNormalIcons[position];
            }
        } else {
            if (position <= selectedStage - 1) {
                tabIconRes = depSelectedIcons[position];
            } else {
                tabIconRes = depNormalIcons[position];
            }
        }
        return tabIconRes;
    }

    @Override
    public int getTabIndicatorColor() {
        return -1;
    }

    @Override
    public int getTabBackgroundRes(int position) {
        return R.drawable.circle_bg_white;
    }

    @Override
    public int getTabTextStyle(int position) {
        return tabStyle;
    }

    @Override
    public int getTabSelectedStyle(int position) {
        return tabStyle;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is passed as a string, and a fresh fragment is created whenever the state
        // adapter asks for one.
        return CaseLivePagerFragment.newInstance(String.valueOf(position));
    }

    @Override
    public int getCount() {
        if (pageType == TAB_DEPARTMENT) {
            return depTitles.length;
        } else if (pageType == TAB_DESIGN) {
            return desTitles.length;
        } else {
            return 0;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Locks the pager at the tab for the given stage: stage 3 gives position 2, and any negative
     * stage gives 0. It then stores the type and stage. notifyDataSetChanged must run before
     * setViewPager so that the strip sees the new count and rebuilds its tabs from the new type.
     */
    public void updateStages(int pageType, int stage) {
        if(stage<0){
            viewPager.setLockedPosition(0);
        }else{
            viewPager.setLockedPosition(stage - 1);
        }

        this.pageType = pageType;
        this.selectedStage = stage;
        this.loaded = true;
        notifyDataSetChanged();
        tabStrip.setViewPager(viewPager);
    }
}
