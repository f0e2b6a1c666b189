/*
 * Hosts two swipeable tabs under a tab strip. Tab 0 is built by LiveCaseFragment2 and tab 1 by
 * NeighborFragment, each given a back-reference to this fragment by the nested pager adapter. The
 * adapter records each live page in a two-slot array, so getFragment and the clear, reload and
 * filter methods can reach tab 0 when it is a TrendsListFragment. Page changes tell HomeActivity
 * which controls to show. A search launches SearchHotActivity for a result and stores the current
 * tab in App.NO_VALUE, and onResume reselects the tab from that shared value.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.SearchBuyActivity;
import com.mivara.deyijia.activity.SearchHotActivity;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.mivara.deyijia.widget.TrendsFilterPopup;

public class TrendsFragment extends BaseFragment implements View.OnClickListener, TrendsFilterPopup.FilterConfirmListener{

	private View rootView;
	private LayoutInflater inflater;
	private HackyViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private LinearLayout searchBar;
	private View titleTrends;
	private TextView titleView;
	private View topLine;
	private FragmentManager fragmentManager;
	private int searchBarHeight;

    /**
     * Package-visible switch that, together with searchInProgress, makes onClick ignore every
     * click.
     */
    boolean locked = false;

	private boolean searchInProgress = false;
	/**
	 * Set when openSearch finds SearchBuyActivity absent and launches a search, and cleared by
	 * onActivityResult; while set, openSearch returns at once, which blocks repeat launches.
	 */
	private boolean searchLaunched = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result clears the flag, whatever its request or result code, so the next openSearch
		// can launch again.
		searchLaunched = false;
	}

	private void initViews() {
		topLine = rootView.findViewById(R.id.t_line);
		titleTrends = rootView.findViewById(R.id.title_trends);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		viewPager = (HackyViewPager) rootView.findViewById(R.id.trends_pager);
		titleView = (TextView) rootView.findViewById(R.id.title);
		searchBar = (LinearLayout) rootView.findViewById(R.id.trends_search);
		searchBar.setVisibility(View.GONE);
		searchBarHeight = getResources().getDimensionPixelSize(
				R.dimen.live_case_search_height);
		ViewUtils.setSecondaryTypeface(new TextView[] { titleView });
		tabStrip.setVisibility(View.VISIBLE);
		tabStrip.setTabGap(0);
		// Pages are added through the child manager, so they follow this fragment's lifecycle and
		// are restored with it.
		fragmentManager = getChildFragmentManager();
		pagerAdapter = new TrendsPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		// Selecting position 1 hides HomeActivity's edit button and any other position shows its
		// answer tab; HomeActivity.getInstance must return a live instance here.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int position) {
				System.out.println(position);
				if (position == 1)
					HomeActivity.getInstance().hideEditButton();
				else
					HomeActivity.getInstance().showAnswerTab();

			}

		});
	}

	private TrendsPagerAdapter pagerAdapter;

	public Fragment getFragment(int position) {
		// Position must be 0 or 1; the slot is null until the pager has instantiated that page.
		return pagerAdapter.getFragments()[position];
	}

	public int getCurrentPageIndex() {
		if(viewPager!=null){
		return viewPager.getCurrentItem();
	}else{
    	return 0;
    }
	}

	public class TrendsPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "装修圈","找邻居"};
		private Fragment[] fragments = new Fragment[2];

		public TrendsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 builds the neighbor page, so the two-entry titles array is
			// what limits the pages to two.
			if (position == 0) {
				fragments[0] = LiveCaseFragment2.newInstance(TrendsFragment.this);
				return fragments[position];
			}
			else {
				 fragments[1] =
				 NeighborFragment.newInstance(TrendsFragment.this);
				return fragments[1];
			}
		}

		/**
		 * FragmentPagerAdapter calls getItem only when no fragment for that position exists yet; a
		 * fragment restored by the manager comes back through here instead, so recording it keeps
		 * the array filled in both cases.
		 */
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
			return fragments;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Building the view and pager in onCreate lets methods such as selectNeighborTab and
		// onResume work on viewPager; onCreateView then only detaches and returns this cached
		// root.
		inflater = LayoutInflater.from(getActivity());
		rootView = inflater.inflate(R.layout.fragment_trends_main, null);
		initViews();
	}

	public void selectNeighborTab() {
		if (viewPager != null)
			viewPager.setCurrentItem(1);
	}

	public void selectDecorationTab() {
		if (viewPager != null)
        viewPager.setCurrentItem(0);
	}

	public void refreshDecorationTab() {
		// Tab 0 holds a LiveCaseFragment2 (see getItem), so only a TrendsListFragment there is
		// cleared. reloadDecorationTab and onConfirm check the same way.
		Fragment pcFragment = pagerAdapter.getFragments()[0];
		if (pcFragment instanceof TrendsListFragment)
			((TrendsListFragment) pcFragment).clearAdapter();
	}

	public void hideSearchBar() {
		searchBar.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_trends_main, null);
			initViews();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	public void reloadDecorationTab() {
		Fragment pcFragment = pagerAdapter.getFragments()[0];
		if (pcFragment instanceof TrendsListFragment)
			((TrendsListFragment) pcFragment).refreshAdapter();
		
	}

	public void showSearchBar() {
		searchBar.setVisibility(View.VISIBLE);
	}

	public void openSearch() {
		if (searchLaunched)
			return;
		// The flag becomes true only when SearchBuyActivity is absent, which is exactly when one
		// of the branches below starts SearchHotActivity.
		searchLaunched = !ActivityStack.getInstance().containsActivity(
				SearchBuyActivity.class);
		if (viewPager.getCurrentItem() == 0) {
			// No search opens while SearchBuyActivity is on the stack. The flag stays clear then, so
			// a later open can still launch.
			if (!ActivityStack.getInstance().containsActivity(
					SearchBuyActivity.class)){
				// App.NO_VALUE records the tab the search began from, 0 here and 1 in the other
				// branch, for onResume to read back.
				App.NO_VALUE = 0;
				Intent intent = new Intent(getActivity(),
						SearchHotActivity.class);
				intent.putExtra("is_trends_search", true);
				intent.putExtra("search_index", viewPager.getCurrentItem());
				// Request code 40 comes back to onActivityResult, which does not check it.
				startActivityForResult(intent,
						40);
				getActivity().overridePendingTransition(R.anim.no_ani,
						R.anim.no_ani);}
		} else {
			if (!ActivityStack.getInstance().containsActivity(
					SearchBuyActivity.class)){
				App.NO_VALUE = 1;
				Intent intent = new Intent(getActivity(),
						SearchHotActivity.class);
				startActivityForResult(intent,
						40);
				getActivity().overridePendingTransition(R.anim.no_ani,
						R.anim.no_ani);}
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so returning from a search reselects its starting tab; for
		// example, a search from tab 1 sets NO_VALUE to 1 and the neighbor tab is selected again.
		if(App.NO_VALUE == 1){
			selectNeighborTab();
		}else{
			selectDecorationTab();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Clicks on search_content or trends_search open a search; all clicks are ignored while
		// searchInProgress or locked is set.
		if (searchInProgress || locked) {
			return;
		}
		switch (v.getId()) {
		case R.id.search_content:
		case R.id.trends_search:
			openSearch();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfirm(int filter_type, int filter_content,
						  boolean type, int model_1) {
		showSearchBar();
			// filter types 4 and 5 both map to cursor 1
			int cursor = filter_type;
			if (filter_type == 4 || filter_type == 5) {
				cursor = 1;
			}
		// The filter reaches tab 0 only when it is a TrendsListFragment; otherwise the call ends
		// after showing the search bar. For example, filter_type 5 passes cursor 1 while
		// filter_type 2 passes 2 unchanged.
		if (pagerAdapter.getFragments()[0] instanceof TrendsListFragment)
			((TrendsListFragment)(pagerAdapter.getFragments()[0])).applyFilters(cursor, filter_content, type , model_1, null);
	}

}
