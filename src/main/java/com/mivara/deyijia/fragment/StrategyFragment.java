/*
 * Hosts three tabs in a ViewPager, each a child fragment that receives this fragment as its host.
 * The adapter records each page instance it creates or restores, so this fragment can return it
 * from getFragment and pass activity results on to the first tab. onResume picks the visible tab
 * from App.NO_VALUE before the rest of resume runs. openSearch starts a search screen with the
 * current tab index and uses searchOpened to stop a second launch until a result comes back.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.SearchBuyActivity;
import com.mivara.deyijia.activity.SearchHotActivity;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

public class StrategyFragment extends BaseFragment {
    private View rootView;
    private ImageButton backButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private LinearLayout tabBarLayout;
    private StrategyPagerAdapter pagerAdapter;

    private boolean showBack;

    private View backView;

    /**
     * Set when openSearch launches a search. Any activity result clears it, which lets the next
     * search open.
     */
    private boolean searchOpened = false;

    private void initViews() {
        // The back control is shown only when newInstance was given showBack = true; otherwise the
        // layout's own visibility applies. Tapping it finishes the host activity.
        backView = rootView.findViewById(R.id.toolbar_back_layout);
        if (showBack) {
            backView.setVisibility(View.VISIBLE);
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        tabBarLayout = (LinearLayout) rootView.findViewById(R.id.normal_tab_layout);

        tabStrip.setVisibility(View.VISIBLE);
        pagerAdapter = new StrategyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTypeface(App.fallbackTypeface, Typeface.NORMAL);
        tabStrip.setViewPager(viewPager);
        // With three pages and a limit of 3, every page is kept once created, so each slot of the
        // adapter's array can be filled.
        viewPager.setOffscreenPageLimit(3);
    }

    public static StrategyFragment newInstance(boolean showBack) {
        StrategyFragment fragment = new StrategyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBack", showBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        searchOpened = false;
        // Forward this request's result to the first tab
        if (requestCode == 52) {
            if (pagerAdapter.fragments != null && pagerAdapter.fragments.length > 0) {
                Fragment fragment = pagerAdapter.fragments[0];
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public class StrategyPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"\u95ee\u7b54", "\u653b\u7565", "\u8fbe\u4eba\u6d4b\u8bc4"};

        /**
         * Keeps the last instance created or restored for each position. An entry stays null
         * until the pager asks for that page.
         */
        private Fragment[] fragments = new Fragment[3];

        public StrategyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 makes the answer page, 1 the topic list, and any other position the third
         * page. Each new instance is also recorded in the array.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Fragment answer = AnswerFragment.newInstanceForHost(StrategyFragment.this);
                    fragments[0] = answer;
                    return fragments[0];
                case 1:
                    Fragment topic = TopicListFragment.newInstanceWithListener(StrategyFragment.this);
                    fragments[1] = topic;
                    return fragments[1];
                default:
                    Fragment tabsFragment = StrategyTabsFragment.newInstance(StrategyFragment.this);
                    fragments[2] = tabsFragment;
                    return fragments[2];
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public Fragment[] getFragments() {
            return this.fragments;
        }
    }

    /**
     * Returns null for a page not yet created. The position must be 0 to 2 or the array access
     * throws.
     */
    public Fragment getFragment(int position) {
        if (pagerAdapter.getFragments() != null && pagerAdapter.getFragments().length > 0) {
            Fragment fragment = pagerAdapter.getFragments()[position];
            return fragment;
        }
        return null;
    }

    public void showReviewTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showBack = bundle.getBoolean("showBack");
        }
    }

    public void showStrategyTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * tabBarLayout is set in initViews, so this and showTabBar require onCreateView to have run.
     */
    public void hideTabBar() {
        tabBarLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_strategy, null);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    public void showTabBar() {
        tabBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while a search is open. If a SearchBuyActivity is already in the stack, the
     * flag is left clear.
     */
    public void openSearch() {
        if (this.searchOpened) {
            return;
        }
        if (!ActivityStack.getInstance().containsActivity(SearchBuyActivity.class)) {
            this.searchOpened = true;
            // The search screen gets the current tab index and is started with request code 40,
            // with no transition animation.
            Intent searchIntent = new Intent(getActivity(), SearchHotActivity.class);
            searchIntent.putExtra("is_trends_search", true);

            // Pass the current tab index to the search screen
            searchIntent.putExtra("search_index", viewPager.getCurrentItem());
            startActivityForResult(searchIntent,40);
            getActivity().overridePendingTransition(R.anim.no_ani, R.anim.no_ani);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideTabBar();
        MobclickAgent.onPageEnd("StrategyFragment");
    }

    @Override
    public void onResume() {
        // A value of 0 shows the first tab, 1 the second, and any other value the third. The
        // selection is made before super.onResume.
        if (App.NO_VALUE == 0) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if (App.NO_VALUE == 1) {
            showStrategyTab();
        } else {
            showReviewTab();
        }
        super.onResume();
        MobclickAgent.onPageStart("StrategyFragment");
    }
}
